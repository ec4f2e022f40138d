/*
 * One Wi-Fi Direct (P2P) channel for the process over Android's WifiP2pManager. The registered
 * receiver turns the P2P broadcasts into WifiP2pCallback calls: state on/off, the peer list, a
 * group formed or lost, and this device's changes. Peer discovery and connect requests report
 * their results to the callback too; a failed connect request is retried once, after cancelling
 * the pending one, and when the retry fails as well the callback hears retryAlsoFailed.
 */
package com.pridalia.wifi

import android.annotation.SuppressLint
import android.app.Application
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.wifi.WpsInfo
import android.net.wifi.p2p.WifiP2pConfig
import android.net.wifi.p2p.WifiP2pDevice
import android.net.wifi.p2p.WifiP2pDeviceList
import android.net.wifi.p2p.WifiP2pInfo
import android.net.wifi.p2p.WifiP2pManager
import android.os.Looper

/**
 * The constructor is private and getInstance keeps the first instance, so the Application given
 * first is the one used; later arguments are ignored.
 */
class WifiP2pManagerSingleton private constructor(private val application: Application) {

    /**
     * The results of discovery, connect and cancel arrive through the channel created on the main
     * looper, so they reach these methods on the main thread.
     */
    interface WifiP2pCallback {
        fun onWifiP2pEnabled()
        fun onWifiP2pDisabled()
        fun onPeersChanged(peers: Collection<WifiP2pDevice>)
        fun onConnected(p2pInfo: WifiP2pInfo?)
        fun onDisconnected()
        fun onThisDeviceChanged(device: WifiP2pDevice?)
        fun onPeerDiscoveryStarted()
        fun onPeerDiscoveryFailed(reason: Int)
        fun onConnectRequestSent()
        fun onConnectRequestFailed(reason: Int)
        fun cancelConnect()
        fun cancelConnectFail(reason: Int)
        fun retryAlsoFailed()
        fun connecting()
    }

    private val manager = application.getSystemService(Context.WIFI_P2P_SERVICE) as WifiP2pManager
    /**
     * The channel is created once per instance, and every request below goes through it.
     */
    private val channel: WifiP2pManager.Channel = manager.initialize(application, Looper.getMainLooper(), null)
    /**
     * Only one callback is held: addCallback replaces the last, and broadcasts that arrive while
     * it is null are dropped.
     */
    private var callback: WifiP2pCallback? = null
    private var receiver: BroadcastReceiver? = null
    /** Set while the group is in use, so that no further connect request is sent. */
    private var isConnect = false
    /**
     * Failed connect requests are counted across calls until resetFailCount. The first failure
     * makes it 1 and leads to a cancel and a retry; a failing retry makes it 2 and ends in
     * retryAlsoFailed. Without a reset, the first failure of a later connect already ends that
     * way.
     */
    private var failCount = 0

    fun addCallback(callback: WifiP2pCallback) {
        this.callback = callback
    }

    fun removeCallback() {
        callback = null
    }

    /**
     * While true, connectToDevice returns at once; a connection broadcast without a formed group
     * sets it back to false.
     */
    fun setConnect(isConnect: Boolean) {
        this.isConnect = isConnect
    }

    fun resetFailCount() {
        failCount = 0
    }

