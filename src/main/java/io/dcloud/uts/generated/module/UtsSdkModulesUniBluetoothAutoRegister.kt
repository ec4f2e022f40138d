/*
 * Hooks DCloudUniBluetooth into UTS auto-registration; registerMethods delegates to its method
 * register, while registerComponents adds nothing.
 */
package io.dcloud.uts.generated.module

import io.dcloud.uts.autoregister.UTSAutoRegisterEntry

import uts.sdk.modules.DCloudUniBluetooth.UniUTSMethodRegister

object UtsSdkModulesUniBluetoothAutoRegister : UTSAutoRegisterEntry {
    override fun registerMethods() {
        UniUTSMethodRegister.registerUTSMethod()
    }
    override fun registerComponents() {
    }
}
