/*
 * Styles the discover fragment's text tabs. init gives each tab its title, colour and starting
 * size, with the defaultPageIndex tab starting bold at the selected dimension. On a switch,
 * selected refreshes the chosen child fragment and then animates every tab's size and colour
 * between the colour-list flags of the old and new pages. It also tints the search icon when those
 * flags map to different tab colours.
 */
package app.home.tab2

import android.graphics.Typeface
import android.view.Gravity
import android.widget.ImageView
import android.widget.TextView
import com.google.android.material.tabs.TabLayout
import com.garrero.app.R
import com.garrero.app.partHome.fragment.DiscoverFragment
import com.garrero.app.util.TabLayoutUtil
import com.lib.libcommon.util.ViewUtils
class DiscoverTabStyle(
    val fragment: DiscoverFragment
) : TabLayoutUtil.TextTabChange {
    override fun init(textView: TextView?, index: Int) {
        textView?.apply {
            text = fragment.tabTitles.value[index]
            setTextColor(ViewUtils.getColor(fragment, 2131034397))
            val selected = index == fragment.defaultPageIndex
            val height = ViewUtils.dpToPx(32)
            // the default page's tab starts with the larger text size
            ViewUtils.setTextSize(this, resources.getDimension(if (selected) 2131099998 else 2131099994))
            val textSize = resources.getDimension(if (selected) 2131099998 else 2131099994).toInt()
            // The width estimate is title length times the integer text size plus getTabPadding,
            // e.g. 3 characters at 42 px plus 24 gives 150.
            ViewUtils.setPadding(
                this,
                (text.length * textSize) + fragment.getTabPadding(),
                height
            )
            includeFontPadding = false
            if (index == fragment.defaultPageIndex) setTypeface(Typeface.defaultFromStyle(Typeface.BOLD))
            gravity = Gravity.CENTER
        }
    }

    override fun selected(
        textView: TextView?,
        selected: Int,
        oriSelected: Int
    ) {
        fragment.fragments[selected].refresh(true)

        val tab = fragment.requireView().findViewById<TabLayout>(R.id.tabTop)
        for (i in 0 until tab.tabCount) {
            // Every tab, selected or not, receives the same old and new colour-list flags, so all
            // tab colours move together toward the new page's scheme.
            val tabNew = fragment.requireView().findViewById<TabLayout>(R.id.tabTop).getTabAt(i)
            if (i == selected) {
                (tabNew?.customView as TextView?)?.apply {
                    setTypeface(Typeface.defaultFromStyle(Typeface.BOLD))
                    val realStyle = fragment.fragmentColorList[oriSelected]
                    val newStyle = fragment.fragmentColorList[selected]
                    DiscoverFragment.animateTab(fragment,
                        this,
                        2131099994,
                        2131099998,
                        realStyle,
                        newStyle
                    )
                }

                // recolour the search icon when the tab colour scheme changes
                val realStyle = fragment.getTabColor(fragment.fragmentColorList[oriSelected])
                val newStyle = fragment.getTabColor(fragment.fragmentColorList[selected])
                // This runs only inside the selected tab's iteration, so the icon animates at most
                // once per switch. It never animates when the old and new pages map to the same
                // tab colour.
                if (realStyle != newStyle) {
                    val btnSearch = fragment.requireView().findViewById<ImageView>(R.id.btnSearch)
                    val drawable = fragment.searchIcon.value
                    fragment.createTintAnimator(btnSearch, drawable, realStyle, newStyle).start()
                }
            } else {
                (tabNew?.customView as TextView?)?.apply {
                    setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL))
                    val realStyle = fragment.fragmentColorList[oriSelected]
                    val newStyle = fragment.fragmentColorList[selected]
                    animateTabFor(i, oriSelected, this, realStyle, newStyle)
                }
            }
        }
    }

    /**
     * Only the previously selected tab shrinks from the selected dimension. The rest start and end
     * at the unselected one, so they change colour but not size.
     */
    private fun animateTabFor(i: Int, oriSelected: Int, view: TextView, realStyle: Boolean, newStyle: Boolean) {
        DiscoverFragment.animateTab(fragment,
            view,
            if (i == oriSelected) 2131099998 else 2131099994,
            2131099994,
            realStyle,
            newStyle
        )
    }
}
