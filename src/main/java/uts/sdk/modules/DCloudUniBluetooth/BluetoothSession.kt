/*
 * Wraps one Android BLE GATT connection and turns its asynchronous callbacks into numeric result
 * codes and events for the caller. start opens the connection and arms an optional connect
 * timeout. The session counts as ready only after services are discovered; at that point
 * connectCallback receives 0 and emitConnection reports true. Every GATT callback is re-posted to
 * the main handler and ignored unless this object is still the entry for id in the shared sessions
 * map, so removing it from the map silences it. Reads, writes, notify setup, RSSI and MTU requests
 * go through operate, which allows one outstanding request and completes it via finish; close
 * fails anything outstanding and releases the GATT.
 */
package uts.sdk.modules.DCloudUniBluetooth

import android.annotation.SuppressLint
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCallback
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothProfile
import android.content.Context
import android.os.Handler
import io.dcloud.uts.ArrayBuffer
import java.nio.ByteBuffer

internal class BluetoothSession(
    val id: String,
    private val device: android.bluetooth.BluetoothDevice,
    private val context: Context?,
    private val main: Handler,
    private val sessions: MutableMap<String, BluetoothSession>,
    private var connectCallback: ((Int) -> Unit)?,
    private val emitConnection: (String, Boolean) -> Unit,
    private val emitMtu: (String, Int) -> Unit,
    private val emitValue: (String, String, String, ArrayBuffer) -> Unit
) {
    /**
     * Assigned only in start; close checks isInitialized so it can run even if start never
     * connected.
     */
    lateinit var gatt: BluetoothGatt

    /**
     * The single outstanding operation's callback; finish completes it only when its kind matches
     * pendingKind, so a late callback of another kind is ignored.
     */
    private var pending: ((Int) -> Unit)? = null
    private var pendingKind: String? = null
    /**
     * One slot shared by the connect timeout and the per-operation timeout; whoever completes
     * removes it from main.
     */
    private var timer: Runnable? = null
    /**
     * Set only after service discovery; it decides whether close emits a disconnection and which
     * code a dropped link reports.
     */
    var ready = false
    var rssi = 0
    /**
     * 23 bytes is the BLE default ATT MTU, kept until onMtuChanged reports success.
     */
    var mtu = 23

    /**
     * Call once after construction; a null context throws before any connection is attempted. The
     * connection uses autoConnect false and LE transport, and a null timeout arms no timer, so the
     * attempt then waits for the system to report success or failure.
     */
    fun start(timeout: Int?) {
        val applicationContext = context
            ?: throw IllegalStateException("App context unavailable")
        gatt = device.connectGatt(applicationContext, false, callbacks, android.bluetooth.BluetoothDevice.TRANSPORT_LE)
        if (timeout != null) {
            timer = Runnable {
                // Fires only if discovery has not finished and this session was not already
                // removed or replaced; with timeout 5000, no discovery within 5 s closes it with
                // 1509005.
                if (!ready && sessions[id] === this) {
                    sessions.remove(id)
                    close(1509005)
                }
            }
            main.postDelayed(timer!!, timeout.toLong())
        }
    }

    val callbacks = object : BluetoothGattCallback() {
        @SuppressLint("MissingPermission")
        override fun onConnectionStateChange(gatt: BluetoothGatt, status: Int, newState: Int) {
            // Reposting keeps all changes to session state on main's thread, and the identity
            // check drops events for sessions already removed from the map.
            main.post {
                if (sessions[id] !== this@BluetoothSession) return@post
                if (status == BluetoothGatt.GATT_SUCCESS
                    && newState == BluetoothProfile.STATE_CONNECTED
                ) {
                    // A throw from discoverServices is handled the same way as a false return.
                    val accepted = try {
                        gatt.discoverServices()
                    } catch (_: Throwable) {
                        false
                    }
                    // If service discovery was not accepted by the system, the
                    // connection attempt cannot make progress safely.
                    if (!accepted) {
                        sessions.remove(id)
                        close(1509001)
                    }
                } else if (newState == BluetoothProfile.STATE_DISCONNECTED || status != BluetoothGatt.GATT_SUCCESS) {
                    sessions.remove(id)
                    close(if (ready) 1509003 else 1509001)
                }
            }
        }

        override fun onServicesDiscovered(gatt: BluetoothGatt, status: Int) {
            main.post {
                if (sessions[id] !== this@BluetoothSession) return@post
                if (status != BluetoothGatt.GATT_SUCCESS) {
                    sessions.remove(id)
                    close(1509001)
                    return@post
                }
                // Cancels the connect timeout before marking ready, so it can no longer close a
                // working session.
                timer?.let(main::removeCallbacks); timer = null
                ready = true
                // Cleared after use so the connect result is delivered once; otherwise close would
                // report to it a second time.
                connectCallback?.invoke(0); connectCallback = null
                emitConnection(id, true)
            }
        }

        override fun onCharacteristicRead(
            gatt: BluetoothGatt,
            characteristic: BluetoothGattCharacteristic,
            status: Int
        ) {
            // Older overload: the bytes come from the deprecated characteristic value, or an empty
            // array when that is null.
            @Suppress("DEPRECATION")
            onRead(characteristic, characteristic.value ?: ByteArray(0), status)
        }

        override fun onCharacteristicRead(
            gatt: BluetoothGatt,
            characteristic: BluetoothGattCharacteristic,
            value: ByteArray,
            status: Int
        ) { onRead(characteristic, value, status) }

        private fun onRead(ch: BluetoothGattCharacteristic, value: ByteArray, status: Int) {
            main.post {
                // Reads that were not requested are dropped. A successful read completes the
                // caller's callback with 0 before the bytes are emitted with upper-case service
                // and characteristic UUIDs.
                if (sessions[id] !== this@BluetoothSession || pendingKind != "read") return@post
                finish("read", if (status == BluetoothGatt.GATT_SUCCESS) 0 else 1509000)
                if (status == BluetoothGatt.GATT_SUCCESS) emitValue(
                    id,
                    ch.service.uuid.toString().uppercase(),
                    ch.uuid.toString().uppercase(),
                    ArrayBuffer(ByteBuffer.wrap(value))
                )
            }
        }

        override fun onCharacteristicWrite(
            gatt: BluetoothGatt,
            characteristic: BluetoothGattCharacteristic,
            status: Int
        ) {
            main.post {
                if (sessions[id] === this@BluetoothSession) finish(
                    "write",
                    if (status == BluetoothGatt.GATT_SUCCESS) 0 else 1509000
                )
            }
        }

        override fun onDescriptorWrite(
            gatt: BluetoothGatt,
            descriptor: BluetoothGattDescriptor,
            status: Int
        ) {
            main.post {
                // Descriptor writes complete operations of kind "notify".
                if (sessions[id] === this@BluetoothSession) finish(
                    "notify",
                    if (status == BluetoothGatt.GATT_SUCCESS) 0 else 1509000
                )
            }
        }

        override fun onReadRemoteRssi(gatt: BluetoothGatt, value: Int, status: Int) {
            main.post {
                if (sessions[id] !== this@BluetoothSession) return@post
                // The semicolon ends the if, so finish runs on every status, while rssi changes
                // only on success.
                if (status == BluetoothGatt.GATT_SUCCESS) rssi = value; finish(
                    "rssi",
                    if (status == BluetoothGatt.GATT_SUCCESS) 0 else 1509000
                )
            }
        }

        override fun onMtuChanged(gatt: BluetoothGatt, value: Int, status: Int) {
            main.post {
                if (sessions[id] !== this@BluetoothSession) return@post
                if (status == BluetoothGatt.GATT_SUCCESS) mtu = value
                finish("mtu", if (status == BluetoothGatt.GATT_SUCCESS) 0 else 1509000)
                // Emitted after the callback, and only when the new MTU took effect.
                if (status == BluetoothGatt.GATT_SUCCESS) emitMtu(id, value)
            }
        }

        override fun onCharacteristicChanged(
            gatt: BluetoothGatt,
            characteristic: BluetoothGattCharacteristic
        ) { @Suppress("DEPRECATION") onChanged(characteristic, characteristic.value ?: ByteArray(0)) }

        override fun onCharacteristicChanged(
            gatt: BluetoothGatt,
            characteristic: BluetoothGattCharacteristic,
            value: ByteArray
        ) { onChanged(characteristic, value) }

        // Notifications bypass pending entirely and are emitted whenever this session is current.
        private fun onChanged(ch: BluetoothGattCharacteristic, value: ByteArray) {
            main.post {
                if (sessions[id] === this@BluetoothSession) emitValue(
                    id,
                    ch.service.uuid.toString().uppercase(),
                    ch.uuid.toString().uppercase(),
                    ArrayBuffer(ByteBuffer.wrap(value))
                )
            }
        }
    }

    /**
     * action issues the GATT request and returns whether the system accepted it; callback later
     * receives 0 or an error code. A request made while another is pending is rejected at once
     * with 1509000, leaving the first untouched. A refusal completes immediately; otherwise a 10 s
     * timer completes with 1509005 if no GATT callback arrives. A SecurityException maps to
     * 1509602 and any other throw maps to 1509000.
     */
    @SuppressLint("MissingPermission")
    fun operate(kind: String, action: () -> Boolean, callback: (Int) -> Unit) {
        if (pending != null) {
            callback(1509000)
            return
        }
        // Set before action runs so that finish, called on the failure paths below, matches this
        // kind.
        pendingKind = kind
        pending = callback
        try {
            if (!action()) {
                finish(kind, 1509000)
                return
            }
            timer = Runnable { finish(kind, 1509005) }
            main.postDelayed(timer!!, 10_000L)
        } catch (_: SecurityException) {
            finish(kind, 1509602)
        } catch (_: Throwable) {
            finish(kind, 1509000)
        }
    }

    /**
     * pending is cleared before it is invoked, so the callback can start the next operate right
     * away without being overwritten.
     */
    fun finish(kind: String, code: Int) {
        if (pendingKind != kind) return
        timer?.let(main::removeCallbacks); timer = null
        val operation = pending
        pending = null
        pendingKind = null
        operation?.invoke(code)
    }

    /**
     * Fails the pending operation and any unfinished connect with the same code, then disconnects
     * and closes the GATT, ignoring errors from either call. The disconnection event is emitted
     * only if the session had become ready, and ready is reset afterwards so a second close emits
     * nothing.
     */
    fun close(code: Int) {
        timer?.let(main::removeCallbacks); timer = null
        pending?.invoke(code); pending = null; pendingKind = null
        connectCallback?.invoke(code); connectCallback = null
        if (::gatt.isInitialized) {
            try {
                gatt.disconnect(); gatt.close()
            } catch (_: Throwable) {
            }
        }
        if (ready) emitConnection(id, false)
        ready = false
    }

    companion object {
        /**
         * The ATT header is 3 bytes (1-byte opcode, 2-byte handle); at the default MTU of 23 this
         * leaves 20 bytes of value.
         */
        const val ATT_HEADER_SIZE = 3
    }
}
