/*
 * The module's API: one BluetoothImpl drives every call. Each call turns its options into
 * BluetoothImpl's arguments and its status code into either the API's success object (errMsg
 * "<api>:ok") or a BluetoothFailImpl(api, code), then calls complete with whichever came. The on*
 * calls keep the listener, which BluetoothImpl's events reach as *Result objects, and return its
 * id; off* removes the listener given, the one with that id, or, with null, all of them.
 */
package uts.sdk.modules.DCloudUniBluetooth

import android.bluetooth.BluetoothGattCharacteristic
import io.dcloud.uts.UTSArray
import io.dcloud.uts.UTSJSONObject

/** The text after "<api>:fail " for each code that BluetoothImpl and BluetoothSession return. */
val bluetoothUniErrors: Map<Number, String> = mapOf(
    1500101 to "bluetooth adapter not opened",
    1500102 to "bluetooth adapter not found",
    1500103 to "service not found",
    1500104 to "application context not available",
    1500105 to "bluetooth low energy not supported",
    1509000 to "system error",
    1509001 to "connection failed",
    1509002 to "characteristic not found",
    1509003 to "no connection",
    1509004 to "property not supported",
    1509005 to "operation timed out",
    1509006 to "device not found",
    1509007 to "already connected",
    1509008 to "location permission not granted",
    1509601 to "invalid parameter",
    1509602 to "bluetooth permission not granted",
    1509603 to "bluetooth adapter not available",
    1509604 to "device not connectable",
)

/**
 * Keeps one event's listeners under increasing ids; the LinkedHashMap makes emit call them in the
 * order they were added.
 */
internal class Listeners<T> {
    private val entries = LinkedHashMap<Int, (T) -> Unit>()
    private var lastId = 0

    // Ids start at 1 and are never reused, so an id removed earlier can never remove a later
    // listener.
    fun add(listener: (T) -> Unit): Number {
        lastId++
        entries[lastId] = listener
        return lastId
    }

    // Null removes every listener, a number removes the one with that id (2.0 becomes 2), and
    // anything else removes each entry that is that same function object.
    fun remove(listener: Any?) {
        when (listener) {
            null -> entries.clear()
            is Number -> entries.remove(listener.toInt())
            else -> entries.values.removeAll { it === listener }
        }
    }

    fun emit(value: T) {
        // The snapshot lets a listener add or remove listeners during the emit; one added then is
        // not called for this value.
        entries.values.toList().forEach { it(value) }
    }
}

/**
 * One list per event, shared by every on and off call of that event.
 */
private val adapterStateListeners = Listeners<BluetoothAdapterStateChangeResult>()
private val deviceFoundListeners = Listeners<BluetoothDeviceFoundResult>()
private val connectionStateListeners = Listeners<BLEConnectionStateChangeResult>()
private val mtuChangeListeners = Listeners<BLEMTUChangeResult>()
private val valueChangeListeners = Listeners<BLECharacteristicValueChangeResult>()

/**
 * The single BluetoothImpl that all API calls share, with its events wired to the lists above
 * once, when it is created.
 */
private val bluetooth = BluetoothImpl().apply {
    adapterListener = { available, discovering -> adapterStateListeners.emit(BluetoothAdapterStateChangeResult(available, discovering)) }
    // Each found device reaches the listeners as an array of one.
    deviceListener = { device -> deviceFoundListeners.emit(BluetoothDeviceFoundResult(utsArrayOf(listOf(toBluetoothDevice(device))))) }
    connectionListener = { deviceId, connected -> connectionStateListeners.emit(BLEConnectionStateChangeResult(deviceId, connected)) }
    mtuListener = { deviceId, mtu -> mtuChangeListeners.emit(BLEMTUChangeResult(deviceId, mtu)) }
    valueListener = { deviceId, serviceId, characteristicId, value ->
        valueChangeListeners.emit(BLECharacteristicValueChangeResult(deviceId, serviceId, characteristicId, value))
    }
}

private fun <T> utsArrayOf(items: List<T>): UTSArray<T> = UTSArray<T>().apply { addAll(items) }

private fun toBluetoothDevice(device: BleDevice): BluetoothDevice {
    val serviceData = UTSJSONObject()
    // Service data is keyed by UUID, so of two entries with the same UUID the later one stays.
    device.serviceData.forEach { serviceData[it.uuid] = it.value }
    return BluetoothDevice(device.name, device.deviceId, device.rssi, device.advertisData, utsArrayOf(device.advertisServiceUUIDs), device.localName, serviceData, device.connectable)
}

/** Calls success with the result of ok() for code 0, otherwise fail, and then complete. */
private fun <S : Any> settle(api: String, code: Int, success: ((S) -> Unit)?, fail: ((BluetoothFail) -> Unit)?, complete: ((Any) -> Unit)?, ok: () -> S) {
    // ok() runs only for code 0, so a success object reads its values at that moment, and complete
    // gets the same object that success or fail got.
    if (code == 0) {
        val result = ok()
        success?.invoke(result)
        complete?.invoke(result)
    } else {
        val error = BluetoothFailImpl(api, code)
        fail?.invoke(error)
        complete?.invoke(error)
    }
}

