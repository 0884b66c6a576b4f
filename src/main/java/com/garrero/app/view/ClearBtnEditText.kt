/*
 * A FrameLayout that lays a square icon button over the right end of a single-line EditText. A
 * text watcher calls updateButton after each edit, and by default this shows the button only while
 * there is text. Clicking the button calls onButtonClick, which by default empties the field.
 * Subclasses override both hooks to reuse this layout with other button behavior.
 */
package com.garrero.app.view

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.Gravity
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView

/** 带清除按钮的输入框 */
open class ClearBtnEditText @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {
    val editText = EditText(context)
    val innerEditText: EditText get() = editText
    val input: EditText get() = editText
    protected val button = ImageView(context)

    var text: String
        get() = editText.text.toString()
        set(value) = setText(value)

    init {
        // This is 40dp in pixels, for example 80 px at density 2.0, and it sets both the button's
        // square size and the text's right padding.
        val size = (40 * resources.displayMetrics.density).toInt()
        editText.setSingleLine()
        // Right padding equal to the button size keeps typed text from running under the overlaid
        // button.
        editText.setPadding(editText.paddingLeft, editText.paddingTop, size, editText.paddingBottom)
        addView(editText, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER_VERTICAL))
        button.setImageResource(android.R.drawable.ic_menu_close_clear_cancel)
        // The button starts hidden because the field is empty and the watcher has not fired yet.
        button.visibility = GONE
        button.setOnClickListener { onButtonClick() }
        addView(button, LayoutParams(size, size, Gravity.END or Gravity.CENTER_VERTICAL))
        editText.watchText { updateButton() }
    }

    protected open fun onButtonClick() = editText.setText("")

    protected open fun updateButton() {
        button.visibility = if (editText.text.isEmpty()) GONE else VISIBLE
    }

    fun setText(s: CharSequence?) {
        editText.setText(s)
        // Puts the cursor after the new text rather than at its start.
        editText.setSelection(editText.text.length)
    }
}

/**
 * Wraps TextWatcher as a single callback that runs after every change and ignores the change
 * details.
 */
internal fun EditText.watchText(action: () -> Unit) = addTextChangedListener(object : TextWatcher {
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
    override fun afterTextChanged(s: Editable?) = action()
})
