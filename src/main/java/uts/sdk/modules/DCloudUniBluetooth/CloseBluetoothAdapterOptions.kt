/*
 * Holds optional success, fail and complete callbacks for closing the adapter; none is required,
 * and each defaults to null.
 */
package uts.sdk.modules.DCloudUniBluetooth

import io.dcloud.uts.UTSObject

open class CloseBluetoothAdapterOptions (

    var success: ((res: CloseBluetoothAdapterSuccess) -> Unit)? = null,

    var fail: ((error: BluetoothFail) -> Unit)? = null,

    var complete: ((res: Any) -> Unit)? = null,

) : UTSObject()
