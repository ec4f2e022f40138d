/*
 * One connected device as getConnectedBluetoothDevices reports it: its id and, where known, its
 * name.
 */
package uts.sdk.modules.DCloudUniBluetooth

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSObject

open class ConnectedBluetoothDevice(
    var name: String? = null,
    @JsonNotNull
    var deviceId: String,
) : UTSObject()
