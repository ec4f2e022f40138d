/*
 * Reports a device's connection state as a UTSObject; connected defaults to false when omitted.
 */
package uts.sdk.modules.DCloudUniBluetooth

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSObject

open class BLEConnectionStateChangeResult (
	/**
	 * 蓝牙设备id
	 */
	@JsonNotNull
	var deviceId: String,
	/**
	 * 连接目前的状态
	 */
	@JsonNotNull
	var connected: Boolean = false,
): UTSObject() {
}
