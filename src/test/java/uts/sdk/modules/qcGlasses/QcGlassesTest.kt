/*
 * The qc-glasses jobs through the "qc-glasses" dispatcher, as the host calls it, with Robolectric's
 * Wi-Fi and connectivity shadows and the glasses' media server stand-in on loopback.
 */
package uts.sdk.modules.qcGlasses

import android.content.Context
import android.net.ConnectivityManager
import com.pridalia.ble.base.bluetooth.BleOperateManager
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import example.Device
import example.HostExample
import example.Recorder
import example.call
import glasses.MediaServer
import io.dcloud.uts.UTSAndroid
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.ServerSocket

@RunWith(RobolectricTestRunner::class)
class QcGlassesTest {
    private var server: MediaServer? = null
    /**
     * An HttpServer playing the glasses with a custom reply, bound to GLASSES_HOST port 80.
     */
    private var glasses: HttpServer? = null

    @Before
    fun setUp() {
        HostExample.start()
        Device.phone()
        // Each test starts with privacy consent withdrawn, so the SDK init stays gated until
        // methodId 1 is called.
        UTSAndroid.setPrivacyAgree(false)
    }

    @After
    fun tearDown() {
        // methodId 6 leaves the access point and methodId 4 unbinds the process network, undoing
        // whatever the test joined or bound.
        call(MODULE, 6)
        call(MODULE, 4)
        server?.stop()
        glasses?.stop(0)
        Device.accessPointUp = null
    }

    private fun media(): File {
        // Serves the files under example/media and returns that root, so tests can compare
        // downloads with the originals.
        server = Device.mediaServer(File("example/media"))
        return File("example/media")
    }

    /** The glasses' media server answering every request through reply. */
    private fun glasses(reply: (HttpExchange) -> Unit) {
        // Each exchange is closed by use once reply returns, so a reply need not close it.
        glasses = HttpServer.create(InetSocketAddress(GLASSES_HOST, 80), 0).apply { createContext("/") { it.use(reply) }; start() }
    }

    /**
     * The callback goes last, after the given arguments, and the wait lasts up to 30 s, long
     * enough for retries and slow downloads.
     */
    private fun <T> request(methodId: Int, vararg args: Any?): T {
        val done = Recorder()
        call(MODULE, methodId, *args, done.callback)
        return done.last(30_000)
    }

    @Test
    fun privacyConsentIsStoredAndGatesTheSdkInit() {
        // methodId 14 returns the hook object that methodId 15 later calls onCreate on with the
        // application.
        val hook = call(MODULE, 14)
        assertEquals(false, call(MODULE, 0))
        // Before consent, onCreate neither sets privacyAgree nor initializes the BLE SDK.
        call(MODULE, 15, hook, Device.app)
        assertFalse(privacyAgree)
        assertFalse(BleOperateManager.getInstance().initialized)
        call(MODULE, 1)
        assertEquals(true, call(MODULE, 0))
        // Agreeing with methodId 1 is persisted in the qc_glasses preferences under privacy_agree.
        assertTrue(Device.app.getSharedPreferences("qc_glasses", Context.MODE_PRIVATE).getBoolean("privacy_agree", false))
        call(MODULE, 15, hook, Device.app)
        // After consent, the same onCreate call sets privacyAgree and initializes the SDK.
        assertTrue(privacyAgree && BleOperateManager.getInstance().initialized)
        // Without the application argument, onCreate fails with a length error.
        assertEquals("AppHookProxy.onCreate parameters length error, got 0 parameters", runCatching { call(MODULE, 15, hook) }.exceptionOrNull()!!.message)
    }

    @Test
    fun wifiSsidAndBindingTheProcess() {
        // methodId 2 returns an empty string when no Wi-Fi is connected, and the SSID once one is.
        assertEquals("", call(MODULE, 2))
        Device.wifi("DH-TwI-0001")
        assertEquals("DH-TwI-0001", call(MODULE, 2))
        // methodId 3 binds the process to a network, and methodId 4 releases that binding.
        assertTrue(request<QcPathResult>(3).ok)
        val connectivity = Device.app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        assertNotNull(connectivity.boundNetworkForProcess)
        call(MODULE, 4)
        assertNull(connectivity.boundNetworkForProcess)
    }

