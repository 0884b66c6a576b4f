package app.home.tab2

import android.widget.TextView
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.garrero.app.R
import com.garrero.app.partHome.mvp.contract.DiscoverSortContract
import com.garrero.app.view.MangaSortView
import com.lib.libcommon.util.ViewUtils
class SortRefreshTask(
    val task: CountDownRunnable
) : Runnable {
    override fun run() {
        ViewUtils.resetRefresh(task.fragment.requireView().findViewById<SmartRefreshLayout>(R.id.refresh))
        task.fragment.requireView().findViewById<SmartRefreshLayout>(R.id.refresh).setNoMoreData(false)
        (task.fragment.presenter as DiscoverSortContract.Presenter).getMangaList(
            true,
            task.fragment.requireView().findViewById<MangaSortView>(R.id.sortView).tagResult,
            task.fragment.requireView().findViewById<MangaSortView>(R.id.sortView).statResult,
            task.fragment.requireView().findViewById<MangaSortView>(R.id.sortView).sortResult,
            task.fragment.requireView().findViewById<MangaSortView>(R.id.sortView).payResult
        )
        StringBuilder().apply {
            if (task.fragment.requireView().findViewById<MangaSortView>(R.id.sortView).tagResult != 0) {
                append(task.fragment.requireView().findViewById<MangaSortView>(R.id.sortView).tagResultName)
                append(" · ")
            }
            if (task.fragment.requireView().findViewById<MangaSortView>(R.id.sortView).payResult != 0) {
                append(task.fragment.requireView().findViewById<MangaSortView>(R.id.sortView).payResultName)
                append(" · ")
            }
            if (task.fragment.requireView().findViewById<MangaSortView>(R.id.sortView).statResult != 0) {
                append(task.fragment.requireView().findViewById<MangaSortView>(R.id.sortView).statResultName)
                append(" · ")
            }
            append(task.fragment.requireView().findViewById<MangaSortView>(R.id.sortView).sortResultName)
            task.fragment.requireView().findViewById<TextView>(R.id.sortTypeName).text = toString()
        }
    }
}
