/*
 * Result handed to GetBLEMTUOptions.success callbacks: a message and the mtu value, neither
 * nullable.
 */
package uts.sdk.modules.DCloudUniBluetooth

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSObject

open class GetBLEMTUSuccess(
	@JsonNotNull
	var errMsg:String,
	@JsonNotNull
	var mtu:Number
): UTSObject()
