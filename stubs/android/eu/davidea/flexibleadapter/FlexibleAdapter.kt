// Stand-in for eu.davidea.flexibleadapter.FlexibleAdapter (5.0.0-rc API; only an AndroidX build is
// served): a support RecyclerView.Adapter over IFlexible items, each item making (by its layout,
// which is its view type) and filling its own ViewHolder. filterItems shows the given items that
// match the search text (IFilterable.filter); setFastScroller ties a FastScroller to the list.
package eu.davidea.flexibleadapter

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.ViewGroup
import eu.davidea.fastscroller.FastScroller
import eu.davidea.flexibleadapter.items.IFilterable
import eu.davidea.flexibleadapter.items.IFlexible

open class FlexibleAdapter<T : IFlexible<*>> @JvmOverloads constructor(items: List<T>? = null) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val listItems = ArrayList<T>(items ?: emptyList())
    private var searchText = ""
    private var recyclerView: RecyclerView? = null
    private var fastScroller: FastScroller? = null

    fun getItem(position: Int): T? = listItems.getOrNull(position)

    override fun getItemCount(): Int = listItems.size

    override fun getItemViewType(position: Int): Int = listItems[position].layoutRes

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val item = listItems.first { it.layoutRes == viewType }
        return item.createViewHolder(this, LayoutInflater.from(parent.context), parent)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) =
        onBindViewHolder(holder, position, mutableListOf())

    @Suppress("UNCHECKED_CAST")
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int, payloads: MutableList<Any>) {
        (listItems[position] as IFlexible<RecyclerView.ViewHolder>).bindViewHolder(this, holder, position, payloads)
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        this.recyclerView = recyclerView
        fastScroller?.setRecyclerView(recyclerView)
    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        super.onDetachedFromRecyclerView(recyclerView)
        this.recyclerView = null
    }

    /** Inserts [items] at [position] (or at the end when it is past it). */
    fun addItems(position: Int, items: List<T>): Boolean {
        if (items.isEmpty()) return false
        val at = position.coerceIn(0, listItems.size)
        listItems.addAll(at, items)
        notifyItemRangeInserted(at, items.size)
        return true
    }

    fun setSearchText(searchText: String) {
        this.searchText = searchText.trim()
    }

    /**
     * Shows those of [unfilteredItems] that match the search text: with no search text all of
     * them, otherwise the IFilterable items whose filter accepts it.
     */
    fun filterItems(unfilteredItems: List<T>) {
        val shown = if (searchText.isEmpty()) unfilteredItems
            else unfilteredItems.filter { it is IFilterable && it.filter(searchText) }
        listItems.clear()
        listItems.addAll(shown)
        notifyDataSetChanged()
    }

    /** Ties [fastScroller] to this adapter's RecyclerView, its handle drawn in [accentColor]. */
    fun setFastScroller(fastScroller: FastScroller, accentColor: Int) {
        this.fastScroller = fastScroller
        fastScroller.setHandleColor(accentColor)
        recyclerView?.let { fastScroller.setRecyclerView(it) }
    }
}
