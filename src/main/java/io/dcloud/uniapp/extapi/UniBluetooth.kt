/*
 * Re-exports Bluetooth entries from the DCloudUniBluetooth module under the
 * io.dcloud.uniapp.extapi package, so callers here use the same names without importing that
 * module. Each top-level val reads the like-named module member once, when this file's facade
 * class is first initialized, and keeps that value afterwards.
 */
package io.dcloud.uniapp.extapi

/**
 * No wrapping is added, so any argument checks or failure handling come from the aliased member
 * itself.
 */
val openBluetoothAdapter = uts.sdk.modules.DCloudUniBluetooth.openBluetoothAdapter
val closeBluetoothAdapter = uts.sdk.modules.DCloudUniBluetooth.closeBluetoothAdapter
val onBluetoothAdapterStateChange = uts.sdk.modules.DCloudUniBluetooth.onBluetoothAdapterStateChange
val offBluetoothAdapterStateChange = uts.sdk.modules.DCloudUniBluetooth.offBluetoothAdapterStateChange
/**
 * Each alias keeps its source member's exact name, so renaming one here changes only the public
 * name, not the module.
 */
val startBluetoothDevicesDiscovery = uts.sdk.modules.DCloudUniBluetooth.startBluetoothDevicesDiscovery
val stopBluetoothDevicesDiscovery = uts.sdk.modules.DCloudUniBluetooth.stopBluetoothDevicesDiscovery
val onBluetoothDeviceFound = uts.sdk.modules.DCloudUniBluetooth.onBluetoothDeviceFound
val offBluetoothDeviceFound = uts.sdk.modules.DCloudUniBluetooth.offBluetoothDeviceFound
val getBluetoothDevices = uts.sdk.modules.DCloudUniBluetooth.getBluetoothDevices
val getBluetoothAdapterState = uts.sdk.modules.DCloudUniBluetooth.getBluetoothAdapterState
val getConnectedBluetoothDevices = uts.sdk.modules.DCloudUniBluetooth.getConnectedBluetoothDevices
/**
 * Each val's type is inferred from the module member, so a type change there carries through
 * without an edit here.
 */
val writeBLECharacteristicValue = uts.sdk.modules.DCloudUniBluetooth.writeBLECharacteristicValue
val setBLEMTU = uts.sdk.modules.DCloudUniBluetooth.setBLEMTU
val readBLECharacteristicValue = uts.sdk.modules.DCloudUniBluetooth.readBLECharacteristicValue
val onBLEMTUChange = uts.sdk.modules.DCloudUniBluetooth.onBLEMTUChange
val onBLEConnectionStateChange = uts.sdk.modules.DCloudUniBluetooth.onBLEConnectionStateChange
val onBLECharacteristicValueChange = uts.sdk.modules.DCloudUniBluetooth.onBLECharacteristicValueChange
val offBLEMTUChange = uts.sdk.modules.DCloudUniBluetooth.offBLEMTUChange
val offBLEConnectionStateChange = uts.sdk.modules.DCloudUniBluetooth.offBLEConnectionStateChange
val offBLECharacteristicValueChange = uts.sdk.modules.DCloudUniBluetooth.offBLECharacteristicValueChange
val notifyBLECharacteristicValueChange = uts.sdk.modules.DCloudUniBluetooth.notifyBLECharacteristicValueChange
val getBLEMTU = uts.sdk.modules.DCloudUniBluetooth.getBLEMTU
/**
 * Service, RSSI and connection entries follow the same one-line pattern.
 */
val getBLEDeviceServices = uts.sdk.modules.DCloudUniBluetooth.getBLEDeviceServices
val getBLEDeviceRSSI = uts.sdk.modules.DCloudUniBluetooth.getBLEDeviceRSSI
val getBLEDeviceCharacteristics = uts.sdk.modules.DCloudUniBluetooth.getBLEDeviceCharacteristics
val createBLEConnection = uts.sdk.modules.DCloudUniBluetooth.createBLEConnection
val closeBLEConnection = uts.sdk.modules.DCloudUniBluetooth.closeBLEConnection
