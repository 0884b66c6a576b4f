/*
 * Reacts to scrolling of the comment screen's collapsing app bar. As the bar collapses, it fades
 * in the title background and shifts the no-comment hint vertically along with the header.
 */
package app.manga.listener

import android.widget.LinearLayout
import android.widget.RelativeLayout
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.appbar.CollapsingToolbarLayout
import com.garrero.app.R
import com.garrero.app.partManga.activity.MangaCommentActivity

class CommentOffsetListener(
        private val activity: MangaCommentActivity
) : AppBarLayout.OnOffsetChangedListener {

    override fun onOffsetChanged(appBarLayout: AppBarLayout, verticalOffset: Int) {
        //控制背景透明的
        val absOffset=Math.abs(verticalOffset).toFloat();
        val coverRoot = activity.findViewById<CollapsingToolbarLayout>(R.id.coverRoot)
        val coverMax = coverRoot.measuredHeight.toFloat() / 3 * 2; //最大值
        val titleBar = activity.findViewById<RelativeLayout>(R.id.titleBar)
        // Alpha reaches 1 once the bar has scrolled two thirds of the cover height minus the title
        // bar height. For example, cover 900 and title bar 150 give 600-150=450, so an offset of
        // 225 gives alpha 0.5.
        val ratio: Float = absOffset / (coverMax - titleBar.measuredHeight)
        val titleBg = activity.findViewById<RelativeLayout>(R.id.titleBg)
        titleBg.alpha = ratio;
        //提示移动
        val noCommentIconRoot = activity.findViewById<LinearLayout>(R.id.noCommentIconRoot)
        val total = -verticalOffset.toFloat() - coverRoot.measuredHeight;
        noCommentIconRoot.translationY = (total + coverRoot.minimumHeight) / 2;
    }

}
