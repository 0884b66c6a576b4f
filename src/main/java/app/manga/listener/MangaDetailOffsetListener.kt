/*
 * Reacts to scrolling of the manga detail app bar. Each offset gives a ratio that fades the cover
 * and the white back and share icons out, and fades the title background and the black icons in. A
 * stored collapsed flag means the immersion bar is switched only when the bar crosses its halfway
 * point, not on every offset.
 */
package app.manga.listener

import android.widget.ImageView
import android.widget.RelativeLayout
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.appbar.CollapsingToolbarLayout
import com.garrero.app.R
import com.garrero.app.partManga.activity.MangaDetailActivity

class MangaDetailOffsetListener(
        private val activity: MangaDetailActivity
) : AppBarLayout.OnOffsetChangedListener {

    private var collapsed = false

    override fun onOffsetChanged(appBarLayout: AppBarLayout, verticalOffset: Int) {
        //控制背景透明的
        val verticalOffset=Math.abs(verticalOffset).toFloat();
        val coverRoot = activity.findViewById<CollapsingToolbarLayout>(R.id.coverRoot)
        val coverMax = coverRoot.measuredHeight.toFloat(); //最大值
        val titleBar = activity.findViewById<RelativeLayout>(R.id.titleBar)
        // For example, cover 600 and title bar 150: an offset of 225 gives ratio 0.5, so both the
        // white and the black icon sets are at half alpha.
        val ratio: Float = verticalOffset / (coverMax - titleBar.measuredHeight);
        //用动的是封面
        coverRoot.alpha = 1f - ratio; //封面渐变
        //背景图
        val titleBg = activity.findViewById<RelativeLayout>(R.id.titleBg)
        titleBg.alpha = ratio;
        activity.findViewById<ImageView>(R.id.imgBackBlack).alpha = ratio;
        activity.findViewById<ImageView>(R.id.imgBackWhite).alpha = 1f - ratio;
        activity.findViewById<ImageView>(R.id.imgShareBlack).alpha = ratio;
        activity.findViewById<ImageView>(R.id.imgShareWhite).alpha = 1f - ratio;

        // 控制收起来的enable,当状态未改变的时候不重复调用
        if (Math.abs(verticalOffset).toDouble() >= (activity.findViewById<AppBarLayout>(R.id.appBarLayout).measuredHeight - titleBg.measuredHeight) * 0.5) {
            if (collapsed) return
            collapsed = true;
            activity.applyImmersionBar(true, false);
        } else {
            if (!collapsed) return
            collapsed = false;
            activity.applyImmersionBar(false, false);
        }
    }
}
