/*
 * Hosts the four home fragments in a swipe-disabled ViewPager2 under a bottom TabLayout, and
 * queues startup dialogs for an app update and a free reading trial. initData builds the pager and
 * tabs, chains the dialogs so they appear one after another, runs the launch intent through
 * onNewIntent and then registers a page callback. Tab index, fragment list position and pager page
 * share one number, with index 1 as the home tab. EventBus messages, the back key and lifecycle
 * callbacks drive tab selection, presenter calls and fragment visibility.
 */
package com.garrero.app.partHome.activity

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.os.PersistableBundle
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.tabs.TabLayout
import com.lib.framework.utils.ScreenUtils
import com.lib.framework.utils.ToastUtil
import com.lib.libcommon.base.BaseFragment
import com.lib.libcommon.base.BaseMVPActivity
import com.garrero.app.R
import com.garrero.app.dialog.EventTrialDialog
import com.garrero.app.dialog.UpdateDialog
import com.garrero.app.partGeneral.bean.UserInfoBean
import com.garrero.app.partHome.adapter.HomeFragmentAdapter
import com.garrero.app.partHome.fragment.BookshelfFragment
import com.garrero.app.partHome.fragment.DailyFragment
import com.garrero.app.partHome.fragment.DiscoverFragment
import com.garrero.app.partHome.fragment.UserFragment
import com.garrero.app.partHome.mvp.contract.HomeContract
import com.garrero.app.partHome.mvp.presenter.HomePresenterImpl
import com.garrero.app.partLogin.activity.LoginActivity
import com.garrero.app.util.TabLayoutUtil
import com.garrero.app.util.TimeUtil
import app.cache.AppCache
import app.home.tab.HomeTabChangeListener
import app.home.tab.NextDialogDismissListener
import app.util2.Navigator
import com.garrero.app.partHome.activity.TabSelectedListener
import com.lib.libcommon.event.EventMessage
import app.base.ActivityStackManager
import com.lib.libcommon.util.inflate
import com.lib.libcommon.util.click as onThrottleClick
import org.greenrobot.eventbus.Subscribe

