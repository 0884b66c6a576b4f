/*
 * Shows a discovery page inside a pull-to-refresh layout: a looping banner carousel over a faint
 * cross-faded background image, a three-column grid of hot items with a rotating "change" button,
 * and a horizontal snapping list of new items. loadData and onRefresh ask the presenter for
 * everything, and the presenter answers through setBannerList, setHotMangaList, setNewMangaList,
 * loadingEnd and showError. Scrolling past a threshold flips toolBarVisible, fades the toolbar
 * background and posts event messages. The fragment itself is handed to the banner page-change
 * callback and the refresh-header pull listener, and bannerList and updateBannerBackground are
 * visible outside the class.
 */
package com.garrero.app.partHome.fragment

import android.content.Intent
import android.util.Log
import android.view.View
import android.view.animation.Animation
import android.view.animation.LinearInterpolator
import android.view.animation.RotateAnimation
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSnapHelper
import androidx.viewpager2.widget.ViewPager2
import com.gyf.immersionbar.ImmersionBar
import com.lib.framework.utils.ScreenUtils
import com.lib.libcommon.base.BaseLazyMVPFragment
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.constant.RefreshState
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener
import com.garrero.app.partHome.activity.HotRecommendActivity
import com.garrero.app.partHome.adapter.BannerAdapter
import com.garrero.app.partHome.adapter.BannerHolder
import com.garrero.app.partHome.adapter.HotMangaAdapter
import com.garrero.app.partHome.adapter.NewMangaAdapter
import com.garrero.app.partHome.bean.BannerBean
import com.garrero.app.partHome.bean.HotMangaListBean
import com.garrero.app.partHome.bean.NewMangaListBean
import com.garrero.app.partHome.mvp.contract.DiscoverHotContract
import com.garrero.app.partHome.mvp.presenter.DiscoverHotPresenterImpl
import com.garrero.app.util.AnimUtil
import com.garrero.app.view.ProjectRefreshHeader
import kotlinx.android.synthetic.main.fragment_discover_hot.*
import com.lib.libcommon.event.EventMessage
import com.lib.libcommon.util.getColor as color
import com.lib.libcommon.util.dp_f
import com.lib.libcommon.util.dp as dp_i
import com.lib.libcommon.util.finishRefresh
import com.lib.libcommon.util.getRecyclerView
import com.lib.libcommon.util.hide
import com.lib.libcommon.util.loadImage
import com.lib.libcommon.util.setClickListener
import com.lib.libcommon.util.applyLayerType as setLayer
import com.lib.libcommon.util.setMargin
import com.lib.libcommon.util.setSize
import com.lib.libcommon.util.show
import com.lib.libcommon.util.updateList
import app.track.TrackAdapter
import app.ui.anim.CenterScalePageTransformer
import java.util.concurrent.atomic.AtomicReference

