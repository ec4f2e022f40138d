/*
 * Describes one service by uuid; isPrimary defaults to false unless the caller sets it.
 */
package uts.sdk.modules.DCloudUniBluetooth

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSObject

open class BLEService (
	/**
	 * 蓝牙服务 uuid
	 */
	@JsonNotNull
	var uuid: String,
	/**
	 * 该服务是否为主服务
	 */
	@JsonNotNull
	var isPrimary: Boolean = false,
): UTSObject() {
}
