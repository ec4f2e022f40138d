/*
 * The device side of the host example, played through Robolectric's shadows: the phone's
 * permissions and Bluetooth adapter, BLE peripherals (advertising, GATT link, notifications), the
 * phone's Wi-Fi, the glasses' access point and media server, and a Wi-Fi Direct peer.
 */
package example

import android.Manifest
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothGattService
import android.bluetooth.BluetoothManager
import android.bluetooth.le.ScanRecord
import android.bluetooth.le.ScanResult
import android.bluetooth.le.ScanSettings
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.net.LinkProperties
import android.net.NetworkCapabilities
import android.net.NetworkInfo
import android.net.wifi.WifiManager
import android.net.wifi.p2p.WifiP2pConfig
import android.net.wifi.p2p.WifiP2pDevice
import android.net.wifi.p2p.WifiP2pDeviceList
import android.net.wifi.p2p.WifiP2pInfo
import android.net.wifi.p2p.WifiP2pManager
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import glasses.MediaServer
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowBluetoothDevice
import org.robolectric.shadows.ShadowNetwork
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.shadows.ShadowNetworkInfo
import org.robolectric.shadows.ShadowWifiInfo
import org.robolectric.shadows.ShadowWifiP2pManager
import java.io.File
import java.net.InetAddress
import java.nio.ByteBuffer
import java.time.Duration
import java.util.UUID

object Device {
    val app get() = RuntimeEnvironment.getApplication()
    val adapter: BluetoothAdapter get() = (app.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager).adapter
    private val connectivity get() = app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    private val wifiManager get() = app.getSystemService(Context.WIFI_SERVICE) as WifiManager

    val permissions = listOf(
        Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.ACCESS_FINE_LOCATION,
        Manifest.permission.ACCESS_WIFI_STATE, Manifest.permission.CHANGE_WIFI_STATE, Manifest.permission.ACCESS_NETWORK_STATE,
        Manifest.permission.CHANGE_NETWORK_STATE, Manifest.permission.INTERNET, Manifest.permission.NEARBY_WIFI_DEVICES,
    )

