/*
 * Fluent helper over the view with id toolbar in an activity's layout: each setter returns the
 * helper for chaining, and every view lookup is null-safe, so calls do nothing when the toolbar or
 * the child view is absent. Titles given as string resources are resolved through the activity and
 * end in setTitle(String).
 */
package app.ui

import android.app.Activity
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.StringRes
import androidx.appcompat.widget.Toolbar
import com.lib.libcommon.util.clickThrottled
import com.lib.libcommon.util.hide
import com.lib.libcommon.util.show
import com.lib.libcommon.R
import com.lib.libcommon.util.ToolbarRightButtonClick

class ToolbarHelper(activity: Activity) {

	val toolbar =
		activity.findViewById<Toolbar>(R.id.toolbar)

	val context =
		activity

	fun setRightButton(
		@StringRes text: Int,
		function: () -> Unit
	): ToolbarHelper {
		val right: String
		if (context != null)
			right = context.getString(text)
		else
			right = ""

		toolbar?.findViewById<TextView>(R.id.btnRight)?.show()
		toolbar?.findViewById<TextView>(R.id.btnRight)?.text = right
		// Each call shows btnRight, replaces its text and attaches function wrapped in
		// ToolbarRightButtonClick through clickThrottled.
		toolbar?.findViewById<TextView>(R.id.btnRight)?.clickThrottled(function = ToolbarRightButtonClick(function))
		return this
	}

	fun setTitleRes(
		@StringRes text: Int
	): ToolbarHelper {
		val right: String
		if (context != null)
			right = context.getString(text)
		else
			right = ""

		setTitle(right)
		return this
	}

	// 页面标题 (各页面以此设置标题)
	fun setRightButtonText(@StringRes text: Int) = setTitleRes(text)

	fun hideRightButtons(): ToolbarHelper {
		toolbar?.findViewById<TextView>(R.id.btnRight)?.hide()
		toolbar?.findViewById<ImageView>(R.id.imgRight)?.hide()
		return this
	}

	fun setTitle(@StringRes title: Int) = setTitleRes(title)

	fun setTitle(title: String): ToolbarHelper {
		toolbar?.findViewById<TextView>(R.id.toolbarTitle)?.text = title
		return this
	}

}
