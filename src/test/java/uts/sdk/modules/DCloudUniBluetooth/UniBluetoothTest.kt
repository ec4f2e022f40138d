/*
 * The uni-bluetooth jobs through the "_uni-bluetooth" dispatcher, as the host calls it, with
 * Robolectric's Bluetooth shadows playing the adapter, scanner and a GATT peripheral.
 */
package uts.sdk.modules.DCloudUniBluetooth

import android.Manifest
import android.bluetooth.BluetoothGattCharacteristic.PROPERTY_NOTIFY
import android.bluetooth.BluetoothGattCharacteristic.PROPERTY_READ
import android.bluetooth.BluetoothGattCharacteristic.PROPERTY_WRITE
import example.Device
import example.HostExample
import example.Recorder
import example.call
import example.options
import io.dcloud.uts.ArrayBuffer
import io.dcloud.uts.UTSArray
import io.dcloud.uts.UTSError
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.nio.ByteBuffer

@RunWith(RobolectricTestRunner::class)
class UniBluetoothTest {
    private val address = "11:22:33:44:55:66"
    /**
     * One peripheral with RSSI -48 and one service 180D, holding characteristic 2A37 that can be
     * read, written and notified, with the initial value [1, 72].
     */
    private val peripheral = Device.Peripheral(address, "QC-Demo", -48, listOf(
        Device.Service("180D", listOf(Device.Characteristic("2A37", PROPERTY_READ or PROPERTY_WRITE or PROPERTY_NOTIFY, byteArrayOf(1, 72))))))
    /**
     * Spread into options, these three pairs address 2A37 on that peripheral.
     */
    private val characteristic = arrayOf("deviceId" to address, "serviceId" to "180D", "characteristicId" to "2A37")

    @Before
    fun setUp() {
        HostExample.start()
        Device.phone()
    }

    @After
    fun tearDown() {
        // methodId 1 closes the adapter, as its closeBluetoothAdapter:ok message shows, and then
        // the shadows are reset, so no adapter or link carries into the next test.
        call(MODULE, 1, options())
        Device.resetBluetooth()
    }

    /** Calls methodId with the options and callbacks success and fail, and returns what came. */
    private fun <T> request(methodId: Int, vararg entries: Pair<String, Any?>): T {
        val done = Recorder()
        call(MODULE, methodId, options(*entries, "success" to done.callback, "fail" to done.failCallback))
        return done.last()
    }

    private fun failCode(methodId: Int, vararg entries: Pair<String, Any?>): Number = request<BluetoothFail>(methodId, *entries).errCode

    private fun services(vararg uuids: String) = UTSArray<String>().apply { uuids.forEach { push(it) } }

    /**
     * Opens the adapter (0), starts discovery (4) and advertises, waiting 50 ms so the scan result
     * is seen before connecting; connecting to an address not yet discovered fails with 1509006
     * instead.
     */
    private fun discoverAndConnect() {
        request<OpenBluetoothAdapterSuccess>(0)
        request<StartBluetoothDevicesDiscoverySuccess>(4)
        Device.advertise(peripheral)
        Device.wait(50)
        val connected = Recorder()
        // methodId 11 is createBLEConnection, per its success message, and only success is passed,
        // so a failure would leave last() to time out.
        call(MODULE, 11, options("deviceId" to address, "success" to connected.callback))
        // The connection completes only when the peripheral link comes up; without this, the
        // request with a timeout ends in 1509005.
        Device.link(address, true)
        assertEquals("createBLEConnection:ok", connected.last<BLEOperationSuccess>().errMsg)
    }

    @Test
    fun openAndCloseTheAdapterWithTheirFailCodes() {
        // Closing the adapter before it was ever opened fails with 1500101.
        assertEquals(1500101, failCode(1))
        Device.bluetooth(false)
        assertEquals(1509603, failCode(0))
        Device.bluetooth(true)
        Device.deny(Manifest.permission.BLUETOOTH_CONNECT)
        assertEquals(1509602, failCode(0))
        // Device.phone() is called again, as in setUp, before the next case is set up.
        Device.phone()
        Device.bluetoothLe(false)
        val fail = request<BluetoothFail>(0)
        assertEquals(1500105, fail.errCode)
        assertEquals("openBluetoothAdapter:fail bluetooth low energy not supported", fail.errMsg)
        Device.bluetoothLe(true)
        assertEquals("openBluetoothAdapter:ok", request<OpenBluetoothAdapterSuccess>(0).errMsg)
        val complete = Recorder()
        // Only complete is given, and it receives the same success result a success callback
        // would.
        call(MODULE, 1, options("complete" to complete.callback))
        assertEquals("closeBluetoothAdapter:ok", complete.last<CloseBluetoothAdapterSuccess>().errMsg)
    }

