/*
 * Converts calls that arrive through UTSBridge into typed Kotlin calls on the Bluetooth functions
 * of this package. registerUTSMethod installs one handler under the module name "_uni-bluetooth".
 * That handler picks a branch by numeric methodId and checks the argument count. It then either
 * builds a typed options object with one of the createUTS*Options factories or wraps a listener
 * callback. Each factory copies plain fields out of a UTSJSONObject by cast and turns the success,
 * fail and complete entries into Kotlin function values cached on each UTSCallback's fnJS field.
 * Because of that cache, an on branch and a later off branch given the same callback object hand
 * over the identical function value.
 */
package uts.sdk.modules.DCloudUniBluetooth

import io.dcloud.uts.ArrayBuffer
import io.dcloud.uts.UTSArray
import io.dcloud.uts.UTSBridge
import io.dcloud.uts.UTSCallback
import io.dcloud.uts.UTSError
import io.dcloud.uts.UTSJSONObject
import io.dcloud.uts.numberEquals
import io.dcloud.uts.toString

/**
 * Holds no instance state. All conversion and registration lives in the companion object, so
 * callers reach it through the class name without creating an instance.
 */
open class UniUTSMethodRegister {
    /**
     * Companion members act as static helpers. The factories are public, so the dispatch handler
     * and any other caller can convert a script-side options object the same way.
     */
    companion object {
        /**
         * Builds OpenBluetoothAdapterOptions from a script-side object that carries only the three
         * callbacks. Every factory in this file handles each callback slot in the same steps. It
         * leaves the slot null unless the key exists with a non-null value, and casts the value to
         * UTSCallback. It creates and caches a Kotlin wrapper in fnJS the first time. It then
         * returns the cached wrapper cast to the slot's function type. A non-callback value under
         * "success" makes the cast throw, so conversion fails before any Bluetooth call runs.
         */
        fun createUTSOpenBluetoothAdapterOptions(options: UTSJSONObject): OpenBluetoothAdapterOptions {
            // Both tests matter. A missing key and a key explicitly set to null each leave the
            // slot null, rather than reaching the cast below, which would throw on null.
            return OpenBluetoothAdapterOptions(success = if (options.hasOwnProperty("success") && (options.get("success") != null)) {
                // The cast is checked at runtime, so a string or number stored under "success"
                // throws here and aborts the whole conversion.
                val callback = options.get("success") as UTSCallback
                // fnJS doubles as a cache and is filled only while empty. Passing the same
                // callback object again, for example in a second openBluetoothAdapter call, reuses
                // the first wrapper instead of creating another.
                if (callback.fnJS == null) {
                    // The wrapper takes the typed success result and hands it to
                    // UTSCallback.invoke.
                    callback.fnJS = fun(success: OpenBluetoothAdapterSuccess){
                        // The callback is looked up in the captured options object on every call
                        // instead of using the local. A wrapper cached during one call therefore
                        // keeps reading that first call's options object, even when a later call
                        // supplies a different one holding the same callback.
                        val invoke = (options.get("success") as UTSCallback).invoke(success)
                    } as Any;
                }
                // fnJS is stored as Any, so it is cast back to the exact function type the options
                // constructor expects. The parameter type is erased at runtime, so only the fact
                // that it is a one-argument function is checked.
                callback.fnJS as (success: OpenBluetoothAdapterSuccess) -> Unit
            } else {
                // No usable success callback was given, so the options object carries null in this
                // slot.
                null
            }, fail = if (options.hasOwnProperty("fail") && (options.get("fail") != null)) {
                val callback = options.get("fail") as UTSCallback
                // The fail callback object gets its own fnJS cache, independent of the success
                // callback's cache, even when both keys hold callbacks from the same script.
                if (callback.fnJS == null) {
                    callback.fnJS = fun(fail: BluetoothFail){
                        val invoke = (options.get("fail") as UTSCallback).invoke(fail)
                    } as Any;
                }
                callback.fnJS as (fail: BluetoothFail) -> Unit
            } else {
                null
            }, complete = if (options.hasOwnProperty("complete") && (options.get("complete") != null)) {
                val callback = options.get("complete") as UTSCallback
                if (callback.fnJS == null) {
                    callback.fnJS = fun(result: Any){
                        val invoke = (options.get("complete") as UTSCallback).invoke(result)
                    } as Any;
                }
                callback.fnJS as (result: Any) -> Unit
            } else {
                null
            })
        }
        /**
         * Builds CloseBluetoothAdapterOptions. Like the open factory, it reads only the three
         * callbacks, with success typed as CloseBluetoothAdapterSuccess.
         */
        fun createUTSCloseBluetoothAdapterOptions(options: UTSJSONObject): CloseBluetoothAdapterOptions {
            return CloseBluetoothAdapterOptions(success = if (options.hasOwnProperty("success") && (options.get("success") != null)) {
                val callback = options.get("success") as UTSCallback
                if (callback.fnJS == null) {
                    callback.fnJS = fun(success: CloseBluetoothAdapterSuccess){
                        val invoke = (options.get("success") as UTSCallback).invoke(success)
                    } as Any;
                }
                callback.fnJS as (success: CloseBluetoothAdapterSuccess) -> Unit
            } else {
                null
            }, fail = if (options.hasOwnProperty("fail") && (options.get("fail") != null)) {
                val callback = options.get("fail") as UTSCallback
                if (callback.fnJS == null) {
                    callback.fnJS = fun(fail: BluetoothFail){
                        val invoke = (options.get("fail") as UTSCallback).invoke(fail)
                    } as Any;
                }
                callback.fnJS as (fail: BluetoothFail) -> Unit
            } else {
                null
            }, complete = if (options.hasOwnProperty("complete") && (options.get("complete") != null)) {
                val callback = options.get("complete") as UTSCallback
                if (callback.fnJS == null) {
                    callback.fnJS = fun(result: Any){
                        val invoke = (options.get("complete") as UTSCallback).invoke(result)
                    } as Any;
                }
                callback.fnJS as (result: Any) -> Unit
            } else {
                null
            })
        }
        /**
         * Builds StartBluetoothDevicesDiscoveryOptions, the first factory here that also copies
         * data fields.
         */
        fun createUTSStartBluetoothDevicesDiscoveryOptions(options: UTSJSONObject): StartBluetoothDevicesDiscoveryOptions {
            // Every data field is cast to a nullable type, so each may be missing or null. A
            // present value of the wrong kind, such as interval given as a string, makes its cast
            // throw. services is checked only as a UTSArray, because its String element type is
            // erased; a non-string element surfaces later, wherever an element is read as String.
            return StartBluetoothDevicesDiscoveryOptions(services = options.get("services") as UTSArray<String>?, allowDuplicatesKey = options.get("allowDuplicatesKey") as Boolean?, interval = options.get("interval") as Number?, powerLevel = options.get("powerLevel") as String?, success = if (options.hasOwnProperty("success") && (options.get("success") != null)) {
                val callback = options.get("success") as UTSCallback
                if (callback.fnJS == null) {
                    callback.fnJS = fun(success: StartBluetoothDevicesDiscoverySuccess){
                        val invoke = (options.get("success") as UTSCallback).invoke(success)
                    } as Any;
                }
                callback.fnJS as (success: StartBluetoothDevicesDiscoverySuccess) -> Unit
            } else {
                null
            }, fail = if (options.hasOwnProperty("fail") && (options.get("fail") != null)) {
                val callback = options.get("fail") as UTSCallback
                if (callback.fnJS == null) {
                    callback.fnJS = fun(fail: BluetoothFail){
                        val invoke = (options.get("fail") as UTSCallback).invoke(fail)
                    } as Any;
                }
                callback.fnJS as (fail: BluetoothFail) -> Unit
            } else {
                null
            }, complete = if (options.hasOwnProperty("complete") && (options.get("complete") != null)) {
                val callback = options.get("complete") as UTSCallback
                if (callback.fnJS == null) {
                    callback.fnJS = fun(result: Any){
                        val invoke = (options.get("complete") as UTSCallback).invoke(result)
                    } as Any;
                }
                callback.fnJS as (result: Any) -> Unit
            } else {
                null
            })
        }
        /**
         * Builds StopBluetoothDevicesDiscoveryOptions from the callbacks alone; no other key of
         * the options object is read.
         */
        fun createUTSStopBluetoothDevicesDiscoveryOptions(options: UTSJSONObject): StopBluetoothDevicesDiscoveryOptions {
            return StopBluetoothDevicesDiscoveryOptions(success = if (options.hasOwnProperty("success") && (options.get("success") != null)) {
                val callback = options.get("success") as UTSCallback
                if (callback.fnJS == null) {
                    callback.fnJS = fun(success: StopBluetoothDevicesDiscoverySuccess){
                        val invoke = (options.get("success") as UTSCallback).invoke(success)
                    } as Any;
                }
                callback.fnJS as (success: StopBluetoothDevicesDiscoverySuccess) -> Unit
            } else {
                null
            }, fail = if (options.hasOwnProperty("fail") && (options.get("fail") != null)) {
                val callback = options.get("fail") as UTSCallback
                if (callback.fnJS == null) {
                    callback.fnJS = fun(fail: BluetoothFail){
                        val invoke = (options.get("fail") as UTSCallback).invoke(fail)
                    } as Any;
                }
                callback.fnJS as (fail: BluetoothFail) -> Unit
            } else {
                null
            }, complete = if (options.hasOwnProperty("complete") && (options.get("complete") != null)) {
                val callback = options.get("complete") as UTSCallback
                if (callback.fnJS == null) {
                    callback.fnJS = fun(result: Any){
                        val invoke = (options.get("complete") as UTSCallback).invoke(result)
                    } as Any;
                }
                callback.fnJS as (result: Any) -> Unit
            } else {
                null
            })
        }
        /**
         * Builds GetBluetoothDevicesOptions. Only the three callback keys are read, so extra keys
         * in the script object have no effect.
         */
        fun createUTSGetBluetoothDevicesOptions(options: UTSJSONObject): GetBluetoothDevicesOptions {
            return GetBluetoothDevicesOptions(success = if (options.hasOwnProperty("success") && (options.get("success") != null)) {
                val callback = options.get("success") as UTSCallback
                if (callback.fnJS == null) {
                    callback.fnJS = fun(success: GetBluetoothDevicesSuccess){
                        val invoke = (options.get("success") as UTSCallback).invoke(success)
                    } as Any;
                }
                callback.fnJS as (success: GetBluetoothDevicesSuccess) -> Unit
            } else {
                null
            }, fail = if (options.hasOwnProperty("fail") && (options.get("fail") != null)) {
                val callback = options.get("fail") as UTSCallback
                if (callback.fnJS == null) {
                    callback.fnJS = fun(fail: BluetoothFail){
                        val invoke = (options.get("fail") as UTSCallback).invoke(fail)
                    } as Any;
                }
                callback.fnJS as (fail: BluetoothFail) -> Unit
            } else {
                null
            }, complete = if (options.hasOwnProperty("complete") && (options.get("complete") != null)) {
                val callback = options.get("complete") as UTSCallback
                if (callback.fnJS == null) {
                    callback.fnJS = fun(result: Any){
                        val invoke = (options.get("complete") as UTSCallback).invoke(result)
                    } as Any;
                }
                callback.fnJS as (result: Any) -> Unit
            } else {
                null
            })
        }
        /**
         * Builds GetBluetoothAdapterStateOptions from the three callbacks, with success typed as
         * GetBluetoothAdapterStateSuccess.
         */
        fun createUTSGetBluetoothAdapterStateOptions(options: UTSJSONObject): GetBluetoothAdapterStateOptions {
            return GetBluetoothAdapterStateOptions(success = if (options.hasOwnProperty("success") && (options.get("success") != null)) {
                val callback = options.get("success") as UTSCallback
                if (callback.fnJS == null) {
                    callback.fnJS = fun(success: GetBluetoothAdapterStateSuccess){
                        val invoke = (options.get("success") as UTSCallback).invoke(success)
                    } as Any;
                }
                callback.fnJS as (success: GetBluetoothAdapterStateSuccess) -> Unit
            } else {
                null
            }, fail = if (options.hasOwnProperty("fail") && (options.get("fail") != null)) {
                val callback = options.get("fail") as UTSCallback
                if (callback.fnJS == null) {
                    callback.fnJS = fun(fail: BluetoothFail){
                        val invoke = (options.get("fail") as UTSCallback).invoke(fail)
                    } as Any;
                }
                callback.fnJS as (fail: BluetoothFail) -> Unit
            } else {
                null
            }, complete = if (options.hasOwnProperty("complete") && (options.get("complete") != null)) {
                val callback = options.get("complete") as UTSCallback
                if (callback.fnJS == null) {
                    callback.fnJS = fun(result: Any){
                        val invoke = (options.get("complete") as UTSCallback).invoke(result)
                    } as Any;
                }
                callback.fnJS as (result: Any) -> Unit
            } else {
                null
            })
        }
        /**
         * Builds GetConnectedBluetoothDevicesOptions.
         */
        fun createUTSGetConnectedBluetoothDevicesOptions(options: UTSJSONObject): GetConnectedBluetoothDevicesOptions {
            // Unlike the discovery factory, services is cast to a non-null UTSArray<String>, so
            // the key is mandatory. Named arguments are evaluated in written order. If services is
            // missing, the cast throws before any callback slot is processed, and none of the
            // callbacks gets an fnJS wrapper cached.
            return GetConnectedBluetoothDevicesOptions(services = options.get("services") as UTSArray<String>, success = if (options.hasOwnProperty("success") && (options.get("success") != null)) {
                val callback = options.get("success") as UTSCallback
                if (callback.fnJS == null) {
                    callback.fnJS = fun(success: GetConnectedBluetoothDevicesSuccess){
                        val invoke = (options.get("success") as UTSCallback).invoke(success)
                    } as Any;
                }
                callback.fnJS as (success: GetConnectedBluetoothDevicesSuccess) -> Unit
            } else {
                null
            }, fail = if (options.hasOwnProperty("fail") && (options.get("fail") != null)) {
                val callback = options.get("fail") as UTSCallback
                if (callback.fnJS == null) {
                    callback.fnJS = fun(fail: BluetoothFail){
                        val invoke = (options.get("fail") as UTSCallback).invoke(fail)
                    } as Any;
                }
                callback.fnJS as (fail: BluetoothFail) -> Unit
            } else {
                null
            }, complete = if (options.hasOwnProperty("complete") && (options.get("complete") != null)) {
                val callback = options.get("complete") as UTSCallback
                if (callback.fnJS == null) {
                    callback.fnJS = fun(result: Any){
                        val invoke = (options.get("complete") as UTSCallback).invoke(result)
                    } as Any;
                }
                callback.fnJS as (result: Any) -> Unit
            } else {
                null
            })
        }
        /**
         * Builds CreateBLEConnectionOptions.
         */
        fun createUTSCreateBLEConnectionOptions(options: UTSJSONObject): CreateBLEConnectionOptions {
            // deviceId is required and must be a String. timeout is optional and accepts any
            // Number, which is passed on without a range check in this file.
            return CreateBLEConnectionOptions(deviceId = options.get("deviceId") as String, timeout = options.get("timeout") as Number?, success = if (options.hasOwnProperty("success") && (options.get("success") != null)) {
                val callback = options.get("success") as UTSCallback
                if (callback.fnJS == null) {
                    callback.fnJS = fun(success: BLEOperationSuccess){
                        val invoke = (options.get("success") as UTSCallback).invoke(success)
                    } as Any;
                }
                callback.fnJS as (success: BLEOperationSuccess) -> Unit
            } else {
                null
            }, fail = if (options.hasOwnProperty("fail") && (options.get("fail") != null)) {
                val callback = options.get("fail") as UTSCallback
                if (callback.fnJS == null) {
                    callback.fnJS = fun(fail: BluetoothFail){
                        val invoke = (options.get("fail") as UTSCallback).invoke(fail)
                    } as Any;
                }
                callback.fnJS as (fail: BluetoothFail) -> Unit
            } else {
                null
            }, complete = if (options.hasOwnProperty("complete") && (options.get("complete") != null)) {
                val callback = options.get("complete") as UTSCallback
                if (callback.fnJS == null) {
                    callback.fnJS = fun(result: Any){
                        val invoke = (options.get("complete") as UTSCallback).invoke(result)
                    } as Any;
                }
                callback.fnJS as (result: Any) -> Unit
            } else {
                null
            })
        }
        /**
         * Builds CloseBLEConnectionOptions, with deviceId as its only data field. Its success
         * wrapper uses BLEOperationSuccess, the same result type as the connect, read, write and
         * notify factories.
         */
        fun createUTSCloseBLEConnectionOptions(options: UTSJSONObject): CloseBLEConnectionOptions {
            return CloseBLEConnectionOptions(deviceId = options.get("deviceId") as String, success = if (options.hasOwnProperty("success") && (options.get("success") != null)) {
                val callback = options.get("success") as UTSCallback
                if (callback.fnJS == null) {
                    callback.fnJS = fun(success: BLEOperationSuccess){
                        val invoke = (options.get("success") as UTSCallback).invoke(success)
                    } as Any;
                }
                callback.fnJS as (success: BLEOperationSuccess) -> Unit
            } else {
                null
            }, fail = if (options.hasOwnProperty("fail") && (options.get("fail") != null)) {
                val callback = options.get("fail") as UTSCallback
                if (callback.fnJS == null) {
                    callback.fnJS = fun(fail: BluetoothFail){
                        val invoke = (options.get("fail") as UTSCallback).invoke(fail)
                    } as Any;
                }
                callback.fnJS as (fail: BluetoothFail) -> Unit
            } else {
                null
            }, complete = if (options.hasOwnProperty("complete") && (options.get("complete") != null)) {
                val callback = options.get("complete") as UTSCallback
                if (callback.fnJS == null) {
                    callback.fnJS = fun(result: Any){
                        val invoke = (options.get("complete") as UTSCallback).invoke(result)
                    } as Any;
                }
                callback.fnJS as (result: Any) -> Unit
            } else {
                null
            })
        }
        /**
         * Builds GetBLEDeviceServicesOptions from a required String deviceId and the usual three
         * callback slots.
         */
        fun createUTSGetBLEDeviceServicesOptions(options: UTSJSONObject): GetBLEDeviceServicesOptions {
            return GetBLEDeviceServicesOptions(deviceId = options.get("deviceId") as String, success = if (options.hasOwnProperty("success") && (options.get("success") != null)) {
                val callback = options.get("success") as UTSCallback
                if (callback.fnJS == null) {
                    callback.fnJS = fun(success: GetBLEDeviceServicesSuccess){
                        val invoke = (options.get("success") as UTSCallback).invoke(success)
                    } as Any;
                }
                callback.fnJS as (success: GetBLEDeviceServicesSuccess) -> Unit
            } else {
                null
            }, fail = if (options.hasOwnProperty("fail") && (options.get("fail") != null)) {
                val callback = options.get("fail") as UTSCallback
                if (callback.fnJS == null) {
                    callback.fnJS = fun(fail: BluetoothFail){
                        val invoke = (options.get("fail") as UTSCallback).invoke(fail)
                    } as Any;
                }
                callback.fnJS as (fail: BluetoothFail) -> Unit
            } else {
                null
            }, complete = if (options.hasOwnProperty("complete") && (options.get("complete") != null)) {
                val callback = options.get("complete") as UTSCallback
                if (callback.fnJS == null) {
                    callback.fnJS = fun(result: Any){
                        val invoke = (options.get("complete") as UTSCallback).invoke(result)
                    } as Any;
                }
                callback.fnJS as (result: Any) -> Unit
            } else {
                null
            })
        }
        /**
         * Builds GetBLEDeviceCharacteristicsOptions.
         */
        fun createUTSGetBLEDeviceCharacteristicsOptions(options: UTSJSONObject): GetBLEDeviceCharacteristicsOptions {
            // deviceId and serviceId are both required Strings and are cast in that order. When
            // both are missing, the exception comes from deviceId.
            return GetBLEDeviceCharacteristicsOptions(deviceId = options.get("deviceId") as String, serviceId = options.get("serviceId") as String, success = if (options.hasOwnProperty("success") && (options.get("success") != null)) {
                val callback = options.get("success") as UTSCallback
                if (callback.fnJS == null) {
                    callback.fnJS = fun(success: GetBLEDeviceCharacteristicsSuccess){
                        val invoke = (options.get("success") as UTSCallback).invoke(success)
                    } as Any;
                }
                callback.fnJS as (success: GetBLEDeviceCharacteristicsSuccess) -> Unit
            } else {
                null
            }, fail = if (options.hasOwnProperty("fail") && (options.get("fail") != null)) {
                val callback = options.get("fail") as UTSCallback
                if (callback.fnJS == null) {
                    callback.fnJS = fun(fail: BluetoothFail){
                        val invoke = (options.get("fail") as UTSCallback).invoke(fail)
                    } as Any;
                }
                callback.fnJS as (fail: BluetoothFail) -> Unit
            } else {
                null
            }, complete = if (options.hasOwnProperty("complete") && (options.get("complete") != null)) {
                val callback = options.get("complete") as UTSCallback
                if (callback.fnJS == null) {
                    callback.fnJS = fun(result: Any){
                        val invoke = (options.get("complete") as UTSCallback).invoke(result)
                    } as Any;
                }
                callback.fnJS as (result: Any) -> Unit
            } else {
                null
            })
        }
        /**
         * Builds GetBLEDeviceRSSIOptions. Apart from the callbacks, only deviceId is read, and it
         * must be present.
         */
        fun createUTSGetBLEDeviceRSSIOptions(options: UTSJSONObject): GetBLEDeviceRSSIOptions {
            return GetBLEDeviceRSSIOptions(deviceId = options.get("deviceId") as String, success = if (options.hasOwnProperty("success") && (options.get("success") != null)) {
                val callback = options.get("success") as UTSCallback
                if (callback.fnJS == null) {
                    callback.fnJS = fun(success: GetBLEDeviceRSSISuccess){
                        val invoke = (options.get("success") as UTSCallback).invoke(success)
                    } as Any;
                }
                callback.fnJS as (success: GetBLEDeviceRSSISuccess) -> Unit
            } else {
                null
            }, fail = if (options.hasOwnProperty("fail") && (options.get("fail") != null)) {
                val callback = options.get("fail") as UTSCallback
                if (callback.fnJS == null) {
                    callback.fnJS = fun(fail: BluetoothFail){
                        val invoke = (options.get("fail") as UTSCallback).invoke(fail)
                    } as Any;
                }
                callback.fnJS as (fail: BluetoothFail) -> Unit
            } else {
                null
            }, complete = if (options.hasOwnProperty("complete") && (options.get("complete") != null)) {
                val callback = options.get("complete") as UTSCallback
                if (callback.fnJS == null) {
                    callback.fnJS = fun(result: Any){
                        val invoke = (options.get("complete") as UTSCallback).invoke(result)
                    } as Any;
                }
                callback.fnJS as (result: Any) -> Unit
            } else {
                null
            })
        }
        /**
         * Builds GetBLEMTUOptions.
         */
        fun createUTSGetBLEMTUOptions(options: UTSJSONObject): GetBLEMTUOptions {
            // deviceId is required. writeType may be absent or null; otherwise it is taken as a
            // String, and its contents are not checked here.
            return GetBLEMTUOptions(deviceId = options.get("deviceId") as String, writeType = options.get("writeType") as String?, success = if (options.hasOwnProperty("success") && (options.get("success") != null)) {
                val callback = options.get("success") as UTSCallback
                if (callback.fnJS == null) {
                    callback.fnJS = fun(success: GetBLEMTUSuccess){
                        val invoke = (options.get("success") as UTSCallback).invoke(success)
                    } as Any;
                }
                callback.fnJS as (success: GetBLEMTUSuccess) -> Unit
            } else {
                null
            }, fail = if (options.hasOwnProperty("fail") && (options.get("fail") != null)) {
                val callback = options.get("fail") as UTSCallback
                if (callback.fnJS == null) {
                    callback.fnJS = fun(fail: BluetoothFail){
                        val invoke = (options.get("fail") as UTSCallback).invoke(fail)
                    } as Any;
                }
                callback.fnJS as (fail: BluetoothFail) -> Unit
            } else {
                null
            }, complete = if (options.hasOwnProperty("complete") && (options.get("complete") != null)) {
                val callback = options.get("complete") as UTSCallback
                if (callback.fnJS == null) {
                    callback.fnJS = fun(result: Any){
                        val invoke = (options.get("complete") as UTSCallback).invoke(result)
                    } as Any;
                }
                callback.fnJS as (result: Any) -> Unit
            } else {
                null
            })
        }
        /**
         * Builds SetBLEMTUOptions.
         */
        fun createUTSSetBLEMTUOptions(options: UTSJSONObject): SetBLEMTUOptions {
            // Both deviceId and mtu are required. mtu is cast to Number, so an Int 185 and a
            // Double 185.0 both pass the cast, and no range limit is applied in this file.
            return SetBLEMTUOptions(deviceId = options.get("deviceId") as String, mtu = options.get("mtu") as Number, success = if (options.hasOwnProperty("success") && (options.get("success") != null)) {
                val callback = options.get("success") as UTSCallback
                if (callback.fnJS == null) {
                    callback.fnJS = fun(success: SetBLEMTUSuccess){
                        val invoke = (options.get("success") as UTSCallback).invoke(success)
                    } as Any;
                }
                callback.fnJS as (success: SetBLEMTUSuccess) -> Unit
            } else {
                null
            }, fail = if (options.hasOwnProperty("fail") && (options.get("fail") != null)) {
                val callback = options.get("fail") as UTSCallback
                if (callback.fnJS == null) {
                    callback.fnJS = fun(fail: BluetoothFail){
                        val invoke = (options.get("fail") as UTSCallback).invoke(fail)
                    } as Any;
                }
                callback.fnJS as (fail: BluetoothFail) -> Unit
            } else {
                null
            }, complete = if (options.hasOwnProperty("complete") && (options.get("complete") != null)) {
                val callback = options.get("complete") as UTSCallback
                if (callback.fnJS == null) {
                    callback.fnJS = fun(result: Any){
                        val invoke = (options.get("complete") as UTSCallback).invoke(result)
                    } as Any;
                }
                callback.fnJS as (result: Any) -> Unit
            } else {
                null
            })
        }
        /**
         * Builds ReadBLECharacteristicValueOptions.
         */
        fun createUTSReadBLECharacteristicValueOptions(options: UTSJSONObject): ReadBLECharacteristicValueOptions {
            // The three required String identifiers are cast in the order deviceId, serviceId,
            // characteristicId, so the first missing one is the one whose cast throws.
            return ReadBLECharacteristicValueOptions(deviceId = options.get("deviceId") as String, serviceId = options.get("serviceId") as String, characteristicId = options.get("characteristicId") as String, success = if (options.hasOwnProperty("success") && (options.get("success") != null)) {
                val callback = options.get("success") as UTSCallback
                if (callback.fnJS == null) {
                    callback.fnJS = fun(success: BLEOperationSuccess){
                        val invoke = (options.get("success") as UTSCallback).invoke(success)
                    } as Any;
                }
                callback.fnJS as (success: BLEOperationSuccess) -> Unit
            } else {
                null
            }, fail = if (options.hasOwnProperty("fail") && (options.get("fail") != null)) {
                val callback = options.get("fail") as UTSCallback
                if (callback.fnJS == null) {
                    callback.fnJS = fun(fail: BluetoothFail){
                        val invoke = (options.get("fail") as UTSCallback).invoke(fail)
                    } as Any;
                }
                callback.fnJS as (fail: BluetoothFail) -> Unit
            } else {
                null
            }, complete = if (options.hasOwnProperty("complete") && (options.get("complete") != null)) {
                val callback = options.get("complete") as UTSCallback
                if (callback.fnJS == null) {
                    callback.fnJS = fun(result: Any){
                        val invoke = (options.get("complete") as UTSCallback).invoke(result)
                    } as Any;
                }
                callback.fnJS as (result: Any) -> Unit
            } else {
                null
            })
        }
        /**
         * Builds WriteBLECharacteristicValueOptions.
         */
        fun createUTSWriteBLECharacteristicValueOptions(options: UTSJSONObject): WriteBLECharacteristicValueOptions {
            // The payload under "value" is required and must be an ArrayBuffer. A cast does not
            // copy, so the options hold the same buffer object the script passed. writeType is the
            // only optional data field.
            return WriteBLECharacteristicValueOptions(deviceId = options.get("deviceId") as String, serviceId = options.get("serviceId") as String, characteristicId = options.get("characteristicId") as String, value = options.get("value") as ArrayBuffer, writeType = options.get("writeType") as String?, success = if (options.hasOwnProperty("success") && (options.get("success") != null)) {
                val callback = options.get("success") as UTSCallback
                if (callback.fnJS == null) {
                    callback.fnJS = fun(success: BLEOperationSuccess){
                        val invoke = (options.get("success") as UTSCallback).invoke(success)
                    } as Any;
                }
                callback.fnJS as (success: BLEOperationSuccess) -> Unit
            } else {
                null
            }, fail = if (options.hasOwnProperty("fail") && (options.get("fail") != null)) {
                val callback = options.get("fail") as UTSCallback
                if (callback.fnJS == null) {
                    callback.fnJS = fun(fail: BluetoothFail){
                        val invoke = (options.get("fail") as UTSCallback).invoke(fail)
                    } as Any;
                }
                callback.fnJS as (fail: BluetoothFail) -> Unit
            } else {
                null
            }, complete = if (options.hasOwnProperty("complete") && (options.get("complete") != null)) {
                val callback = options.get("complete") as UTSCallback
                if (callback.fnJS == null) {
                    callback.fnJS = fun(result: Any){
                        val invoke = (options.get("complete") as UTSCallback).invoke(result)
                    } as Any;
                }
                callback.fnJS as (result: Any) -> Unit
            } else {
                null
            })
        }
        /**
         * Builds NotifyBLECharacteristicValueChangeOptions.
         */
        fun createUTSNotifyBLECharacteristicValueChangeOptions(options: UTSJSONObject): NotifyBLECharacteristicValueChangeOptions {
            // The three identifiers and state are required. Omitting state therefore throws
            // instead of defaulting to false, while type may be absent or null.
            return NotifyBLECharacteristicValueChangeOptions(deviceId = options.get("deviceId") as String, serviceId = options.get("serviceId") as String, characteristicId = options.get("characteristicId") as String, state = options.get("state") as Boolean, type = options.get("type") as String?, success = if (options.hasOwnProperty("success") && (options.get("success") != null)) {
                val callback = options.get("success") as UTSCallback
                if (callback.fnJS == null) {
                    callback.fnJS = fun(success: BLEOperationSuccess){
                        val invoke = (options.get("success") as UTSCallback).invoke(success)
                    } as Any;
                }
                callback.fnJS as (success: BLEOperationSuccess) -> Unit
            } else {
                null
            }, fail = if (options.hasOwnProperty("fail") && (options.get("fail") != null)) {
                val callback = options.get("fail") as UTSCallback
                if (callback.fnJS == null) {
                    callback.fnJS = fun(fail: BluetoothFail){
                        val invoke = (options.get("fail") as UTSCallback).invoke(fail)
                    } as Any;
                }
                callback.fnJS as (fail: BluetoothFail) -> Unit
            } else {
                null
            }, complete = if (options.hasOwnProperty("complete") && (options.get("complete") != null)) {
                val callback = options.get("complete") as UTSCallback
                if (callback.fnJS == null) {
                    callback.fnJS = fun(result: Any){
                        val invoke = (options.get("complete") as UTSCallback).invoke(result)
                    } as Any;
                }
                callback.fnJS as (result: Any) -> Unit
            } else {
                null
            })
        }
        
        /**
         * 注册Uts插件方法
         */
        fun  registerUTSMethod(){
            // Installs a single handler for the module name "_uni-bluetooth". The handler receives
            // a numeric methodId and the raw argument array and returns the matched function's
            // result as Any?. Ids 0 to 26 map to functions in a fixed order, and the calling side
            // sends these same numbers. Reordering or inserting a branch therefore changes which
            // function an existing id reaches.
            UTSBridge.registerUTSMethod("_uni-bluetooth", fun(methodId: Number, args: Array<Any?>): Any? {
                // The comparison goes through numberEquals instead of ==. On boxed values, ==
                // would report an Int 0 and a Double 0.0 as unequal.
                if (numberEquals(methodId, 0)) {
                    // Options-based methods take exactly one argument. The count is checked before
                    // args[0] is read, so an empty array produces this message rather than an
                    // index error. With two arguments the text reads "openBluetoothAdapter
                    // parameters length error, got 2 parameters".
                    if (args.size !== 1) { throw UTSError("openBluetoothAdapter parameters length error, got " + args.size + " parameters") }
                    // The single argument must be a UTSJSONObject. It is converted by the matching
                    // factory, and openBluetoothAdapter's return value becomes the handler's
                    // return value.
                    return openBluetoothAdapter(createUTSOpenBluetoothAdapterOptions(args[0] as UTSJSONObject))
                } else if (numberEquals(methodId, 1)) {
                    // Same shape as id 0. One UTSJSONObject is converted with the close factory
                    // before closeBluetoothAdapter is called.
                    if (args.size !== 1) { throw UTSError("closeBluetoothAdapter parameters length error, got " + args.size + " parameters") }
                    return closeBluetoothAdapter(createUTSCloseBluetoothAdapterOptions(args[0] as UTSJSONObject))
                } else if (numberEquals(methodId, 2)) {
                    // Listener registration also requires exactly one argument.
                    if (args.size !== 1) { throw UTSError("onBluetoothAdapterStateChange parameters length error, got " + args.size + " parameters") }
                    // That argument must be a UTSCallback; null or a plain object makes this cast
                    // throw.
                    val callback = args[0] as UTSCallback
                    // The wrapper is cached on the callback object exactly as in the factories. A
                    // later offBluetoothAdapterStateChange given this same object therefore
                    // receives the identical function value.
                    if (callback.fnJS == null) {
                        callback.fnJS = fun(result: BluetoothAdapterStateChangeResult) {
                            // Unlike the factory wrappers, this wrapper re-reads the callback from
                            // the args array of the registering call each time it runs.
                            val invoke = (args[0] as UTSCallback).invoke(result)
                        } as Any;
                    }
                    // The cached wrapper is cast to the listener's function type and handed to
                    // onBluetoothAdapterStateChange, whose result is returned as is.
                    return onBluetoothAdapterStateChange(callback.fnJS as (result: BluetoothAdapterStateChangeResult) -> Unit)
                } else if (numberEquals(methodId, 3)) {
                    // The off methods accept zero or one argument, unlike the on methods. The
                    // value is typed Any? because it can be null, a cached function or a Number,
                    // and offBluetoothAdapterStateChange receives it untyped.
                    val callback: Any? = when (args.size) {
                        // With no arguments, null is passed on.
                        0 -> null
                        1 -> {
                            // An explicit null argument ends up the same as no argument.
                            if (args[0] != null) {
                                if (args[0] is UTSCallback) {
                                    val utsCallback = args[0] as UTSCallback
                                    // A callback resolves to its cached wrapper. If fnJS is still
                                    // empty, a new wrapper is created and cached here instead.
                                    if (utsCallback.fnJS == null) {
                                        utsCallback.fnJS = fun(result: BluetoothAdapterStateChangeResult) {
                                            val invoke = (args[0] as UTSCallback).invoke(result)
                                        } as Any;
                                    }
                                    utsCallback.fnJS as (result: BluetoothAdapterStateChangeResult) -> Unit
                                } else {
                                    // Any other non-null value must be a Number and is forwarded
                                    // as is; a string or object makes this cast throw.
                                    args[0] as Number
                                }
                            } else {
                                null
                            }
                        }
                        else -> {
                            // Two or more arguments are rejected. For example, three arguments
                            // produce "offBluetoothAdapterStateChange parameters length error, got
                            // 3 parameters".
                            throw UTSError("offBluetoothAdapterStateChange parameters length error, got " + args.size + " parameters");
                        }
                    }
                    // The resolved value goes to offBluetoothAdapterStateChange unchanged, and its
                    // result is returned.
                    return offBluetoothAdapterStateChange(callback)
                } else if (numberEquals(methodId, 4)) {
                    // Discovery start follows the options pattern. A wrong type in services,
                    // interval, powerLevel or allowDuplicatesKey throws inside the factory, before
                    // startBluetoothDevicesDiscovery runs.
                    if (args.size !== 1) { throw UTSError("startBluetoothDevicesDiscovery parameters length error, got " + args.size + " parameters") }
                    return startBluetoothDevicesDiscovery(createUTSStartBluetoothDevicesDiscoveryOptions(args[0] as UTSJSONObject))
                } else if (numberEquals(methodId, 5)) {
                    // Discovery stop needs one options object even though the factory reads only
                    // callbacks from it.
                    if (args.size !== 1) { throw UTSError("stopBluetoothDevicesDiscovery parameters length error, got " + args.size + " parameters") }
                    return stopBluetoothDevicesDiscovery(createUTSStopBluetoothDevicesDiscoveryOptions(args[0] as UTSJSONObject))
                } else if (numberEquals(methodId, 6)) {
                    // Registers a device-found listener, with the same one-argument rule and fnJS
                    // caching as the adapter-state listener.
                    if (args.size !== 1) { throw UTSError("onBluetoothDeviceFound parameters length error, got " + args.size + " parameters") }
                    val callback = args[0] as UTSCallback
                    if (callback.fnJS == null) {
                        // The wrapper is typed for BluetoothDeviceFoundResult. It shares one cache
                        // slot with whatever wrapper was stored on this callback object before, so
                        // reusing one script callback for two listener kinds hands the first
                        // kind's wrapper to the second cast.
                        callback.fnJS = fun(result: BluetoothDeviceFoundResult){
                            val invoke = (args[0] as UTSCallback).invoke(result)
                        } as Any;
                    }
                    return onBluetoothDeviceFound(callback.fnJS as (result: BluetoothDeviceFoundResult) -> Unit)
                } else if (numberEquals(methodId, 7)) {
                    // Removal mirrors the adapter-state off branch: no argument or null gives
                    // null, a callback gives its cached wrapper, and a Number passes through.
                    val callback: Any? = when (args.size) {
                        0 -> null
                        1 -> {
                            if (args[0] != null) {
                                if (args[0] is UTSCallback) {
                                    val utsCallback = args[0] as UTSCallback
                                    if (utsCallback.fnJS == null) {
                                        utsCallback.fnJS = fun(result: BluetoothDeviceFoundResult) {
                                            val invoke = (args[0] as UTSCallback).invoke(result)
                                        } as Any;
                                    }
                                    utsCallback.fnJS as (result: BluetoothDeviceFoundResult) -> Unit
                                } else {
                                    // A non-callback, non-null argument is cast to Number;
                                    // anything else throws here.
                                    args[0] as Number
                                }
                            } else {
                                null
                            }
                        }
                        else -> {
                            // More than one argument throws before offBluetoothDeviceFound is
                            // reached.
                            throw UTSError("offBluetoothDeviceFound parameters length error, got " + args.size + " parameters");
                        }
                    }
                    return offBluetoothDeviceFound(callback)
                } else if (numberEquals(methodId, 8)) {
                    // Options-based query: exactly one UTSJSONObject, converted and forwarded.
                    if (args.size !== 1) { throw UTSError("getBluetoothDevices parameters length error, got " + args.size + " parameters") }
                    return getBluetoothDevices(createUTSGetBluetoothDevicesOptions(args[0] as UTSJSONObject))
                } else if (numberEquals(methodId, 9)) {
                    // Adapter-state query follows the same one-object rule.
                    if (args.size !== 1) { throw UTSError("getBluetoothAdapterState parameters length error, got " + args.size + " parameters") }
                    return getBluetoothAdapterState(createUTSGetBluetoothAdapterStateOptions(args[0] as UTSJSONObject))
                } else if (numberEquals(methodId, 10)) {
                    // This call fails inside the factory if the options object lacks services,
                    // because that factory casts services to a non-null array.
                    if (args.size !== 1) { throw UTSError("getConnectedBluetoothDevices parameters length error, got " + args.size + " parameters") }
                    return getConnectedBluetoothDevices(createUTSGetConnectedBluetoothDevicesOptions(args[0] as UTSJSONObject))
                } else if (numberEquals(methodId, 11)) {
                    // Connecting requires a String deviceId in the options object; without it, the
                    // factory throws and createBLEConnection is never called.
                    if (args.size !== 1) { throw UTSError("createBLEConnection parameters length error, got " + args.size + " parameters") }
                    return createBLEConnection(createUTSCreateBLEConnectionOptions(args[0] as UTSJSONObject))
                } else if (numberEquals(methodId, 12)) {
                    // Disconnect follows the same rule: the options object must carry a String
                    // deviceId.
                    if (args.size !== 1) { throw UTSError("closeBLEConnection parameters length error, got " + args.size + " parameters") }
                    return closeBLEConnection(createUTSCloseBLEConnectionOptions(args[0] as UTSJSONObject))
                } else if (numberEquals(methodId, 13)) {
                    // Service discovery for one device is forwarded after conversion.
                    if (args.size !== 1) { throw UTSError("getBLEDeviceServices parameters length error, got " + args.size + " parameters") }
                    return getBLEDeviceServices(createUTSGetBLEDeviceServicesOptions(args[0] as UTSJSONObject))
                } else if (numberEquals(methodId, 14)) {
                    // Characteristic lookup needs both deviceId and serviceId present in the
                    // options object.
                    if (args.size !== 1) { throw UTSError("getBLEDeviceCharacteristics parameters length error, got " + args.size + " parameters") }
                    return getBLEDeviceCharacteristics(createUTSGetBLEDeviceCharacteristicsOptions(args[0] as UTSJSONObject))
                } else if (numberEquals(methodId, 15)) {
                    // RSSI query with a required deviceId.
                    if (args.size !== 1) { throw UTSError("getBLEDeviceRSSI parameters length error, got " + args.size + " parameters") }
                    return getBLEDeviceRSSI(createUTSGetBLEDeviceRSSIOptions(args[0] as UTSJSONObject))
                } else if (numberEquals(methodId, 16)) {
                    // MTU query; writeType may be left out of the options object.
                    if (args.size !== 1) { throw UTSError("getBLEMTU parameters length error, got " + args.size + " parameters") }
                    return getBLEMTU(createUTSGetBLEMTUOptions(args[0] as UTSJSONObject))
                } else if (numberEquals(methodId, 17)) {
                    // MTU change; both deviceId and a numeric mtu must be present, or the factory
                    // throws.
                    if (args.size !== 1) { throw UTSError("setBLEMTU parameters length error, got " + args.size + " parameters") }
                    return setBLEMTU(createUTSSetBLEMTUOptions(args[0] as UTSJSONObject))
                } else if (numberEquals(methodId, 18)) {
                    // Characteristic read; all three identifiers are required.
                    if (args.size !== 1) { throw UTSError("readBLECharacteristicValue parameters length error, got " + args.size + " parameters") }
                    return readBLECharacteristicValue(createUTSReadBLECharacteristicValueOptions(args[0] as UTSJSONObject))
                } else if (numberEquals(methodId, 19)) {
                    // Characteristic write; besides the three identifiers, the options object must
                    // hold an ArrayBuffer under "value".
                    if (args.size !== 1) { throw UTSError("writeBLECharacteristicValue parameters length error, got " + args.size + " parameters") }
                    return writeBLECharacteristicValue(createUTSWriteBLECharacteristicValueOptions(args[0] as UTSJSONObject))
                } else if (numberEquals(methodId, 20)) {
                    // Notification toggle; state must be a Boolean and cannot be omitted.
                    if (args.size !== 1) { throw UTSError("notifyBLECharacteristicValueChange parameters length error, got " + args.size + " parameters") }
                    return notifyBLECharacteristicValueChange(createUTSNotifyBLECharacteristicValueChangeOptions(args[0] as UTSJSONObject))
                } else if (numberEquals(methodId, 21)) {
                    // Registers a connection-state listener under the same one-argument rule as
                    // the other on branches.
                    if (args.size !== 1) { throw UTSError("onBLEConnectionStateChange parameters length error, got " + args.size + " parameters") }
                    val callback = args[0] as UTSCallback
                    if (callback.fnJS == null) {
                        // The wrapper takes BLEConnectionStateChangeResult and is cached in fnJS
                        // only when the slot is empty.
                        callback.fnJS = fun(result: BLEConnectionStateChangeResult){
                            val invoke = (args[0] as UTSCallback).invoke(result)
                        } as Any;
                    }
                    return onBLEConnectionStateChange(callback.fnJS as (result: BLEConnectionStateChangeResult) -> Unit)
                } else if (numberEquals(methodId, 22)) {
                    // Removal of a connection-state listener accepts nothing, null, a callback or
                    // a Number, as in the other off branches.
                    val callback: Any? = when (args.size) {
                        0 -> null
                        1 -> {
                            if (args[0] != null) {
                                if (args[0] is UTSCallback) {
                                    val utsCallback = args[0] as UTSCallback
                                    if (utsCallback.fnJS == null) {
                                        utsCallback.fnJS = fun(result: BLEConnectionStateChangeResult) {
                                            val invoke = (args[0] as UTSCallback).invoke(result)
                                        } as Any;
                                    }
                                    // An fnJS slot already filled by onBLEConnectionStateChange is
                                    // returned here without being replaced.
                                    utsCallback.fnJS as (result: BLEConnectionStateChangeResult) -> Unit
                                } else {
                                    args[0] as Number
                                }
                            } else {
                                null
                            }
                        }
                        else -> {
                            // Two or more arguments raise the length error naming
                            // offBLEConnectionStateChange.
                            throw UTSError("offBLEConnectionStateChange parameters length error, got " + args.size + " parameters");
                        }
                    }
                    return offBLEConnectionStateChange(callback)
                } else if (numberEquals(methodId, 23)) {
                    // Registers an MTU-change listener with exactly one callback argument.
                    if (args.size !== 1) { throw UTSError("onBLEMTUChange parameters length error, got " + args.size + " parameters") }
                    val callback = args[0] as UTSCallback
                    if (callback.fnJS == null) {
                        callback.fnJS = fun(result: BLEMTUChangeResult){
                            val invoke = (args[0] as UTSCallback).invoke(result)
                        } as Any;
                    }
                    // The cast wrapper is passed to onBLEMTUChange, and its result is returned
                    // unchanged.
                    return onBLEMTUChange(callback.fnJS as (result: BLEMTUChangeResult) -> Unit)
                } else if (numberEquals(methodId, 24)) {
                    // MTU-change listener removal resolves its optional argument the same way as
                    // the other off branches.
                    val callback: Any? = when (args.size) {
                        0 -> null
                        1 -> {
                            if (args[0] != null) {
                                if (args[0] is UTSCallback) {
                                    val utsCallback = args[0] as UTSCallback
                                    if (utsCallback.fnJS == null) {
                                        utsCallback.fnJS = fun(result: BLEMTUChangeResult) {
                                            val invoke = (args[0] as UTSCallback).invoke(result)
                                        } as Any;
                                    }
                                    utsCallback.fnJS as (result: BLEMTUChangeResult) -> Unit
                                } else {
                                    // A Number argument is forwarded to offBLEMTUChange without
                                    // conversion.
                                    args[0] as Number
                                }
                            } else {
                                null
                            }
                        }
                        else -> {
                            // Two or more arguments are rejected with the length error naming
                            // offBLEMTUChange.
                            throw UTSError("offBLEMTUChange parameters length error, got " + args.size + " parameters");
                        }
                    }
                    return offBLEMTUChange(callback)
                } else if (numberEquals(methodId, 25)) {
                    // Registers a characteristic-value listener; the single argument must be a
                    // UTSCallback.
                    if (args.size !== 1) { throw UTSError("onBLECharacteristicValueChange parameters length error, got " + args.size + " parameters") }
                    val callback = args[0] as UTSCallback
                    if (callback.fnJS == null) {
                        // The wrapper takes BLECharacteristicValueChangeResult and forwards each
                        // result through invoke.
                        callback.fnJS = fun(result: BLECharacteristicValueChangeResult){
                            val invoke = (args[0] as UTSCallback).invoke(result)
                        } as Any;
                    }
                    return onBLECharacteristicValueChange(callback.fnJS as (result: BLECharacteristicValueChangeResult) -> Unit)
                } else if (numberEquals(methodId, 26)) {
                    // Removal for characteristic-value listeners follows the shared off pattern
                    // with zero or one argument.
                    val callback: Any? = when (args.size) {
                        0 -> null
                        1 -> {
                            if (args[0] != null) {
                                if (args[0] is UTSCallback) {
                                    val utsCallback = args[0] as UTSCallback
                                    if (utsCallback.fnJS == null) {
                                        utsCallback.fnJS = fun(result: BLECharacteristicValueChangeResult) {
                                            val invoke = (args[0] as UTSCallback).invoke(result)
                                        } as Any;
                                    }
                                    // Returning the cached wrapper is what lets
                                    // offBLECharacteristicValueChange receive the same function
                                    // value onBLECharacteristicValueChange got for this callback
                                    // object.
                                    utsCallback.fnJS as (result: BLECharacteristicValueChangeResult) -> Unit
                                } else {
                                    args[0] as Number
                                }
                            } else {
                                null
                            }
                        }
                        else -> {
                            // Two or more arguments are rejected with the length error naming
                            // offBLECharacteristicValueChange.
                            throw UTSError("offBLECharacteristicValueChange parameters length error, got " + args.size + " parameters");
                        }
                    }
                    // The resolved value, which may be null, is passed on, and the off function's
                    // result is returned.
                    return offBLECharacteristicValueChange(callback)
                } else {
                    // Any id outside 0 to 26 ends here. For example, 27 produces "methodId 27 not
                    // found in module _uni-bluetooth", since toString(10) prints the id in base
                    // ten.
                    throw UTSError(
                        "methodId " + methodId.toString(10) + " not found in module " + "_uni-bluetooth"
                    );
                }
            })
        }
    }
}
