/*
 * Success result of a characteristics lookup: a message plus a UTSArray of BLECharacteristic
 * entries.
 */
package uts.sdk.modules.DCloudUniBluetooth

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSArray
import io.dcloud.uts.UTSObject

open class GetBLEDeviceCharacteristicsSuccess (
	@JsonNotNull
    var errMsg: String,

	@JsonNotNull
    var characteristics: UTSArray<BLECharacteristic>,
) : UTSObject()
