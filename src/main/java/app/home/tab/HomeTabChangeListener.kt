/*
 * Drives the home screen's bottom tabs for HomeActivity, where each tab holds an animated Lottie
 * icon and a static tinted icon, and only one of the two is shown. The activity's tabLottieIcons,
 * tabTitleResIds and fragmentList are all read by the same position, so they must line up. init
 * sets the starting look. selected records an analytics event, plays the animation and moves the
 * ViewPager2, and unselected restores the static look.
 */
package app.home.tab

import android.util.Log
import android.widget.ImageView
import android.widget.TextView
import androidx.viewpager2.widget.ViewPager2
import app.track.TrackAdapter
import com.lib.libcommon.util.ViewUtils
import com.airbnb.lottie.LottieAnimationView
import com.umeng.analytics.MobclickAgent
import com.garrero.app.R
import com.garrero.app.partHome.activity.HomeActivity
import com.garrero.app.util.TabLayoutUtil

class HomeTabChangeListener(private val activity: HomeActivity): TabLayoutUtil.CustomTabChange {

    override fun init(holder: TabLayoutUtil.TabHolder, position: Int) {
        val tab = holder.findViewById(R.id.tabAnimationIcon) as LottieAnimationView?
        val tabFake = holder.findViewById(R.id.icon) as ImageView?
        tab?.imageAssetsFolder = "images"
        tab?.setAnimation(activity.tabLottieIcons[position].first)
        // Each pair's first value is the animation and its second is the drawable resource; mutate
        // comes before tinting so the tint stays on this drawable and not on others loaded from
        // the same resource.
        val tabDrawable = activity.getDrawable(activity.tabLottieIcons[position].second)
        tabDrawable?.mutate()
        tabDrawable?.setTint(ViewUtils.getColorRes(activity, R.color.black_3))
        tabFake?.setImageDrawable(tabDrawable)
        // The starting tab shows its animation already at the last frame, so it looks selected
        // without playing.
        if (position == activity.homeTabIndex) {
            tab?.let {
                ViewUtils.showView(it)
                it.progress = 1f
            }
            tabFake?.let { ViewUtils.hideView(it) }
        } else {
            tab?.let { ViewUtils.hideView(it) }
            tabFake?.let { ViewUtils.showView(it) }
        }
        (holder.findViewById(R.id.title) as TextView?)?.let { tv ->
            tv.setText(activity.tabTitleResIds[position])
        }
    }

    override fun selected(holder: TabLayoutUtil.TabHolder, position: Int) {
        val fragmentName = activity.fragmentList[position].let {
            it.javaClass.name
        }
        val fragmentTitle = activity.getString(activity.tabTitleResIds[position])
        // 首页 tab 切换埋点
        val eventMessage = "eventHomeTab(context: Context, $fragmentName: String, $fragmentTitle: String)"
        // The message text is only written to Logcat in debug; the Umeng event below is always
        // sent.
        if (TrackAdapter.isDebug) {
            Log.e("TrackAdapter", eventMessage)
        }
        MobclickAgent.onEventObject(
            activity,
            "event_home_tab",
            mapOf("pageClass" to fragmentName, "pageName" to fragmentTitle)
        )
        (holder.findViewById(R.id.tabAnimationIcon) as LottieAnimationView?)?.let { tab ->
            ViewUtils.showView(tab)
        }

        (holder.findViewById(R.id.tabAnimationIcon) as LottieAnimationView?)?.let { tab ->
            tab.setAnimation(activity.tabLottieIcons[position].first)
        }
        (holder.findViewById(R.id.tabAnimationIcon) as LottieAnimationView?)?.playAnimation()
        (holder.findViewById(R.id.icon) as ImageView?)?.let { tab ->
            ViewUtils.hideView(tab)
        }
        (holder.findViewById(R.id.title) as TextView?)?.let { tv ->
            tv.setTextColor(ViewUtils.getColorRes(activity, R.color.primary))
        }
        activity.fragmentList[position].onTabSelected()
        // Switches pages without a smooth scroll, after the fragment has been told it was
        // selected.
        activity.findViewById<ViewPager2>(R.id.viewPager).setCurrentItem(position, false)
    }

    /**
     * Reverses selected: hides the animation, shows the static icon and greys the title.
     */
    override fun unselected(holder: TabLayoutUtil.TabHolder, position: Int) {
        (holder.findViewById(R.id.tabAnimationIcon) as LottieAnimationView?)?.let { tab ->
            ViewUtils.hideView(tab)
        }
        (holder.findViewById(R.id.icon) as ImageView?)?.let { tab ->
            ViewUtils.showView(tab)
        }
        (holder.findViewById(R.id.title) as TextView?)?.let { tv ->
            tv.setTextColor(ViewUtils.getColorRes(activity, R.color.black_60))
        }
    }

}
