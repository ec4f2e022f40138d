/*
 * Flags which operations a characteristic supports, as a UTSObject holding six Booleans.
 */
package uts.sdk.modules.DCloudUniBluetooth

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSObject

/**
 * Every flag defaults to false, so a caller names only the supported operations, e.g.
 * BLECharacteristicProperties(read = true, notify = true) leaves the other four false.
 */
open class BLECharacteristicProperties (
	/**
	 * 该特征值是否支持 read 操作
	 */
	@JsonNotNull
	var read: Boolean = false,
	/**
	 * 该特征值是否支持 write 操作
	 */
	@JsonNotNull
	var write: Boolean = false,
	/**
	 * 该特征值是否支持 notify 操作
	 */
	@JsonNotNull
	var notify: Boolean = false,
	/**
	 * 该特征值是否支持 indicate 操作
	 */
	@JsonNotNull
	var indicate: Boolean = false,
	/**
	 * 该特征值是否支持 writeNoResponse 操作
	 */
	@JsonNotNull
	var writeNoResponse: Boolean = false,
	/**
	 * 该特征值是否支持 writeDefault 操作
	 */
	@JsonNotNull
	var writeDefault: Boolean = false,
): UTSObject() {
}