class DiscoverHotFragment : BaseLazyMVPFragment<DiscoverHotContract.Presenter>(),
        DiscoverHotContract.View,
        OnRefreshLoadMoreListener {

    /**
     * True while the scroll position is at or below the threshold; it only flips when the
     * threshold is crossed, so each transition posts its events once.
     */
    private var toolBarVisible = true
    /**
     * The same list instance is passed to banner.refreshData every time, so its contents are
     * replaced in place rather than swapping the reference.
     */
    internal val bannerList by lazy { ArrayList<BannerBean>() }
    private val hotMangaList by lazy { ArrayList<HotMangaListBean>() }
    private val newMangaList by lazy { ArrayList<NewMangaListBean>() }

    /**
     * URLs last loaded into bannerBgImage and bannerBgImage2, so that updateBannerBackground
     * reloads an image only when its URL changes.
     */
    private var bannerImageUrl = ""
    private var bannerImageUrl2 = ""
    private val pageChangeCallback by lazy { BannerPageChangeCallback(this) }

    /**
     * The presenter is created at construction, so it exists before loadData or any click handler
     * uses it.
     */
    init {
        presenter = DiscoverHotPresenterImpl(this, coroutineContext)
    }

    /**
     * Sends the negation of toolBarVisible, so listeners get true once the toolbar background has
     * faded in after scrolling down.
     */
    override fun postEvent() {
        EventMessage.post(EventMessage(153, !toolBarVisible));
    }

    /**
     * An empty list puts three default beans into the carousel as placeholders and leaves
     * auto-play off. A real list starts the loop and takes the background colour and image from
     * the banner's current item.
     */
    override fun setBannerList(list: List<BannerBean>) {
        pageCover.hide()
        finishRefresh(refresh)
        postEvent()
        if (list.isEmpty()) {
            bannerList.clear()
            bannerList.addAll(listOf(BannerBean(), BannerBean(), BannerBean()))
            banner.refreshData(bannerList)
        } else {
            bannerList.clear()
            bannerList.addAll(list)
            banner.refreshData(bannerList)
            banner.setAutoPlay(true)
            banner.startLoop()
            val index = banner.currentItem
            val color = bannerList[index].getColor()
            bannerBg.setBackgroundColor(color)
            // Passing the cached bannerImageUrl leaves the first image untouched. Fraction 1 shows
            // only the second image, which holds the current banner, at alpha 0.08.
            updateBannerBackground(
                    1f, bannerImageUrl,
                    bannerList[index].imageUrl ?: ""
            )
        }
    }

    /**
     * Cross-fades the two background images, with fraction running from 0 (first image) to 1
     * (second image). For example, fraction 0.25 gives alphas of 0.06 and 0.02, and the two alphas
     * always sum to 0.08.
     */
    fun updateBannerBackground(fraction: Float, url: String, url2: String) {
        // Checking against the cache avoids starting the same image load again on every call
        // during a swipe.
        if (bannerImageUrl != url) {
            loadImage(
                    bannerBgImage, url,
                    BannerHolder.imgWidth, BannerHolder.imgHeight
            )
            bannerImageUrl = url
        }
        if (bannerImageUrl2 != url2) {
            loadImage(
                    bannerBgImage2, url2,
                    BannerHolder.imgWidth, BannerHolder.imgHeight
            )
            bannerImageUrl2 = url2
        }
        bannerBgImage.alpha = 0.08f * (1 - fraction)
        bannerBgImage2.alpha = 0.08f * fraction
    }

    override fun initData() {
    }

    override fun loadData() {
        presenter.getAll()
    }

    override fun getLayoutId(): Int {
        return 2131492956
    }

    override fun initView() {
        refresh.setEnableRefresh(true)
        refresh.setOnRefreshListener(this)
        refresh.setEnableLoadMore(true)
        refresh.setOnLoadMoreListener(this)

        // Top bar height is 52dp plus the status bar; with a 24dp status bar that is 76dp. The
        // placeholder, toolbar background and banner background are all sized from it.
        val statusBarHeight = ImmersionBar.getStatusBarHeight(this)
        val topBarHeight = 52.dp_i + statusBarHeight

        topBarPlaceToken.setSize(height = topBarHeight)
        toolBarBg.setSize(height = topBarHeight)

        // The banner background reaches 193dp below the top bar, plus one pixel.
        bannerBg.setSize(height = 193.dp_i + topBarHeight + 1)

        // The pivot sits at the top centre, so any scaling of bannerBg grows downward from its top
        // edge.
        bannerBg.pivotX =  ScreenUtils.getScreenWidth() / 2f
        bannerBg.pivotY = 0f

        // Padding pushes the cover's loading and error content below the top bar.
        pageCover.setPadding(0, topBarHeight, 0, 0)

        bannerBgImage.setLayer()
        bannerBgImage2.setLayer()

        // The carousel's inner RecyclerView is given a fixed size and kept out of nested scrolling
        // with the outer NestedScrollView.
        run {
            val vp2 = banner.findViewById<ViewPager2>(2131297048)
            val recyclerView = vp2?.getRecyclerView()
            if (recyclerView != null) {
                recyclerView.setHasFixedSize(true)
                recyclerView.setNestedScrollingEnabled(false)
            }
        }

        val hostContext = getHostContext()
        // Auto-play stays off until setBannerList receives real data. Pages auto-advance every
        // 5000 ms with a 300 ms scroll, and a 16dp reveal width leaves the neighbouring pages
        // partly visible.
        banner.apply {
            setOffScreenPageLimit(3)
            setAdapter(BannerAdapter())
            setScrollDuration(300)
            setInterval(5000)
            setAutoPlay(false)
            setRevealWidth(ScreenUtils.dp2px(16))
            setPageMargin(ScreenUtils.dp2px(0))
            setPageTransformer(CenterScalePageTransformer())
            // round-rect indicator with scale slide mode
            setIndicatorStyle(4)
            setIndicatorSlideMode(4)
            setIndicatorSliderGap(hostContext.resources.getDimensionPixelOffset(2131099732))
            // The unselected slider is one unit of the dimension wide and the selected slider two
            // units.
            setIndicatorSliderWidth(
                    hostContext.resources.getDimensionPixelOffset(2131099732) * 1,
                    hostContext.resources.getDimensionPixelOffset(2131099732) * 2
            )
            setIndicatorSliderColor(
                    hostContext.resources.getColor(2131034148),
                    hostContext.resources.getColor(2131034188)
            )
            setIndicatorHeight(hostContext.resources.getDimensionPixelOffset(2131099730))
            setIndicatorMargin(0, 0, 0, hostContext.resources.getDimension(2131099731).toInt())
            // The page callback must be registered before create() builds the carousel.
            registerOnPageChangeCallback(pageChangeCallback)
            create()
        }
        // The carousel is first built with the still-empty bannerList; setBannerList fills it
        // later.
        banner.refreshData(bannerList)

        // Each branch runs only when the state actually changes. It cancels any fade still
        // running, clearing its listener first, before starting a 200 ms fade the other way.
        scrollView.setOnScrollChangeListener(NestedScrollView.OnScrollChangeListener { _: NestedScrollView?, _: Int, scrollY: Int, _: Int, _: Int ->
            if (scrollY > resources.getDimension(2131100001)) {
                if (toolBarVisible) {
                    toolBarVisible = false
                    postEvent()
                    toolBarBg.animation?.setAnimationListener(null)
                    toolBarBg.animation?.cancel()
                    AnimUtil.fadeView(toolBarBg, 0f, 1f, 200)
                    EventMessage.post(EventMessage(276, false));
                }
            } else {
                if (!toolBarVisible) {
                    toolBarVisible = true
                    postEvent()
                    toolBarBg.animation?.setAnimationListener(null)
                    toolBarBg.animation?.cancel()
                    AnimUtil.fadeView(toolBarBg, 1f, 0f, 200)
                    EventMessage.post(EventMessage(276, true));
                }
            }
        })

        rvHotManga.layoutManager = GridLayoutManager(getHostContext(), 3)
        rvHotManga.adapter = HotMangaAdapter(getHostContext(), hotMangaList)
        rvHotManga.isFocusable = false
        rvHotManga.isFocusableInTouchMode = false

        // The rotation repeats forever. setHotMangaList sets repeatCount to 0 so the current cycle
        // finishes, and fillAfter keeps the last angle.
        btnChangeManga.setClickListener {
            val linearInterpolator = LinearInterpolator()
            imgChange.animation?.cancel()
            val rotateAnimation =
                    RotateAnimation(0f, 180f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f).apply {
                        fillAfter = true
                        duration = 200
                        repeatCount = Animation.INFINITE
                        interpolator = linearInterpolator
                    }
            imgChange.startAnimation(rotateAnimation)

            // Reloads only the hot list; the answer arrives in setHotMangaList.
            presenter.getHotMangaListData()
        }
        btnMore.setClickListener {
            val hostContext = getHostContext()
            hostContext.startActivity(
                    Intent(
                            hostContext,
                            HotRecommendActivity::class.java
                    )
            )
        }

        rvNewManga.adapter = NewMangaAdapter(getHostContext(), newMangaList)
        rvNewManga.isFocusable = false
        rvNewManga.isFocusableInTouchMode = false
        rvNewManga.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)

        rvNewManga.setHasFixedSize(true)
        LinearSnapHelper().attachToRecyclerView(rvNewManga)
        pageCover.hide(false)

        // The bottom margin is 40dp × 10 − 40dp = 360dp.
        val refreshFooter = refresh.refreshFooter as View?
        refreshFooter?.setMargin(
                bottom = (40.dp_f * 10f - 40f.dp_f).toInt()
        );
        refresh.setFooterMaxDragRate(1f)

        val refreshHeader = refresh.refreshHeader as ProjectRefreshHeader?
        refreshHeader?.apply {
            setMargin(top = statusBarHeight)
            // Max drag rate is 60dp × 2.5 / (status bar + 60dp); with a 24dp status bar that is
            // 150/84, about 1.79.
            val brTrigger = 60.dp_f
            val brLimit = statusBarHeight + brTrigger
            refresh.setHeaderMaxDragRate(brTrigger * 2.5f / brLimit)

            background = null
            setTextColor(color(2131034397))

            // Mutable holders let the pull listener keep its last state and offset between
            // callbacks; they start at None and 0.
            val prevState = AtomicReference<RefreshState?>(RefreshState.None)
            val prevOffset = AtomicReference<Int?>(0)
            val headerHeight = 30.dp_i
            setPullListener(
                    BannerHeaderPullListener(
                            prevState, prevOffset, headerHeight, this@DiscoverHotFragment, statusBarHeight
                    )
            )
        }
    }

    /**
     * Stopping the repeat lets the spin started by btnChangeManga end; updateList then refreshes
     * hotMangaList with the new items.
     */
    override fun setHotMangaList(list: List<HotMangaListBean>) {
        imgChange.animation?.repeatCount = 0
        rvHotManga.updateList(hotMangaList, list)
    }

    /**
     * A null or empty list hides the whole new-items section instead of showing an empty row.
     */
    override fun setNewMangaList(list: List<NewMangaListBean>?) {
        if (list.isNullOrEmpty()) {
            newMangaRoot.hide()
        } else {
            newMangaRoot.show()
            rvNewManga.updateList(newMangaList, list)
        }
    }

    /**
     * The loop stops while the fragment is hidden, such as on a tab switch, and restarts when it
     * is shown again, just as onPause and onResume do.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (hidden) {
            banner.stopLoop()
        } else {
            banner.startLoop()
        }
    }

    override fun loadingStart() {
    }

    override fun loadingEnd() {
        finishRefresh(refresh)
    }

    /**
     * Retrying from the error cover shows loading and runs loadData again, which calls
     * presenter.getAll.
     */
    override fun showError(type: Int, msg: String) {
        postEvent()
        pageCover.showNetError {
            pageCover.showLoading()
            loadData()
        }
    }

    /**
     * A pull reloads all sections; loadingEnd or setBannerList ends the refresh animation.
     */
    override fun onRefresh(refreshLayout: RefreshLayout) {
        presenter.getAll()
    }

    override fun onLoadMore(refreshLayout: RefreshLayout) {
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onPause() {
        super.onPause()
        banner.stopLoop()
    }

    override fun onResume() {
        super.onResume()
        banner.startLoop()
    }

    /**
     * Page tracking uses this class's name as the page key: start when the tab is selected, end
     * when it is left. The log line is written only when TrackAdapter.debug is set.
     */
    override fun onFragmentTab(isTab: Boolean) {
        val name = DiscoverHotFragment::class.java.name
        val value = "${javaClass.name}: Fragment, $name: String"
        if (TrackAdapter.debug)
            Log.e("TrackAdapter", "onFragmentTab($value, $isTab: Boolean)")
        if (isTab)
            TrackAdapter.tracker.onPageStart(name);
        else
            TrackAdapter.tracker.onPageEnd(name);
    }
}
