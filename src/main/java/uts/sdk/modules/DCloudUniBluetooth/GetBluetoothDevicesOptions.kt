/*
 * Takes no query arguments; success gets a device list, fail a BluetoothFail, both optional.
 */
package uts.sdk.modules.DCloudUniBluetooth

import io.dcloud.uts.UTSObject

open class GetBluetoothDevicesOptions(
	var success: ((res: GetBluetoothDevicesSuccess) -> Unit)? = null,
	var fail: ((res: BluetoothFail) -> Unit)? = null,
	var complete: ((res:Any) -> Unit)? = null
):UTSObject()
