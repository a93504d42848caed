/*
 * Extension functions that let callers configure a TextView with one call each: formatted values,
 * a small markdown subset rendered as spans, HTML with link clicks routed to a Widget, text-change
 * listeners, and colors, icons, fonts and sizes from style objects. None of the functions share
 * state with each other. The debounced watcher keeps one Timer reference inside its own closure,
 * so each registration debounces on its own. Several helpers take colors from AppColor or Widget
 * and fonts from bundled asset files.
 */
package nl.brileto.designtest.extensions

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.StateListDrawable
import android.os.Build
import android.text.Editable
import android.text.Html
import android.text.Spannable
import android.text.SpannableString
import android.text.TextWatcher
import android.text.style.ForegroundColorSpan
import android.text.util.Linkify
import android.view.View
import android.widget.TextView

import java.text.NumberFormat
import java.util.Currency
import java.util.Timer
import java.util.TimerTask

import nl.brileto.designtest.R
import nl.brileto.designtest.structure.Link
import nl.brileto.designtest.structure.Widget
import nl.brileto.designtest.support.CustomLinkMovementMethod
import nl.brileto.designtest.support.TouchTextView
import nl.brileto.designtest.utilities.AlmaLog
import nl.brileto.designtest.utilities.AppColor
import nl.brileto.designtest.utilities.CustomTypefaceSpan
import nl.brileto.designtest.utilities.FontCache
import nl.brileto.designtest.utilities.IconFactory
import nl.brileto.designtest.utilities.WidgetStyle

fun TextView.setValueTextHolder(value: String, format_type: String, format_name: String, keyboard_type: String, text_color: AppColor) {

    // Red is set first as a default; every successful branch replaces it, so only a currency value
    // that fails to format is left showing the raw value in red.
    setTextColor(Color.RED)

    when (format_type.lowercase())
    {
        "currency" -> {
            try {


                val currency = Currency.getInstance(format_name)
                // A decimal comma is accepted, so "12,50" parses as 12.5, while "1.234,50" becomes
                // "1.234.50" and falls to the catch.
                val double = value.replace(",",".").toDouble()
                // The default locale decides symbol placement and grouping; only the currency
                // itself is overridden.
                val numberFormat = NumberFormat.getCurrencyInstance()

                numberFormat.currency = currency

                text = numberFormat.format(double)
                setTextColor(text_color.toInt())

            } catch (e: Exception) {

                text = value

            }
        }
        else -> {
            // Whitespace-only input counts as blank and shows the "---" placeholder in a lightened
            // variant of the color.
            if(!value.isBlank())
            {
                // Passwords are masked character by character
                text = if (keyboard_type == "password") value.replace(Regex("."), "•") else value
                setTextColor(text_color.toInt())

            }else {
                text = "---"
                setTextColor(text_color.lighten(50).toInt())
            }
        }
    }
}



fun TextView.applyButtonStyle( foregroundColor : Int,  backgroundColor: Int) {

    setTextColor(foregroundColor);

    // Isolates the alpha byte of the background color; the next line builds the pressed color from
    // it.
    var ac = (backgroundColor and (0xff000000).toInt());
    // The pressed color keeps the RGB and takes the alpha byte from an unsigned halving of ac, so
    // alpha 0x40 becomes 0x20.
    var dc = (backgroundColor and 0xffffff) + ((ac ushr 1) and (0xff000000).toInt());

    val stateListDrawable = StateListDrawable();

    // StateListDrawable uses the first state that matches, so pressed is tested before the
    // not-selected default; a selected view that is not pressed matches neither entry.
    stateListDrawable.addState(intArrayOf(android.R.attr.state_pressed), ColorDrawable(dc))
    stateListDrawable.addState(intArrayOf(-android.R.attr.state_selected), ColorDrawable(backgroundColor))

    background = stateListDrawable;

}


fun TextView.applyButtonIcon(name : String, color:Int) {
    // Relative compound drawables need API 17, so on older devices no icon is set; the icon goes
    // in the start slot.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
        val icon = IconFactory.getDrawable(context, name, 30, color )
        this.setCompoundDrawablesRelativeWithIntrinsicBounds(
            icon, null, null, null
        )
    }
}