    @Test
    fun adapterStateAndItsChanges() {
        assertEquals(1500101, failCode(9))
        val changes = Recorder()
        // methodId 2 registers an adapter-state listener; methodId 3 later removes that same
        // callback object.
        call(MODULE, 2, changes.callback)
        request<OpenBluetoothAdapterSuccess>(0)
        val state = request<GetBluetoothAdapterStateSuccess>(9)
        assertTrue(state.available && !state.discovering)
        Device.bluetooth(false)
        assertEquals(false, changes.last<BluetoothAdapterStateChangeResult>().available)
        assertEquals(false, request<GetBluetoothAdapterStateSuccess>(9).available)
        call(MODULE, 3, changes.callback)
        Device.bluetooth(true)
        Device.wait(50)
        // The only recorded change is the one before removal; switching the adapter back on adds
        // nothing.
        assertEquals(1, changes.values.size)
    }

    @Test
    fun discoveryReportsAndListsDevices() {
        request<OpenBluetoothAdapterSuccess>(0)
        val found = Recorder()
        // methodId 6 registers the device-found listener, and methodId 7 without arguments removes
        // it.
        call(MODULE, 6, found.callback)
        // A services filter with a malformed UUID fails with 1509601 before any scan starts.
        assertEquals(1509601, failCode(4, "services" to services("not-a-uuid")))
        request<StartBluetoothDevicesDiscoverySuccess>(4, "services" to services("180D"), "powerLevel" to "high")
        Device.advertise(peripheral)
        val device = found.last<BluetoothDeviceFoundResult>().devices[0]
        assertEquals(address, device.deviceId)
        assertEquals("QC-Demo", device.name)
        // The short UUID 180D is reported in its full 128-bit form.
        assertEquals(listOf("0000180D-0000-1000-8000-00805F9B34FB"), device.advertisServiceUUIDs)
        Device.advertise(peripheral)
        Device.wait(50)
        // A second advertisement of the same device adds no report, since allowDuplicatesKey is
        // not set.
        assertEquals("a device is reported once without allowDuplicatesKey", 1, found.values.size)
        assertEquals(address, request<GetBluetoothDevicesSuccess>(8).devices.single().deviceId)
        assertEquals("stopBluetoothDevicesDiscovery:ok", request<StopBluetoothDevicesDiscoverySuccess>(5).errMsg)
        call(MODULE, 7)
        request<StartBluetoothDevicesDiscoverySuccess>(4)
        Device.advertise(peripheral)
        Device.wait(50)
        // After the listener was removed, a new discovery and advertisement record nothing more.
        assertEquals(1, found.values.size)
    }

    @Test
    fun connectionStateAndConnectedDevices() {
        val states = Recorder()
        // methodId 21 registers the connection-state listener, fed by the link going up and down.
        call(MODULE, 21, states.callback)
        discoverAndConnect()
        assertEquals(true, states.last<BLEConnectionStateChangeResult>().connected)
        // Connecting again to a device that is already connected fails with 1509007.
        assertEquals(1509007, failCode(11, "deviceId" to address))
        val connected = request<GetConnectedBluetoothDevicesSuccess>(10, "services" to services("180D")).devices.single()
        assertEquals(address, connected.deviceId)
        // An empty services filter is rejected with 1509601, while the filter 180D matches the
        // connected device.
        assertEquals(1509601, failCode(10, "services" to services()))
        Device.link(address, false)
        assertEquals(false, states.last<BLEConnectionStateChangeResult>().connected)
        // After the link went down, methodId 12 on that device fails with 1509003.
        assertEquals(1509003, failCode(12, "deviceId" to address))
    }

    @Test
    fun connectFailsForUnknownOrMalformedDevicesAndOnTimeout() {
        request<OpenBluetoothAdapterSuccess>(0)
        // A deviceId that is not a valid address fails with 1509601, and a valid but undiscovered
        // one with 1509006.
        assertEquals(1509601, failCode(11, "deviceId" to "not-an-address"))
        assertEquals(1509006, failCode(11, "deviceId" to address))
        request<StartBluetoothDevicesDiscoverySuccess>(4)
        Device.advertise(peripheral)
        Device.wait(50)
        // The device is discovered but Device.link is never called, so the 100 ms timeout runs out
        // and yields 1509005.
        assertEquals(1509005, failCode(11, "deviceId" to address, "timeout" to 100))
    }

    @Test
    fun servicesAndCharacteristicsOfAConnectedDevice() {
        // Asking for services before the adapter is opened fails with 1500101.
        assertEquals(1500101, failCode(13, "deviceId" to address))
        discoverAndConnect()
        val service = request<GetBLEDeviceServicesSuccess>(13, "deviceId" to address).services.single()
        assertEquals("0000180D-0000-1000-8000-00805F9B34FB", service.uuid)
        val properties = request<GetBLEDeviceCharacteristicsSuccess>(14, "deviceId" to address, "serviceId" to "180D").characteristics.single().properties
        // PROPERTY_WRITE alone sets both write and writeDefault; indicate and writeNoResponse stay
        // false because the characteristic lacks those property bits.
        assertTrue(properties.read && properties.write && properties.writeDefault && properties.notify)
        assertTrue(!properties.indicate && !properties.writeNoResponse)
        // An unknown service 1800 on a connected device fails with 1500103, and a device that is
        // not connected fails with 1509003.
        assertEquals(1500103, failCode(14, "deviceId" to address, "serviceId" to "1800"))
        assertEquals(1509003, failCode(13, "deviceId" to "00:11:22:33:44:55"))
    }

