/*
 * Hooks the qcGlasses module into UTS auto-registration; the import decides which
 * UniUTSMethodRegister runs, and no components are registered.
 */
package io.dcloud.uts.generated.module

import io.dcloud.uts.autoregister.UTSAutoRegisterEntry

import uts.sdk.modules.qcGlasses.UniUTSMethodRegister

object UtsSdkModulesQcGlassesAutoRegister : UTSAutoRegisterEntry {
    override fun registerMethods() {
        UniUTSMethodRegister.registerUTSMethod()
    }
    override fun registerComponents() {
    }
}
