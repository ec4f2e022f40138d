/*
 * Holds only three optional callbacks, each defaulting to null, so the no-argument constructor
 * yields an instance with none of them set.
 */
package uts.sdk.modules.DCloudUniBluetooth

import io.dcloud.uts.UTSObject

open class StopBluetoothDevicesDiscoveryOptions(success: ((StopBluetoothDevicesDiscoverySuccess) -> Unit)? = null, fail: ((BluetoothFail) -> Unit)? = null, complete: ((Any) -> Unit)? = null) : UTSObject() {

    var success: ((StopBluetoothDevicesDiscoverySuccess) -> Unit)? = success

    var fail: ((BluetoothFail) -> Unit)? = fail

    var complete: ((Any) -> Unit)? = complete
}
