/*
 * Shows a deck of swipeable daily cards, with a title-and-tag panel under the deck that changes
 * along with the top card. The presenter is created in the constructor and started by loadData. It
 * answers through setDailyCard or showError, and these drive the PageCoverView overlay for the
 * loading, error and empty states. initView waits for cardRoot's layout, then scales the card view
 * and both detail panels by one ratio taken from the screen's proportions. The two panels
 * mangaDetailLayout and mangaDetailLayout2 take turns: changeMangaData fills whichever one is
 * hidden and animates it in over the other with the one shared animator.
 */
package com.garrero.app.partHome.fragment

import android.animation.Animator
import android.animation.ValueAnimator
import android.util.Log
import android.view.View
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.animation.LinearInterpolator
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import com.facebook.drawee.view.SimpleDraweeView
import com.gyf.immersionbar.ImmersionBar
import com.lib.framework.utils.ScreenUtils
import com.lib.libcommon.base.BaseLazyMVPFragment
import com.garrero.app.R
import com.garrero.app.partHome.bean.DailyCardBean
import com.garrero.app.partHome.mvp.contract.DailyContract
import com.garrero.app.partHome.mvp.presenter.DailyPresenterImpl
import com.garrero.app.view.PageCoverView
import com.garrero.app.view.SwipeCardView
import app.util2.Navigator
import com.lib.libcommon.event.EventMessage
import com.lib.libcommon.util.dp as dpToPx
import com.lib.libcommon.util.getString as getStringRes
import com.lib.libcommon.util.hide as hideView
import com.lib.libcommon.util.inflate
import com.lib.libcommon.util.isVisible
import com.lib.libcommon.util.loadImage
import com.lib.libcommon.util.onLayoutReady
import com.lib.libcommon.util.applyLayerType as setLayer
import com.lib.libcommon.util.setSize
import com.lib.libcommon.util.setupStatusBar as setupLayout
import com.lib.libcommon.util.show as showView
import app.track.TrackAdapter
import kotlin.math.ceil

class DailyFragment : BaseLazyMVPFragment<DailyContract.Presenter>(), DailyContract.View {
    // 当前视图 cardRoot 里的卡片视图, 没有时新建放入
    @Suppress("UNCHECKED_CAST")
    private val cardView: SwipeCardView<DailyCardBean>
        get() = requireView().findViewById<FrameLayout>(R.id.cardRoot).getChildAt(0) as? SwipeCardView<DailyCardBean>
            ?: SwipeCardView<DailyCardBean>(hostActivity).also {
                // removeAllViews leaves the new SwipeCardView as the only child, so later reads of
                // this getter find it at index 0 and return that same instance.
                requireView().findViewById<FrameLayout>(R.id.cardRoot).run {
                    removeAllViews()
                    addView(it)
                }
                it.layoutParams.width = MATCH_PARENT
                it.layoutParams.height = MATCH_PARENT
                // Assigning the edited params back requests a new layout, so the MATCH_PARENT size
                // takes effect.
                it.setLayoutParams(it.layoutParams)
            }
    /**
     * Sizes handed to loadImage for each card picture; they are worked out once, the first time a
     * card binds its image.
     */
    private val imgWidth by lazy { dpToPx(300) }
    private val imgHeight by lazy { dpToPx(400) }
    /**
     * One animator is shared by all changeMangaData calls, so a new panel change can end the
     * previous one first.
     */
    private var animator: ValueAnimator? = null

    init {
        setPresenter(DailyPresenterImpl(this, coroutineContext))
    }

    override fun getLayoutId(): Int
        = R.layout.layout_daily

