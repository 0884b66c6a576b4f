/*
 * Shows the points screen: the balance, a quest list and an event list, filled by presenter
 * callbacks after initData requests the page. Tapping the toolbar title opens a notice dialog, and
 * the right button opens the point history. Tapping a new quest opens the screen that completes it
 * and flags a quest reload for the next onResume, while a cleared quest asks the presenter to pay
 * out its points. EventBus messages update the balance, either by asking the presenter or by
 * writing a WalletBalance carried in the event.
 */
package com.garrero.app.partPayment.activity.point

import android.content.Intent
import android.widget.TextView
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lib.libcommon.base.BaseMVPActivity
import com.garrero.app.R
import com.garrero.app.dialog.LoadingDialog
import com.garrero.app.dialog.PointNoticeDialog
import com.garrero.app.partGeneral.bean.WalletBalance
import com.garrero.app.partHome.activity.HomeActivity
import com.garrero.app.partPayment.activity.recharge.RechargeActivity
import com.garrero.app.partPayment.adapter.EventAdapter
import com.garrero.app.partPayment.adapter.PointQuestAdapter
import com.garrero.app.partPayment.bean.EventBean
import com.garrero.app.partPayment.bean.PointQuestBean
import com.garrero.app.partPayment.mvp.contract.PointContract
import com.garrero.app.partPayment.mvp.presenter.PointPresenterImpl
import com.garrero.app.view.PageCoverView
import com.lib.libcommon.util.dp as dpToPx
import com.lib.libcommon.util.formatPoint
import com.lib.libcommon.util.click as setThrottledClick
import com.lib.libcommon.event.EventMessage
import app.ui.ToolbarHelper
import org.greenrobot.eventbus.Subscribe

class PointActivity : BaseMVPActivity<PointContract.Presenter>(), PointContract.View {
    /**
     * Set when a quest tap leaves for another screen; onResume reloads quests once with
     * getQuest(false) and clears it.
     */
    var needsQuestReload = false

    init {
        // Created in the constructor so the presenter exists before initView and initData use it.
        setPresenter(PointPresenterImpl(this, this.coroutineContext))
    }

    internal val eventAdapter by lazy { EventAdapter(this) }
    val questAdapter by lazy { PointQuestAdapter(this) }
    private val noticeDialog by lazy { PointNoticeDialog(this) }

    /**
     * Backs loadingStart and loadingEnd.
     */
    private val loadingDialog by lazy { LoadingDialog(this, null, false) }

    override fun getLayoutId(): Int {
        return R.layout.activity_point
    }

    override fun getToolbar(): View {
        return findViewById(R.id.toolbar)
    }

    override fun initView() {
        val toolbar = ToolbarHelper(this)
        toolbar.setRightButtonText(R.string.point_title)

        val arrow = getDrawable(com.garrero.app.R.drawable.ico_arrow_right)
        val hint = getDrawable(com.garrero.app.R.drawable.ico_hint)
        // The title gets a hint icon before it and an arrow after it, 8dp from the text, and
        // tapping it opens the notice dialog.
        toolbar.toolbar?.findViewById<TextView>(com.lib.libcommon.R.id.toolbarTitle)?.apply {
            setCompoundDrawablesRelativeWithIntrinsicBounds(hint, null, arrow, null)
            compoundDrawablePadding = dpToPx(8)
            setThrottledClick {
                noticeDialog.show()
            }
        }

        toolbar.setRightButton(R.string.point_history) {
            startActivity(Intent(this, PointDetailActivity::class.java))
        }

        findViewById<RecyclerView>(R.id.rvQuest).layoutManager =
            LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        findViewById<RecyclerView>(R.id.rvQuest).adapter = questAdapter
        // Taps are routed by status. QUEST_NEW with type 1 opens HomeActivity on tab 1, and type 2
        // opens recharge; other types do nothing. QUEST_CLEAR claims points for a non-null type,
        // and any other status is ignored.
        questAdapter.listener = {
            when {
                it.status == PointQuestBean.QUEST_NEW -> {
                    when (it.type) {
                        1 -> {
                            startActivity(Intent(this, HomeActivity::class.java).apply { putExtra("tab", 1) })
                            // The flag is set once the other screen is started, so quests are
                            // refetched when the user comes back here.
                            needsQuestReload = true
                        }
                        2 -> {
                            startActivity(Intent(this, RechargeActivity::class.java))
                            needsQuestReload = true
                        }
                    }
                }
                it.status == PointQuestBean.QUEST_CLEAR -> {
                    it.type?.let { type -> presenter.receivePoint(type) }
                }
            }
        }

        findViewById<RecyclerView>(R.id.rvEvent).layoutManager =
            LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        findViewById<RecyclerView>(R.id.rvEvent).adapter = eventAdapter
    }

    override fun loadingEnd() {
        loadingDialog.hide()
    }

    override fun loadingStart() {
        loadingDialog.show()
    }

    override fun initData() {
        findViewById<PageCoverView>(R.id.pageCover).showLoading()
        presenter.getPointPageData()
    }

    override fun shouldShowToolbar(): Boolean {
        return true
    }

    override fun onResume() {
        super.onResume()
        if (needsQuestReload) {
            presenter.getQuest(false)
            needsQuestReload = false
        }
    }

    @Subscribe
    fun onEvent(event: EventMessage) {
        // Code 296 refetches the balance, and code 292 writes a WalletBalance payload directly. A
        // payload of another type and any other code are ignored.
        when (event.code) {
            296 -> {
                presenter.getPoint()
            }
            292 -> {
                (event.data as? WalletBalance)?.let {
                    findViewById<TextView>(R.id.txtPoint).text = it.point.formatPoint()
                }
            }
        }

    }

    override fun setEvent(listEvent: List<EventBean>) {
        // Only setEvent hides the page-wide cover, so the first load counts as done when events
        // arrive; setQuest and setPoint leave it alone.
        findViewById<PageCoverView>(R.id.pageCover).hide()

        if (listEvent.isEmpty()) {
            // Clearing the adapter means rows from an earlier load don't stay under the section's
            // empty view.
            eventAdapter.setItems(listOf())
            findViewById<PageCoverView>(R.id.pageCoverEvent).showEmpty(R.string.point_no_event, null, false)
        } else {
            eventAdapter.setItems(listEvent)
        }
    }

    override fun setQuest(listQuest: List<PointQuestBean>) {
        if (listQuest.isEmpty()) {
            questAdapter.setItems(listOf())
            // Quests have their own empty cover, separate from the page and event covers.
            findViewById<PageCoverView>(R.id.pageCoverQuest).showEmpty(R.string.point_no_quest, null, false)
        } else {
            questAdapter.setItems(listQuest)
        }
    }


    override fun setPoint(point: String) {
        // Receives text that is already formatted, whereas the 292 event formats
        // WalletBalance.point here.
        findViewById<TextView>(R.id.txtPoint).text = point
    }

    override fun showError(type: Int, msg: String) {
        // Retry reruns initData, which reloads the whole page; type and msg are not used.
        findViewById<PageCoverView>(R.id.pageCover).showNetError { initData() }
    }
}
