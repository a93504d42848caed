/*
 * Forwards each vertical scroll offset of the main content to the fragment's menu controller;
 * horizontal movement is ignored.
 */
package nl.brileto.designtest

import android.view.View

class MainContentScrollListener(val applier: MainContentApplier): View.OnScrollChangeListener {
    override fun onScrollChange(view: View, scrollX: Int, scrollY: Int, oldScrollX: Int, oldScrollY: Int) {
        applier.fragment.menuController?.setScrollY(scrollY);
    }
}