/**
 * The adapter's open status code alone decides between success and failure.
 */
val openBluetoothAdapter: (OpenBluetoothAdapterOptions) -> Unit = { options ->
    settle("openBluetoothAdapter", bluetooth.open(), options.success, options.fail, options.complete) { OpenBluetoothAdapterSuccess("openBluetoothAdapter:ok") }
}

val closeBluetoothAdapter: (CloseBluetoothAdapterOptions) -> Unit = { options ->
    settle("closeBluetoothAdapter", bluetooth.close(), options.success, options.fail, options.complete) { CloseBluetoothAdapterSuccess("closeBluetoothAdapter:ok") }
}

/** Fails only while the adapter is not opened; otherwise it reports whether it is available. */
val getBluetoothAdapterState: (GetBluetoothAdapterStateOptions) -> Unit = { options ->
    val code = if (bluetooth.check() == 1500101) 1500101 else 0
    settle("getBluetoothAdapterState", code, options.success, options.fail, options.complete) {
        // The success object takes the discovering flag before the available flag.
        GetBluetoothAdapterStateSuccess("getBluetoothAdapterState:ok", bluetooth.isDiscovering(), bluetooth.isAvailable())
    }
}

val onBluetoothAdapterStateChange: ((BluetoothAdapterStateChangeResult) -> Unit) -> Number = { adapterStateListeners.add(it) }
val offBluetoothAdapterStateChange: (Any?) -> Unit = { adapterStateListeners.remove(it) }

/**
 * Missing options mean no duplicates, an interval of 0 and whatever power level is given; a
 * fractional interval is cut to an Int, so 1.9 becomes 1.
 */
val startBluetoothDevicesDiscovery: (StartBluetoothDevicesDiscoveryOptions) -> Unit = { options ->
    val code = bluetooth.startScan(options.services, options.allowDuplicatesKey ?: false, options.interval?.toInt() ?: 0, options.powerLevel)
    settle("startBluetoothDevicesDiscovery", code, options.success, options.fail, options.complete) {
        StartBluetoothDevicesDiscoverySuccess("startBluetoothDevicesDiscovery:ok")
    }
}

val stopBluetoothDevicesDiscovery: (StopBluetoothDevicesDiscoveryOptions) -> Unit = { options ->
    settle("stopBluetoothDevicesDiscovery", bluetooth.stopScan(), options.success, options.fail, options.complete) {
        StopBluetoothDevicesDiscoverySuccess("stopBluetoothDevicesDiscovery:ok")
    }
}

val onBluetoothDeviceFound: ((BluetoothDeviceFoundResult) -> Unit) -> Number = { deviceFoundListeners.add(it) }
val offBluetoothDeviceFound: (Any?) -> Unit = { deviceFoundListeners.remove(it) }

/**
 * Any nonzero code from check fails the call; otherwise the devices discovered so far are listed.
 */
val getBluetoothDevices: (GetBluetoothDevicesOptions) -> Unit = { options ->
    settle("getBluetoothDevices", bluetooth.check(), options.success, options.fail, options.complete) {
        GetBluetoothDevicesSuccess("getBluetoothDevices:ok", utsArrayOf(bluetooth.discoveredDevices().map(::toBluetoothDevice)))
    }
}

/**
 * The connected devices are reported by name and id only.
 */
val getConnectedBluetoothDevices: (GetConnectedBluetoothDevicesOptions) -> Unit = { options ->
    val (code, devices) = bluetooth.connectedDevices(options.services)
    settle("getConnectedBluetoothDevices", code, options.success, options.fail, options.complete) {
        GetConnectedBluetoothDevicesSuccess("getConnectedBluetoothDevices:ok", utsArrayOf(devices.map { ConnectedBluetoothDevice(it.name, it.deviceId) }))
    }
}

/**
 * The outcome comes later through the callback, and a missing timeout is passed on as null.
 */
val createBLEConnection: (CreateBLEConnectionOptions) -> Unit = { options ->
    bluetooth.connect(options.deviceId, options.timeout?.toInt()) {
        settle("createBLEConnection", it, options.success, options.fail, options.complete) { BLEOperationSuccess("createBLEConnection:ok") }
    }
}

/**
 * The disconnect's status code is known at once, so the call settles before returning.
 */
val closeBLEConnection: (CloseBLEConnectionOptions) -> Unit = { options ->
    settle("closeBLEConnection", bluetooth.disconnect(options.deviceId), options.success, options.fail, options.complete) { BLEOperationSuccess("closeBLEConnection:ok") }
}

val onBLEConnectionStateChange: ((BLEConnectionStateChangeResult) -> Unit) -> Number = { connectionStateListeners.add(it) }
val offBLEConnectionStateChange: (Any?) -> Unit = { connectionStateListeners.remove(it) }

