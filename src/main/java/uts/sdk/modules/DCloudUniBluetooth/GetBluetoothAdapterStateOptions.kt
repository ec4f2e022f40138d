/*
 * Takes no inputs, only three optional callbacks; each defaults to null, and complete receives an
 * untyped Any.
 */
package uts.sdk.modules.DCloudUniBluetooth

import io.dcloud.uts.UTSObject

open class GetBluetoothAdapterStateOptions(
	var success: ((res: GetBluetoothAdapterStateSuccess) -> Unit)? = null,
	var fail: ((res: BluetoothFail) -> Unit)? = null,
	var complete: ((res:Any) -> Unit)? = null
) : UTSObject()
