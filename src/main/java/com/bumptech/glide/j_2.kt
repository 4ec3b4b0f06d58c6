package com.bumptech.glide

/** the settings screen's sender positions: values 1..n (0 stands for none), each at position value - 1 */
object j_2 {
    fun d(n: Int): IntArray = IntArray(n) { it + 1 }

    fun c(v: Int): Int = v - 1
}
