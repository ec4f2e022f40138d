/*
 * Wraps a required, non-null array of BluetoothDevice entries as a UTS object.
 */
package uts.sdk.modules.DCloudUniBluetooth

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSArray
import io.dcloud.uts.UTSObject

open class BluetoothDeviceFoundResult (
    @JsonNotNull
    open var devices: UTSArray<BluetoothDevice>,
) : UTSObject()
