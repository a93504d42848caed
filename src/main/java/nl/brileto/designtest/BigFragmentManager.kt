/*
 * Keeps its own list of PageFragment objects in step with the activity's support FragmentManager.
 * replace starts a new single-page list, push adds a page with a back-stack transaction, and
 * popTop undoes the newest push. The first page is never popped. closeStack pops until it has
 * removed a page marked is_new_stack, or until only one page is left.
 */
package nl.brileto.designtest

import android.support.v4.app.FragmentActivity

import nl.brileto.designtest.extensions.hideKeyboard
import nl.brileto.designtest.utilities.AlmaLog

class BigFragmentManager(private val mainActivity: FragmentActivity) {

    /**
     * The last element is the visible page, and the first is the page set by replace.
     */
    private var stack: List<PageFragment> = listOf()

    /**
     * Returns whether a looping caller should go on. Example: for [A, B(is_new_stack=true), C],
     * closeStack pops C, which returns true, then pops B, which returns false, leaving [A].
     */
    fun popTop(until_new_stack: Boolean = false): Boolean {
        var go_on = true

        if(this.hasItemsOnStack()) {
            // The list is trimmed even when the fragment manager is destroyed and nothing is
            // popped from it.
            if (!mainActivity.supportFragmentManager.isDestroyed) {
                mainActivity.supportFragmentManager.popBackStackImmediate()
            }

            val prev = stack.lastOrNull()

            stack = stack.dropLast(1)

            // The page now exposed is resumed by hand.
            stack.lastOrNull()?.onResume()

            mainActivity.hideKeyboard()

            if(until_new_stack)  {
                val is_new_stack = prev?.is_new_stack

                AlmaLog.d("POP STACK ${is_new_stack}")

                // A null or false flag means keep popping; only true stops the loop.
                go_on = is_new_stack == null || is_new_stack == false
            }

            return go_on
        } else {

            // With one page or none, nothing is popped. The remaining page is resumed, and false
            // ends any closeStack loop.
            stack.lastOrNull()?.onResume()

            return false
        }
    }

    enum class Animation(val in_action: Int, val out_action: Int) {
        FADE(R.anim.fadein, R.anim.fadeout),
        SLIDE_BOTTOM(R.anim.slide_in_bottom, R.anim.slide_out_bottom)
    }

    fun closeStack() {
        while(popTop(true)) {
            AlmaLog.d("pop layer")
        }
    }

    fun hasItemsOnStack(): Boolean {
        // Greater than one, so the root page set by replace stays.
        return stack.size > 1
    }

    fun replace(pageFragment: PageFragment, fade: Animation) {
        // The list restarts with this page alone, even if the activity is finishing.
        this.stack = listOf(pageFragment)

        if (!mainActivity.isFinishing) {
            mainActivity.supportFragmentManager
                    .beginTransaction()
                    .setCustomAnimations(fade.in_action, fade.out_action, fade.in_action, fade.out_action)
                    .replace(R.id.frameholder, pageFragment)
                    .commit()

            // Called straight after commit, which is asynchronous, so the fragment may not be
            // attached yet.
            pageFragment.onResume()
        }
    }

    fun push(pageFragment: PageFragment, fade: Animation) {
        // Appended before the finishing check, so the list grows even when no transaction runs.
        this.stack += pageFragment

        if (!mainActivity.isFinishing) {
        // addToBackStack lets popTop's popBackStackImmediate undo this add.
        // commitAllowingStateLoss lets push run after the activity state is saved.
        mainActivity.supportFragmentManager
                .beginTransaction()
                .setCustomAnimations(fade.in_action, fade.out_action, fade.in_action, fade.out_action)
                .add(R.id.frameholder, pageFragment)
                .addToBackStack(null)
                .commitAllowingStateLoss()
        }
    }

    /**
     * Null only before the first replace or push.
     */
    val currentActive: PageFragment? get() {
        return (this.stack.lastOrNull())
    }
}
