package app.ui

import android.app.Activity
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.StringRes
import androidx.appcompat.widget.Toolbar
import app.util.clickThrottled
import app.util.hide
import app.util.show
import com.lib.libcommon.R
import com.lib.libcommon.util.ToolBarUtilSetRightBtnClosure2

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
		toolbar?.findViewById<TextView>(R.id.btnRight)?.clickThrottled(function = ToolBarUtilSetRightBtnClosure2(function))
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

	fun hideRightButtons(): ToolbarHelper {
		toolbar?.findViewById<TextView>(R.id.btnRight)?.hide()
		toolbar?.findViewById<ImageView>(R.id.imgRight)?.hide()
		return this
	}

	fun setTitle(title: String): ToolbarHelper {
		toolbar?.findViewById<TextView>(R.id.toolbarTitle)?.text = title
		return this
	}

}
