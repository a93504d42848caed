// Stand-in for android.support.v13.app.FragmentStatePagerAdapter (support-v13, not served):
// a PagerAdapter whose pages are android.app Fragments. A page that leaves the pager is removed
// from the FragmentManager and its saved state is kept, so it is restored when the page returns.
package android.support.v13.app

import android.app.Fragment
import android.app.FragmentManager
import android.app.FragmentTransaction
import android.os.Bundle
import android.os.Parcelable
import android.support.v4.view.PagerAdapter
import android.view.View
import android.view.ViewGroup

abstract class FragmentStatePagerAdapter(private val fragmentManager: FragmentManager) : PagerAdapter() {

    private var transaction: FragmentTransaction? = null
    private val savedStates = ArrayList<Fragment.SavedState?>()
    private val fragments = ArrayList<Fragment?>()
    private var primaryItem: Fragment? = null

    /** The fragment for the page at [position]. */
    abstract fun getItem(position: Int): Fragment

    override fun startUpdate(container: ViewGroup) {
        if (container.id == View.NO_ID) {
            throw IllegalStateException("ViewPager with adapter $this requires a view id")
        }
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        fragments.getOrNull(position)?.let { return it }
        if (transaction == null) transaction = fragmentManager.beginTransaction()
        val fragment = getItem(position)
        savedStates.getOrNull(position)?.let { fragment.setInitialSavedState(it) }
        while (fragments.size <= position) fragments.add(null)
        fragment.setMenuVisibility(false)
        fragment.userVisibleHint = false
        fragments[position] = fragment
        transaction!!.add(container.id, fragment)
        return fragment
    }

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        val fragment = obj as Fragment
        if (transaction == null) transaction = fragmentManager.beginTransaction()
        while (savedStates.size <= position) savedStates.add(null)
        savedStates[position] = if (fragment.isAdded) fragmentManager.saveFragmentInstanceState(fragment) else null
        if (position < fragments.size) fragments[position] = null
        transaction!!.remove(fragment)
    }

    override fun setPrimaryItem(container: ViewGroup, position: Int, obj: Any) {
        val fragment = obj as? Fragment
        if (fragment !== primaryItem) {
            primaryItem?.let {
                it.setMenuVisibility(false)
                it.userVisibleHint = false
            }
            fragment?.let {
                it.setMenuVisibility(true)
                it.userVisibleHint = true
            }
            primaryItem = fragment
        }
    }

    override fun finishUpdate(container: ViewGroup) {
        transaction?.let {
            it.commitAllowingStateLoss()
            transaction = null
            fragmentManager.executePendingTransactions()
        }
    }

    override fun isViewFromObject(view: View, obj: Any): Boolean = (obj as Fragment).view === view

    /**
     * The support library class returns null when it holds no saved page state and no added
     * fragment; this stub always returns a Bundle, with a possibly empty states array.
     */
    override fun saveState(): Parcelable? {
        val state = Bundle()
        state.putParcelableArray("states", savedStates.toTypedArray())
        fragments.forEachIndexed { i, f ->
            if (f != null && f.isAdded) fragmentManager.putFragment(state, "f$i", f)
        }
        return state
    }

    override fun restoreState(state: Parcelable?, loader: ClassLoader?) {
        val bundle = state as? Bundle ?: return
        bundle.classLoader = loader
        savedStates.clear()
        fragments.clear()
        bundle.getParcelableArray("states")?.forEach { savedStates.add(it as? Fragment.SavedState) }
        for (key in bundle.keySet()) {
            if (!key.startsWith("f")) continue
            // Keys starting with f that are not numbers are skipped here; the support class parses
            // them with Integer.parseInt, which throws.
            val index = key.substring(1).toIntOrNull() ?: continue
            val fragment = fragmentManager.getFragment(bundle, key) ?: continue
            while (fragments.size <= index) fragments.add(null)
            fragment.setMenuVisibility(false)
            fragments[index] = fragment
        }
    }
}
