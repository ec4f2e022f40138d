/*
 * Success result of a services lookup: a message plus a UTSArray of BLEService entries.
 */
package uts.sdk.modules.DCloudUniBluetooth

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSArray
import io.dcloud.uts.UTSObject

open class GetBLEDeviceServicesSuccess (
	@JsonNotNull
    var errMsg: String,

    @JsonNotNull
    var services: UTSArray<BLEService>,
) : UTSObject()
