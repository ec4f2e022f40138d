/*
 * Arguments for reading one device's signal strength: a required device id and optional callbacks
 * defaulting to null.
 */
package uts.sdk.modules.DCloudUniBluetooth

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSObject

open class GetBLEDeviceRSSIOptions (
    @JsonNotNull
    var deviceId: String,

    var success: ((res: GetBLEDeviceRSSISuccess) -> Unit)? = null,

    var fail: ((error: BluetoothFail) -> Unit)? = null,

    var complete: ((res: Any) -> Unit)? = null,

) : UTSObject()
