/*
 * Plain data class pairing a connected device's id with its possibly null name.
 */
package uts.sdk.modules.DCloudUniBluetooth

data class BleConnectedDevice(
    val deviceId: String,
    val name: String?
)
