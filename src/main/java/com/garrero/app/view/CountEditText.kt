/*
 * A vertical layout that places a multi-line EditText (at least five lines, text anchored
 * top-start) above a right-aligned character counter. The counter is recomputed after each edit,
 * right after setup and when the view is attached.
 */
package com.garrero.app.view

import android.content.Context
import android.text.InputFilter
import android.util.AttributeSet
import android.view.Gravity
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView

/** 多行输入框, 下方显示字数 (已输入/上限) */
class CountEditText @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {
    val editText = EditText(context)
    private val countView = TextView(context)

    val text: String get() = editText.text.toString()

    var hint: CharSequence?
        get() = editText.hint
        set(value) {
            editText.hint = value
        }

    init {
        orientation = VERTICAL
        editText.gravity = Gravity.TOP or Gravity.START
        editText.minLines = 5
        addView(editText, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
        countView.gravity = Gravity.END
        addView(countView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
        editText.watchText { updateCount() }
        updateCount()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Recounting on attach picks up a LengthFilter added after construction, because adding a
        // filter alone does not trigger the text watcher.
        updateCount()
    }

    private fun updateCount() {
        // The limit comes from the first LengthFilter on the field. For example, 12 characters
        // with max 200 shows "12/200", and with no such filter it shows just "12".
        val max = editText.filters.filterIsInstance<InputFilter.LengthFilter>().firstOrNull()?.max
        countView.text = if (max == null) "${editText.length()}" else "${editText.length()}/$max"
    }
}
