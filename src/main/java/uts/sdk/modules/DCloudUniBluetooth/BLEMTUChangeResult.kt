/*
 * Reports a device's MTU after it changes, pairing deviceId with the new mtu as a Number.
 */
package uts.sdk.modules.DCloudUniBluetooth

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSObject

open class BLEMTUChangeResult (
	/**
	 * 蓝牙设备id
	 */
	@JsonNotNull
	var deviceId: String,
	/**
	 * 变化后的 mtu 大小
	 */
	@JsonNotNull
	var mtu: Number,
): UTSObject() {
}
