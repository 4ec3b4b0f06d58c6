/*
 * Lets the view model reach its screen's context and lifecycle owner.
 */
package connectionhelpers

import android.content.Context
import androidx.lifecycle.LifecycleOwner

interface HostContract {
    fun getLifecycleOwner(): LifecycleOwner?
    fun getContext(): Context?
}
