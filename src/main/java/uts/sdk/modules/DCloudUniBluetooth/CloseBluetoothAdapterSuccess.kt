/*
 * Result handed to success when the adapter is closed, carrying only a message string.
 */
package uts.sdk.modules.DCloudUniBluetooth

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSObject

open class CloseBluetoothAdapterSuccess (
	@JsonNotNull
    var errMsg: String,
) : UTSObject()