fun TextView.setMarkdown(str : String, widget: Widget, context : Context) {


    // The alternation tries longer markers before single characters, so each match is either one
    // marker run or one ordinary character.
    var words = Regex(pattern = "(___|__|_|[*][*][*]|[*][*]|[*]|.)", option = RegexOption.DOT_MATCHES_ALL).findAll(str);
    var lastIndex = 0;
    var lastWord = "";
    // Counts characters copied into strCleaned, so span positions refer to the cleaned text rather
    // than the source.
    var lastStringIndex = 0;
    var wordtoSpan: Spannable;
    var strCleaned = "";
    var wordMap: List<Triple<Int,Int,String>> = listOf();


    // Only one open marker is tracked in lastWord; a different marker replaces the pending one, so
    // "*a _b_*" keeps only the emphasis. Example "a *bc* d": the first * records start 2, b and c
    // advance the count to 4, and the second * adds (2,4,bold) over "bc".
    for (word in words) {

        var word_str = word.groupValues[0];

        /**
         * Bold word passed
         *
         */

        if((word_str == "*" || word_str == "**"))
        {
            /**
             * Got bold before, complete map
             *
             */

            if(lastWord == word_str)
            {

                wordMap += Triple(lastIndex,lastStringIndex,"bold")
                lastWord = "";
                continue;
            }

            lastWord = word_str;
            lastIndex = lastStringIndex
            continue;
        }

        /**
         * Emphasis marker passed
         *
         */

        if((word_str == "_" || word_str == "__")) {

            /**
             * Got emphasis before, complete map
             *
             */

            if(lastWord == word_str) {
                wordMap += Triple(lastIndex,  lastStringIndex,"em")

                lastWord = "";
                continue;
            }

            lastWord = word_str;
            lastIndex = lastStringIndex

            continue;
        }

        /**
         * Add string to variable
         *
         */

        strCleaned += word_str

        /**
         * Add one to length
         *
         */

        lastStringIndex += 1;

    }


    // A marker still open at the end is closed at the end of the text, so "a **bc" yields
    // (2,4,bold).
    if (lastWord == "*" || lastWord == "**") {
        wordMap += Triple(lastIndex,  lastStringIndex,"bold")
    }

    if (lastWord == "_" || lastWord == "__") {
        wordMap += Triple(lastIndex,  lastStringIndex,"em")
    }





    wordtoSpan = SpannableString(strCleaned);
    AlmaLog.d(wordMap.toString());


    for (val_triple in wordMap) {
        if(val_triple.third == "em")
        {
            // Emphasis is shown only as a color change, taken from the widget's base color.
            val em_color = AppColor.baseColor(widget).toInt()

            wordtoSpan.setSpan(
                ForegroundColorSpan(em_color),
                val_triple.first,
                val_triple.second,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            );
            continue
        }
        if(val_triple.third == "bold")
        {

            // The bold typeface is loaded from assets again for each bold range.
            val font =
                Typeface.createFromAsset(
                    context.getAssets(),
                    "fonts/GT-Walsheim-Pro-Bold.otf"
                )

            val bold = CustomTypefaceSpan("", font)
            wordtoSpan.setSpan(
                bold, val_triple.first,
                val_triple.second,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }

    }


    text = wordtoSpan;


}

fun TextView.setHtml(html : String, widget: Widget) {
    // FROM_HTML_MODE_COMPACT exists only from API 24; older devices use the single-argument call.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
        text = Html.fromHtml(html, Html.FROM_HTML_MODE_COMPACT);
    } else {
        text = Html.fromHtml(html);
    }

    val customMovement = CustomLinkMovementMethod()
    // Each clicked link is converted with Link.applyString and handed to the widget, instead of
    // the default movement method opening it.
    customMovement.setOnLinkClick( object : CustomLinkMovementMethod.OnLinkClick {
        override fun onClick(link: String): Boolean {
            widget.openLink(Link.applyString(link))
            return true;
        }
    })
    movementMethod = customMovement;
}


fun TextView.setTextOrHide(text : String ) {
    // Blank or whitespace-only text hides the view and leaves its previous text in place.
    if (text.isNotBlank())
        run {
            this.text = text;
            visibility = View.VISIBLE
        }
    else
        visibility = View.GONE;
}

