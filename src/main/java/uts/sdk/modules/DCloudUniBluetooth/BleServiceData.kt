/*
 * Pairs a service uuid with the data bytes advertised for it.
 */
package uts.sdk.modules.DCloudUniBluetooth

import io.dcloud.uts.ArrayBuffer

data class BleServiceData(
    val uuid: String,
    val value: ArrayBuffer
)
