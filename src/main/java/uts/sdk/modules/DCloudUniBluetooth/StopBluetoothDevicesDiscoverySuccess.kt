/*
 * Result object holding one required, mutable message string and nothing else.
 */
package uts.sdk.modules.DCloudUniBluetooth

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSObject

open class StopBluetoothDevicesDiscoverySuccess(errMsg: String) : UTSObject() {

    @JsonNotNull
    var errMsg: String = errMsg
}
