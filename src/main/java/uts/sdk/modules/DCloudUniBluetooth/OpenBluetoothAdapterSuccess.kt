/*
 * Success result with a single required field, the errMsg string.
 */
package uts.sdk.modules.DCloudUniBluetooth

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSObject

open class OpenBluetoothAdapterSuccess(
	@JsonNotNull
	var errMsg : String
): UTSObject()
