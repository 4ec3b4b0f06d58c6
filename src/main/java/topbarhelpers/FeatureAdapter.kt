/*
 * Holds the rows of the top bar's floating list as item and selected pairs, and draws each through
 * the inflater it is given. Rows are added one at a time, and each add redraws the whole list. A
 * tap first hides the list through the repository, when one is set, and then passes the row's
 * model to the listener that FloatingRVHandler.open sets.
 */
package topbarhelpers

import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

/** the rows of the top bar's floating list; a picked row closes the list, then goes to the listener */
class FeatureAdapter(
    private val inflater: (LayoutInflater, ViewGroup) -> FloatingItemBinding,
    private val rv: RecyclerView
) : RecyclerView.Adapter<FeatureAdapter.Holder>() {

    class Holder(val binding: FloatingItemBinding) : RecyclerView.ViewHolder(binding.root)

    private val items = ArrayList<Pair<ItemModel, Boolean>>()
    private var repository: FloatingRVHandler? = null
    var listener: ((ItemModel) -> Unit)? = null
    private var spacing = 0

    fun setRepository(repository: FloatingRVHandler) {
        this.repository = repository
    }

    fun setSpacing(spacing: Int) {
        this.spacing = spacing
    }

    /**
     * A null position appends the row; position 0 puts it at the top and shifts the rest down.
     */
    fun addItem(item: ItemModel, selected: Boolean, position: Int?) {
        items.add(position ?: items.size, item to selected)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = Holder(inflater(LayoutInflater.from(parent.context), parent))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val (item, selected) = items[position]
        holder.binding.titleTV.text = item.title
        // Only the selected row's title is bold.
        holder.binding.titleTV.setTypeface(null, if (selected) Typeface.BOLD else Typeface.NORMAL)
        holder.binding.iconIV.visibility = if (item.iconRes == null) View.GONE else View.VISIBLE
        item.iconRes?.let { holder.binding.iconIV.setImageResource(it) }
        holder.binding.root.setPadding(spacing, spacing, spacing, spacing)
        holder.binding.root.setOnClickListener {
            repository?.close(rv)
            listener?.invoke(item)
        }
    }

    override fun getItemCount() = items.size
}
