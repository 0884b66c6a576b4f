/*
 * Serves a fixed list of already-built views to a ViewPager and uses each view itself as the page
 * key. isViewFromObject is therefore an identity check, and destroyItem just removes the view.
 * Titles are optional; without them every title is empty.
 */
package com.garrero.app.partGeneral.activity

import android.view.View
import android.view.ViewGroup
import androidx.viewpager.widget.PagerAdapter

class SimplePagerAdapter(
    private val views: MutableList<View>,
    private val titles: List<String>? = null
) : PagerAdapter() {


    override fun getCount() = views.size

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        container.addView(views[position])
        return views[position]
    }

    override fun destroyItem(container: ViewGroup, position: Int, any: Any) {

        container.removeViewInLayout(views[position])
    }

    override fun isViewFromObject(view: View, obj: Any): Boolean {
        return view == obj
    }

    override fun getPageTitle(position: Int): CharSequence {
        return titles?.get(position) ?: ""
    }
}
