/*
 * Shows a home screen of four tab pages, held as fragments stacked in one container, with only one
 * visible at a time. onCreate creates or restores the four pages, adds them all and leaves only
 * the daily page shown. initView wires the bottom TabLayout so that each selected index goes to
 * switchTab, which shows that page with a slide animation. Back presses and bus events can also
 * change the tab, and bus events can restyle the status bar or pass data to the presenter.
 */
package com.garrero.app.partHome.activity

import android.os.Bundle
import android.view.View

import androidx.viewpager2.widget.ViewPager2

import com.google.android.material.tabs.TabLayout
import com.lib.libcommon.base.BaseFragment
import com.lib.libcommon.base.BaseMVPActivity
import com.garrero.app.R
import com.garrero.app.partHome.fragment.BookshelfFragment
import com.garrero.app.partHome.fragment.DailyFragment
import com.garrero.app.partHome.fragment.DiscoverFragment
import com.garrero.app.partHome.fragment.UserFragment
import com.garrero.app.partHome.mvp.contract.HomeContract
import com.garrero.app.partHome.mvp.presenter.HomePresenterImpl
import com.garrero.app.util.TabLayoutUtil

import com.lib.framework.utils.ToastUtil
import app.base.ActivityStackManager
import com.lib.libcommon.event.EventMessage

import org.greenrobot.eventbus.Subscribe

class AnotherHomeActivity : BaseMVPActivity<HomeContract.Presenter>(), HomeContract.View {
  private lateinit var dailyFragment: DailyFragment     //每日
  private lateinit var discoverFragment: DiscoverFragment   //发现
  private lateinit var bookshelfFragment: BookshelfFragment   //书架
  private lateinit var userFragment: UserFragment     //用户中心
  private var lastBackPressTime: Long = 0 //上次点击返回键的时间,用户双击退出

  // UI元素
  private val tabTitleIds = listOf(
    R.string.home_tab_daily,
    R.string.home_tab_discover,
    R.string.home_tab_bookshelf,
    R.string.home_tab_user
  )

  private val tabLottieIcons = listOf(
    "icon_daily.json" to 2131165409,
    "icon_discover.json" to 2131165410,
    "icon_bookshelf.json" to 2131165408,
    "icon_user.json" to 2131165411
  )

  /**
   * Holds the status bar style last applied by the bus handler, so a repeated event with the same
   * value does nothing.
   */
  private var statusBarLight = true

  init {
    // The presenter is set when the object is built, before onCreate runs, so the bus handler can
    // use it.
    setPresenter(HomePresenterImpl(this, this.coroutineContext))
  }

  override fun initView() {
    // 初始化底部导航
    findViewById<ViewPager2>(R.id.viewPager).isUserInputEnabled = false
    // The tab count comes from tabTitleIds, and the callback passes the selected index to
    // switchTab.
    TabLayoutUtil.setupTabs(
      findViewById<TabLayout>(R.id.tabBottom),
      tabTitleIds.size,
      R.layout.item_tab_title_icon,
      { position -> switchTab(this, position) }
    )
  }

  override fun onBackPressed() {
    val nowTime = System.currentTimeMillis()
    // On any tab other than the first, back only selects the first tab and never leaves.
    if (findViewById<TabLayout>(R.id.tabBottom).getTabAt(0)?.isSelected == true) {
      // A press at 10000 ms after one at 8500 ms is 1500 ms apart, within 3000, so the app exits;
      // a later press only stores its time and shows the tip again.
      if (nowTime - lastBackPressTime <= 3000) {
        ActivityStackManager.exitApp()
      } else {
        lastBackPressTime = nowTime
        ToastUtil.show(R.string.home_press_back_tip)
      }
    } else {
      findViewById<TabLayout>(R.id.tabBottom).getTabAt(0)?.select()
    }
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)

    // 销毁掉已存在的fragment
    val fragments = supportFragmentManager.fragments
    // Every fragment the manager already holds is removed in one transaction before the four pages
    // are added again below.
    fragments?.let {
      val fragmentTransaction = supportFragmentManager.beginTransaction()
      fragments.forEach {
        fragmentTransaction.remove(it)
      }
      fragmentTransaction.commitAllowingStateLoss()
    }

    // fragment初始化
    if (savedInstanceState != null) {
      // Each page is looked up in the saved bundle under its class simple name, and any page not
      // found there is created anew.
      dailyFragment =
        (supportFragmentManager.getFragment(savedInstanceState, DailyFragment::class.java.simpleName) as DailyFragment?)
          ?: DailyFragment()

      discoverFragment =
        (supportFragmentManager.getFragment(
          savedInstanceState, DiscoverFragment::class.java.simpleName
        ) as DiscoverFragment?) ?: DiscoverFragment()

      bookshelfFragment =
        (supportFragmentManager.getFragment(
          savedInstanceState, BookshelfFragment::class.java.simpleName
        ) as BookshelfFragment?) ?: BookshelfFragment()

      userFragment =
        (supportFragmentManager.getFragment(savedInstanceState, UserFragment::class.java.simpleName) as UserFragment?)
          ?: UserFragment()
    } else {
      dailyFragment = DailyFragment()
      discoverFragment = DiscoverFragment()
      bookshelfFragment = BookshelfFragment()
      userFragment = UserFragment()
    }

