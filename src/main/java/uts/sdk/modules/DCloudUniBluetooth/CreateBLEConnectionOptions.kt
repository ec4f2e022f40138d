/*
 * Arguments for opening a device connection: a required device id, an optional Number timeout, and
 * success, fail and complete callbacks defaulting to null.
 */
package uts.sdk.modules.DCloudUniBluetooth

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSObject

open class CreateBLEConnectionOptions (
    @JsonNotNull
    var deviceId: String,

    var timeout: Number? = null,

    var success: ((res: BLEOperationSuccess) -> Unit)? = null,

    var fail: ((error: BluetoothFail) -> Unit)? = null,

    var complete: ((res: Any) -> Unit)? = null,

) : UTSObject()
