/*
 * A linear layout manager that reports no vertical scrolling, so its vertical list never scrolls
 * on its own.
 */
package com.bravovik.remoteforhomecast.appselection

import android.content.Context

import androidx.recyclerview.widget.LinearLayoutManager

class NonScrollingLinearLayoutManager : LinearLayoutManager {
    constructor(context: Context?) : super(context)

    override fun canScrollVertically(): Boolean { return false }
}
