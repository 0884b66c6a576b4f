/*
 * A TextView that keeps the caller's full text but shows a laid-out version. When the text needs
 * more than MAX_LINES lines at textWidth, it is cut with an ellipsis and a clickable "全文" label;
 * once expanded, it is shown whole with a "收起" label. Clicking a label flips expandStat, notifies
 * expandListener and sets the stored full text again, which rebuilds the display.
 * LinkMovementMethod is installed so the labels receive clicks.
 */
package com.garrero.app.view

import android.content.Context
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.StaticLayout
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.util.AttributeSet
import android.view.View
import androidx.appcompat.widget.AppCompatTextView

/** 超过 MAX_LINES 行时收起, 末尾 "全文"/"收起" 切换; textWidth 为排版宽度 */
class ExpandableTextView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : AppCompatTextView(context, attrs) {
    interface OnExpandListener {
        fun onExpand(view: ExpandableTextView?)
        fun onShrink(view: ExpandableTextView?)
    }

    var expandListener: OnExpandListener? = null
    /**
     * This is the width used to measure lines. While it is 0 or less, text is shown as given and
     * never folded.
     */
    var textWidth = 0
    var expandStat = 0 // 0 收起, 1 展开
    private var fullText: CharSequence? = null

    init {
        movementMethod = LinkMovementMethod.getInstance()
    }

    override fun setText(text: CharSequence?, type: BufferType?) {
        // The text is stored before building so that a label click rebuilds from the original
        // text, not from the trimmed one.
        fullText = text
        super.setText(build(text), type)
    }

    private fun build(text: CharSequence?): CharSequence? {
        if (text == null || textWidth <= 0) return text
        val layout = StaticLayout.Builder.obtain(text, 0, text.length, paint, textWidth).build()
        // Text that fits in MAX_LINES lines gets no label in either state.
        if (layout.lineCount <= MAX_LINES) return text
        if (expandStat == 1) return SpannableStringBuilder(text).append(toggle(" 收起"))
        // The cut falls 4 characters before the end of the last allowed line, which leaves that
        // line room for the ellipsis and label. For example, if the 5th line ends at index 230,
        // 226 characters are kept; the result is floored at 0.
        val end = (layout.getLineEnd(MAX_LINES - 1) - 4).coerceAtLeast(0)
        return SpannableStringBuilder(text, 0, end).append("…").append(toggle("全文"))
    }

    private fun toggle(label: String) = SpannableString(label).apply {
        setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                // Subtracting from 1 toggles expandStat between 0 and 1; setText(fullText) then
                // rebuilds the text for the new state.
                expandStat = 1 - expandStat
                if (expandStat == 1) expandListener?.onExpand(this@ExpandableTextView) else expandListener?.onShrink(this@ExpandableTextView)
                setText(fullText)
            }
        }, 0, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    }

    companion object {
        const val MAX_LINES = 5
    }
}
