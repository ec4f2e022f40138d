/*
 * Success payload pairing a message with a non-nullable UTSArray of BluetoothDevice entries.
 */
package uts.sdk.modules.DCloudUniBluetooth

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSArray
import io.dcloud.uts.UTSObject

open class GetBluetoothDevicesSuccess(
	@JsonNotNull
	var errMsg: String,
	@JsonNotNull
	var devices:UTSArray<BluetoothDevice>
): UTSObject()
