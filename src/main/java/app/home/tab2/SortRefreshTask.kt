/*
 * Runs as a Runnable: it resets the refresh layout, requests the first page for the sort view's
 * current tag, status, sort and pay choices, and then rewrites the summary label.
 */
package app.home.tab2

import android.widget.TextView
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.garrero.app.R
import com.garrero.app.partHome.fragment.DiscoverSortFragment
import com.garrero.app.view.MangaSortView
import com.lib.libcommon.util.ViewUtils
class SortRefreshTask(
    val fragment: DiscoverSortFragment
) : Runnable {
    override fun run() {
        ViewUtils.resetRefresh(fragment.requireView().findViewById<SmartRefreshLayout>(R.id.refresh))
        // Clearing the no-more-data flag lets loading more work again for the new list.
        fragment.requireView().findViewById<SmartRefreshLayout>(R.id.refresh).setNoMoreData(false)
        // The arguments go as tag, stat, sort, pay, which is not the label's order.
        fragment.presenter.getMangaList(
            true,
            fragment.requireView().findViewById<MangaSortView>(R.id.sortView).tagResult,
            fragment.requireView().findViewById<MangaSortView>(R.id.sortView).statResult,
            fragment.requireView().findViewById<MangaSortView>(R.id.sortView).sortResult,
            fragment.requireView().findViewById<MangaSortView>(R.id.sortView).payResult
        )
        // A zero result means no filter. Each filter that is set adds its name and a separator,
        // and the sort name always ends the label, e.g. tag set, pay zero and stat set gives tag ·
        // stat · sort.
        StringBuilder().apply {
            if (fragment.requireView().findViewById<MangaSortView>(R.id.sortView).tagResult != 0) {
                append(fragment.requireView().findViewById<MangaSortView>(R.id.sortView).tagResultName)
                append(" · ")
            }
            if (fragment.requireView().findViewById<MangaSortView>(R.id.sortView).payResult != 0) {
                append(fragment.requireView().findViewById<MangaSortView>(R.id.sortView).payResultName)
                append(" · ")
            }
            if (fragment.requireView().findViewById<MangaSortView>(R.id.sortView).statResult != 0) {
                append(fragment.requireView().findViewById<MangaSortView>(R.id.sortView).statResultName)
                append(" · ")
            }
            append(fragment.requireView().findViewById<MangaSortView>(R.id.sortView).sortResultName)
            fragment.requireView().findViewById<TextView>(R.id.sortTypeName).text = toString()
        }
    }
}
