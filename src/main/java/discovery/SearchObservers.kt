/*
 * LiveData observers drive the search screen from SearchViewModel. Found devices refill the list
 * adapter, and a nonzero error stops the search. The state observer shows loading during
 * SEARCHING; otherwise it unregisters all three observers, resets the refresh control and shows
 * manual entry if nothing was found.
 */
package discovery

import androidx.lifecycle.Observer
import com.bravovik.remoteforhomecast.search.SearchActivityNew
import devices.Device
import extensions.fadeIn

/** fills the found devices list */
class SearchObserver(private val host: SearchActivityNew) : Observer<List<Device>> {
    override fun onChanged(value: List<Device>) {
        // Replaces rather than appends, since each posted value is the full list found so far.
        host.availableDevicesListAdapter.list.apply { clear(); addAll(value) }
        host.availableDevicesListAdapter.notifyDataSetChanged()
        host.updateNoDevicesLabel(value.isEmpty())
    }
}

/** a search error stops the search */
class SearchStatusObserver(private val host: SearchActivityNew) : Observer<Int> {
    override fun onChanged(value: Int) {
        // 0 is the initial no-error value; the view model posts 1 on a network failure.
        if (value != 0) host.stopSearch()
    }
}

/** shows the loading indicator while searching; at the end, detaches the search's observers */
class SearchStatusChangeObserver(
    private val host: SearchActivityNew,
    private val devicesObserver: SearchObserver,
    private val statesObserver: SearchStatusObserver
) : Observer<SearchState> {
    override fun onChanged(value: SearchState) {
        val viewModel = host.getSearchViewModel()
        if (value == SearchState.SEARCHING) {
            host.binding.loadingIndicator.animate().alpha(1f).start()
            return
        }
        // After this, all three must be observed again before another search can reach them.
        viewModel.devices.removeObserver(devicesObserver)
        viewModel.errors.removeObserver(statesObserver)
        viewModel.state.removeObserver(this)
        host.binding.loadingIndicator.animate().alpha(0f).start()
        host.animateRefresh(true)
        // A null value means no list was ever posted.
        if (viewModel.devices.value.isNullOrEmpty()) host.binding.manualDeviceContainerView.fadeIn()
    }
}
