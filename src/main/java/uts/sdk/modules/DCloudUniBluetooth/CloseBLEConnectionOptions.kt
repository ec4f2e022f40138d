/*
 * Carries the device id for closing a connection, plus optional success, fail and complete
 * callbacks that default to null.
 */
package uts.sdk.modules.DCloudUniBluetooth

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSObject

open class CloseBLEConnectionOptions (
    @JsonNotNull
    var deviceId: String,

    var success: ((res: BLEOperationSuccess) -> Unit)? = null,

    var fail: ((error: BluetoothFail) -> Unit)? = null,

    var complete: ((res: Any) -> Unit)? = null,

) : UTSObject()
