/*
 * Wraps a timeout lambda as a Runnable that invokes it.
 */
package uts.sdk.modules.qcGlasses

/**
 * 超时任务的 `Runnable` 包装。
 */
open class QcHttpTimeout(private val task: () -> Unit) : Runnable {
	override fun run() {
		task()
	}
}
