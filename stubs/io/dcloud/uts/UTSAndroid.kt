/*
 * Stand-in for the uni-app runtime's UTSAndroid (the host program, not served): it keeps the app
 * context and the privacy answer that the host gives it, and names a value's script-side type.
 */
package io.dcloud.uts

import android.content.Context

object UTSAndroid {
    private var appContext: Context? = null
    private var privacyAgree = false

    fun setAppContext(context: Context?) {
        appContext = context
    }

    fun getAppContext(): Context? = appContext

    fun isPrivacyAgree(): Boolean = privacyAgree

    fun setPrivacyAgree(agree: Boolean) {
        privacyAgree = agree
    }

    fun `typeof`(value: Any?): String = when (value) {
        null -> "object"
        is String -> "string"
        is Number -> "number"
        is Boolean -> "boolean"
        is Function<*>, is UTSCallback -> "function"
        else -> "object"
    }
}