    override fun initView() {
        requireView().findViewById<LinearLayout>(R.id.titleLayout).run { setupLayout(this, hostActivity) }
        requireView().findViewById<PageCoverView>(R.id.pageCover).showLoading(false)

        requireView().findViewById<View>(R.id.mangaDetailLayout).setLayer()
        requireView().findViewById<View>(R.id.mangaDetailLayout2).setLayer()

        onLayoutReady(requireView().findViewById<FrameLayout>(R.id.cardRoot)) {
            // Compares the usable screen height with a 16:9 shape, e.g. width 1080 and height
            // minus navigation bar 1800 give 9*1800/(16*1080) = 0.9375.
            val ir = 9f / (ScreenUtils.screenWidth / (ScreenUtils.screenHeight.toFloat() - ImmersionBar.getNavigationBarHeight(hostActivity))) / 16 // 比率
            // Screens taller than 16:9 give a value above 1, which is clamped so the views are
            // never scaled up.
            val ratio = if (ir > 1) 1f else ir

            cardView.pivotX = 0f
            cardView.pivotY = 0f
            // The card is laid out larger by 1/ratio and then scaled by ratio around its top-left
            // corner, so it looks as big as cardRoot. E.g. cardRoot 1000x1400 at 0.9375 is sized
            // 1067x1494 (after ceil) and drawn at about 1000x1400.
            cardView.setSize(
                    ceil(requireView().findViewById<FrameLayout>(R.id.cardRoot).width / ratio).toInt(),
                    ceil(requireView().findViewById<FrameLayout>(R.id.cardRoot).height / ratio).toInt()
            )
            cardView.scaleX = ratio
            cardView.scaleY = ratio

            // The placeholder takes the 300x400 dp picture size shrunk by the same ratio, which
            // keeps it lined up with the scaled card.
            requireView().findViewById<View>(R.id.cardPlaceToken).setSize(
                    dpToPx(300 * ratio),
                    dpToPx(400 * ratio)
            )

            // The panel widths are read inside onLayoutReady, so they are measured. Pivoting at
            // top-center makes the panels shrink toward their top middle.
            requireView().findViewById<View>(R.id.mangaDetailLayout).pivotX = requireView().findViewById<View>(R.id.mangaDetailLayout).width / 2f
            requireView().findViewById<View>(R.id.mangaDetailLayout).pivotY = 0f
            requireView().findViewById<View>(R.id.mangaDetailLayout).scaleX = ratio
            requireView().findViewById<View>(R.id.mangaDetailLayout).scaleY = ratio
            requireView().findViewById<View>(R.id.mangaDetailLayout2).pivotX = requireView().findViewById<View>(R.id.mangaDetailLayout2).width / 2f
            requireView().findViewById<View>(R.id.mangaDetailLayout2).pivotY = 0f
            requireView().findViewById<View>(R.id.mangaDetailLayout2).scaleX = ratio
            requireView().findViewById<View>(R.id.mangaDetailLayout2).scaleY = ratio
        }
    }

    override fun onLazyLoadFinished() {
    }

    override fun loadingStart() {

    }

