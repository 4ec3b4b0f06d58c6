/*
 * A RecyclerView that inflates floating_recycle_view into itself and returns itself through
 * RecyclerViewProvider.
 */
package com.bravovik.remoteforhomecast.addtomodulesssss.views.floatingrecycleview

import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import android.view.View

import androidx.recyclerview.widget.RecyclerView

import com.bravovik.remoteforhomecast.R

import recycler.RecyclerViewProvider

class FloatingRecycleView : RecyclerView, RecyclerViewProvider {

    var paddingRect: Rect? = null

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        // The inflated layout is attached to this view; the elvis throws only when inflate returns
        // null.
        View.inflate(context, R.layout.floating_recycle_view, this)
            ?: throw NullPointerException("rootView")
    }

    override fun getRV(): RecyclerView {
        return this
    }
}
