/*
 * Immutable service uuid and primary flag, compared by value as a data class.
 */
package uts.sdk.modules.DCloudUniBluetooth

data class GattService (
    val uuid: String,
    val isPrimary: Boolean,
)
