/*
 * Lays items out in a grid of the given span count but refuses scrolling in both directions, so
 * the list stays fixed.
 */
package com.bravovik.remoteforhomecast.addtomodulesssss

import android.content.Context

import androidx.recyclerview.widget.GridLayoutManager

class LockedGridLayoutManager(context: Context, spanCount: Int) :
    GridLayoutManager(context, spanCount) {

    override fun canScrollHorizontally(): Boolean {
        return false
    }

    override fun canScrollVertically(): Boolean {
        return false
    }
}
