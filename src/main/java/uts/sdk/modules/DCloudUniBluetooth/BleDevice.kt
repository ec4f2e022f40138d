/*
 * Plain data class for one scan result: id, signal strength, raw advertising bytes and fields
 * parsed from the advertisement.
 */
package uts.sdk.modules.DCloudUniBluetooth

import io.dcloud.uts.ArrayBuffer

data class BleDevice(
    val deviceId: String,
    val name: String?,
    val rssi: Int,
    val advertisData: ArrayBuffer,
    val advertisServiceUUIDs: List<String>,
    val localName: String,
    val serviceData: List<BleServiceData>,
    val connectable: Boolean?
)
