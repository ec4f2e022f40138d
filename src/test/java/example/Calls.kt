/*
 * Test helpers: calls through UTSBridge as the host makes them, with callbacks that record what
 * they are called with.
 */
package example

import io.dcloud.uts.UTSBridge
import io.dcloud.uts.UTSCallback
import io.dcloud.uts.UTSJSONObject
import java.util.Collections

class Recorder {
    val values: MutableList<Any?> = Collections.synchronizedList(ArrayList())
    val callback = UTSCallback { values.add(it.firstOrNull()) }

    /** Another callback recording here: a callback object serves one kind of result only. */
    val failCallback = UTSCallback { values.add(it.firstOrNull()) }

    /** Waits (letting time pass) until a value came, and returns the last one. */
    fun <T> last(ms: Long = 10_000): T {
        Device.wait(ms) { values.isNotEmpty() }
        @Suppress("UNCHECKED_CAST")
        return values.last() as T
    }
}

fun call(module: String, methodId: Int, vararg args: Any?): Any? = UTSBridge.callUTSMethod(module, methodId, arrayOf(*args))

fun options(vararg entries: Pair<String, Any?>) = UTSJSONObject().apply { entries.forEach { (key, value) -> this[key] = value } }
