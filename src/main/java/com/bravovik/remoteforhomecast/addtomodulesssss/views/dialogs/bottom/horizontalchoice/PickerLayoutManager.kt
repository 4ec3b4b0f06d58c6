/*
 * Scales the laid-out children so that the one nearest the horizontal center stays full size and
 * the others shrink. The scale is recomputed after every layout pass and every horizontal scroll.
 */
package com.bravovik.remoteforhomecast.addtomodulesssss.views.dialogs.bottom.horizontalchoice

import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import kotlin.math.abs
import kotlin.math.min

class PickerLayoutManager : LinearLayoutManager {

    private val scaleDownBy = 0.2f
    private val scaleDownDistance = 1f

    protected constructor() : super(null)

    // scales each child by its distance from the horizontal center
    fun scaleChildren() {
        val mid = width / 2f
        val d1 = scaleDownDistance * mid
        val s1 = scaleDownBy

        var childView: View
        var relativeChildCenter: Float
        var relativeChildScale: Float
        for (i in 0 until childCount) {
            childView = getChildAt(i) ?: continue
            relativeChildCenter = (getDecoratedRight(childView) + getDecoratedLeft(childView)) / 2f
            // The scale falls linearly from 1 at the center to 0.8 at distance mid or beyond; with
            // width 1000 and a child center of 750, it is 1 - 250*0.2/500 = 0.9.
            relativeChildScale = min(d1, abs(mid - relativeChildCenter)) * (-1 * s1) / d1 + 1f

            childView.scaleX = relativeChildScale
            childView.scaleY = relativeChildScale
        }
    }

    override fun onLayoutChildren(recycler: RecyclerView.Recycler, state: RecyclerView.State) {
        super.onLayoutChildren(recycler, state)
        scaleChildren()
    }

    override fun onScrollStateChanged(state: Int) {
        super.onScrollStateChanged(state)
    }

    override fun scrollHorizontallyBy(dx: Int, recycler: RecyclerView.Recycler, state: RecyclerView.State): Int {
        var scrolled = 0
        // In vertical orientation no horizontal scroll is consumed, and 0 is returned.
        if (orientation == HORIZONTAL) {
            scrolled = super.scrollHorizontallyBy(dx, recycler, state)
            scaleChildren()
        }
        return scrolled
    }


}
