/*
 * Clears joinCbRef before invoking it, so a later result finds no callback. With none registered,
 * the result is only logged.
 */
package uts.sdk.modules.qcGlasses

import android.util.Log

/** [QcJoinApCallback] 的实现：取出并清空已登记的回调，再把结果交给它。 */
open class QcJoinBridge : QcJoinApCallback {
	override fun onResult(ok: Boolean, ssid: String, msg: String) {
		val cb = joinCbRef
		joinCbRef = null
		Log.d("qc-glasses", "qcJoinAp 回呼 ok=$ok ssid=$ssid cb=${cb != null}：$msg")
		cb?.invoke(QcJoinApResult(ok, ssid, msg))
	}
}
