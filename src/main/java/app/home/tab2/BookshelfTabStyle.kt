/*
 * Styles the bookshelf fragment's TabLayout text tabs. init gives each tab its title, colour and
 * size, with only tab 0 starting bold at the selected dimension; selected refreshes the chosen
 * child fragment and then animates every tab's size and typeface toward the new selection.
 */
package app.home.tab2

import android.graphics.Typeface
import android.view.Gravity
import android.widget.TextView
import com.google.android.material.tabs.TabLayout
import com.garrero.app.R
import com.garrero.app.partHome.fragment.BookshelfFragment
import com.garrero.app.util.TabLayoutUtil
import com.lib.libcommon.util.ViewUtils
class BookshelfTabStyle(
    val fragment: BookshelfFragment
) : TabLayoutUtil.TextTabChange {
    override fun init(textView: TextView?, index: Int) {
        textView?.apply {
            text = fragment.tabNames[index]
            setTextColor(ViewUtils.getColor(fragment, 2131034394))
            val unselected = index != 0
            val height = ViewUtils.dpToPx(32)
            // the first tab starts with the larger text size
            ViewUtils.setTextSize(this, resources.getDimension(if (unselected) 2131099994 else 2131099998))
            val textSize = resources.getDimension(if (unselected) 2131099994 else 2131099998).toInt()
            // The second argument estimates the width as character count times the integer text
            // size plus the fragment's tabPadding, e.g. 4 characters at 40 px plus 20 gives 180.
            ViewUtils.setPadding(
                this,
                (text.length * textSize) + fragment.tabPadding,
                height
            )
            includeFontPadding = false
            if (index == 0) setTypeface(Typeface.defaultFromStyle(Typeface.BOLD))
            gravity = Gravity.CENTER
        }
    }

    override fun selected(
        textView: TextView?,
        selPosition: Int,
        oriPosition: Int
    ) {
        // The child fragment at the new position is refreshed before any styling, and requireView
        // below throws IllegalStateException if the fragment has no view.
        fragment.fragments[selPosition].refresh(true)

        val tab = fragment.requireView().findViewById<TabLayout>(R.id.tabTop)
        for (i in 0 until tab.tabCount) {
            // This is checked before oriPosition, so reselecting the current tab keeps it bold and
            // animating to the selected size. Tabs that were neither animate from and to the same
            // dimension.
            if (i == selPosition) {
                (fragment.requireView().findViewById<TabLayout>(R.id.tabTop).getTabAt(i)?.customView as TextView?)?.apply {
                    setTypeface(Typeface.defaultFromStyle(Typeface.BOLD))
                    fragment.animateTabSize(this, 2131099994, 2131099998)
                }
            } else if (i == oriPosition) {
                (fragment.requireView().findViewById<TabLayout>(R.id.tabTop).getTabAt(i)?.customView as TextView?)?.apply {
                    setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL))
                    fragment.animateTabSize(this, 2131099998, 2131099994)
                }
            } else {
                (fragment.requireView().findViewById<TabLayout>(R.id.tabTop).getTabAt(i)?.customView as TextView?)?.apply {
                    setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL))
                    fragment.animateTabSize(this, 2131099994, 2131099994)
                }
            }
        }
    }
}
