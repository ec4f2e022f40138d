/*
 * Success result for a BLE operation, carrying only its errMsg text.
 */
package uts.sdk.modules.DCloudUniBluetooth

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSObject

open class BLEOperationSuccess (
	@JsonNotNull
	var errMsg: String,
): UTSObject() {
}
