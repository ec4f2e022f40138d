/*
 * Carries one characteristic value change as a UTSObject: the device, service and characteristic
 * ids plus the new bytes.
 */
package uts.sdk.modules.DCloudUniBluetooth

import io.dcloud.uts.ArrayBuffer
import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSObject

/**
 * The underscored parameters only seed the mutable properties declared in the body.
 */
open class BLECharacteristicValueChangeResult (
	_deviceId: String, 
	_serviceId: String, 
	_characteristicId: String, 
	_value: ArrayBuffer, 
): UTSObject() {
	/**
	 * 蓝牙设备 id
	 */
	@JsonNotNull
	var deviceId: String = _deviceId
	
	/**
	 * 特征值所属服务的 uuid
	 */
	@JsonNotNull
	var serviceId: String = _serviceId
	
	/**
	 * 特征值的 uuid
	 */
	@JsonNotNull
	var characteristicId: String = _characteristicId
	
	/**
	 * 当前蓝牙设备特征值对应的二进制数据值
	 */
	@JsonNotNull
	var value: ArrayBuffer = _value
}