fun TextView.setOnAfterTextChanged ( call :  (Editable) -> Unit ) {

    this.addTextChangedListener(object : TextWatcher {
        override fun beforeTextChanged(text: CharSequence?, start: Int, count: Int, after: Int) {
            // nothing
        }

        override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) {
            // nothing
        }

        override fun afterTextChanged(text: Editable?) {
            // A null Editable is skipped, so the callback always receives a non-null value.
            text?.let { call(it) }
        }
    })

}


fun TextView.setOnTextChanged ( call :  (CharSequence?, Int, Int, Int ) -> Unit   ) {

    this.addTextChangedListener(object : TextWatcher {
        override fun beforeTextChanged(text: CharSequence?, start: Int, count: Int, after: Int) {
            // nothing
        }

        override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) {
            call(text,start,before,count)
        }

        override fun afterTextChanged(text: Editable?) {
            // nothing
        }
    })

}


fun TextView.setOnAfterTextChangedDebounce ( call :  (Editable) -> Unit , delay : Long = 200 ) {
    // Shared by this watcher's callbacks only; each call to this function gets its own timer.
    var timer: Timer ? = null;

    this.addTextChangedListener(object : TextWatcher {
        override fun beforeTextChanged(text: CharSequence?, start: Int, count: Int, after: Int) {
            // nothing
        }

        override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) {

            // Each change cancels the pending run, so the callback fires only after delay
            // milliseconds with no further change. Typing "a" then "b" within 200 ms cancels the
            // first timer and fires once, 200 ms after "b".
            timer?.cancel()

        }

        override fun afterTextChanged(text: Editable?) {
            text?.let {
                timer = Timer()
                val current = timer
                // java.util.Timer runs the task on its own background thread, not the UI thread.
                timer?.schedule(object : TimerTask() {
                    override fun run() {
                        call(it)
                        // Uses the captured timer, so the task stops the thread that ran it even
                        // after timer has been replaced.
                        current?.cancel()
                    }
                }, delay)
            }

        }
    })

}

fun TextView.createLinkableText(text: String, is_link_text: Boolean = true, linkColor: AppColor) {

    if (is_link_text) {
        val spanText = SpannableString(text)
        // The mask is set before setText because TextView applies autoLink when the text is set.
        autoLinkMask = if(is_link_text) Linkify.ALL else 0;

        setOnTouchListener(TouchTextView(spanText))
        setLinkTextColor(linkColor.toInt())
        setText(spanText)

    } else {
        setText(text)
    }
}


/***
 * Copy the widget style onto this text view
 */

fun TextView.setWidgetStyle(style: WidgetStyle)
{
    // Each property is applied only when present, so null fields keep the view's current values.
    if (style.background_color != null) {
        setAppColor(style.background_color);
    }

    if (style.text_color != null) {
        setAppTextColor(style.text_color)
    }

    /**
     * Font appearance
     */

    if (style.font_appearance != null) {


        /**
         * Style will determine which font is used
         */

        when(style.font_appearance)
        {
            // Matches style resource ids; any other non-null id falls back to the Regular font.
            R.style.ClassiFont_Bold -> {
                this.typeface = FontCache.getTypeface("fonts/GT-Walsheim-Pro-Bold.otf",this.context);
            }
            R.style.ClassiFont_Light -> {
                this.typeface = FontCache.getTypeface("fonts/GT-Walsheim-Pro-Light.otf",this.context);
            }
            R.style.ClassiFont_Medium -> {
                this.typeface = FontCache.getTypeface("fonts/GT-Walsheim-Pro-Medium.otf",this.context);
            }
            else -> {
                this.typeface = FontCache.getTypeface("fonts/GT-Walsheim-Pro-Regular.otf",this.context);
            }
        }

    }

    /**
     * Style.max_lines
     */

    if(style.max_lines != null)
    {
        maxLines = style.max_lines;
    }


    if(style.font_size != null)
    {
        // The float textSize setter interprets the value as scaled pixels.
        textSize = style.font_size.toFloat()
    }

    /**
     * Align text
     *
     */

    if (style.text_alignment != null)
    {
        // The value is used directly as Gravity flags.
        gravity = style.text_alignment;
    }


}
