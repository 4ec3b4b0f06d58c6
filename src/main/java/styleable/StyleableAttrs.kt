package styleable

import com.bravovik.remoteforhomecast.R

/** the attributes of the app's views, each array sorted by attribute id as obtainStyledAttributes needs */
object StyleableAttrs {
    val appButtonView = intArrayOf(R.attr.abvCornerRadius, R.attr.abvEnabled, R.attr.abvIsCircular)
    val settingsHeader = intArrayOf(R.attr.shTitle)
    val settingsListItemArrow = intArrayOf(R.attr.sliaArrowVisible, R.attr.sliaSubtitle, R.attr.sliaTitle)
    val settingsListItemSwitch = intArrayOf(R.attr.slisSubtitle, R.attr.slisTitle)
    val InstructionalLinearLayout = intArrayOf(
        R.attr.ill0SpaceBetweenLabels, R.attr.ill1BoldColor, R.attr.ill2BoldTypeface,
        R.attr.ill3RegularColor, R.attr.ill4RegularTypeface, R.attr.ill5TextSize
    )
}
