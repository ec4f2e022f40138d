/*
 * Carries a non-null device id and MTU number, plus three nullable callbacks that default to null;
 * each field is a mutable var copied from its constructor argument.
 */
package uts.sdk.modules.DCloudUniBluetooth

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSObject

open class SetBLEMTUOptions(deviceId: String, mtu: Number, success: ((SetBLEMTUSuccess) -> Unit)? = null, fail: ((BluetoothFail) -> Unit)? = null, complete: ((Any) -> Unit)? = null) : UTSObject() {

    @JsonNotNull
    var deviceId: String = deviceId

    @JsonNotNull
    var mtu: Number = mtu

    var success: ((SetBLEMTUSuccess) -> Unit)? = success

    var fail: ((BluetoothFail) -> Unit)? = fail

    var complete: ((Any) -> Unit)? = complete
}
