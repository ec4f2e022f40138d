/*
 * Unlike GetBluetoothDevicesOptions, services is a required UTSArray of strings with no default;
 * the three callbacks stay optional and null by default.
 */
package uts.sdk.modules.DCloudUniBluetooth

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSArray
import io.dcloud.uts.UTSObject

open class GetConnectedBluetoothDevicesOptions(
	@JsonNotNull
	var services:UTSArray<String>,
	var success: ((res: GetConnectedBluetoothDevicesSuccess) -> Unit)? = null,
	var fail: ((res: BluetoothFail) -> Unit)? = null,
	var complete: ((res:Any) -> Unit)? = null
):UTSObject()
