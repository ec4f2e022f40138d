/*
 * Result object pairing a required message string with a required MTU number, both mutable.
 */
package uts.sdk.modules.DCloudUniBluetooth

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSObject

open class SetBLEMTUSuccess(errMsg: String, mtu: Number) : UTSObject() {

    @JsonNotNull
    var errMsg: String = errMsg

    @JsonNotNull
    var mtu: Number = mtu
}
