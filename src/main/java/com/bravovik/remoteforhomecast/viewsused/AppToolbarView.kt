package com.bravovik.remoteforhomecast.viewsused

import android.content.Context
import android.graphics.BlendMode
import android.graphics.BlendModeColorFilter
import android.graphics.Color
import android.graphics.PorterDuff
import android.os.Build
import android.util.AttributeSet

class AppToolbarView (context: Context, attrs: AttributeSet) : androidx.appcompat.widget.Toolbar(context, attrs) {

    // allow changing the back arrow button color
    init {
        val color = Color.parseColor("#5853F6")
        // BlendModeColorFilter needs API 29 (Q); older versions use the PorterDuff overload. Only
        // an icon present at construction is tinted, and with no icon nothing happens.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            navigationIcon?.colorFilter = BlendModeColorFilter(color, BlendMode.SRC_ATOP)
        } else {
            navigationIcon?.setColorFilter(color, PorterDuff.Mode.SRC_ATOP)
        }
    }
}
