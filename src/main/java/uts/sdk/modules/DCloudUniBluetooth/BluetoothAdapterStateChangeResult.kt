/*
 * Reports adapter state as a UTSObject; available and discovering both default to false when
 * omitted.
 */
package uts.sdk.modules.DCloudUniBluetooth

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSObject

open class BluetoothAdapterStateChangeResult (
	/**
	 * 蓝牙适配器是否可用
	 */
	@JsonNotNull
	var available: Boolean = false,
	/**
	 * 蓝牙适配器是否处于搜索状态
	 */
	@JsonNotNull
	var discovering: Boolean = false,
): UTSObject() {
}
