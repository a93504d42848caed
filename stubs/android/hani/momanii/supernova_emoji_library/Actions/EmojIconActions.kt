// Stand-in for hani.momanii.supernova_emoji_library.Actions.EmojIconActions (SuperNova-Emoji,
// not served). ShowEmojIcon() makes the emoji icon toggle a simple emoji panel (a popup at the
// bottom of the root view, in place of the keyboard) and opens it; a tapped emoji is put into the
// edit text at the cursor. closeEmojIcon() closes the panel.
package hani.momanii.supernova_emoji_library.Actions

import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.ArrayAdapter
import android.widget.GridView
import android.widget.ImageView
import android.widget.PopupWindow
import hani.momanii.supernova_emoji_library.Helper.EmojiconEditText

class EmojIconActions(context: Context?, private val rootView: View, private val editText: EmojiconEditText, private val emojiButton: ImageView) {

    private val context: Context = context ?: rootView.context
    private var popup: PopupWindow? = null

    val isShowing: Boolean
        get() = popup?.isShowing == true

    fun ShowEmojIcon() {
        emojiButton.setOnClickListener { if (isShowing) closeEmojIcon() else openPanel() }
        openPanel()
    }

    fun closeEmojIcon() {
        popup?.dismiss()
    }

    private fun openPanel() {
        if (rootView.windowToken == null || isShowing) return
        val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(editText.windowToken, 0)
        val grid = GridView(context)
        grid.numColumns = 8
        grid.gravity = Gravity.CENTER
        grid.adapter = ArrayAdapter(context, android.R.layout.simple_list_item_1, EMOJI)
        grid.setOnItemClickListener { _, _, position, _ ->
            val text = editText.text
            val start = Math.max(editText.selectionStart, 0)
            val end = Math.max(editText.selectionEnd, 0)
            text.replace(Math.min(start, end), Math.max(start, end), EMOJI[position])
        }
        val height = (250 * context.resources.displayMetrics.density).toInt()
        val window = PopupWindow(grid, ViewGroup.LayoutParams.MATCH_PARENT, height, false)
        window.showAtLocation(rootView, Gravity.BOTTOM, 0, 0)
        popup = window
    }

    companion object {
        private val EMOJI = listOf(
            0x1F600, 0x1F601, 0x1F602, 0x1F603, 0x1F604, 0x1F605, 0x1F609, 0x1F60A,
            0x1F60D, 0x1F618, 0x1F61B, 0x1F61C, 0x1F60E, 0x1F622, 0x1F62D, 0x1F621,
            0x1F44D, 0x1F44E, 0x1F44F, 0x1F64F, 0x1F4AA, 0x2764, 0x1F389, 0x1F525
        ).map { String(Character.toChars(it)) }
    }
}
