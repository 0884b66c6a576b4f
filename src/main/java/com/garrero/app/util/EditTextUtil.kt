/*
 * Input helpers for EditText: fixed length limits, a filter for passwords in printable ASCII, and
 * a watcher that spaces phone numbers as 3-4-4.
 */
package com.garrero.app.util

import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.widget.EditText

// 输入框限制与格式化
object EditTextUtil {

    object TextLengthFilter {
        fun length(s: CharSequence?): Int = s?.length ?: 0
    }

    /** 反馈内容最多200字 */
    fun setCharLimit(editText: EditText) {
        // Replaces any filters already set on the field.
        editText.filters = arrayOf(InputFilter.LengthFilter(200))
    }

    /** 密码: 最多16位, 仅可见ASCII字符 */
    fun applyInputFilter(editText: EditText) {
        editText.filters = arrayOf(InputFilter { source, start, end, _, _, _ ->
            val s = source.subSequence(start, end)
            // Returning null keeps the input as typed; otherwise only characters from '!' to '~'
            // are kept, so spaces and non-ASCII characters are dropped, for example "a b中" becomes
            // "ab".
            if (s.all { it in '!'..'~' }) null else s.filter { it in '!'..'~' }
        }, InputFilter.LengthFilter(16))
    }

    fun configureEditText(editText: EditText) = applyInputFilter(editText)

    /** 手机号按 3 4 4 加空格 */
    class FormatWatcher(private val editText: EditText) : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        override fun afterTextChanged(s: Editable?) {
            // Spaces are removed and put back before indices 3 and 7, for example "12345678901"
            // becomes "123 4567 8901".
            val digits = s.toString().replace(" ", "")
            val formatted = StringBuilder()
            digits.forEachIndexed { i, c ->
                if (i == 3 || i == 7) formatted.append(' ')
                formatted.append(c)
            }
            if (formatted.toString() != s.toString()) {
                // The watcher is removed while the text is set, so the change does not re-enter
                // afterTextChanged; the cursor then moves to the end.
                editText.removeTextChangedListener(this)
                editText.setText(formatted)
                editText.setSelection(formatted.length)
                editText.addTextChangedListener(this)
            }
        }
    }
}
