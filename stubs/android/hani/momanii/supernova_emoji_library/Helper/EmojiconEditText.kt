// Stand-in for hani.momanii.supernova_emoji_library.Helper.EmojiconEditText (SuperNova-Emoji,
// not served): an EditText; emoji are ordinary characters in its text.
package hani.momanii.supernova_emoji_library.Helper

import android.content.Context
import android.util.AttributeSet
import android.widget.EditText

class EmojiconEditText @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : EditText(context, attrs)