    override fun loadingEnd() {

    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun showError(type: Int, msg: String) {
        // The retry action puts the loading state back and asks the presenter again.
        requireView().findViewById<PageCoverView>(R.id.pageCover).showNetError {
            requireView().findViewById<PageCoverView>(R.id.pageCover).showLoading()
            loadData()
        }
    }

    override fun loadData() {
        presenter.getDailyCard()
    }

    override fun setDailyCard(data: List<DailyCardBean>) {
        // The cover is hidden first, so both branches below begin from the same state. An empty
        // list then shows the no-data cover with its own retry.
        requireView().findViewById<PageCoverView>(R.id.pageCover).hide()
        if (data.isEmpty()) {
            requireView().findViewById<PageCoverView>(R.id.pageCover).showNoData {
                loadData()
            }
            return
        }
        cardView.run {
            cardWidth = dpToPx(320)
            cardHeight = dpToPx(420)
            // Swipe callbacks are cleared on each call, so only the listeners set below are
            // active.
            swipeLeftListener = null
            swipeRightListener = null
            swipeEndListener = null
            setCardDataListener = object : SwipeCardView.SetCardDataListener {
                override fun setCardData(holder: SwipeCardView.CardHolder?, data: Any?) {
                    // Null data returns early and leaves the holder as it is.
                    val bean = data as DailyCardBean? ?: return
                    holder?.run {
                        // Each label takes txtTitle's typeface, which is only assigned when it
                        // differs. Only txtLabel1 also gets text.
                        if (findView<TextView>(R.id.txtLabel1)?.typeface != requireView().findViewById<TextView>(R.id.txtTitle).typeface) {
                            findView<TextView>(R.id.txtLabel1)?.run { typeface = requireView().findViewById<TextView>(R.id.txtTitle).typeface }
                        }
                        if (findView<TextView>(R.id.txtLabel2)?.typeface != requireView().findViewById<TextView>(R.id.txtTitle).typeface) {
                            findView<TextView>(R.id.txtLabel2)?.run { typeface = requireView().findViewById<TextView>(R.id.txtTitle).typeface }
                        }
                        if (findView<TextView>(R.id.txtLabel3)?.typeface != requireView().findViewById<TextView>(R.id.txtTitle).typeface) {
                            findView<TextView>(R.id.txtLabel3)?.run { typeface = requireView().findViewById<TextView>(R.id.txtTitle).typeface }
                        }
                        // A null serialDays shows "0".
                        findView<TextView>(R.id.txtLabel1)?.run { text = bean.serialDays ?: "0" }
                        findView<SimpleDraweeView>(R.id.imgPic)?.run { loadImage(this, bean.verticalImageUrl, imgWidth, imgHeight) }
                    }
                }
            }
            firstCardChangeListener = object : SwipeCardView.OnFirstCardChangeListener {
                override fun onChange(data: Any?) {
                    // Every top-card change swaps which detail panel shows the new card.
                    changeMangaData(data as DailyCardBean)
                }
            }
            setCardClickListener(object : SwipeCardView.OnCardClickListener {
                override fun onClick(data: Any?) {
                    data as DailyCardBean
                    // Opens the detail page with the card's work id and title and a fixed source
                    // label.
                    Navigator.openMangaDetail(
                            hostActivity,
                            data.comicWorkId,
                            data.title,
                            "日更"
                    )
                }
            })
            setData(data)
        }
        // data[0] can be read here because the empty case has already returned. findViewById fills
        // the first mangaTitle and mangaTag it finds in the fragment's view tree.
        requireView().findViewById<TextView>(R.id.mangaTitle).run { text = data[0].title }
        requireView().findViewById<LinearLayout>(R.id.mangaTag).run { addTags(this, data[0].tags ?: emptyList()) }
    }

    override fun postEvent() {
        // Posts an EventMessage with code 153 and the flag true on the shared bus.
        EventMessage.bus.post(EventMessage(153, true))
    }

    override fun onFragmentTab(visible: Boolean) {
        val pageName = DailyFragment::class.java.name
        // When TrackAdapter.debug is set, logs which fragment reported the visibility change
        // before it is tracked.
        val message = "onFragmentTab(${javaClass.name}: Fragment, $pageName: String, $visible: Boolean)"
        if (TrackAdapter.debug) {
            Log.e("TrackAdapter", message)
        }
        // Becoming visible starts the page timing under the class name, and becoming hidden ends
        // it.
        if (visible) {
            TrackAdapter.tracker.onPageStart(pageName)
        } else {
            TrackAdapter.tracker.onPageEnd(pageName)
        }
    }


    /**
     * Clears the container first, so calling it again replaces the tags instead of adding to them.
     * An empty list shows one placeholder tag; otherwise one inflated TextView is added per tag,
     * in list order.
     */
    fun addTags(linearLayout: LinearLayout, tags: List<String>) {
        linearLayout.removeAllViews()
        if (tags.isEmpty()) {
            (hostActivity.inflate(R.layout.item_tag) as TextView)
                    .also { linearLayout.addView(it) }
                    .also {
                        it.text = getStringRes(
                                this,
                                R.string.txt_empty_tag
                        )
                    }
        } else {
            for (tag in tags) {
                (hostActivity.inflate(R.layout.item_tag) as TextView)
                        .also { linearLayout.addView(it) }
                        .also { it.text = tag }
            }
        }
    }

    private fun changeMangaData(data: DailyCardBean) {
        val topView: View
        val bottomView: View
        // The visible panel becomes the outgoing one. E.g. if mangaDetailLayout is showing,
        // mangaDetailLayout2 gets the new data and is animated in over it.
        if (requireView().findViewById<View>(R.id.mangaDetailLayout).isVisible) {
            topView = requireView().findViewById<View>(R.id.mangaDetailLayout2)
            bottomView = requireView().findViewById<View>(R.id.mangaDetailLayout)
        } else {
            topView = requireView().findViewById<View>(R.id.mangaDetailLayout)
            bottomView = requireView().findViewById<View>(R.id.mangaDetailLayout2)
        }
        topView.findViewById<TextView>(R.id.mangaTitle).run { text = data.title }
        topView.findViewById<LinearLayout>(R.id.mangaTag).run { addTags(this, data.tags ?: emptyList()) }

        // Ending the previous animator runs its end listener, which hides its outgoing panel
        // before a new change begins.
        animator?.end()
        animator = ValueAnimator.ofFloat(0f, 1f)
        animator?.interpolator = LinearInterpolator()
        animator?.duration = 300
        // The incoming panel must be visible before the update listener starts changing it frame
        // by frame.
        topView.showView()
        // The listener gets both the incoming and the outgoing panel on every frame from 0 to 1
        // over 300 ms.
        animator?.addUpdateListener(MangaDetailFadeListener(topView, bottomView))
        animator?.addListener(object : Animator.AnimatorListener {
            override fun onAnimationRepeat(animator: Animator?) {
            }

            override fun onAnimationEnd(animator: Animator?) {
                // Hiding the outgoing panel leaves only topView visible, so the next call picks
                // topView as its bottomView.
                bottomView.hideView()
            }

            override fun onAnimationCancel(animator: Animator?) {
                // A cancel also hides the outgoing panel, so an interrupted change still leaves
                // only one panel visible.
                bottomView.hideView()
            }

            override fun onAnimationStart(animator: Animator?) {
            }
        })
        animator?.start()
    }
}
