/*
 * Describes one characteristic as a UTSObject: its uuid plus a BLECharacteristicProperties object
 * listing supported operations.
 */
package uts.sdk.modules.DCloudUniBluetooth

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSObject

open class BLECharacteristic (
	/**
	 * 蓝牙特征值的 uuid
	 */
	@JsonNotNull
	var uuid: String,
	/**
	 * 该特征值支持的操作类型
	 */
	@JsonNotNull
	var properties: BLECharacteristicProperties,
): UTSObject() {
}
