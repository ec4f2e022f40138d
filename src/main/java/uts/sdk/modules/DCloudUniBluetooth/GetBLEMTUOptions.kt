/*
 * Holds the arguments for an MTU query: a required deviceId, an optional writeType, and three
 * optional result callbacks.
 */
package uts.sdk.modules.DCloudUniBluetooth

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSObject

open class GetBLEMTUOptions (
	@JsonNotNull
	var deviceId:String,
	var writeType: String? = null,
	var success: ((res: GetBLEMTUSuccess) -> Unit)? = null,
	var fail: ((res: BluetoothFail) -> Unit)? = null,
	var complete: ((res:Any) -> Unit)? = null
) : UTSObject()
