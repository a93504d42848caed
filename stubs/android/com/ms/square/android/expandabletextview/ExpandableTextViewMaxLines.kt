// Stand-in for ExpandableTextView.setMaxLines(Int), which the served expandableTextView 0.1.4
// lacks: there the number of lines shown while collapsed (field mMaxCollapsedLines) is set only
// by the maxCollapsedLines XML attribute. This sets that field and lays the text out again
// (setText marks the view for a new collapse measurement).
package com.ms.square.android.expandabletextview

fun ExpandableTextView.setMaxLines(maxLines: Int) {
    val field = ExpandableTextView::class.java.getDeclaredField("mMaxCollapsedLines")
    field.isAccessible = true
    field.setInt(this, maxLines)
    text = text
}
