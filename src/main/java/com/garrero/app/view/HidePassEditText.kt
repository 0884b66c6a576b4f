/*
 * Turns ClearBtnEditText's button into an always-visible eye icon that switches the field between
 * hidden and visible password input. The field starts hidden.
 */
package com.garrero.app.view

import android.content.Context
import android.text.InputType
import android.util.AttributeSet

/** 密码输入框: 按钮切换明文/密文 */
class HidePassEditText @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : ClearBtnEditText(context, attrs) {
    private var passVisible = false

    init {
        button.setImageResource(android.R.drawable.ic_menu_view)
        button.visibility = VISIBLE
        updateInputType()
    }

    override fun onButtonClick() {
        passVisible = !passVisible
        updateInputType()
    }

    /**
     * This empty override keeps the button visible whatever the text, because the parent's version
     * hides it when the field is empty.
     */
    override fun updateButton() {}

    private fun updateInputType() {
        // Both input types are text-class password variations; only the variation flag changes.
        editText.inputType = InputType.TYPE_CLASS_TEXT or
                if (passVisible) InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD else InputType.TYPE_TEXT_VARIATION_PASSWORD
        // The cursor is put back at the end of the text after the input type changes.
        editText.setSelection(editText.text.length)
    }
}
