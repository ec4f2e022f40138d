/*
 * Callback-only options; success receives an OpenBluetoothAdapterSuccess, and every callback may
 * be left null.
 */
package uts.sdk.modules.DCloudUniBluetooth

import io.dcloud.uts.UTSObject

open class OpenBluetoothAdapterOptions(
	var success: ((res:OpenBluetoothAdapterSuccess) -> Unit)? = null,
	var fail: ((res:BluetoothFail) -> Unit)? = null,
	var complete: ((res:Any) -> Unit)? = null
): UTSObject()
