/*
 * Success payload matching GetConnectedBluetoothDevicesOptions.success, holding a message and
 * ConnectedBluetoothDevice entries.
 */
package uts.sdk.modules.DCloudUniBluetooth

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSArray
import io.dcloud.uts.UTSObject

open class GetConnectedBluetoothDevicesSuccess(
	@JsonNotNull
	var errMsg: String,
	@JsonNotNull
	var devices:UTSArray<ConnectedBluetoothDevice>
):UTSObject()