class HomeActivity : BaseMVPActivity<HomeContract.Presenter>(),
    HomeContract.View {

    /**
     * Time of the last back press on the home tab; starting at 0 makes the first press show the
     * exit hint.
     */
    private var lastBackPressTime: Long = 0
    override fun setData(info: String) {
    }

    override fun initView() {
    }

    override fun isImmersive(): Boolean
        = true

    override val isStatusBarEnabled: Boolean
        get() = true
    override fun getToolbar(): View?
        = null

    override fun getLayoutId(): Int
        = R.layout.activity_home

    /**
     * Assigned during construction, so the presenter exists before any lifecycle callback runs.
     */
    init {
        presenter = HomePresenterImpl(this, coroutineContext)
    }

    /**
     * Order defines tab and page indices: 0 DailyFragment, 1 DiscoverFragment, 2
     * BookshelfFragment, 3 UserFragment.
     */
    internal val fragmentList: ArrayList<BaseFragment> by lazy {
        arrayListOf(DailyFragment(), DiscoverFragment(), BookshelfFragment(), UserFragment())
    }
    internal val homeTabIndex = 1

    // string resource ids of the four tabs
    internal val tabTitleResIds =
        listOf(2131755198, 2131755199, 2131755197, 2131755200)
    /**
     * One animation file name and drawable per tab, listed in fragmentList order.
     */
    internal val tabLottieIcons = listOf(
        "icon_daily.json" to R.drawable.tab_daily,
        "icon_discover.json" to R.drawable.tab_discover,
        "icon_bookshelf.json" to R.drawable.tab_bookshelf,
        "icon_user.json" to R.drawable.tab_my
    )

    /**
     * Built on first use; the join button ignores repeat taps within 500 ms, opens LoginActivity
     * when no user info is cached and otherwise asks the presenter for the trial.
     */
    private val trialDialog by lazy {
        EventTrialDialog(this).apply {
            contentView.findViewById<ImageView>(R.id.btnJoin).onThrottleClick(500) {

                if (AppCache.userCache.get()?.userInfoBO == null) {
                    if (AppCache.userCache.get()?.userInfoBO == null) {
                        startActivity(Intent(this@HomeActivity, LoginActivity::class.java))
                    }
                } else {
                    presenter.getTrial()
                }
            }


        }
    }

    /**
     * Last status bar mode applied for event 153, so the immersion bar is reapplied only when the
     * requested mode differs.
     */
    private var statusBarLight = true

    override fun initData() {
        window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        with(findViewById<ViewPager2>(R.id.viewPager)) {
            // A limit of 4 keeps all four fragments alive; swiping is off, so the page changes
            // only from code.
            offscreenPageLimit = 4
            adapter = HomeFragmentAdapter(this@HomeActivity, fragmentList)
            isUserInputEnabled = false
            currentItem = homeTabIndex
        }

        findViewById<TabLayout>(R.id.tabBottom).run {
            //-1 所有图标 都非选中状态
            //0-4 任意指定tab 为选中状态
            // 1 为定义需要特殊处理的
            val tabCount = fragmentList.size
            val tabChange = HomeTabChangeListener(this@HomeActivity)
            // Reuses tabs already in the layout and appends new ones for the rest; the TabHolder
            // is stored as the tab's tag and the index as the custom view's tag.
            for (i in 0 until tabCount) {
                val customView = context.inflate(R.layout.item_tab_title_icon)
                if (this.tabCount > i) {
                    getTabAt(i)?.customView = customView
                } else {
                    addTab(newTab().setCustomView(customView))
                }
                val tabHolder = TabLayoutUtil.TabHolder(customView).apply {
                    getTabAt(i)?.tag = this
                }

                customView.layoutParams?.height = ViewGroup.LayoutParams.WRAP_CONTENT
                customView.layoutParams?.width = ViewGroup.LayoutParams.WRAP_CONTENT

                tabChange.init(tabHolder, i)
                customView.tag = i
            }
            // Selecting before the listener is added keeps this initial selection from reaching
            // TabSelectedListener.
            getTabAt(homeTabIndex)?.select()
            addOnTabSelectedListener(
                TabSelectedListener(
                    tabChange
                )
            )
            // The TabLayout's first child holds the tab views; each gets a fifth of the screen
            // width and no padding, e.g. a 1080 px wide screen gives 216 px per tab.
            val tabLayout = this.getChildAt(0) as ViewGroup
            val totalTabWith = ScreenUtils.getScreenWidth() / 5
            val childCount= tabLayout.childCount
            for(i in 0 until childCount){
                val childView = tabLayout.getChildAt(i)
                val layoutParams = childView.layoutParams
                layoutParams.width=totalTabWith
                tabLayout.getChildAt(i).setPadding(0,0,0,0)
            }

        }
        // Startup dialogs in display order; only the first is shown directly.
        val dialogList = arrayListOf<Dialog>()

        //需要更新
        val updateInfo = AppCache.updateCache.get()
        if (null != updateInfo) {

            val curTime = System.currentTimeMillis()
            // Stored as a string: missing, empty or non-numeric values all count as 0.
            val oldTime = AppCache.updateNotifyCache.get()?.let {
                if (it.isEmpty()) {
                    0L
                } else {
                    try {
                        it.toLong()
                    } catch (e: Exception) {
                        0L
                    }
                }

            } ?: 0L

            val differenceDays = TimeUtil.daysBetween(curTime, oldTime)

            // When the dialog is queued the current time is stored at once, and the dialog's
            // callback stores a fresh time again.
            if (differenceDays >= 1 && updateInfo.isNeedUpdate) {
                AppCache.updateNotifyCache.set(curTime.toString())
                dialogList.add(UpdateDialog(this).apply {
                    setData(updateInfo) {
                        AppCache.updateNotifyCache.set(System.currentTimeMillis().toString())
                    }
                })
            }

        }


        //试读权益
        if (AppCache.userCache.get()?.userInfoBO == null && AppCache.shareEventCache.get() != "trial") {
            // Logged out: the trial dialog is queued only if shareEventCache is not yet marked,
            // then it is marked; logged in: it is queued whenever the trial is not yet received.
            dialogList.add(trialDialog)
            AppCache.shareEventCache.set("trial")
        } else if (AppCache.userCache.get()?.userInfoBO != null && !UserInfoBean.isFreeTrialReceived(
                AppCache.userCache.get()?.userInfoBO
            )
        ) {
            dialogList.add(trialDialog)
        }


        if (dialogList.size > 0) {

            (0 until dialogList.size).forEach {
                // Every dialog but the last gets a listener holding its index and the list; with
                // [update, trial], index 0 gets one, index 1 none, and only index 0 is shown here.
                if (it < dialogList.size - 1) {
                    dialogList[it].setOnDismissListener(
                        NextDialogDismissListener(
                            it,
                            dialogList
                        )
                    )
                }
            }
            dialogList[0]?.show()

        }


        // Runs the launch intent through the same tab and deep-link handling used for later
        // intents.
        onNewIntent(intent)

        findViewById<ViewPager2>(R.id.viewPager).registerOnPageChangeCallback(object :
            ViewPager2.OnPageChangeCallback() {
            // Tells the newly selected fragment it is visible.
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                fragmentList[position].onVisibilityChanged(true)
            }
        })
    }


    /**
     * EventBus handler keyed on event.code; codes not listed are ignored.
     */
    @Subscribe
    fun onEvent(event: EventMessage) {
        when (event.code) {
            153 -> {
                // Expects a Boolean status bar mode; null or unchanged values are ignored.
                val status = event.data as Boolean?
                if (null != status && statusBarLight != status) {
                    applyImmersionBar(status, false)
                    statusBarLight = status
                }
            }


            306 -> {
                presenter.shareSuccess()
            }
            288 -> {
                val map = EventMessage.parseMap(event.data)
                val id = map["id"]?.toInt()
                val chapterName = map["chapterName"]
                val chapterId = map["chapterId"]?.toInt()
                // All three values must be present, otherwise nothing is sent.
                if (id != null && chapterName != null && chapterId != null)
                    presenter.sendFavRead(id, chapterId, chapterName)
            }
            289 -> {
                presenter.sendStatistics()
            }
            273 -> {
                findViewById<TabLayout>(R.id.tabBottom).getTabAt(1)?.select()
            }
            256 -> {


                // Closes a showing trial dialog once the cached user has received the trial.
                if (UserInfoBean.isFreeTrialReceived(AppCache.userCache.get()?.userInfoBO)) {
                    if (trialDialog.isShowing)
                        trialDialog.dismiss()
                }
            }

        }
    }

    override fun loadingEnd() {

    }

    override fun loadingStart() {

    }

    override fun showError(type: Int, msg: String) {
    }

    override fun setTrialSuccess() {
        trialDialog.dismiss()
    }


    /**
     * On the home tab a second press within 3000 ms exits the app: presses at 10000 and 12500
     * exit, while 10000 and 14000 show the hint again and restart the window. On any other tab,
     * back returns to the home tab.
     */
    override fun onBackPressed() {
        val currentTime = System.currentTimeMillis()

        val discoverTab = findViewById<TabLayout>(R.id.tabBottom).getTabAt(homeTabIndex)
        if (discoverTab != null && discoverTab.isSelected) {
            if (currentTime - lastBackPressTime <= 3000) {
                ActivityStackManager.exitApp()
            } else {
                lastBackPressTime = currentTime
                ToastUtil.show(R.string.home_press_back_tip)
            }

        } else {
            findViewById<TabLayout>(R.id.tabBottom).getTabAt(homeTabIndex)?.select()
        }

    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)


        if (intent != null) {
            // A missing extra yields -1, for which getTabAt returns null, so no tab changes.
            val position = intent.getIntExtra("tab", -1)
            findViewById<TabLayout>(R.id.tabBottom).getTabAt(position)?.select()
        }
        if (intent?.data != null) {
            Navigator.handleDeepLink(this, intent!!.data!!)
        }
    }

    /**
     * Without super, no view or fragment state is written to the bundle.
     */
    @SuppressLint("MissingSuperCall")
    override fun onSaveInstanceState(outState: Bundle) {
    }

    @SuppressLint("MissingSuperCall")
    override fun onSaveInstanceState(outState: Bundle?, outPersistentState: PersistableBundle?) {
    }

    /**
     * Reports the current page's fragment as visible, using page 0 if the pager is not found.
     */
    override fun onResume() {
        super.onResume()
        fragmentList[findViewById<ViewPager2>(R.id.viewPager)?.currentItem ?: 0].onVisibilityChanged(true)
    }

    override fun onPause() {
        super.onPause()
        // Mirror of onResume: the current fragment is marked hidden.
        fragmentList[findViewById<ViewPager2>(R.id.viewPager)?.currentItem ?: 0].onVisibilityChanged(false)
    }

}
