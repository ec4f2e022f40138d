/*
 * Names one characteristic by deviceId, serviceId and characteristicId, all required; state
 * defaults to false and type to null, so omitting state passes false, and success receives a
 * BLEOperationSuccess.
 */
package uts.sdk.modules.DCloudUniBluetooth

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSObject

open class NotifyBLECharacteristicValueChangeOptions(
	@JsonNotNull
	var deviceId : String,
	@JsonNotNull
	var serviceId : String,
	@JsonNotNull
	var characteristicId : String,
	@JsonNotNull
	var state:Boolean = false,
	var type:String ? = null,
	var success: ((res:BLEOperationSuccess)->Unit) ? = null,
	var fail: ((res:BluetoothFail)->Unit) ? = null,
	var complete: ((res:Any)->Unit) ? = null
) : UTSObject()
