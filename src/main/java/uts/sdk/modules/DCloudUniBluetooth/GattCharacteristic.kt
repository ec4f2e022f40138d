/*
 * Immutable uuid and Int properties pair, compared by value as a data class.
 */
package uts.sdk.modules.DCloudUniBluetooth

data class GattCharacteristic (
    val uuid: String,
    val properties: Int,
)
