package banner

import android.content.Context
import android.graphics.Color
import android.view.Gravity
import androidx.appcompat.widget.AppCompatTextView

/**
 * Stand-in for the ad network's banner: a plain grey box where the ad of [adUnitId] would be.
 */
class BannerAd(context: Context, adUnitId: String) : AppCompatTextView(context) {
    init {
        text = "Ad · $adUnitId"
        gravity = Gravity.CENTER
        setTextColor(Color.DKGRAY)
        setBackgroundColor(Color.LTGRAY)
        minHeight = (50 * resources.displayMetrics.density).toInt()
    }
}
