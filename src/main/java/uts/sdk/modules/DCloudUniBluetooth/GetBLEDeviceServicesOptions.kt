/*
 * Arguments for listing a device's services: a required device id and optional success, fail and
 * complete callbacks, null by default.
 */
package uts.sdk.modules.DCloudUniBluetooth

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSObject

open class GetBLEDeviceServicesOptions (
    @JsonNotNull
    var deviceId: String,

    var success: ((res: GetBLEDeviceServicesSuccess) -> Unit)? = null,

    var fail: ((error: BluetoothFail) -> Unit)? = null,

    var complete: ((res: Any) -> Unit)? = null,

) : UTSObject()
