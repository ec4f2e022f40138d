/*
 * Stand-in for the uni-app runtime's number helpers (the host program, not served): script
 * numbers reach Kotlin as any Number, so they compare, add and print by value; a sum of two whole
 * numbers stays whole.
 */
package io.dcloud.uts

private fun Number.isWhole(): Boolean = this is Int || this is Long || this is Short || this is Byte

fun numberEquals(a: Number, b: Number): Boolean = a.toDouble() == b.toDouble()

operator fun Number.compareTo(other: Number): Int = toDouble().compareTo(other.toDouble())

operator fun Number.plus(other: Number): Number =
    if (isWhole() && other.isWhole()) (toLong() + other.toLong()).let { if (it in Int.MIN_VALUE..Int.MAX_VALUE) it.toInt() else it }
    else toDouble() + other.toDouble()

fun Number.toString(radix: Int): String {
    val value = toDouble()
    return if (isWhole() || value == Math.floor(value)) java.lang.Long.toString(toLong(), radix) else value.toString()
}

fun String.charAt(index: Number): String = this[index.toInt()].toString()
