/*
 * Stand-in for the glasses' BLE SDK (a device's, not served): byte helpers.
 */
package com.pridalia.ble.base.communication.utils

object ByteUtil {
    /** A byte read as unsigned, 0 to 255. */
    fun byteToInt(value: Byte): Int = value.toInt() and 0xff
}
