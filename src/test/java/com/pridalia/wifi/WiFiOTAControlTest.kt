/*
 * The Wi-Fi Direct firmware update: the glasses (BLE SDK stand-in) answer over BLE, appear as a
 * Wi-Fi Direct peer through GlassesP2pShadow and download the firmware that WiFiOTAControl serves
 * on port 8091.
 */
package com.pridalia.wifi

import android.content.Intent
import android.net.wifi.p2p.WifiP2pDevice
import android.net.wifi.p2p.WifiP2pInfo
import android.net.wifi.p2p.WifiP2pManager
import android.os.Looper
import com.pridalia.ble.base.communication.LargeDataHandler
import example.Device
import example.GlassesP2pShadow
import example.HostExample
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.io.File
import java.net.Socket
import java.time.Duration
import kotlin.random.Random

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [GlassesP2pShadow::class])
class WiFiOTAControlTest {
    private val firmware = File("example/firmware.bin")
    /**
     * The listener appends one string per callback, in call order, so assertions can check both
     * which events came and which came last.
     */
    private val events = ArrayList<String>()

    @Before
    fun setUp() {
        // The P2P channel belongs to the application, which is new in each test.
        WifiP2pManagerSingleton::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        HostExample.start()
        Device.phone()
        Device.phoneOwnsGroup = false
        // Every test starts with the glasses at loopback, the same host that serverRefuses probes
        // on port 8091.
        LargeDataHandler.getInstance().glassesIp = "127.0.0.1"
    }

    /**
     * Builds a control, makes the glasses visible as a Wi-Fi Direct peer or not, turns each
     * listener callback into a string in events, then calls otaInit and startSocOta in that order.
     */
    private fun update(peer: Boolean, firmwarePath: String = firmware.absolutePath): WiFiOTAControl {
        // With null, the glasses never show up as a peer, which is the case that
        // withoutPeerItFailsAfterThreeRetries drives to failure.
        Device.peer = if (peer) WifiP2pDevice().apply {
            deviceName = "QC_Glass_AABBCCDDEE01"
            deviceAddress = "AA:BB:CC:DD:EE:01"
        } else null
        return WiFiOTAControl(Device.app).apply {
            setDeviceInfo("QC_Glass", "AA:BB:CC:DD:EE:01")
            setWifiOtaFilePath(firmwarePath)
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

    /**
     * An empty WifiP2pInfo has groupFormed false, so broadcasting one reports that the group has
     * ended.
     */
    private fun groupChanged(info: WifiP2pInfo) {
        Device.app.sendBroadcast(Intent(WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION).putExtra(WifiP2pManager.EXTRA_WIFI_P2P_INFO, info))
    }

    /**
     * True only when a connection to port 8091 cannot be opened; a successful connection is closed
     * at once.
     */
    private fun serverRefuses() = runCatching { Socket("127.0.0.1", 8091).close() }.isFailure

    @Test
    fun wholeUpdateServesTheFirmwareAndSucceeds() {
        val control = update(peer = true)
        Device.wait(30_000) { "success" in events }
        assertEquals("success", events.last())
        // Progress reported before success stops at 70, not 100.
        assertEquals("progress 70", events.last { it.startsWith("progress") })
        assertArrayEquals(firmware.readBytes(), LargeDataHandler.getInstance().firmware)
        // A closed server socket goes on accepting until its thread has left accept().
        Device.wait(5_000) { serverRefuses() }
        assertTrue(serverRefuses())
        // The glasses restart after the update, which ends the group; a second update runs whole.
        groupChanged(WifiP2pInfo())
        // Clearing here means the next assertions judge only the second update's events.
        events.clear()
        // The same control is started again without a new otaInit, after the group-ended
        // broadcast.
        control.startSocOta()
        Device.wait(30_000) { "success" in events }
        assertEquals("success", events.last())
    }

    @Test
    fun aLargeFirmwareArrivesWholeBeforeTheConnectionEnds() {
        // Seeding Random with 7 makes the 3,000,000 bytes the same on every run, and the file is
        // removed when the JVM exits.
        val large = File.createTempFile("firmware", ".bin").apply { deleteOnExit(); writeBytes(Random(7).nextBytes(3_000_000)) }
        update(peer = true, firmwarePath = large.absolutePath)
        Device.wait(30_000) { "success" in events }
        assertEquals("success", events.last())
        assertArrayEquals(large.readBytes(), LargeDataHandler.getInstance().firmware)
    }

    @Test
    fun asGroupOwnerThePhoneServesAfterTheGlassesIp() {
        Device.phoneOwnsGroup = true
        update(peer = true)
        Device.wait(30_000) { "success" in events }
        assertEquals("success", events.last())
    }

    @Test
    fun eachFirmwareReplyEndsAndReleaseStopsTheServer() {
        // A firmware path that does not exist makes the server answer 404 instead of serving a
        // file.
        val control = update(peer = true, firmwarePath = File("example/missing").absolutePath)
        Device.wait(15_000) { !serverRefuses() }
        // readBytes returns only at end of stream, so the reply must be closed by the server; a
        // reply left open ends in a timeout exception after 5 s instead.
        val reply = Socket("127.0.0.1", 8091).use { it.soTimeout = 5000; it.getInputStream().readBytes().decodeToString() }
        assertTrue(reply, reply.startsWith("HTTP/1.1 404"))
        control.releaseOTAControl()
        Device.wait(5_000) { serverRefuses() }
        assertTrue(serverRefuses())
    }

    @Test
    fun withoutPeerItFailsAfterThreeRetries() {
        update(peer = false)
        val looper = shadowOf(Looper.getMainLooper())
        // A group reported before its owner address is known changes nothing.
        groupChanged(WifiP2pInfo().apply { groupFormed = true })
        // idleFor advances the paused main looper's clock, so the retries run in simulated time:
        // nothing is reported by 159 s and exactly one fail by 161 s.
        looper.idleFor(Duration.ofSeconds(159))
        assertEquals(emptyList<String>(), events)
        looper.idleFor(Duration.ofSeconds(2))
        assertEquals(listOf("fail"), events)
    }

    @Test
    fun combineProgressNeedsWeightsAddingToOne() {
        val control = WiFiOTAControl(Device.app)
        // The four weights sum to 1.0 here; raising the first to 0.5 makes them sum to 1.5, which
        // the next call rejects.
        assertEquals(71, control.combineProgress(100, 2, 2, 100, 0.0, 0.29, 0.01, 0.7))
        assertThrows(IllegalArgumentException::class.java) { control.combineProgress(100, 2, 2, 100, 0.5, 0.29, 0.01, 0.7) }
    }
}
