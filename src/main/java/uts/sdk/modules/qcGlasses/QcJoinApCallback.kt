/*
 * Receives a join outcome: success flag, hotspot name, and message.
 */
package uts.sdk.modules.qcGlasses

/**
 * 入网结果回调。
 */
interface QcJoinApCallback {
	fun onResult(ok: Boolean, ssid: String, msg: String)
}
