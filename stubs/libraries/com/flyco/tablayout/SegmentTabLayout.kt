// Stand-in for FlycoTabLayout's SegmentTabLayout (not served here): a row of segments, the current
// one highlighted; a tap selects a segment and tells the listener.
package com.flyco.tablayout

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView
import com.flyco.tablayout.listener.OnTabSelectListener

class SegmentTabLayout(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {

    private var listener: OnTabSelectListener? = null

    var currentTab = 0
        set(value) {
            field = value
            for (i in 0 until childCount) {
                val tab = getChildAt(i) as TextView
                // The colours are fixed, and tab colour attributes set in XML are ignored, unlike
                // FlycoTabLayout, which reads them from attrs.
                tab.setBackgroundColor(if (i == value) Color.parseColor("#5853F6") else Color.parseColor("#E8E8F4"))
                tab.setTextColor(if (i == value) Color.WHITE else Color.parseColor("#3B3B46"))
            }
        }

    /**
     * An empty array just leaves no segments, whereas FlycoTabLayout's setTabData throws
     * IllegalStateException for empty titles.
     */
    fun setTabData(titles: Array<String>) {
        removeAllViews()
        titles.forEachIndexed { i, title ->
            addView(TextView(context).apply {
                text = title
                gravity = Gravity.CENTER
                setPadding(0, 24, 0, 24)
                setOnClickListener {
                    if (i == currentTab) listener?.onTabReselect(i)
                    else {
                        currentTab = i
                        listener?.onTabSelect(i)
                    }
                }
            }, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        }
        currentTab = currentTab
    }

    fun setOnTabSelectListener(listener: OnTabSelectListener) {
        this.listener = listener
    }
}
