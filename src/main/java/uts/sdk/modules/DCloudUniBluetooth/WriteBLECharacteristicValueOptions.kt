/*
 * Names a write target by device, service and characteristic id and carries the bytes to write,
 * all four required and non-null; the write type and three callbacks are optional.
 */
package uts.sdk.modules.DCloudUniBluetooth

import io.dcloud.uts.ArrayBuffer
import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSObject

open class WriteBLECharacteristicValueOptions(deviceId: String, serviceId: String, characteristicId: String, value: ArrayBuffer, writeType: String? = null, success: ((BLEOperationSuccess) -> Unit)? = null, fail: ((BluetoothFail) -> Unit)? = null, complete: ((Any) -> Unit)? = null) : UTSObject() {

    @JsonNotNull
    var deviceId: String = deviceId

    @JsonNotNull
    var serviceId: String = serviceId

    @JsonNotNull
    var characteristicId: String = characteristicId

    @JsonNotNull
    var value: ArrayBuffer = value

    /**
     * Defaults to null, and this class accepts any string here without checking it.
     */
    var writeType: String? = writeType

    var success: ((BLEOperationSuccess) -> Unit)? = success

    var fail: ((BluetoothFail) -> Unit)? = fail

    var complete: ((Any) -> Unit)? = complete
}
