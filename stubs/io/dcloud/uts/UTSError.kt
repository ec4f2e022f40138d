/*
 * Stand-in for the uni-app runtime's UTS error (the host program, not served): an exception whose
 * cause can be set once.
 */
package io.dcloud.uts

open class UTSError(message: String = "") : Exception(message) {
    fun setCause(cause: UTSError) {
        initCause(cause)
    }
}
