/*
 * A toolbar that tints its navigation icon with the primary colour, using BlendModeColorFilter on
 * Android Q and later and the PorterDuff overload before that. The tint runs once during
 * construction, so an icon set afterwards is not tinted here.
 */
package com.bravovik.remoteforhomecast.viewsused

import android.content.Context
import android.graphics.BlendMode
import android.graphics.BlendModeColorFilter
import android.graphics.PorterDuff
import android.os.Build
import android.util.AttributeSet
import androidx.core.content.ContextCompat
import com.bravovik.remoteforhomecast.R

class AppToolbarView (context: Context, attrs: AttributeSet) : androidx.appcompat.widget.Toolbar(context, attrs) {

    // allow changing the back arrow button color
    init {
        val color = ContextCompat.getColor(context, R.color.colorPrimary)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            navigationIcon?.colorFilter = BlendModeColorFilter(color, BlendMode.SRC_ATOP)
        } else {
            navigationIcon?.setColorFilter(color, PorterDuff.Mode.SRC_ATOP)
        }
    }
}
