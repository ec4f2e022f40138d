/*
 * Holds one BLE device as a UTS object; the fields marked JsonNotNull must always be present,
 * while name and connectable may be null.
 */
package uts.sdk.modules.DCloudUniBluetooth

import io.dcloud.uts.ArrayBuffer
import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSArray
import io.dcloud.uts.UTSJSONObject
import io.dcloud.uts.UTSObject

open class BluetoothDevice (
    open var name: String? = null,
    @JsonNotNull
    open var deviceId: String,
    @JsonNotNull
    open var RSSI: Number,
    @JsonNotNull
    open var advertisData: ArrayBuffer,
    @JsonNotNull
    open var advertisServiceUUIDs: UTSArray<String>,
    @JsonNotNull
    open var localName: String,
    @JsonNotNull
    open var serviceData: UTSJSONObject,
    open var connectable: Boolean? = null,
) : UTSObject()
