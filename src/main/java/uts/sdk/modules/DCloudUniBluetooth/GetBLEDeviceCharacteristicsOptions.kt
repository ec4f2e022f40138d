/*
 * Arguments for listing one service's characteristics: device id and service id are both required,
 * while success, fail and complete default to null.
 */
package uts.sdk.modules.DCloudUniBluetooth

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSObject

open class GetBLEDeviceCharacteristicsOptions (
    @JsonNotNull
    var deviceId: String,

    @JsonNotNull
    var serviceId: String,

    var success: ((res: GetBLEDeviceCharacteristicsSuccess) -> Unit)? = null,

    var fail: ((error: BluetoothFail) -> Unit)? = null,

    var complete: ((res: Any) -> Unit)? = null,

) : UTSObject()
