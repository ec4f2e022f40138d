/*
 * Same three required identifiers as NotifyBLECharacteristicValueChangeOptions but without state
 * or type; success likewise receives a BLEOperationSuccess, and all callbacks default to null.
 */
package uts.sdk.modules.DCloudUniBluetooth

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSObject

open class ReadBLECharacteristicValueOptions(
	@JsonNotNull
	var deviceId : String,
	@JsonNotNull
	var serviceId : String,
	@JsonNotNull
	var characteristicId : String,
	var success: ((res:BLEOperationSuccess)->Unit) ? = null,
	var fail: ((res:BluetoothFail)->Unit) ? = null,
	var complete: ((res:Any)->Unit) ? = null
): UTSObject()
