package com.bravovik.remoteforhomecast.settings

/** the settings screen's sender positions: values 1..n (0 stands for none), each at position value - 1 */
object SenderTag {
    fun all(count: Int): IntArray = IntArray(count) { it + 1 }

    fun position(tag: Int): Int = tag - 1
}
