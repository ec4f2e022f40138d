/*
 * The Wi-Fi Direct firmware update: the glasses (BLE SDK stand-in) answer over BLE, appear as a
 * Wi-Fi Direct peer through GlassesP2pShadow and download the firmware that WiFiOTAControl serves
 * on port 8091.
 */
package com.pridalia.wifi

import android.net.wifi.p2p.WifiP2pDevice
import android.os.Looper
import com.pridalia.ble.base.communication.LargeDataHandler
import example.Device
import example.GlassesP2pShadow
import example.HostExample
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [GlassesP2pShadow::class])
class WiFiOTAControlTest {
    private val firmware = File("example/firmware.bin")
    private val events = ArrayList<String>()

    @Before
    fun setUp() {
        // The P2P channel belongs to the application, which is new in each test.
        WifiP2pManagerSingleton::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        HostExample.start()
        Device.phone()
        LargeDataHandler.getInstance().glassesIp = "127.0.0.1"
    }

    private fun update(peer: Boolean): WiFiOTAControl {
        Device.peer = if (peer) WifiP2pDevice().apply {
            deviceName = "QC_Glass_AABBCCDDEE01"
            deviceAddress = "AA:BB:CC:DD:EE:01"
        } else null
        return WiFiOTAControl(Device.app).apply {
            setDeviceInfo("QC_Glass", "AA:BB:CC:DD:EE:01")
            setWifiOtaFilePath(firmware.absolutePath)
            setWifiOTAListener(object : WiFiOTAControl.WifiOTAListener {
                override fun otaProgress(progressBar: Int) { events.add("progress $progressBar") }
                override fun otaSuccess() { events.add("success") }
                override fun otaFail() { events.add("fail") }
                override fun otaErrorStatus(workTypeIng: Int) { events.add("busy $workTypeIng") }
            })
            otaInit()
            startSocOta()
        }
    }

    @Test
    fun wholeUpdateServesTheFirmwareAndSucceeds() {
        update(peer = true)
        Device.wait(30_000) { "success" in events }
        assertEquals("success", events.last())
        assertEquals("progress 70", events.last { it.startsWith("progress") })
        assertArrayEquals(firmware.readBytes(), LargeDataHandler.getInstance().firmware)
    }

    @Test
    fun withoutPeerItFailsAfterThreeRetries() {
        update(peer = false)
        val looper = shadowOf(Looper.getMainLooper())
        looper.idleFor(Duration.ofSeconds(159))
        assertEquals(emptyList<String>(), events)
        looper.idleFor(Duration.ofSeconds(2))
        assertEquals(listOf("fail"), events)
    }

    @Test
    fun combineProgressNeedsWeightsAddingToOne() {
        val control = WiFiOTAControl(Device.app)
        assertEquals(71, control.combineProgress(100, 2, 2, 100, 0.0, 0.29, 0.01, 0.7))
        assertThrows(IllegalArgumentException::class.java) { control.combineProgress(100, 2, 2, 100, 0.5, 0.29, 0.01, 0.7) }
    }
}
