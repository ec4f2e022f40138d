/*
 * Carries discovery settings and callbacks, all nullable and defaulting to null, so an instance
 * can be built with no arguments at all.
 */
package uts.sdk.modules.DCloudUniBluetooth

import io.dcloud.uts.UTSArray
import io.dcloud.uts.UTSObject

open class StartBluetoothDevicesDiscoveryOptions(services: UTSArray<String>? = null, allowDuplicatesKey: Boolean? = null, interval: Number? = null, powerLevel: String? = null, success: ((StartBluetoothDevicesDiscoverySuccess) -> Unit)? = null, fail: ((BluetoothFail) -> Unit)? = null, complete: ((Any) -> Unit)? = null) : UTSObject() {

    /**
     * Null leaves this list unset, while an empty array is a separate, non-null value.
     */
    var services: UTSArray<String>? = services

    var allowDuplicatesKey: Boolean? = allowDuplicatesKey

    var interval: Number? = interval

    var powerLevel: String? = powerLevel

    var success: ((StartBluetoothDevicesDiscoverySuccess) -> Unit)? = success

    var fail: ((BluetoothFail) -> Unit)? = fail

    var complete: ((Any) -> Unit)? = complete
}
