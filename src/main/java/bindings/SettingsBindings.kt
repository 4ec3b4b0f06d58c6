/*
 * Hand-built view bindings for three kinds of settings row: a header with a title, a row with a
 * title, a subtitle and an arrow, and a row with a title, a subtitle and a switch. Each binding
 * only holds the views it is given.
 */
package bindings

import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.viewbinding.ViewBinding
import com.bravovik.remoteforhomecast.addtomodulesssss.views.iOSSwitchView

class SettingsHeaderBinding(override val root: View, val titleTV: AppCompatTextView) : ViewBinding

class SettingsListItemArrowBinding(
    override val root: View,
    val arrowIV: AppCompatImageView,
    val subtitleTV: AppCompatTextView,
    val titleTV: AppCompatTextView
) : ViewBinding

class SettingsListItemSwitchBinding(
    override val root: View,
    val subtitleTV: AppCompatTextView,
    val switchView: iOSSwitchView,
    val titleContainer: LinearLayoutCompat,
    val titleTV: AppCompatTextView
) : ViewBinding