val getBLEDeviceServices: (GetBLEDeviceServicesOptions) -> Unit = { options ->
    val (code, services) = bluetooth.services(options.deviceId)
    settle("getBLEDeviceServices", code, options.success, options.fail, options.complete) {
        // Each service is reported by UUID and whether it is primary.
        GetBLEDeviceServicesSuccess("getBLEDeviceServices:ok", utsArrayOf(services.map { BLEService(it.uuid, it.isPrimary) }))
    }
}

val getBLEDeviceCharacteristics: (GetBLEDeviceCharacteristicsOptions) -> Unit = { options ->
    val (code, characteristics) = bluetooth.characteristics(options.deviceId, options.serviceId)
    settle("getBLEDeviceCharacteristics", code, options.success, options.fail, options.complete) {
        // The property bits map to the API's flags. The write flag is true for either kind of
        // write, and the last two flags split them: properties 0x0C (write 0x08 with
        // write-without-response 0x04) give all three as true, while 0x10 gives only notify.
        GetBLEDeviceCharacteristicsSuccess("getBLEDeviceCharacteristics:ok", utsArrayOf(characteristics.map {
            val has = { property: Int -> (it.properties and property) != 0 }
            val write = has(BluetoothGattCharacteristic.PROPERTY_WRITE)
            val writeNoResponse = has(BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE)
            BLECharacteristic(it.uuid, BLECharacteristicProperties(
                has(BluetoothGattCharacteristic.PROPERTY_READ), write || writeNoResponse, has(BluetoothGattCharacteristic.PROPERTY_NOTIFY),
                has(BluetoothGattCharacteristic.PROPERTY_INDICATE), writeNoResponse, write))
        }))
    }
}

/**
 * The code and the RSSI come together from the callback.
 */
val getBLEDeviceRSSI: (GetBLEDeviceRSSIOptions) -> Unit = { options ->
    bluetooth.readRssi(options.deviceId) { code, rssi ->
        settle("getBLEDeviceRSSI", code, options.success, options.fail, options.complete) { GetBLEDeviceRSSISuccess("getBLEDeviceRSSI:ok", rssi) }
    }
}

/**
 * The current MTU and its status code are known at once.
 */
val getBLEMTU: (GetBLEMTUOptions) -> Unit = { options ->
    val (code, mtu) = bluetooth.mtu(options.deviceId)
    settle("getBLEMTU", code, options.success, options.fail, options.complete) { GetBLEMTUSuccess("getBLEMTU:ok", mtu) }
}

/**
 * Success reports the MTU that the callback gives, which need not be the one asked for.
 */
val setBLEMTU: (SetBLEMTUOptions) -> Unit = { options ->
    bluetooth.requestMtu(options.deviceId, options.mtu.toInt()) { code, mtu ->
        settle("setBLEMTU", code, options.success, options.fail, options.complete) { SetBLEMTUSuccess("setBLEMTU:ok", mtu) }
    }
}

val onBLEMTUChange: ((BLEMTUChangeResult) -> Unit) -> Number = { mtuChangeListeners.add(it) }
val offBLEMTUChange: (Any?) -> Unit = { mtuChangeListeners.remove(it) }

/**
 * The success object carries no value.
 */
val readBLECharacteristicValue: (ReadBLECharacteristicValueOptions) -> Unit = { options ->
    bluetooth.read(options.deviceId, options.serviceId, options.characteristicId) {
        settle("readBLECharacteristicValue", it, options.success, options.fail, options.complete) { BLEOperationSuccess("readBLECharacteristicValue:ok") }
    }
}

/**
 * The write type is passed on as given.
 */
val writeBLECharacteristicValue: (WriteBLECharacteristicValueOptions) -> Unit = { options ->
    bluetooth.write(options.deviceId, options.serviceId, options.characteristicId, options.value, options.writeType) {
        settle("writeBLECharacteristicValue", it, options.success, options.fail, options.complete) { BLEOperationSuccess("writeBLECharacteristicValue:ok") }
    }
}

/**
 * The state and type are passed on as given.
 */
val notifyBLECharacteristicValueChange: (NotifyBLECharacteristicValueChangeOptions) -> Unit = { options ->
    bluetooth.notify(options.deviceId, options.serviceId, options.characteristicId, options.state, options.type) {
        settle("notifyBLECharacteristicValueChange", it, options.success, options.fail, options.complete) { BLEOperationSuccess("notifyBLECharacteristicValueChange:ok") }
    }
}

/**
 * Values from the peripherals reach these listeners through the BluetoothImpl's valueListener.
 */
val onBLECharacteristicValueChange: ((BLECharacteristicValueChangeResult) -> Unit) -> Number = { valueChangeListeners.add(it) }
val offBLECharacteristicValueChange: (Any?) -> Unit = { valueChangeListeners.remove(it) }
