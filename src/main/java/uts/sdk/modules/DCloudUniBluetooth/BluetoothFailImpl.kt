/*
 * Builds a Bluetooth error for a named API. The subject is "uni-bluetooth-" plus the API name, and
 * the message is the API name, ":fail " and whatever text bluetoothUniErrors holds for errCode. An
 * optional source error is attached as the cause.
 */
package uts.sdk.modules.DCloudUniBluetooth

import io.dcloud.uniapp.SourceError
import io.dcloud.uniapp.UniError
import io.dcloud.uts.UTSError

open class BluetoothFailImpl : UniError, BluetoothFail {
    override lateinit var errCode: Number;
    constructor(apiName: String, errCode: Number, cause: SourceError? = null) : super() {
        errSubject = "uni-bluetooth-$apiName"
        this.errCode = errCode
        val msg = bluetoothUniErrors.get(errCode) 
        // When no text exists for the code, the message still ends with ":fail " and nothing after
        // it.
        errMsg = "$apiName:fail " + (if(msg != null) msg else "")
        if(cause != null) {
            setCause(cause as UTSError)
        }
    }
}
