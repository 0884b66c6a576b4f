/*
 * Hosts three discovery pages in a swipeable pager under a tab strip and a search button, and
 * animates that header when hot-mode events arrive. The child list is built once with loading
 * disabled, and loading is switched on for all children only after this fragment's own lazy load
 * finishes. initView wires the pager, tab mediator, tab styling and search icon. The EventBus
 * handler then reacts to code 276 by recolouring the tabs and search icon, and to code 290 by
 * fading the top bar. flags keeps the middle page's hot-mode state, so repeated events are
 * ignored.
 */
package com.garrero.app.partHome.fragment

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ArgbEvaluator
import android.animation.ValueAnimator
import android.content.Intent
import android.graphics.drawable.Drawable
import android.view.animation.LinearInterpolator
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.ColorInt
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.lib.libcommon.base.BaseLazyFragment
import com.lib.libcommon.base.BaseLazyMVPFragment
import com.garrero.app.R
import com.garrero.app.partHome.adapter.HomeFragmentAdapter
import com.garrero.app.partSearch.activity.MangaSearchActivity
import com.garrero.app.util.AnimUtil
import com.garrero.app.util.TabLayoutUtil
import com.lib.libcommon.util.ViewUtils
import com.lib.libcommon.event.EventMessage
import app.home.tab2.DiscoverTabStyle
import app.home.tab2.TabColorAnimator
import kotlinx.android.synthetic.main.fragment_discover.*
import org.greenrobot.eventbus.Subscribe

class DiscoverFragment : BaseLazyFragment() {

    /**
     * Order must match tabTitles and flags: indexes 0, 1 and 2 are the sort, hot and rank pages.
     * Each child starts with loading disabled until onLazyLoadFinished re-enables it.
     */
    val fragments: List<BaseLazyMVPFragment<*>> = listOf(
        DiscoverSortFragment().apply { setLoadEnabled(false) },
        DiscoverHotFragment().apply { setLoadEnabled(false) },
        DiscoverRankFragment().apply { setLoadEnabled(false) }
    )
    /**
     * This is lazy because getString needs an attached context. It is first read inside initView
     * when the mediator configures tabs.
     */
    val tabTitles: Lazy<List<String>> = lazy {
        listOf(
            getString(R.string.home_atyhot),
            getString(R.string.home_hot),
            getString(R.string.home_newupdate)
        )
    }

    /**
     * Only index 1 is ever read or written, by the 276 handler. Because it starts as true, a first
     * event carrying true changes nothing.
     */
    private val flags:Lazy<ArrayList<Boolean>> = lazy {
        arrayListOf(false, true, false)
    }
    val fragmentColorList get() = flags.value

    /**
     * The middle page is the fallback whenever the views are gone. It is also the index passed to
     * setupTabs.
     */
    val defaultPageIndex: Int = 1
    /**
     * One drawable instance is tinted in initView and then mutated in place by the 276 tint
     * animator.
     */
    val searchIcon = lazy{
        resources.getDrawable(R.drawable.icon_search)
    }

    override fun getLayoutId(): Int = R.layout.fragment_discover

    override fun initView(){
        ViewUtils.fitStatusBar(pageTop, getHostActivity());
        // A limit of 10 is above the three pages, so every child stays alive once it has been
        // created.
        viewPager.offscreenPageLimit = 10
        viewPager.adapter = HomeFragmentAdapter(getHostActivity(), fragments)
        viewPager.isUserInputEnabled = true

        // The mediator calls back once per adapter position, so position only ranges over the
        // three title indexes.
        val tabLayoutMediator =
            TabLayoutMediator(tabTop, viewPager, object : TabLayoutMediator.TabConfigurationStrategy {
                override fun onConfigureTab(tab: TabLayout.Tab, position: Int) {
                    tab.text = tabTitles.value[position];
                }
            })
        tabLayoutMediator.attach()

        // This runs after attach so that the mediator has already created the tabs it styles.
        TabLayoutUtil.setupTabs(tabTop, tabTitles.value, DiscoverTabStyle(this), defaultPageIndex);

        ViewUtils.disableOverScroll(viewPager);

        ViewUtils.onClick(btnSearch) {
            val activity = getHostActivity()
            activity.startActivity(
                Intent(
                    activity,
                    MangaSearchActivity::class.java
                )
            )
        }

        // 设置搜索图标颜色
        searchIcon.value.setTint(ViewUtils.getColor(this, R.color.colorSearchTint))
        btnSearch.setImageDrawable(searchIcon.value)
    }

