/*
 * Success result of an RSSI read: a message and the RSSI as a generic Number.
 */
package uts.sdk.modules.DCloudUniBluetooth

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSObject

open class GetBLEDeviceRSSISuccess (
	@JsonNotNull
    var errMsg: String,

	@JsonNotNull
    var RSSI: Number,
) : UTSObject()