    @Test
    fun joinAndLeaveTheGlassesAccessPoint() {
        media()
        Device.accessPoint("DH-TwI-0001", true)
        Device.wifi("DH-TwI-0001")
        // The arguments are SSID, password and timeout in milliseconds.
        val joined = request<QcJoinApResult>(5, "DH-TwI-0001", "12345678", 30_000)
        assertTrue(joined.msg, joined.ok)
        assertEquals("DH-TwI-0001", joined.ssid)
        // A successful join sets qcJoinApWifiBound, and leaving with methodId 6 and methodId 4
        // clears it.
        assertTrue(qcJoinApWifiBound)
        call(MODULE, 6)
        call(MODULE, 4)
        assertFalse(qcJoinApWifiBound)
        // An empty SSID fails at once with its own message, even with a 1000 ms timeout.
        assertEquals("连热点失败：空 SSID（qcOpenAp 未回热点名）", request<QcJoinApResult>(5, "", "x", 1000).msg)
    }

    @Test
    fun joinFailsOnTimeoutRefusalOrAnUnreachableGateway() {
        // With null, the access point never answers, so the join ends with the timeout message
        // naming the 3000 ms given.
        Device.accessPoint("DH-TwI-0001", null)
        assertEquals("连热点超时 3000ms（系统面板未确认或热点不可见）", request<QcJoinApResult>(5, "DH-TwI-0001", "12345678", 3000).msg)
        // The access point accepts but no server answers at the gateway, so the join reports an
        // unreachable gateway.
        Device.accessPoint("DH-TwI-0001", true)
        assertTrue(request<QcJoinApResult>(5, "DH-TwI-0001", "12345678", 5000).msg.startsWith("已连上热点但网关"))
        // A refused connection is retried, and the message reports 3 retries.
        Device.accessPoint("DH-TwI-0001", false)
        assertTrue(request<QcJoinApResult>(5, "DH-TwI-0001", "12345678", 30_000).msg.contains("已重试 3 次"))
        // A rejected start ends the join still probing the gateway: its probe stops.
        Device.accessPoint("DH-TwI-0001", true)
        call(MODULE, 5, "DH-TwI-0001", "12345678", 30_000, Recorder().callback)
        Device.wait(10_000) { networkEstablished }
        // This join fails at once on the empty SSID and ends the one started above, which was
        // still probing the gateway.
        assertFalse(request<QcJoinApResult>(5, "", "x", 1000).ok)
        Device.wait(500)
        ServerSocket(80, 50, InetAddress.getByName(GLASSES_HOST)).use { gateway ->
            gateway.soTimeout = 2000
            // A listener on the gateway address sees no connection within 2 s, so accept throws on
            // timeout, which shows that the probe stopped.
            assertTrue(runCatching { gateway.accept().close() }.isFailure)
        }
    }

    @Test
    fun mediaListFromTheGlasses() {
        media()
        val list = request<QcMediaListResult>(7)
        assertTrue(list.ok)
        // Items keep the order the server lists them in, and each name is the last path segment of
        // fpath.
        assertEquals(listOf("DCIM/IMG_0001.jpg", "DCIM/VID_0002.mp4"), list.items.map { it.fpath })
        assertEquals("VID_0002.mp4", list.items[1].name)
    }

    @Test
    fun mediaListIsRetriedAfterAConnectionFailure() {
        val failed = request<QcMediaListResult>(7)
        assertFalse(failed.ok)
        // With no server, the list fails after its retries, and the message starts with the HTTP
        // error and ends by noting two retries.
        assertTrue(failed.msg, failed.msg.startsWith("HTTP 异常") && failed.msg.endsWith("已重试2次"))
        val done = Recorder()
        call(MODULE, 7, done.callback)
        Thread.sleep(300)
        media()
        // The media server starts about 300 ms after the call, so the list succeeds only through a
        // retry.
        assertTrue(done.last<QcMediaListResult>(30_000).ok)
    }

