/*
 * Stand-in for the glasses' BLE SDK (a device's, not served): a notification from the glasses
 * (loadData: a 6-byte header, then the payload from byte 6), the listener that receives them, and
 * the glasses' answer to a control command.
 */
package com.pridalia.ble.base.communication.bigData.resp

class GlassesDeviceNotifyRsp(val loadData: ByteArray)

abstract class GlassesDeviceNotifyListener {
    abstract fun parseData(cmdType: Int, response: GlassesDeviceNotifyRsp)
}

class EmbeddedCmdRsp(
    val dataType: Int,
    val glassWorkType: Int,
    val errorCode: Int,
    val workTypeIng: Int,
    val otaStatus: Int,
)
