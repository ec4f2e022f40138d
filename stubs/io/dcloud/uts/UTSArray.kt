/*
 * Stand-in for the uni-app runtime's UTS arrays and buffers (the host program, not served):
 * UTSArray is a list with the script-side length, push and number index; ArrayBuffer holds bytes.
 */
package io.dcloud.uts

import java.nio.ByteBuffer

open class UTSArray<E> : ArrayList<E>() {
    val length: Number
        get() = size

    fun push(element: E) {
        add(element)
    }

    operator fun get(index: Number): E = get(index.toInt())

    companion object {
        fun isArray(value: Any?): Boolean = value is UTSArray<*>
    }
}

open class ArrayBuffer(val byteBuffer: ByteBuffer)
