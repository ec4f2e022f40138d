/*
 * Stand-in for the glasses' BLE SDK (a device's, not served). It plays the glasses at the other
 * end of the BLE link: the firmware-update command (02 01 05) is answered as accepted and ready,
 * then the glasses report their IP address; on writeIpToSoc they download the firmware from the
 * URL given, reporting progress (04 index total percent) and the result (07 01, or 07 00 on
 * failure) to the listeners added with addOutDeviceListener. Every answer arrives on the main
 * looper, as BLE notifications do.
 */
package com.pridalia.ble.base.communication

import android.os.Handler
import android.os.Looper
import com.pridalia.ble.base.communication.bigData.resp.EmbeddedCmdRsp
import com.pridalia.ble.base.communication.bigData.resp.GlassesDeviceNotifyListener
import com.pridalia.ble.base.communication.bigData.resp.GlassesDeviceNotifyRsp
import java.io.ByteArrayOutputStream
import java.net.HttpURLConnection
import java.net.InetAddress
import java.net.URL

class LargeDataHandler private constructor() {
    private val main = Handler(Looper.getMainLooper())
    private val listeners = LinkedHashMap<Int, GlassesDeviceNotifyListener>()

    /** The glasses' address in the Wi-Fi Direct group, reported over BLE. */
    var glassesIp: String = "127.0.0.1"

    /** The firmware the glasses last downloaded in full. */
    @Volatile
    var firmware: ByteArray? = null
        private set

    fun addOutDeviceListener(key: Int, listener: GlassesDeviceNotifyListener) {
        listeners[key] = listener
    }

    fun removeOutDeviceListener(key: Int) {
        listeners.remove(key)
    }

    fun glassesControl(data: ByteArray, callback: (Int, EmbeddedCmdRsp) -> Unit) {
        val workType = data.getOrElse(2) { 0 }.toInt()
        val ota = data.contentEquals(byteArrayOf(0x02, 0x01, 0x05))
        main.post { callback(data[0].toInt(), EmbeddedCmdRsp(1, workType, 1, 0, if (ota) 1 else 0)) }
        if (ota) {
            val ip = InetAddress.getByName(glassesIp).address
            notify(0x08, *ip.map { it.toInt() }.toIntArray())
        }
    }

    fun writeIpToSoc(url: String, callback: (Int, EmbeddedCmdRsp) -> Unit) {
        main.post { callback(0x02, EmbeddedCmdRsp(1, 5, 1, 0, 1)) }
        Thread {
            val ok = try {
                download(url)
                true
            } catch (e: Exception) {
                false
            }
            notify(0x07, if (ok) 1 else 0)
        }.start()
    }

    private fun download(url: String) {
        val connection = URL(url).openConnection() as HttpURLConnection
        try {
            val total = connection.contentLengthLong
            val input = connection.inputStream
            val out = ByteArrayOutputStream()
            val buffer = ByteArray(4096)
            var lastPercent = -1
            while (true) {
                val count = input.read(buffer)
                if (count < 0) break
                out.write(buffer, 0, count)
                val percent = if (total > 0) (out.size() * 100L / total).toInt() else 0
                if (percent != lastPercent) {
                    lastPercent = percent
                    notify(0x04, 1, 1, percent)
                }
            }
            if (total >= 0 && out.size().toLong() != total) throw IllegalStateException("short firmware")
            firmware = out.toByteArray()
        } finally {
            connection.disconnect()
        }
    }

    private fun notify(vararg payload: Int) {
        val loadData = ByteArray(6 + payload.size)
        payload.forEachIndexed { i, value -> loadData[6 + i] = value.toByte() }
        main.post { listeners.values.toList().forEach { it.parseData(0x02, GlassesDeviceNotifyRsp(loadData)) } }
    }

    companion object {
        private var instance: LargeDataHandler? = null

        @Synchronized
        fun getInstance(): LargeDataHandler = instance ?: LargeDataHandler().also { instance = it }
    }
}