    @Test
    fun rssiOfAConnectedDevice() {
        discoverAndConnect()
        // The value is the RSSI given to the peripheral at its declaration.
        assertEquals(-48, request<GetBLEDeviceRSSISuccess>(15, "deviceId" to address).RSSI)
    }

    @Test
    fun mtuGetSetAndChange() {
        discoverAndConnect()
        val changes = Recorder()
        call(MODULE, 23, changes.callback)
        // methodId 23 registered the MTU listener above, and the MTU of a fresh link reads 23.
        assertEquals(23, request<GetBLEMTUSuccess>(16, "deviceId" to address).mtu)
        // A request for 512 is rejected with 1509601, while 185 is accepted, reported to the
        // listener and read back.
        assertEquals(1509601, failCode(17, "deviceId" to address, "mtu" to 512))
        assertEquals(185, request<SetBLEMTUSuccess>(17, "deviceId" to address, "mtu" to 185).mtu)
        assertEquals(185, changes.last<BLEMTUChangeResult>().mtu)
        assertEquals(185, request<GetBLEMTUSuccess>(16, "deviceId" to address).mtu)
        call(MODULE, 24, changes.callback)
        request<SetBLEMTUSuccess>(17, "deviceId" to address, "mtu" to 100)
        // After methodId 24 removes the listener, setting 100 records nothing more.
        assertEquals(1, changes.values.size)
    }

    @Test
    fun readAndWriteACharacteristic() {
        discoverAndConnect()
        val values = Recorder()
        // methodId 25 registers the value-change listener; the read's result reaches it, while the
        // success callback carries only the status message.
        call(MODULE, 25, values.callback)
        assertEquals("readBLECharacteristicValue:ok", request<BLEOperationSuccess>(18, *characteristic).errMsg)
        assertEquals(ByteBuffer.wrap(byteArrayOf(1, 72)), values.last<BLECharacteristicValueChangeResult>().value.byteBuffer)
        val value = ArrayBuffer(ByteBuffer.wrap(byteArrayOf(9, 8, 7)))
        assertEquals("writeBLECharacteristicValue:ok", request<BLEOperationSuccess>(19, *characteristic, "value" to value).errMsg)
        // writeNoResponse fails with 1509004 because the characteristic has no
        // PROPERTY_WRITE_NO_RESPONSE bit.
        assertEquals(1509004, failCode(19, *characteristic, "value" to value, "writeType" to "writeNoResponse"))
        // The 21-byte value fails with 1509601, while the 3-byte value above is written.
        assertEquals(1509601, failCode(19, *characteristic, "value" to ArrayBuffer(ByteBuffer.allocate(21))))
        // An unknown characteristic 2A38 in a known service fails with 1509002.
        assertEquals(1509002, failCode(18, "deviceId" to address, "serviceId" to "180D", "characteristicId" to "2A38"))
    }

    @Test
    fun notificationsOfValueChanges() {
        discoverAndConnect()
        val values = Recorder()
        call(MODULE, 25, values.callback)
        // Indication fails with 1509004, the characteristic having no indicate property, whereas
        // notification is accepted.
        assertEquals(1509004, failCode(20, *characteristic, "state" to true, "type" to "indication"))
        request<BLEOperationSuccess>(20, *characteristic, "state" to true, "type" to "notification")
        Device.notify(address, "180D", "2A37", byteArrayOf(1, 80))
        val change = values.last<BLECharacteristicValueChangeResult>()
        assertEquals(address, change.deviceId)
        assertEquals(ByteBuffer.wrap(byteArrayOf(1, 80)), change.value.byteBuffer)
        // methodId 26 with null instead of a callback stops every value-change report, so the
        // second notification records nothing.
        call(MODULE, 26, null)
        Device.notify(address, "180D", "2A37", byteArrayOf(1, 81))
        Device.wait(50)
        assertEquals(1, values.values.size)
    }

    @Test
    fun dispatcherRejectsWrongArgumentCountsAndUnknownIds() {
        // Calling without the options argument throws a UTSError naming the method and the number
        // of arguments received.
        val count = runCatching { call(MODULE, 0) }.exceptionOrNull()
        assertTrue(count is UTSError)
        assertEquals("openBluetoothAdapter parameters length error, got 0 parameters", count!!.message)
        assertEquals("offBLEMTUChange parameters length error, got 2 parameters", runCatching { call(MODULE, 24, null, null) }.exceptionOrNull()!!.message)
        // methodId 27 is past the last id this dispatcher knows.
        assertEquals("methodId 27 not found in module _uni-bluetooth", runCatching { call(MODULE, 27) }.exceptionOrNull()!!.message)
    }

    companion object {
        const val MODULE = "_uni-bluetooth"
    }
}
