// Stand-in for com.daimajia.swipe.SimpleSwipeListener (AndroidSwipeLayout, not served): a
// SwipeListener that does nothing, for overriding only the calls wanted.
package com.daimajia.swipe

open class SimpleSwipeListener : SwipeLayout.SwipeListener {
    override fun onStartOpen(layout: SwipeLayout?) {}
    override fun onOpen(layout: SwipeLayout?) {}
    override fun onStartClose(layout: SwipeLayout?) {}
    override fun onClose(layout: SwipeLayout?) {}
}
