package recycler

import androidx.recyclerview.widget.RecyclerView

/**
 * Lets whatever holds a RecyclerView hand it to code that needs the list.
 */
interface RecyclerViewProvider {
    fun getRV(): RecyclerView
}
