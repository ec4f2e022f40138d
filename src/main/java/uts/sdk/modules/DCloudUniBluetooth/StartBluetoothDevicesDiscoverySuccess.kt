/*
 * Result object holding one required, mutable message string and no other fields.
 */
package uts.sdk.modules.DCloudUniBluetooth

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSObject

open class StartBluetoothDevicesDiscoverySuccess(errMsg: String) : UTSObject() {

    @JsonNotNull
    var errMsg: String = errMsg
}