    @Test
    fun mediaListParsesEnvelopesAndRejectsMalformedBodies() {
        // A body that is not JSON, or JSON without a list, parses to null rather than to an empty
        // list.
        assertNull(parseFileList("<html>not a list</html>"))
        assertNull(parseFileList("{\"code\":0}"))
        // A list may arrive as a JSON string under info, holding data and then files; an entry
        // whose name is empty is dropped.
        val folders = parseFileList("{\"info\":\"{\\\"data\\\":[{\\\"files\\\":[{\\\"name\\\":\\\"DCIM/Movie/a.mp4\\\",\\\"size\\\":7,\\\"createtimestr\\\":\\\"t\\\"},{\\\"name\\\":\\\"\\\"}]}]}\"}")!!
        assertEquals("DCIM/Movie/a.mp4", folders.single().fpath)
        assertEquals("a.mp4", folders.single().name)
        // Entries without a path give an empty list, not null.
        assertEquals(0, parseFileList("{\"data\":[{\"name\":\"no path\"}]}")!!.size)
        glasses { it.sendResponseHeaders(200, 0); it.responseBody.write("{\"data\":[{\"fpath\":\"DCIM/a.jpg\",\"size\":\"7\"}]}".toByteArray()) }
        val list = request<QcMediaListResult>(7)
        assertFalse(list.ok)
        // This reply's entry carries its size as the string "7"; the list yields no items and the
        // request reports failure.
        assertTrue(list.msg, list.msg.startsWith("清单未解析出条目"))
    }

    @Test
    fun thumbnailDownloadAndDeleteOnTheDevice() {
        val root = media()
        // methodId 8 downloads a thumbnail to a unifile path, and the result's path names the
        // local file written.
        val thumb = request<QcPathResult>(8, "DCIM/IMG_0001.jpg", "unifile://usr/thumbs/IMG_0001.jpg")
        assertTrue(thumb.msg, thumb.ok)
        assertEquals(File(root, "DCIM/IMG_0001.jpg").readText(), File(thumb.path).readText())
        // methodId 9 accepts unifile:/ with a single slash too, resolving usr/ to the app's
        // filesDir.
        val synced = request<QcPathResult>(9, "DCIM/VID_0002.mp4", "unifile:/usr/media/VID_0002.mp4")
        assertEquals(File(Device.app.filesDir, "media/VID_0002.mp4").path, synced.path)
        assertEquals(File(root, "DCIM/VID_0002.mp4").readText(), File(synced.path).readText())
        // methodId 10 deletes on the glasses, so the next listing lacks the file and a second
        // delete gets 404.
        assertTrue(request<QcPathResult>(10, "DCIM/VID_0002.mp4").ok)
        assertEquals(listOf("DCIM/IMG_0001.jpg"), request<QcMediaListResult>(7).items.map { it.fpath })
        val missing = request<QcPathResult>(10, "DCIM/VID_0002.mp4")
        assertFalse(missing.ok)
        assertTrue(missing.msg.startsWith("HTTP 404"))
        // Syncing a file already deleted on the glasses fails.
        assertFalse(request<QcPathResult>(9, "DCIM/VID_0002.mp4", "unifile://usr/media/gone.mp4").ok)
    }

    @Test
    fun aDownloadStillFlowingOutlivesTheTimeoutGuard() {
        // 21 bytes, a second apart: past the thumbnail's 20 s guard, though no read waits long.
        glasses { exchange ->
            exchange.sendResponseHeaders(200, 21)
            // Each byte is flushed and followed by a one-second pause, so the whole download takes
            // about 21 s.
            repeat(21) { exchange.responseBody.write('x'.code); exchange.responseBody.flush(); Thread.sleep(1000) }
        }
        val thumb = request<QcPathResult>(8, "IMG_0003.jpg", "unifile://usr/thumbs/IMG_0003.jpg")
        assertTrue(thumb.msg, thumb.ok)
        assertEquals("x".repeat(21), File(thumb.path).readText())
    }

    @Test
    fun localFilesUnderUnifilePaths() {
        // methodId 13 creates the directory under filesDir and returns true.
        assertEquals(true, call(MODULE, 13, "unifile://usr/glasses"))
        assertTrue(File(Device.app.filesDir, "glasses").isDirectory)
        File(Device.app.filesDir, "glasses/a.mp4").writeText("x")
        assertEquals(true, call(MODULE, 11, "unifile://usr/glasses/a.mp4"))
        // methodId 11 reports whether the file exists and methodId 12 deletes it; once it is gone,
        // both return false.
        assertEquals(true, call(MODULE, 12, "unifile://usr/glasses/a.mp4"))
        assertEquals(false, call(MODULE, 11, "unifile://usr/glasses/a.mp4"))
        assertEquals(false, call(MODULE, 12, "unifile://usr/glasses/a.mp4"))
    }

    companion object {
        const val MODULE = "qc-glasses"
    }
}
