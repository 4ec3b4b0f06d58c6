package com.bravovik.remoteforhomecast.addtomodulesssss.views

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.SwitchCompat

/** the on/off switch of a settings row */
class iOSSwitchView(context: Context, attrs: AttributeSet?) : SwitchCompat(context, attrs)