    // fragment切换管理
    supportFragmentManager.beginTransaction().apply {
      add(R.id.contentContainer, dailyFragment, DailyFragment::class.java.simpleName)
      add(R.id.contentContainer, discoverFragment, DiscoverFragment::class.java.simpleName)
      add(R.id.contentContainer, bookshelfFragment, BookshelfFragment::class.java.simpleName)
      add(R.id.contentContainer, userFragment, UserFragment::class.java.simpleName)
      // All four pages are added, and only the daily page stays visible, matching tab 0 at start.
      hide(userFragment)
      hide(discoverFragment)
      hide(bookshelfFragment)
      show(dailyFragment)
      commit()
    }
  }

  /**
   * 订阅BUS事件
   */
  @Subscribe
  fun onEvent(event: EventMessage) {
    when (event.type) {
      // 状态栏亮色切换
      153 -> {
        (event.data as Boolean?)?.let {
          // Only a value that differs from the one last applied reaches applyImmersionBar; a null
          // payload is ignored.
          if (this.statusBarLight != it) {
            applyImmersionBar(event.data as Boolean, false)
            statusBarLight = it
          }
        }
      }

      // 切换到第二个tab
      273 -> {
        findViewById<TabLayout>(R.id.tabBottom).getTabAt(1)?.select()
      }

      289 -> {
        presenter.sendStatistics()
      }

      288 -> {
        val params = EventMessage.parseParams(event.data)
        val id = params["id"]?.toInt()
        val chapterName = params["chapterName"]
        val chapterId = params["chapterId"]?.toInt()
        // The event is dropped unless id, chapterId and chapterName are all present in the parsed
        // params.
        if (id != null && chapterName != null && chapterId != null) {
          presenter.sendFavRead(
            id, chapterId, chapterName
          )
        }
      }
    }
  }

  /**
   * Setup happens in onCreate and initView, so this and the contract callbacks below have empty
   * bodies.
   */
  override fun initData() {

  }

  override fun setData(info: String) {

  }

  override fun getLayoutId() = R.layout.activity_home

  override fun isImmersive() = true

  override fun showError(type: Int, msg: String) {

  }

  override fun loadingStart() {

  }

  override fun loadingEnd() {

  }

  override fun setTrialSuccess() {

  }

  override fun getErrorView(): View? {
    return null
  }

  companion object {
    /**
     * Callers pass the activity explicitly, as the tab callback in initView does; all four pages
     * must already be assigned in onCreate.
     */
    @JvmStatic
    fun switchTab(activity: AnotherHomeActivity, position: Int) {
      val fragmentTransaction = activity.supportFragmentManager.beginTransaction()

      // The previous index is taken from whichever page is visible, or 0 if none is. Going from
      // bookshelf (2) to discover (1) gives 2 > 1, so the left-moving animations are used.
      val lastPosition = if (activity.dailyFragment.isVisible) {
        0
      } else if (activity.discoverFragment.isVisible) {
        1
      } else if (activity.bookshelfFragment.isVisible) {
        2
      } else if (activity.userFragment.isVisible) {
        3
      } else {
        0
      }

      // 切换动画
      if (lastPosition < position) {
        // 往右移
        fragmentTransaction.setCustomAnimations(
          R.anim.slide_in_from_right,
          R.anim.slide_out_from_left,
          R.anim.slide_in_from_left,
          R.anim.slide_out_from_right
        )
      } else {
        // 往左移
        fragmentTransaction.setCustomAnimations(
          R.anim.slide_in_from_left,
          R.anim.slide_out_from_right,
          R.anim.slide_in_from_right,
          R.anim.slide_out_from_left
        )
      }

      // Any index outside 0 to 3 falls back to the daily page.
      var currentFragment: BaseFragment = when (position) {
        0 -> activity.dailyFragment
        1 -> activity.discoverFragment
        2 -> activity.bookshelfFragment
        3 -> activity.userFragment
        else -> activity.dailyFragment
      }

      // The chosen page is notified of its selection before the transaction that shows it is
      // committed.
      currentFragment.onTabSelected()
      // Hiding all four pages and then showing one leaves exactly one page visible, whatever the
      // previous state.
      fragmentTransaction
        .hide(activity.userFragment)
        .hide(activity.discoverFragment)
        .hide(activity.bookshelfFragment)
        .hide(activity.dailyFragment)
        .show(currentFragment)
        .commit()

    }
  }
}