    /**
     * 刷新当前fragment tab
     */
    override fun refreshSelected() {
        // The current page comes from the selected tab position, not from the pager.
        getCurPageFragment().refreshSelected()

    }

    override fun onFragmentTab(isVisible: Boolean) {
        // The safe call falls back to page 1 when viewPager is null, which happens once the view
        // is destroyed.
        val index = viewPager?.currentItem ?: defaultPageIndex
        fragments[index].onFragmentTab(isVisible)
    }

    val colorEvaluator = ArgbEvaluator()

    @ColorInt
    fun getTabColor(isSelected: Boolean): Int {
        // The 276 handler calls this twice with opposite flags to get the start and end colours of
        // its fade.
        return ViewUtils.getColor(this, if (isSelected) R.color.colorPrimary else R.color.colorText);
    }

    override fun loadData() {

    }

    override fun isLazyLoadEnabled(): Boolean {
       return true
    }

    /**
     * Children only begin loading after the parent's own lazy load completes.
     */
    override fun onLazyLoadFinished() {
        for (bookFragment in fragments) {
            bookFragment.setLoadEnabled(true)
        }
    }


    @Subscribe
    fun onEvent(event: EventMessage) {
        when (event.code) {
            // 热门模式切换：更新标签与搜索图标颜色
            276 -> {
                val isHotMode = event.data as Boolean;
                // This acts only on a change. With the flag true, an event of false stores false
                // and animates from colorPrimary to colorText. An event of true does the reverse.
                if (flags.value.get(1) != isHotMode) {
                    flags.value[1] = isHotMode;
                    ViewUtils.show(pageTop);

                    val tabTexts: ArrayList<TextView?> = arrayListOf();
                    for (i in 0 until tabTop.tabCount) {
                        val tabAt: TabLayout.Tab? = tabTop.getTabAt(i)
                        // Tabs whose custom view is missing give null here, and the loop below
                        // skips them.
                        tabTexts.add(tabAt?.customView as TextView?);
                    }

                    val set = AnimatorSet();
                    val animators = ArrayList<Animator>();
                    val startColor = getTabColor(isSelected = !isHotMode);
                    val endColor = getTabColor(isSelected = isHotMode);

                    for (tab in tabTexts) {
                        if (tab == null) {
                            continue;
                        }
                        // This cancels any ViewPropertyAnimator still running on the tab before
                        // the colour fade starts.
                        tab.animate().let {
                            it?.cancel();
                        };
                        // Progress runs linearly from 0 to 1 over 200 ms. TabColorAnimator
                        // receives every frame.
                        val textValueAnimator: ValueAnimator = ValueAnimator.ofFloat(0f, 1f)
                        textValueAnimator.setTarget(tab)
                        textValueAnimator.interpolator = LinearInterpolator()
                        textValueAnimator.setDuration(200L);
                        textValueAnimator.addUpdateListener(
                            TabColorAnimator(
                                this,
                                tab,
                                startColor,
                                endColor
                            )
                        )
                        animators.add(textValueAnimator);
                    }

                    //更新搜索图标
                    animators.add(
                        createTintAnimator(
                            btnSearch,
                            searchIcon.value,
                            startColor,
                            endColor
                        )
                    );
                    // Tab and icon animators run in one set so that all colours finish together.
                    set.playTogether(animators);
                    set.start();
                }

            }
            // 热门背景：淡入或淡出顶部栏
            290 -> {
                val isHotMode = event.data as Boolean;
                // A fade runs only when visibility must actually change. Each branch first drops
                // the listener and cancels the pending animation, so an older fade's callbacks no
                // longer fire.
                if (isHotMode && ViewUtils.isVisible(pageTop)) {
                    pageTop.animation?.setAnimationListener(null);
                    pageTop.animation?.cancel();
                    ViewUtils.hide(pageTop);
                    AnimUtil.fadeView(pageTop, 1F, 0F,200.toLong())
                } else if (!isHotMode && !ViewUtils.isVisible(pageTop)) {
                    pageTop.animation?.setAnimationListener(null);
                    pageTop.animation?.cancel();
                    ViewUtils.show(pageTop);
                    AnimUtil.fadeView(pageTop,0F, 1F, 200.toLong());
                }
            }
        }
    }
    /**
     * Each frame blends the two colours with colorEvaluator by progress. At 0.5, each ARGB channel
     * sits halfway between start and end. The drawable is set again on every frame so the
     * ImageView shows the new tint.
     */
    fun createTintAnimator(
        imageView: ImageView,
        tintDrawable: Drawable,
        startColor: Int,
        endColor: Int
    ): ValueAnimator {
        imageView.animate().let {
            it?.cancel();
        };

        val textValueAnimator: ValueAnimator = ValueAnimator.ofFloat(0f, 1f)
        textValueAnimator.setTarget(imageView)
        textValueAnimator.interpolator = LinearInterpolator()
        textValueAnimator.setDuration(200L);
        textValueAnimator.addUpdateListener(object : ValueAnimator.AnimatorUpdateListener {
            override fun onAnimationUpdate(valueAnimator: ValueAnimator) {
                val progress = valueAnimator.animatedValue as Float;
                tintDrawable.setTint(
                    colorEvaluator.evaluate(
                        progress,
                        startColor,
                        endColor
                    ) as Int
                );
                imageView.setImageDrawable(tintDrawable);
            }
        })
        return textValueAnimator;
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Without the tab view, the default middle page is returned instead.
     */
    private fun getCurPageFragment():BaseLazyMVPFragment<*>{
        return if (null != tabTop) {
            fragments[tabTop.selectedTabPosition];
        } else {
            fragments[defaultPageIndex];
        }
    }

    /**
     * onPause is forwarded only to children whose view already exists.
     */
    override fun onPause() {
        super.onPause()
        for (fragment in fragments) {
            if (fragment.view != null) fragment.onPause()
        }
    }

    companion object {
        /**
         * This cancels any tabTop animation and shows the tab strip. It animates text size only
         * when the dimension ids differ, and colour only when the flags differ. Width is size in
         * pixels times character count plus the padding. For example, 16 px and "Hot" with 60 px
         * padding gives 16 × 3 + 60 = 108. It finishes by refreshing the selected page.
         */
        @JvmStatic
        fun animateTab(
            fragment: DiscoverFragment,
            tab: TextView?,
            startSize: Int,
            endSize: Int,
            startColored: Boolean,
            endColored: Boolean
        ) {
            if (null != fragment.tabTop.animation) {
                fragment.tabTop.animation.setAnimationListener(null);
            }
            if (null != fragment.tabTop.animation) {
                fragment.tabTop.animation.cancel();
            }
            ViewUtils.show(fragment.tabTop);

            val startColor: Int = fragment.getTabColor(isSelected = startColored);
            val endColor: Int = fragment.getTabColor(isSelected = endColored);

            if (null != tab) {
                val tagAnimUtil = AnimUtil(tab, 200L);
                tagAnimUtil.interpolator = LinearInterpolator();
                if (startSize !== endSize) {
                    tagAnimUtil.animateTextSize(fragment.resources.getDimension(startSize),
                        fragment.resources.getDimension(endSize)
                    );
                }
                if (startColored !== endColored) {
                    tagAnimUtil.textColor(startColor, endColor);
                }
                val startWidth: Int =
                    fragment.resources.getDimension(startSize).toInt() * tab.text.length + fragment.getTabPadding()
                val endWidth: Int =
                    fragment.resources.getDimension(endSize).toInt() * tab.text.length + fragment.getTabPadding()
                tagAnimUtil.animateWidth(startWidth, endWidth);
                tagAnimUtil.startAnimations(null);
            }
            fragment.refreshSelected();
        }
    }
    /**
     * The pixel value is computed once, on first use by getTabPadding.
     */
    private val tabPadding: Lazy<Int> = lazy { ViewUtils.dp2px(20)}
    fun getTabPadding():Int{
        return tabPadding.value
    }

}
