/*
 * Stand-in for the uni-app runtime's auto-registration entry (the host program, not served):
 * the runtime calls registerMethods and registerComponents of each generated module entry.
 */
package io.dcloud.uts.autoregister

interface UTSAutoRegisterEntry {
    fun registerMethods()
    fun registerComponents()
}
