/*
 * Wraps Android's Bluetooth LE adapter, scanner and GATT connections behind calls that return
 * integer status codes, with 0 for success, or pass such codes to callbacks. open registers an
 * adapter-state receiver and must succeed before check lets most other calls through. close tears
 * down scanning, every session and the caches. Scan results are posted to the main thread, stored
 * by address in devices and, after throttling, handed to deviceListener. connect creates a
 * BluetoothSession per device id kept in sessions, and GATT calls look up a ready session, resolve
 * service and characteristic UUIDs, then queue the request through the session's operate with the
 * caller's callback.
 */
package uts.sdk.modules.DCloudUniBluetooth

import android.Manifest
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothGattService
import android.bluetooth.BluetoothManager
import android.bluetooth.le.ScanCallback
import android.bluetooth.le.ScanFilter
import android.bluetooth.le.ScanResult
import android.bluetooth.le.ScanSettings
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.os.ParcelUuid
import android.os.SystemClock
import io.dcloud.uts.ArrayBuffer
import io.dcloud.uts.UTSAndroid
import java.nio.ByteBuffer
import java.util.Locale
import java.util.UUID

class BluetoothImpl {
	/**
	 * Scan callbacks post their work to this main-looper handler, so results and scan-state
	 * changes are handled on the main thread. It is also passed to every session.
	 */
	val main = Handler(Looper.getMainLooper())

	/**
	 * Called with (adapter enabled, scanning) after the adapter state changes, a scan starts or
	 * stops, or a scan fails.
	 */
	var adapterListener: ((Boolean, Boolean) -> Unit)? = null
	var deviceListener: ((BleDevice) -> Unit)? = null
	/**
	 * The connection, MTU and value listeners reach each BluetoothSession only through lambdas
	 * that read the field when invoked, so replacing a listener also affects sessions already
	 * open.
	 */
	var connectionListener: ((String, Boolean) -> Unit)? = null
	var mtuListener: ((String, Int) -> Unit)? = null
	var valueListener: ((String, String, String, ArrayBuffer) -> Unit)? = null

	private var opened = false
	private var receiver: BroadcastReceiver? = null
	/**
	 * scanning and scanCallback change together. scanCallback identifies the active scan, so
	 * results from a stopped or replaced callback are dropped.
	 */
	private var scanning = false
	private var scanCallback: ScanCallback? = null
	/**
	 * Minimum gap in milliseconds between repeat reports of one address, used only when
	 * allowDuplicates is true.
	 */
	private var reportInterval = 0L
	private var allowDuplicates = false
	/**
	 * Holds the latest result per address in discovery order. connect accepts only ids found here.
	 */
	private val devices = linkedMapOf<String, BleDevice>()
	/**
	 * Keyed by device id, and includes sessions that are still connecting as well as ready ones.
	 */
	private val sessions = linkedMapOf<String, BluetoothSession>()
	/**
	 * Holds the elapsedRealtime of each address's last report to deviceListener.
	 */
	private val lastReport = hashMapOf<String, Long>()

	private fun getContext(): Context? = UTSAndroid.getAppContext()

	private fun getManager(): BluetoothManager? = getContext()?.getSystemService(Context.BLUETOOTH_SERVICE) as? BluetoothManager

	private fun getAdapter(): BluetoothAdapter? = getManager()?.getAdapter()

	/**
	 * Returns false when there is no context.
	 */
	private fun permission(name: String): Boolean = getContext()?.checkSelfPermission(name) == PackageManager.PERMISSION_GRANTED

	/**
	 * Below API 31 no runtime permission gates connecting, so this is always true there.
	 */
	private fun connectPermission(): Boolean = Build.VERSION.SDK_INT < 31 || permission(Manifest.permission.BLUETOOTH_CONNECT)

	/**
	 * Returns 0, or the code of the first missing permission: BLUETOOTH_SCAN on API 31 and above,
	 * then fine location on every version.
	 */
	private fun scanPermission(): Int {
		if (Build.VERSION.SDK_INT >= 31 && !permission(Manifest.permission.BLUETOOTH_SCAN)) return 1509602

		if (!permission(Manifest.permission.ACCESS_FINE_LOCATION)) return 1509008

		return 0
	}

