/*
 * On Done, Search or a hardware Enter, runs the action, hides the soft keyboard and clears the
 * field's focus, consuming the event; any other action returns false for default handling.
 */
package app.ui

import android.content.Context
import android.view.KeyEvent
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.TextView

class KeyboardHideOnDoneListener(
    val editText: EditText,
    val action: () -> Unit
) : TextView.OnEditorActionListener {
    override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
        // A hardware Enter arrives as IME_NULL with a key event, once on key down and once on key
        // up; the action runs only on key down, while hiding the keyboard and clearing focus run
        // for each call.
        if (actionId == EditorInfo.IME_ACTION_DONE ||
            actionId == EditorInfo.IME_NULL ||
            actionId == EditorInfo.IME_ACTION_SEARCH) {

            // 执行操作(硬件回车只在按下时执行一次)
            if (event == null || event.action == KeyEvent.ACTION_DOWN) action.invoke()

            // 隐藏键盘
            val imm = editText.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(editText.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)

            // 移除焦点
            editText.clearFocus()
            return true
        }
        return false
    }
}
