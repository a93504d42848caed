/*
 * Feeds Widget objects into a RecyclerView and lets each widget inflate and fill its own row. View
 * types come from the widget type plus its swipe item count, and viewtypes keeps one sample widget
 * per type so onCreateViewHolder can inflate a matching view. update swaps in a new list through
 * DiffUtil. Attach and detach events go to the widget last bound to a holder.
 */
package nl.brileto.designtest

import android.app.Activity
import android.support.v7.util.DiffUtil
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import nl.brileto.designtest.structure.Widget
import nl.brileto.designtest.utilities.AlmaLog
import nl.brileto.designtest.utilities.MyDiffCallback

class WidgetScrollAdapter(var items: List<Widget>, val activity: Activity, val recyclerView : RecyclerView) : RecyclerView.Adapter<WidgetScrollAdapter.ViewHolder>() {
    /**
     * Only the first widget of each group is kept, because it serves only to inflate views of that
     * type.
     */
    var viewtypes = items.groupBy { uniqueIdentifier(it) }.map {it.key to it.value.first()}.toMap()
    override fun getItemCount() = items.size
    val hidden_id = 13337
    class ViewHolder(v: View, var widget: Widget?) : RecyclerView.ViewHolder(v) {
        var mTextView: View = v
    }

    fun update(new_items : List<Widget>) {
        // DiffUtil
        val is_the_same = new_items.size == items.size && new_items.zip(items).all { it.first.contentHash == it.second.contentHash }

        // Lists of equal length whose contentHash values match pair by pair skip diffing.
        // viewtypes is rebuilt before dispatch because dispatched inserts can create holders of
        // new types.
        if (!is_the_same) {
            val diffCallback = MyDiffCallback(new_items, items)
            val diffResult = DiffUtil.calculateDiff(diffCallback)
            items = new_items
            viewtypes = items.groupBy { uniqueIdentifier(it) }.map { it.key to it.value.first() }.toMap()
            diffResult.dispatchUpdatesTo(this)
        }
    }

    /**
     * Notifies each position separately. An empty list gives the range 0..-1, so nothing is sent.
     */
    fun itemBasedNotifyDataSetChanged() {
        (0..items.size-1).forEach {
            notifyItemChanged(it)
        }
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int, payloads: MutableList<Any>) {
        super.onBindViewHolder(holder, position, payloads)
        val item = items.getOrNull(position)
        // The view with id 1337 is hidden on the last item only
        if (position >= items.size-1) {
            holder?.itemView?.findViewById<View>(1337)?.visibility = View.GONE
        } else {
            holder?.itemView?.findViewById<View>(1337)?.visibility = View.VISIBLE
        }

    }

    /**
     * A widget of type row with three swipe items hashes the string row-3, so the swipe count
     * alone can split two widgets into different view types.
     */
    fun uniqueIdentifier(w: Widget) = (w.widgetType + "-" + w.swipeLayoutItems.size).hashCode()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // Hidden types get an empty LinearLayout. A type missing from viewtypes is logged and then
        // gets one too.
        val detailnode = if (viewType == hidden_id) { LinearLayout(activity) } else {
            viewtypes[viewType]?.runInflate(activity)?.apply {
                layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            }
        }
        if (detailnode == null) {
            AlmaLog.e("The view type is not found $viewType")
            return ViewHolder(LinearLayout(activity), null)
        }
        return ViewHolder(detailnode, null)
    }

    override fun getItemViewType(position: Int): Int {
        return items.getOrNull(position)?.let { if (!it.hidden) { uniqueIdentifier(it) } else { hidden_id } } ?: hidden_id
    }

    override fun onViewDetachedFromWindow(holder: ViewHolder) {
        super.onViewDetachedFromWindow(holder)
        holder?.widget?.onDetach(holder.mTextView)
    }

    override fun onViewAttachedToWindow(holder: ViewHolder) {
        super.onViewAttachedToWindow(holder)
        holder?.widget?.onAttach(holder.mTextView)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = items.getOrNull(position)
        // Hidden items are skipped, since their row is the empty view from onCreateViewHolder.
        if (item != null && !item.hidden) {
            holder.widget = item
            item.runBack(activity, holder.mTextView)
            val w = recyclerView.measuredWidth
            val h = recyclerView.measuredHeight
            // At position 2 of 5 items, the widget receives items 0 to 1 as those before it and
            // items 3 to 4 as those after it, along with the RecyclerView's measured size.
            item.setRecyclerSize(w, h, items.subList(0, position), items.subList(position+1, items.size), holder.mTextView)
        }
    }

}