	/**
	 * Returns the code of the first failing condition, in this order: not opened, no context, no
	 * LE feature, no adapter, no connect permission, adapter disabled. Otherwise it returns 0.
	 */
	fun check(): Int {
		if (!opened) return 1500101

		val context = getContext()
		if (context == null) return 1500104

		if (!context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) return 1500105

		if (getAdapter() == null) return 1500102

		if (!connectPermission()) return 1509602

		if (getAdapter()?.isEnabled() != true) return 1509603

		return 0
	}

	/**
	 * Runs the same checks as check except the opened one, so a disabled adapter or a missing
	 * permission leaves the object closed. A repeat call after success registers nothing new and
	 * returns 0.
	 */
	fun open(): Int {
		val context = getContext()
		if (context == null) return 1500104

		if (!context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) return 1500105

		val adapter = getAdapter()
		if (adapter == null) return 1500102

		if (!connectPermission()) return 1509602

		if (!adapter.isEnabled()) return 1509603

		if (!opened) {
			val callback = object : BroadcastReceiver() {
				override fun onReceive(context: Context, intent: Intent) {
					// When the adapter turns off, the scan is stopped first, which may already
					// report (false, false). The listener is then called again with the new state.
					if (intent.action == BluetoothAdapter.ACTION_STATE_CHANGED) {
						val available = getAdapter()?.isEnabled() == true
						if (!available) {
							stopScanInternal()
						}
						adapterListener?.let {
							it(available, scanning)
						}
					}
				}
			}
			context.registerReceiver(callback, IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED))
			receiver = callback
			opened = true
		}
		return 0
	}

	/**
	 * Returns 1500101 when not open, and closes each session with that same code.
	 */
	fun close(): Int {
		if (!opened) return 1500101

		stopScanInternal()
		// Iterating over a copy keeps the loop valid even if a session's close alters the map it
		// was given.
		sessions.values.toList().forEach({
			it.close(1500101)
		})
		sessions.clear()
		devices.clear()
		lastReport.clear()
		receiver?.let {
			getContext()?.unregisterReceiver(it)
		}
		receiver = null
		opened = false
		return 0
	}

	fun isDiscovering(): Boolean = scanning

	fun isAvailable(): Boolean = getAdapter()?.isEnabled() == true

	fun discoveredDevices(): List<BleDevice> = devices.values.toList()

	/**
	 * duplicates and interval only control how often deviceListener hears about one address. Any
	 * given service UUID may match, since Android reports results that satisfy any of the filters.
	 */
	fun startScan(services: List<String>?, duplicates: Boolean, interval: Int, powerLevel: String?): Int {
		val status = check()
		if (status != 0) return status

		val permission = scanPermission()
		if (permission != 0) return permission

		if (interval < 0) return 1509601

		val filters = ArrayList<ScanFilter>()
		if (services != null) {
			try {
				for (value in services) {
					// A malformed UUID makes uuid throw IllegalArgumentException, which rejects
					// the whole call before any running scan is touched.
					filters.add(ScanFilter.Builder().setServiceUuid(ParcelUuid(uuid(value))).build())
				}
			} catch (_: IllegalArgumentException) {
				return 1509601
			}
		}

		// Any running scan is stopped before the new one starts, so only one callback is active at
		// a time.
		stopScanInternal()
		val scanner = getAdapter()?.getBluetoothLeScanner()
		if (scanner == null) return 1500102

		reportInterval = interval.toLong()
		allowDuplicates = duplicates
		// Clearing the report times lets every device be reported again in the new scan, while
		// devices keeps the earlier results.
		lastReport.clear()

		// null or any unrecognised string selects the balanced mode.
		val mode = when (powerLevel) {
			"low" -> ScanSettings.SCAN_MODE_LOW_POWER
			"high" -> ScanSettings.SCAN_MODE_LOW_LATENCY
			else -> ScanSettings.SCAN_MODE_BALANCED
		}

		// Results are handled on the main thread and ignored once this callback is no longer the active one
		val callback = object : ScanCallback() {
			override fun onScanResult(callbackType: Int, result: ScanResult) {
				main.post({
					if (scanCallback === this) {
						record(result)
					}
				})
			}

			override fun onBatchScanResults(results: MutableList<ScanResult>) {
				main.post({
					if (scanCallback === this) {
						results.forEach({
							record(it)
						})
					}
				})
			}

			// A failure ends only the scan it belongs to, and tells the listener that scanning is
			// now false.
			override fun onScanFailed(errorCode: Int) {
				main.post({
					if (scanCallback !== this) {
						return@post
					}
					scanning = false
					scanCallback = null
					adapterListener?.let {
						it(isAvailable(), false)
					}
				})
			}
		}

		// State is updated only after startScan returns without throwing. A SecurityException maps
		// to the permission code and any other error to 1509000.
		try {
			scanner.startScan(filters, ScanSettings.Builder().setScanMode(mode).build(), callback)
			scanCallback = callback
			scanning = true
			adapterListener?.let {
				it(true, true)
			}
			return 0
		} catch (_: SecurityException) {
			return 1509602
		} catch (_: Throwable) {
			return 1509000
		}
	}

	/**
	 * Stopping while not open does nothing and returns 0.
	 */
	fun stopScan(): Int {
		if (!opened) return 0

		val status = check()
		if (status != 0) return status

		stopScanInternal()
		return 0
	}

	/**
	 * scanCallback is cleared before stopping, so callbacks already posted to the main thread see
	 * that they are stale. Scanner errors are swallowed, and the listener fires only if a scan was
	 * marked running.
	 */
	private fun stopScanInternal() {
		val callback = scanCallback
		scanCallback = null
		if (callback != null) {
			try {
				getAdapter()?.getBluetoothLeScanner()?.stopScan(callback)
			} catch (_: Throwable) {

			}
		}
		if (scanning) {
			scanning = false
			adapterListener?.let {
				it(isAvailable(), false)
			}
		}
	}

	/**
	 * Each result updates devices; the rest of the method only decides whether deviceListener
	 * hears about it.
	 */
	private fun record(result: ScanResult) {
		if (!opened || !scanning) return

		val record = result.getScanRecord()
		val manufacturerData = record?.getManufacturerSpecificData()
		var manufacturer = ByteArray(0)
		// Only the first company entry is used. For company 0x1234 with payload AA the buffer is
		// 34 12 AA; without manufacturer data it stays empty.
		if (manufacturerData != null && manufacturerData.size() > 0) {
			val company = manufacturerData.keyAt(0)
			if (company >= 0) {
				// Company identifier as two little-endian bytes, followed by the payload
				manufacturer = byteArrayOf(company.toByte(), (company shr 8).toByte()) + (manufacturerData.get(company) ?: ByteArray(0))
			}
		}

		val serviceData = ArrayList<BleServiceData>()
		record?.getServiceData()?.forEach({ (key, value) ->
			serviceData.add(BleServiceData(key.uuid.toString().uppercase(Locale.ROOT), ArrayBuffer(ByteBuffer.wrap(value))))
		})

		val address = result.device.address
		// The name is read only when connect permission is held; otherwise it is null.
		val name = if (connectPermission()) result.device.name else null
		val device = BleDevice(
			address,
			name,
			result.rssi,
			ArrayBuffer(ByteBuffer.wrap(manufacturer)),
			record?.serviceUuids?.map({ it.uuid.toString().uppercase(Locale.ROOT) }) ?: emptyList(),
			record?.deviceName ?: "",
			serviceData,
			if (Build.VERSION.SDK_INT >= 26) result.isConnectable() else null
		)
		devices[address] = device

		// With duplicates off, a device is reported once per scan. With duplicates on and interval
		// 1000, reports at 0 ms and 1000 ms pass and one at 400 ms is dropped, while devices is
		// still updated every time.
		val now = SystemClock.elapsedRealtime()
		val previous = lastReport.get(address)
		if (previous != null && !allowDuplicates) return

		if (previous != null && (now - previous) < reportInterval) return

		lastReport[address] = now
		deviceListener?.let {
			it(device)
		}
	}

	/**
	 * Returns the ready sessions whose discovered services include any of the given UUIDs. An
	 * empty list or a malformed UUID gives 1509601.
	 */
	fun connectedDevices(services: List<String>): Pair<Int, List<BleConnectedDevice>> {
		val status = check()
		if (status != 0) return Pair(status, emptyList())

		val uuids = try {
			services.map({ uuid(it) }).toSet()
		} catch (_: IllegalArgumentException) {
			return Pair(1509601, emptyList())
		}
		if (uuids.isEmpty()) return Pair(1509601, emptyList())

		val result = sessions.values.filter({ session ->
			session.ready && session.gatt.services.any({ uuids.contains(it.uuid) })
		}).map({ BleConnectedDevice(it.id, it.gatt.getDevice().name) })

		return Pair(0, result)
	}

	/**
	 * The result arrives only through callback: at once for a rejected request, otherwise from the
	 * session.
	 */
	fun connect(id: String, timeout: Int?, callback: (Int) -> Unit) {
		val status = check()
		if (status != 0) {
			callback(status)
			return
		}

		if (timeout != null && timeout <= 0) {
			callback(1509601)
			return
		}

		// An id already in sessions is refused: 1509007 when that session is ready, 1509001 while
		// it is still pending.
		if (sessions.containsKey(id)) {
			callback(if (sessions.get(id)?.ready == true) 1509007 else 1509001)
			return
		}

		var device: BluetoothDevice? = null
		try {
			// getRemoteDevice throws IllegalArgumentException for a malformed address. Other
			// errors leave device null, and the call ends with 1509006.
			device = getAdapter()?.getRemoteDevice(id)
		} catch (_: IllegalArgumentException) {
			callback(1509601)
			return
		} catch (_: Throwable) {

		}
		if (device == null) {
			callback(1509006)
			return
		}

		// The device must have been seen in a scan since open, because close clears devices.
		val candidate = devices.get(id)
		if (candidate == null) {
			callback(1509006)
			return
		}

		// A null connectable, as on API levels below 26, is allowed through.
		if (candidate.connectable == false) {
			callback(1509604)
			return
		}

		try {
			val session = BluetoothSession(
				id,
				device,
				getContext(),
				main,
				sessions,
				callback,
				{ deviceId, value -> connectionListener?.let { it(deviceId, value) } },
				{ deviceId, value -> mtuListener?.let { it(deviceId, value) } },
				{ deviceId, service, characteristic, value -> valueListener?.let { it(deviceId, service, characteristic, value) } }
			)
			// The session is registered before start, so a second connect to the same id is
			// refused while the first is pending. It is removed again if construction or start
			// throws.
			sessions.set(id, session)
			session.start(timeout)
		} catch (_: SecurityException) {
			sessions.remove(id)
			callback(1509602)
		} catch (_: Throwable) {
			sessions.remove(id)
			callback(1509001)
		}
	}

	/**
	 * Unlike the GATT calls, this also ends a session that is still connecting. The session is
	 * removed from the map before being closed with 1509003.
	 */
	fun disconnect(id: String): Int {
		val status = check()
		if (status != 0) return status

		if (!deviceIdIsValid(id)) return 1509601

		val session = sessions.remove(id)
		if (session == null) return 1509003
		session.close(1509003)
		return 0
	}

	/**
	 * An id is valid when the adapter accepts it as an address; any exception counts as invalid.
	 */
	private fun deviceIdIsValid(id: String): Boolean {
		try {
			return getAdapter()?.getRemoteDevice(id) != null
		} catch (_: Throwable) {
			return false
		}
	}

	/**
	 * Only ready sessions are returned, so pending connections look absent to every GATT call.
	 */
	private fun session(id: String): BluetoothSession? {
		val session = sessions.get(id)
		if (session == null || !session.ready) return null
		return session
	}

	/**
	 * Explains a null from session by repeating check, then the id check, and returns 1509003 only
	 * when both pass.
	 */
	fun sessionStatus(id: String): Int {
		val status = check()
		if (status != 0) return status
		if (!deviceIdIsValid(id)) return 1509601
		if (session(id) == null) return 1509003
		return 0
	}

	fun mtu(id: String): Pair<Int, Int> {
		val session = session(id)
		if (session == null) return Pair(sessionStatus(id), 0)
		return Pair(0, session.mtu)
	}

	fun services(id: String): Pair<Int, List<GattService>> {
		val session = session(id)
		if (session == null) return Pair(sessionStatus(id), emptyList())

		// UUIDs are uppercased. isPrimary is true only for SERVICE_TYPE_PRIMARY services.
		val result = session.gatt.services.map({ GattService(it.uuid.toString().uppercase(Locale.ROOT), it.type == BluetoothGattService.SERVICE_TYPE_PRIMARY) })
		return Pair(0, result)
	}

	fun characteristics(id: String, serviceId: String): Pair<Int, List<GattCharacteristic>> {
		val session = session(id)
		if (session == null) return Pair(sessionStatus(id), emptyList())

		val service = try {
			session.gatt.getService(uuid(serviceId))
		} catch (_: IllegalArgumentException) {
			return Pair(1509601, emptyList())
		}
		if (service == null) return Pair(1500103, emptyList())

		val result = service.characteristics.map({ GattCharacteristic(it.uuid.toString().uppercase(Locale.ROOT), it.properties) })
		return Pair(0, result)
	}

	/**
	 * Accepts MTU values from 23 through 511. The callback receives the status and the session's
	 * mtu at completion.
	 */
	fun requestMtu(id: String, mtu: Int, callback: (Int, Int) -> Unit) {
		if (mtu < 23 || mtu >= 512) {
			callback(1509601, 0)
			return
		}

		val session = session(id)
		if (session == null) {
			callback(sessionStatus(id), 0)
			return
		}
		// operate takes a label, a block that issues the GATT request and returns whether it was
		// started, and the completion callback.
		session.operate("mtu", {
			session.gatt.requestMtu(mtu)
		}, {
			callback(it, session.mtu)
		})
	}

	fun readRssi(id: String, callback: (Int, Int) -> Unit) {
		val session = session(id)
		if (session == null) {
			callback(sessionStatus(id), 0)
			return
		}
		session.operate("rssi", {
			session.gatt.readRemoteRssi()
		}, {
			callback(it, session.rssi)
		})
	}

	/**
	 * Resolves in order: ready session, service, characteristic. A malformed UUID gives 1509601, a
	 * missing service 1500103 and a missing characteristic 1509002. A non-null characteristic
	 * comes back only with status 0.
	 */
	private fun characteristic(id: String, serviceId: String, characteristicId: String): Pair<Int, BluetoothGattCharacteristic?> {
		val session = session(id)
		if (session == null) return Pair(sessionStatus(id), null)

		val service = try {
			session.gatt.getService(uuid(serviceId))
		} catch (_: IllegalArgumentException) {
			return Pair(1509601, null)
		}
		if (service == null) return Pair(1500103, null)

		val characteristic = try {
			service.getCharacteristic(uuid(characteristicId))
		} catch (_: IllegalArgumentException) {
			return Pair(1509601, null)
		}
		if (characteristic == null) return Pair(1509002, null)

		return Pair(0, characteristic)
	}

	fun read(id: String, serviceId: String, characteristicId: String, callback: (Int) -> Unit) {
		val info = characteristic(id, serviceId, characteristicId)
		val status = info.first
		val characteristic = info.second
		if (status != 0) {
			callback(status)
			return
		}

		// Status 0 implies the characteristic is non-null here. Reading requires PROPERTY_READ,
		// else the call fails with 1509004.
		if ((characteristic!!.properties and BluetoothGattCharacteristic.PROPERTY_READ) == 0) {
			callback(1509004)
			return
		}

		// The session is looked up again; characteristic has just found it ready within this same
		// call.
		val session = session(id)!!
		session.operate("read", {
			session.gatt.readCharacteristic(characteristic)
		}, callback)
	}

	fun write(id: String, serviceId: String, characteristicId: String, value: ArrayBuffer, writeType: String?, callback: (Int) -> Unit) {
		val info = characteristic(id, serviceId, characteristicId)
		val status = info.first
		val characteristic = info.second
		if (status != 0) {
			callback(status)
			return
		}

		val properties = characteristic!!.properties
		val withoutResponse = (properties and BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE) != 0
		// An explicit writeNoResponse forces no-response mode. A null writeType picks it when the
		// characteristic supports it. Any other string uses a write with response. For example,
		// properties WRITE plus WRITE_NO_RESPONSE with a null type write without response.
		val useWithoutResponse = writeType == "writeNoResponse" || (writeType == null && withoutResponse)
		val supported = if (useWithoutResponse) BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE else BluetoothGattCharacteristic.PROPERTY_WRITE
		if ((properties and supported) == 0) {
			callback(1509004)
			return
		}

		val type = if (useWithoutResponse) BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE else BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT
		// A duplicate is cleared so the whole buffer is copied from position 0 to capacity,
		// without moving the caller's position or limit.
		val buffer = value.byteBuffer.duplicate()
		buffer.clear()
		val array = ByteArray(buffer.remaining())
		buffer.get(array)
		val session = session(id)!!
		// A single write may carry at most MTU minus the 3-byte ATT header
		val payload = session.mtu - BluetoothSession.ATT_HEADER_SIZE
		if (payload <= 0 || array.size > payload) {
			callback(1509601)
			return
		}
		session.operate("write", {
			// From API 33 the value is passed directly and the returned int is compared with
			// GATT_SUCCESS. Before that, the value and write type are set on the characteristic
			// object, which the older call sends.
			if (Build.VERSION.SDK_INT >= 33) {
				session.gatt.writeCharacteristic(characteristic, array, type) == BluetoothGatt.GATT_SUCCESS
			} else {
				characteristic.value = array
				characteristic.writeType = type
				session.gatt.writeCharacteristic(characteristic)
			}
		}, callback)
	}

	fun notify(id: String, serviceId: String, characteristicId: String, enabled: Boolean, type: String?, callback: (Int) -> Unit) {
		val info = characteristic(id, serviceId, characteristicId)
		val status = info.first
		val characteristic = info.second
		if (status != 0) {
			callback(status)
			return
		}

		// Any type other than notification, including null, selects indication.
		val notification = type == "notification"
		val requested = if (notification) {
			BluetoothGattCharacteristic.PROPERTY_NOTIFY
		} else {
			BluetoothGattCharacteristic.PROPERTY_INDICATE
		}
		// Disabling skips the property check, so it works for either kind.
		if (enabled && (characteristic!!.properties and requested) == 0) {
			callback(1509004)
			return
		}

		// Delivery is switched on or off by writing the client characteristic configuration
		// descriptor (0x2902). Without that descriptor the call fails with 1509002.
		val descriptor = characteristic!!.getDescriptor(UUID.fromString("00002902-0000-1000-8000-00805F9B34FB"))
		if (descriptor == null) {
			callback(1509002)
			return
		}

		val value = if (!enabled) {
			BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE
		} else if (!notification) {
			BluetoothGattDescriptor.ENABLE_INDICATION_VALUE
		} else {
			BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
		}
		val session = session(id)!!
		session.operate("notify", {
			// Local notification routing is set first. If that fails, the block returns false
			// without writing the descriptor.
			if (!session.gatt.setCharacteristicNotification(characteristic, enabled)) {
				false
			} else if (Build.VERSION.SDK_INT >= 33) {
				session.gatt.writeDescriptor(descriptor, value) == BluetoothGatt.GATT_SUCCESS
			} else {
				descriptor.value = value
				session.gatt.writeDescriptor(descriptor)
			}
		}, callback)
	}

	// Expands 16-bit and 32-bit short UUIDs with the Bluetooth base UUID
	private fun uuid(value: String): UUID {
		// Only a lowercase 0x prefix is removed. For example, 180d becomes
		// 0000180D-0000-1000-8000-00805F9B34FB. Text of any other length goes to UUID.fromString
		// unchanged, which throws IllegalArgumentException for malformed input.
		var text = value.removePrefix("0x").uppercase(Locale.ROOT)
		if (text.length == 4) {
			text = "0000${text}-0000-1000-8000-00805F9B34FB"
		} else if (text.length == 8) {
			text = "${text}-0000-1000-8000-00805F9B34FB"
		}
		return UUID.fromString(text)
	}
}