    /** A phone as a user sets it up: permissions granted, BLE present, Bluetooth on. */
    fun phone() {
        shadowOf(app).grantPermissions(*permissions.toTypedArray())
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true)
        shadowOf(adapter).setState(BluetoothAdapter.STATE_ON)
    }

    fun deny(vararg names: String) = shadowOf(app).denyPermissions(*names)

    fun bluetoothLe(present: Boolean) = shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, present)

    /** Turns the adapter on or off, with the system's broadcast. */
    fun bluetooth(on: Boolean) {
        val state = if (on) BluetoothAdapter.STATE_ON else BluetoothAdapter.STATE_OFF
        shadowOf(adapter).setState(state)
        app.sendBroadcast(Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, state))
    }

    /** Lets time pass on both clocks: the main looper's and the threads' own. */
    fun wait(ms: Long, until: () -> Boolean = { false }) {
        var left = ms
        while (left > 0 && !until()) {
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(minOf(left, 20)))
            answerJoins()
            left -= 20
        }
        shadowOf(Looper.getMainLooper()).idle()
    }

    // ---- BLE peripherals ----

    class Characteristic(val uuid: String, val properties: Int, val value: ByteArray)
    class Service(val uuid: String, val characteristics: List<Characteristic>)
    class Peripheral(val address: String, val name: String, val rssi: Int, val services: List<Service>)

    private val peripherals = HashMap<String, Peripheral>()

    fun uuid(text: String): UUID = UUID.fromString(if (text.length == 4) "0000$text-0000-1000-8000-00805F9B34FB" else text)

    /** The peripheral advertises its name and services to every scan running now. */
    fun advertise(peripheral: Peripheral) {
        peripherals[peripheral.address] = peripheral
        val device = adapter.getRemoteDevice(peripheral.address)
        shadowOf(device).setName(peripheral.name)
        val name = peripheral.name.toByteArray()
        val record = ByteBuffer.allocate(64).put((name.size + 1).toByte()).put(0x09).put(name)
        peripheral.services.forEach {
            val id = uuid(it.uuid)
            record.put(17).put(0x07).putLong(id.leastSignificantBits.reverseBytes()).putLong(id.mostSignificantBits.reverseBytes())
        }
        val bytes = record.array().copyOf(record.position())
        val result = ScanResult(device, ScanRecord.parseFromBytes(bytes), peripheral.rssi, SystemClock.elapsedRealtimeNanos())
        shadowOf(adapter.bluetoothLeScanner).scanCallbacks.toList().forEach { it.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result) }
    }

    private fun Long.reverseBytes(): Long = java.lang.Long.reverseBytes(this)

    /** The peripheral accepts (up) or drops the phone's GATT connection. */
    fun link(address: String, up: Boolean) {
        val peripheral = peripherals.getValue(address)
        val gatt = shadowOf(adapter.getRemoteDevice(address)).bluetoothGatts.last()
        val shadow = shadowOf(gatt)
        if (up) {
            shadow.setRssi(peripheral.rssi)
            peripheral.services.forEach { service ->
                val gattService = BluetoothGattService(uuid(service.uuid), BluetoothGattService.SERVICE_TYPE_PRIMARY)
                service.characteristics.forEach {
                    val characteristic = BluetoothGattCharacteristic(uuid(it.uuid), it.properties, BluetoothGattCharacteristic.PERMISSION_READ or BluetoothGattCharacteristic.PERMISSION_WRITE)
                    characteristic.value = it.value
                    characteristic.addDescriptor(BluetoothGattDescriptor(uuid("2902"), BluetoothGattDescriptor.PERMISSION_WRITE))
                    shadow.allowCharacteristicNotification(characteristic)
                    gattService.addCharacteristic(characteristic)
                }
                shadow.addDiscoverableService(gattService)
            }
            shadow.notifyConnection(address)
        } else {
            shadow.notifyDisconnection(address)
        }
    }

    /** The peripheral sends a new value of one of its characteristics. */
    fun notify(address: String, service: String, characteristic: String, value: ByteArray) {
        val gatt = shadowOf(adapter.getRemoteDevice(address)).bluetoothGatts.last()
        val target = gatt.getService(uuid(service)).getCharacteristic(uuid(characteristic))
        shadowOf(gatt).gattCallback.onCharacteristicChanged(gatt, target, value)
    }

    fun resetBluetooth() {
        peripherals.clear()
        ShadowBluetoothDevice.reset()
    }

    // ---- Wi-Fi: the phone's network, the glasses' access point and media server ----

    /** The phone is on the Wi-Fi network ssid, its default network, on interface wlan0. */
    fun wifi(ssid: String) {
        shadowOf(wifiManager).setConnectionInfo(ShadowWifiInfo.newInstance().also { shadowOf(it).setSSID("\"$ssid\"") })
        val info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED)
        val network = ShadowNetwork.newInstance(ConnectivityManager.TYPE_WIFI)
        val cm = shadowOf(connectivity)
        cm.addNetwork(network, info)
        cm.setActiveNetworkInfo(info)
        cm.setNetworkCapabilities(network, ShadowNetworkCapabilities.newInstance().also { shadowOf(it).addTransportType(NetworkCapabilities.TRANSPORT_WIFI) })
        cm.setLinkProperties(network, LinkProperties().apply { interfaceName = "wlan0" })
    }

    /** Whether the glasses' access point lets the phone on when asked: null leaves requests unanswered. */
    var accessPointUp: Boolean? = null
    private val answered = HashSet<ConnectivityManager.NetworkCallback>()

    private fun answerJoins() {
        val up = accessPointUp ?: return
        shadowOf(connectivity).networkCallbacks.filter { answered.add(it) }.forEach {
            if (up) it.onAvailable(ShadowNetwork.newInstance(100 + answered.size)) else it.onUnavailable()
        }
    }

    fun accessPoint(ssid: String, up: Boolean?) {
        accessPointUp = up
        val result = android.net.wifi.ScanResult().apply {
            SSID = ssid
            BSSID = "02:00:00:00:01:00"
            timestamp = SystemClock.elapsedRealtime() * 1000
        }
        shadowOf(wifiManager).setScanResults(listOf(result))
        shadowOf(wifiManager).setStartScanSucceeds(true)
    }

    /** Starts the glasses' media server on a copy of root, at the address the plugin calls. */
    fun mediaServer(root: File): MediaServer {
        val copy = kotlin.io.path.createTempDirectory("glasses-media").toFile()
        root.copyRecursively(copy)
        return MediaServer(copy, System.getProperty("qc.glasses.host", "127.0.0.1")).start()
    }

    // ---- Wi-Fi Direct: the glasses as a peer ----

    /** The glasses' P2P device, listed when discovery starts, or null when they are not there. */
    var peer: WifiP2pDevice? = null

    /** Whether the group formed with the glasses has this phone as its owner. */
    var phoneOwnsGroup = false
}

/**
 * Robolectric's Wi-Fi Direct shadow, with the glasses as the peer: discovery lists the peer (if
 * any), and a connect request to it forms a group in which the glasses are the owner, unless
 * Device.phoneOwnsGroup.
 */
@Implements(WifiP2pManager::class)
class GlassesP2pShadow : ShadowWifiP2pManager() {
    private val main = Handler(Looper.getMainLooper())

    @Implementation
    fun discoverPeers(channel: WifiP2pManager.Channel, listener: WifiP2pManager.ActionListener?) {
        main.post { listener?.onSuccess() }
        val peer = Device.peer ?: return
        main.post {
            val list = WifiP2pDeviceList().apply { update(peer) }
            Device.app.sendBroadcast(Intent(WifiP2pManager.WIFI_P2P_PEERS_CHANGED_ACTION).putExtra(WifiP2pManager.EXTRA_P2P_DEVICE_LIST, list))
        }
    }

    @Implementation
    fun cancelConnect(channel: WifiP2pManager.Channel, listener: WifiP2pManager.ActionListener?) {
        main.post { listener?.onSuccess() }
    }

    @Implementation
    override fun connect(channel: WifiP2pManager.Channel, config: WifiP2pConfig, listener: WifiP2pManager.ActionListener?) {
        super.connect(channel, config, listener)
        if (Device.peer?.deviceAddress != config.deviceAddress) return
        val info = WifiP2pInfo().apply {
            groupFormed = true
            isGroupOwner = Device.phoneOwnsGroup
            groupOwnerAddress = InetAddress.getLoopbackAddress()
        }
        main.post { Device.app.sendBroadcast(Intent(WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION).putExtra(WifiP2pManager.EXTRA_WIFI_P2P_INFO, info)) }
    }
}
