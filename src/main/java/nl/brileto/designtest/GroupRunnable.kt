package nl.brileto.designtest

import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.widget.ScrollView

import nl.brileto.designtest.structure.WidgetGroup

/**
 * Scrolls the page so the header (or first widget) of the group with this name is at the top. Does nothing
 * when no group has that name.
 */
class GroupRunnable(private val pageFragment: PageFragment, private val groupName: String) : Runnable {

    override fun run() {
        val index = pageFragment.items.indexOfFirst { (if (it is WidgetGroup) it.name else it.scroll_name).equals(groupName, true) }
        val v = pageFragment.the_view
        if (index < 0 || v == null) return
        (v.findViewById<RecyclerView>(R.id.my_recycler_view)?.layoutManager as? LinearLayoutManager)?.scrollToPositionWithOffset(index, 0)
        v.findViewById<LightPageFragment>(R.id.list_single)?.getChildAt(index)?.let {
            v.findViewById<ScrollView>(R.id.list_single_holder)?.smoothScrollTo(0, it.top)
        }
    }
}
