/*
 * Wraps a no-argument lambda as a Runnable that invokes it.
 */
package uts.sdk.modules.qcGlasses

/**
 * 把一个无参无返回任务包装成 `Runnable`。
 */
open class QcHttpTask(private val task: () -> Unit) : Runnable {
	override fun run() {
		task()
	}
}