    fun registerReceiver() {
        // A second call does nothing, so at most one receiver is registered.
        if (receiver != null) return
        val p2pReceiver = object : BroadcastReceiver() {
            @Suppress("DEPRECATION")
            override fun onReceive(context: Context, intent: Intent) {
                // The callback is read at each broadcast, so a callback added after registration
                // still hears later broadcasts.
                val callback = callback ?: return
                when (intent.action) {
                    WifiP2pManager.WIFI_P2P_STATE_CHANGED_ACTION ->
                        if (intent.getIntExtra(WifiP2pManager.EXTRA_WIFI_STATE, -1) == WifiP2pManager.WIFI_P2P_STATE_ENABLED) {
                            callback.onWifiP2pEnabled()
                        } else {
                            callback.onWifiP2pDisabled()
                        }
                    WifiP2pManager.WIFI_P2P_PEERS_CHANGED_ACTION -> {
                        val peers = intent.getParcelableExtra<WifiP2pDeviceList>(WifiP2pManager.EXTRA_P2P_DEVICE_LIST)
                        // A broadcast without a device list reports an empty collection.
                        callback.onPeersChanged(peers?.deviceList ?: emptyList())
                    }
                    WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION -> {
                        val info = intent.getParcelableExtra<WifiP2pInfo>(WifiP2pManager.EXTRA_WIFI_P2P_INFO)
                        // A null info or a group not formed counts as a disconnect and clears
                        // isConnect, so a later connectToDevice can send a request again.
                        if (info != null && info.groupFormed) {
                            callback.onConnected(info)
                        } else {
                            isConnect = false
                            callback.onDisconnected()
                        }
                    }
                    WifiP2pManager.WIFI_P2P_THIS_DEVICE_CHANGED_ACTION ->
                        callback.onThisDeviceChanged(intent.getParcelableExtra<WifiP2pDevice>(WifiP2pManager.EXTRA_WIFI_P2P_DEVICE))
                }
            }
        }
        val filter = IntentFilter().apply {
            addAction(WifiP2pManager.WIFI_P2P_STATE_CHANGED_ACTION)
            addAction(WifiP2pManager.WIFI_P2P_PEERS_CHANGED_ACTION)
            addAction(WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION)
            addAction(WifiP2pManager.WIFI_P2P_THIS_DEVICE_CHANGED_ACTION)
        }
        application.registerReceiver(p2pReceiver, filter)
        receiver = p2pReceiver
    }

    @SuppressLint("MissingPermission")
    fun startPeerDiscovery() {
        // Success only means that discovery started; the peers themselves come through the
        // peers-changed broadcast.
        manager.discoverPeers(channel, object : WifiP2pManager.ActionListener {
            override fun onSuccess() {
                callback?.onPeerDiscoveryStarted()
            }

            override fun onFailure(reason: Int) {
                callback?.onPeerDiscoveryFailed(reason)
            }
        })
    }

    @SuppressLint("MissingPermission")
    fun connectToDevice(device: WifiP2pDevice) {
        // A request while the group is in use is dropped without calling back.
        if (isConnect) return
        val config = WifiP2pConfig().apply {
            deviceAddress = device.deviceAddress
            // The group is joined by WPS push button.
            wps.setup = WpsInfo.PBC
        }
        callback?.connecting()
        manager.connect(channel, config, object : WifiP2pManager.ActionListener {
            override fun onSuccess() {
                callback?.onConnectRequestSent()
            }

            override fun onFailure(reason: Int) {
                callback?.onConnectRequestFailed(reason)
                // The count goes up after the failure is reported, so the callback hears
                // onConnectRequestFailed before retryAlsoFailed.
                failCount++
                if (failCount > 1) {
                    callback?.retryAlsoFailed()
                    return
                }
                // The pending request is cancelled and the connect retried whether the cancel
                // succeeds or fails; the retry passes through the isConnect check again.
                manager.cancelConnect(channel, object : WifiP2pManager.ActionListener {
                    override fun onSuccess() {
                        callback?.cancelConnect()
                        connectToDevice(device)
                    }

                    override fun onFailure(reason: Int) {
                        callback?.cancelConnectFail(reason)
                        connectToDevice(device)
                    }
                })
            }
        })
    }

    companion object {
        private var instance: WifiP2pManagerSingleton? = null

        /**
         * Synchronized so that two threads calling at once cannot create two instances.
         */
        @Synchronized
        fun getInstance(application: Application): WifiP2pManagerSingleton =
            instance ?: WifiP2pManagerSingleton(application).also { instance = it }
    }
}
