/*
 * A uni error type for Bluetooth that carries a numeric errCode.
 */
package uts.sdk.modules.DCloudUniBluetooth

import io.dcloud.uniapp.IUniError

interface BluetoothFail : IUniError {
    override var errCode: Number;
}
