/*
 * Updates the glasses' firmware over Wi-Fi Direct, using BLE as the control channel. startSocOta
 * sends a BLE command, and once the glasses accept it, peer discovery starts and onPeersChanged
 * connects to the peer matching wifiName. The transfer continues only after both onConnected and
 * the BLE IP notification have arrived, in either order. Then a small HTTP server on port 8091
 * serves the firmware file, and its URL is written to the glasses. Progress and success arrive
 * through MyDeviceNotifyListener, while main-looper timeouts end in otaFail.
 */
package com.pridalia.wifi

import android.app.Application
import android.net.wifi.p2p.WifiP2pDevice
import android.net.wifi.p2p.WifiP2pInfo
import android.os.Handler
import android.os.Looper
import android.util.Log
import com.pridalia.ble.base.communication.LargeDataHandler
import com.pridalia.ble.base.communication.bigData.resp.GlassesDeviceNotifyListener
import com.pridalia.ble.base.communication.bigData.resp.GlassesDeviceNotifyRsp
import com.pridalia.ble.base.communication.utils.ByteUtil
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.io.OutputStream
import java.net.InetAddress
import java.net.NetworkInterface
import java.net.ServerSocket
import java.net.Socket
import java.net.UnknownHostException
import java.util.Enumeration

class WiFiOTAControl(private val application: Application) :
    WifiP2pManagerSingleton.WifiP2pCallback {
    val TAG: String = "GLASSES_OTA"
    private lateinit var otaFilePath: String
    private lateinit var otaListener: MyDeviceNotifyListener
    /**
     * Counts the rounds restarted by P2pConnectFailRunnable; it goes back to 0 once the server
     * starts.
     */
    private var failRetry = 0;
    private val PORT = 8091
    private var wifiFirmWareName = ""
    /**
     * Set by onConnected; bleCallbackSuccess is set by the BLE IP notification. startSocOtaServer
     * needs both true and clears both, and retries clear them too, so each round needs both
     * signals again.
     */
    private var systemSuccess = false
    private var bleCallbackSuccess = false
    private lateinit var serverSocket: ServerSocket
    /**
     * Set as soon as a server thread is launched, so later startSocOtaServer calls return before
     * launching a second one; cleared when that thread ends.
     */
    @Volatile
    private var startServer = false
    private var wifiOTAListener: WifiOTAListener? = null
    private val handler = Handler(Looper.getMainLooper())
    private val p2pConnectFailRunnable = P2pConnectFailRunnable()
    private val replyTimeoutRunnable = ReplyTimeoutRunnable()
    private var deviceName = ""
    private var deviceAddress = ""

    companion object {
        private var wifiOTAControl: WiFiOTAControl? = null

        // Lazily creates the shared instance
        fun getInstance(application: Application): WiFiOTAControl? {
            // Only the first call constructs the instance, so the Application passed on later
            // calls is ignored.
            if (wifiOTAControl == null) {
                synchronized(WiFiOTAControl::class.java) {
                    if (wifiOTAControl == null) {
                        wifiOTAControl = WiFiOTAControl(application)
                    }
                }
            }
            return wifiOTAControl
        }
    }

    /**
     * Posted 40 s after the glasses accept the OTA command, unless startSocOtaServer cancels it
     * first. When failRetry is 0, 1 or 2, it clears both readiness flags and reruns startSocOta;
     * the fourth firing, at failRetry 3, reports otaFail.
     */
    inner class P2pConnectFailRunnable : Runnable {
        override fun run() {
            if (failRetry < 3) {
                try {
                    Log.i(TAG, "p2p连接超时,准备再次走流程")
                    systemSuccess = false
                    bleCallbackSuccess = false
                    startSocOta()
                }catch (e:Exception){
                    e.printStackTrace()
                }
                // Incremented even when startSocOta threw, so a failing round still uses up a
                // retry.
                failRetry++
            } else {
                handler.removeCallbacks(p2pConnectFailRunnable)
                otaFail()
            }
        }
    }

    /**
     * Posted by startSocOta as a 15 s deadline for the glasses' reply, and removed when a reply
     * with glassWorkType 5 arrives.
     */
    inner class ReplyTimeoutRunnable : Runnable {
        override fun run() {
            otaFail()
        }
    }

    interface WifiOTAListener {
        fun otaProgress(progressBar: Int)
        fun otaSuccess()
        fun otaFail()
        fun otaErrorStatus(workTypeIng: Int)
    }

    /**
     * wifiName is deviceName, then "_", then the address without colons, and both branches build
     * it the same way; e.g. "Glass_X1" with "AA:BB:CC:DD:EE:FF" gives "Glass_X1_AABBCCDDEEFF". The
     * deviceName field ends up as the full argument.
     */
    fun setDeviceInfo(deviceName: String, deviceAddress: String) {
        if (deviceName.contains("_")) {
            val deviceNameList = deviceName.split("_")
            this.deviceName =
                if (deviceNameList.size > 2) deviceNameList[deviceNameList.size - 1] else deviceNameList[0]
            val macStr = deviceAddress.replace(":", "")
            if (deviceName.length > 20) {
                this.deviceName = deviceName.substring(0, 20)
            }
            wifiName = deviceName + "_" + macStr
        } else {
            wifiName = deviceName + "_" + deviceAddress.replace(":", "")
        }

        this.deviceName = deviceName
        // Kept with its colons; onPeersChanged also accepts a peer whose name ends with this
        // string.
        this.deviceAddress = deviceAddress

    }

    fun setWifiOTAListener(wifiOTAListener: WifiOTAListener) {
        this.wifiOTAListener = wifiOTAListener
    }

    fun setWifiOtaFilePath(path: String): Unit {
        this.otaFilePath = path
    }

    /**
     * Installs MyDeviceNotifyListener under key 1 and drops the listeners at keys 2 and 100. It
     * then replaces any earlier P2P callback with this object and registers the P2P receiver. It
     * must run before startSocOta, since the IP, progress and success notifications reach this
     * class only through otaListener.
     */
    fun otaInit(): Unit {
        otaListener = MyDeviceNotifyListener()
        WifiP2pManagerSingleton.getInstance(application).removeCallback()
        LargeDataHandler.getInstance().addOutDeviceListener(1, otaListener)
        LargeDataHandler.getInstance().removeOutDeviceListener(2)
        LargeDataHandler.getInstance().removeOutDeviceListener(100)
        WifiP2pManagerSingleton.getInstance(application).addCallback(this)
        WifiP2pManagerSingleton.getInstance(application).registerReceiver()

    }

    fun releaseOTAControl() {
        LargeDataHandler.getInstance().removeOutDeviceListener(1)
        if (::serverSocket.isInitialized) serverSocket.close()
        WifiP2pManagerSingleton.getInstance(application).removeCallback()
    }


    override fun onWifiP2pEnabled() {
        Log.i(TAG, "onWifiP2pEnabled")
    }


    override fun onWifiP2pDisabled() {
        Log.i(TAG, "onWifiP2pDisabled")
    }

    private var wifiName = ""
    /**
     * Set after a connect request, so later peer lists don't send another; cleared by
     * onDisconnected and when discovery starts.
     */
    private var isP2PConnecting = false

    /**
     * Connects to the first peer whose name equals wifiName, ignoring case, or ends with
     * deviceAddress as given, colons included.
     */
    override fun onPeersChanged(peers: Collection<WifiP2pDevice>) {
        if (peers.isNotEmpty() && !isP2PConnecting) {
            for (device in peers) {
                if (device.deviceName.equals(wifiName, ignoreCase = true) || device.deviceName.endsWith(
                        deviceAddress
                    )
                ) {
                    Log.i(TAG, device.deviceName)
                    WifiP2pManagerSingleton.getInstance(application).connectToDevice(device)
                    isP2PConnecting = true
                    break
                }
            }
        }
    }

    /**
     * Marks the system side ready. Only when this phone is a client does it pick the local address
     * in the group owner's /24 subnet to bind the server, passing an empty address if none
     * matches. A null owner address stops here. When this phone is group owner, it tries to start
     * the server on the owner address, its own; the BLE IP path can still start it later.
     */
    override fun onConnected(p2pInfo: WifiP2pInfo?) {
        if (p2pInfo != null) {
            var ipAddress: String? = ""
            val groupFormed = "groupFormed: " + p2pInfo.groupFormed
            val isGroupOwner = "isGroupOwner: " + p2pInfo.isGroupOwner
            val groupOwnerAddress =
                "groupOwnerAddress hostAddress: " + p2pInfo.groupOwnerAddress?.hostAddress
            val result = "onConnectionInfoAvailable\n$groupFormed\n$isGroupOwner\n$groupOwnerAddress"
            Log.e(TAG, result)
            Log.e(TAG, "isGroupOwner:" + p2pInfo.isGroupOwner)
            systemSuccess = true

            // 判断当前设备是否为组织者
            if (!p2pInfo.isGroupOwner) {
                val address = p2pInfo.groupOwnerAddress?.hostAddress
                if (address != null) {
                    ipAddress = getClientIPAddress(address)
                    Log.e(TAG, "ipAddress112:$ipAddress")
                    if (ipAddress != null) {
                        startSocOtaServer(ipAddress)
                    } else {
                        startSocOtaServer("")
                    }
                }
            } else {
                p2pInfo.groupOwnerAddress?.hostAddress?.let { startSocOtaServer(it) }
            }
        }
    }

    override fun onDisconnected() {
        Log.e(TAG, "P2P组网不可用:onDisconnected")
        isP2PConnecting = false
    }

    override fun onThisDeviceChanged(device: WifiP2pDevice?) {
        Log.e(TAG, "onThisDeviceChanged")

    }


    override fun onPeerDiscoveryStarted() {
        Log.i(TAG, "P2P 开始扫描")
        isP2PConnecting = false
    }

    override fun onPeerDiscoveryFailed(reason: Int) {
        Log.i(TAG, "P2P 扫描失败原因:$reason")
    }

    override fun onConnectRequestSent() {
        Log.i(TAG, "P2P 发送连接请求成功")
    }

    override fun onConnectRequestFailed(reason: Int) {
        Log.i(TAG, "P2P 发送连接请求失败:$reason")
    }

    override fun cancelConnect() {
        Log.i(TAG, "P2P cancelConnect success")
    }

    override fun cancelConnectFail(reason: Int) {
        Log.i(TAG, "P2P cancelConnectFail: $reason")
    }

    override fun retryAlsoFailed() {
        Log.i(TAG, "retryAlsoFailed")
    }

    /**
     * Binds a ServerSocket to ipAddress:8091 with a backlog of 50 on a new thread, then serves
     * clients one at a time on that same thread. Only an IOException, such as a failed bind or the
     * socket closed when the OTA ends, ends the loop.
     */
    private fun startServer(ipAddress: String) {
        startServer = true
        val runnable: Runnable = Runnable {
            try {
                val serverAddr: InetAddress = InetAddress.getByName(ipAddress)
                serverSocket = ServerSocket(PORT, 50, serverAddr)
                Log.i(TAG, "Server started on ip $" + serverAddr)
                Log.i(TAG, "Server started on port $PORT")
                // 等待客户端连接
                while (true) {
                    val clientSocket = serverSocket.accept()
                    handleClient(clientSocket)
                }
            } catch (e: IOException) {
                e.printStackTrace()
                Log.i(TAG, "Server error: " + e.message)
                startServer = false
            }
        }
        Thread(runnable).start()
    }

    /**
     * The request is never parsed. Every connection gets either a raw HTTP/1.1 200 giving the size
     * of otaFilePath/wifiFirmWareName followed by the file in 4096-byte chunks, or a 404 with an
     * empty body when the file is missing; the reply is then ended, and the connection closed once
     * the client has closed its side (or sent nothing for 30 s).
     */
    private fun handleClient(clientSocket: Socket) {
        try {
            val outputStream: OutputStream = clientSocket.getOutputStream()
            val file = File(otaFilePath, wifiFirmWareName)
            if (file.exists()) {
                // 发送固件文件
                val response =
                    "HTTP/1.1 200 OK\r\nContent-Type: application/octet-stream\r\n" +
                            "Content-Length: " + file.length() + "\r\n" +
                            "Content-Disposition: attachment; filename=\"" + file.name + "\"\r\n" +
                            "Connection: close\r\n\r\n"
                outputStream.write(response.toByteArray())

                FileInputStream(file).use { fileInputStream ->
                    val buffer = ByteArray(4096)
                    var count: Int
                    while ((fileInputStream.read(buffer).also { count = it }) != -1) {
                        outputStream.write(buffer, 0, count)
                    }
                }
            } else {
                val response =
                    "HTTP/1.1 404 Not Found\r\nContent-Type: text/html\r\nContent-Length: 0\r\nConnection: close\r\n\r\n"
                outputStream.write(response.toByteArray())
            }
            // A close with the request unread would reset the connection and drop unread firmware.
            clientSocket.shutdownOutput()
            clientSocket.soTimeout = 30000
            clientSocket.getInputStream().readBytes()

        } catch (e: IOException) {
            e.printStackTrace()
        } finally {
            clientSocket.close()
        }
    }

    private fun startSocOtaServer(ipAddress: String) {
        if (systemSuccess && bleCallbackSuccess) {
            if (startServer) {
                return
            }
            WifiP2pManagerSingleton.getInstance(application).setConnect(true)
            failRetry = 0;
            handler.removeCallbacks(p2pConnectFailRunnable)
            systemSuccess = false
            bleCallbackSuccess = false
            startServer(ipAddress)
            val url = "http://$ipAddress:$PORT/$wifiFirmWareName"
            Log.i(TAG, url)
            handler.postDelayed({
                LargeDataHandler.getInstance().writeIpToSoc(url) { _, _ ->
                }
            }, 1000)
        } else {
            Log.e(TAG, "systemSuccess:$systemSuccess,bleCallbackSuccess:$bleCallbackSuccess")
        }
    }

    private fun getClientIPAddress(serverIP: String): String? {
        try {
            val interfaces: Enumeration<NetworkInterface> = NetworkInterface.getNetworkInterfaces()
            while (interfaces.hasMoreElements()) {
                val networkInterface: NetworkInterface = interfaces.nextElement()
                val addresses: Enumeration<InetAddress> = networkInterface.getInetAddresses()
                while (addresses.hasMoreElements()) {
                    val inetAddress: InetAddress = addresses.nextElement()
                    if (isSameSubnet(
                            serverIP,
                            inetAddress.hostAddress.toString(),
                            "255.255.255.0"
                        )
                    ) {
                        Log.i(TAG, inetAddress.hostAddress)
                        return inetAddress.hostAddress
                    }
                }
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
        return null
    }

    private fun isSameSubnet(ip1: String, ip2: String, subnetMask: String): Boolean {
        try {
            val addr1: InetAddress = InetAddress.getByName(ip1)
            val addr2: InetAddress = InetAddress.getByName(ip2)
            val mask: InetAddress = InetAddress.getByName(subnetMask)
            val addr1Bytes: ByteArray = addr1.address
            val addr2Bytes: ByteArray = addr2.address
            val maskBytes: ByteArray = mask.address
            for (i in addr1Bytes.indices) {
                if ((addr1Bytes[i].toInt() and maskBytes[i].toInt()) != (addr2Bytes[i].toInt() and maskBytes[i].toInt())) {
                    return false
                }
            }
            return true
        } catch (e: UnknownHostException) {
            e.printStackTrace()
            return false
        }
    }

    /**
     * Returns the weighted sum of the four raw values, rounded by Math.round. The weights must add
     * to exactly 1.0 as doubles. Otherwise it throws IllegalArgumentException, whose message is
     * Log.i's int result as text.
     */
    fun combineProgress(
        progress0: Int,
        progress1: Int,
        progress2: Int,
        progress3: Int,
        weight0: Double,
        weight1: Double,
        weight2: Double,
        weight3: Double,
    ): Int {
        // 确保权重和为 1
        if (weight0 + weight1 + weight2 + weight3 != 1.0) {
            val logResult = Log.i(TAG, "权重之和必须为 1")
            throw IllegalArgumentException(logResult.toString())
        }
        // 加权平均计算
        val combinedProgress =
            progress0 * weight0 + progress1 * weight1 + progress2 * weight2 + progress3 * weight3
        return Math.round(combinedProgress).toInt()

    }

    /**
     * Closes the firmware server and notifies the listener; it cancels no timers and leaves P2P up.
     */
    private fun otaFail() {
        Log.i(TAG, "ota fail")
        if (::serverSocket.isInitialized) serverSocket.close()
        wifiOTAListener?.otaFail()
    }

    /**
     * Arms the 15 s deadline, then sends a fixed 3-byte command over BLE. Only replies with
     * dataType 1 and glassWorkType 5 are acted on, and they cancel the deadline. With errorCode 0
     * the reply passes workTypeIng to otaErrorStatus. Any other errorCode with otaStatus 1 arms
     * the 40 s P2P deadline, resets the manager's fail count and starts peer discovery. Other
     * replies leave the 15 s deadline running.
     */
    fun startSocOta() {
        handler.postDelayed(replyTimeoutRunnable, 15 * 1000)
        LargeDataHandler.getInstance()
            .glassesControl(byteArrayOf(0x02.toByte(), 0x01.toByte(), 0x05.toByte())) { cmdType, embeddedCmdRsp ->
                if (embeddedCmdRsp.dataType == 1) {
                    if (embeddedCmdRsp.glassWorkType == 5) {
                        handler.removeCallbacks(replyTimeoutRunnable)
                        if (embeddedCmdRsp.errorCode == 0) {
                            wifiOTAListener?.otaErrorStatus(embeddedCmdRsp.workTypeIng)
                        } else {
                            if (embeddedCmdRsp.otaStatus == 1) {
                                handler.postDelayed(p2pConnectFailRunnable, 40 * 1000)
                                WifiP2pManagerSingleton.getInstance(application)
                                    .resetFailCount()
                                WifiP2pManagerSingleton.getInstance(application)
                                    .startPeerDiscovery()

                            }
                        }
                    }
                }
            }
    }

    override fun connecting() {
    }

    /**
     * Dispatches BLE notifications on byte 6 of loadData. 0x04 carries file index, file count and
     * progress in bytes 7 to 9, 0x07 reports success when byte 7 is 1, and 0x08 carries the
     * glasses' IPv4 address in bytes 7 to 10. Other values are ignored.
     */
    inner class MyDeviceNotifyListener : GlassesDeviceNotifyListener() {
        override fun parseData(cmdType: Int, response: GlassesDeviceNotifyRsp) {
            when (response.loadData[6]) {
                0x04.toByte() -> {//wifi
                    try {
                        val index = response.loadData[7]
                        val totalFiles = response.loadData[8]
                        val progress = response.loadData[9]
                        Log.i(TAG, "$index--$totalFiles---$progress")
                        // The constant 100 gets weight 0.0, so the bar is 0.29×index +
                        // 0.01×totalFiles + 0.7×progress; index 2, total 2, progress 100 gives
                        // 0.58 + 0.02 + 70 = 70.6, shown as 71. Any exception, including a failed
                        // weight check, is only logged.
                        val progressBar = combineProgress(100,index.toInt(), totalFiles.toInt(),progress.toInt(), 0.0, 0.29,0.01,0.7)
                        wifiOTAListener?.otaProgress(progressBar)
                    }catch (e:Exception){
                        e.printStackTrace()
                    }
                }
                0x07.toByte() -> {
                    if (response.loadData[7] == 0x01.toByte()) {
                        Log.i(TAG, "升级成功")
                        if (::serverSocket.isInitialized) serverSocket.close()
                        wifiOTAListener?.otaSuccess()
                    }
                }

                0x08.toByte() -> {
                    val ipAddress =
                        (ByteUtil.byteToInt(response.loadData[7])
                            .toString() + "." + ByteUtil.byteToInt(response.loadData[8]) + "." + ByteUtil.byteToInt(
                            response.loadData[9]
                        )
                                + "." + ByteUtil.byteToInt(response.loadData[10]))
                    Log.i(TAG, "蓝牙返回ip:$ipAddress")
                    // Marks the BLE side ready before trying to start. If onConnected already set
                    // systemSuccess, this call starts the server on the local address in the
                    // glasses' /24 subnet, or on an empty address if none matches; otherwise
                    // onConnected's later call will start it.
                    bleCallbackSuccess = true
                    val localIP = getClientIPAddress(ipAddress)
                    Log.i(TAG, "ipAddress:$localIP")
                    startSocOtaServer(localIP ?: "")
                }
            }
        }
    }
}
