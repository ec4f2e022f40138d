/*
 * Adapter state result; discovering and available default to false, so only errMsg must be passed.
 */
package uts.sdk.modules.DCloudUniBluetooth

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSObject

open class GetBluetoothAdapterStateSuccess(
	@JsonNotNull
	var errMsg: String,
	@JsonNotNull
	var discovering: Boolean = false,
	@JsonNotNull
	var available: Boolean = false
):UTSObject()
