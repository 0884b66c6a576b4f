/*
 * Handles drag-stretching of the manga detail app bar. It scales the cover and its shadow and
 * moves the info block down. It returns the stretched height, presumably used by the behavior as
 * the bar's new size.
 */
package app.manga.listener

import android.view.ViewGroup
import android.widget.ImageView
import com.facebook.drawee.view.SimpleDraweeView
import com.google.android.material.appbar.AppBarLayout
import com.garrero.app.R
import com.garrero.app.partManga.activity.MangaDetailActivity
import com.garrero.app.view.AppbarZoomBehavior

class MangaDetailZoomListener(
        private val activity: MangaDetailActivity
) : AppbarZoomBehavior.OnViewDragListener {

    override fun onChange(originalMovableYRatio: Float): Int {
        val imgCover=activity.findViewById<SimpleDraweeView>(R.id.imgCover);
        val stretchRatio=originalMovableYRatio-1f;
        val scale=1f+stretchRatio/2f;
        imgCover.scaleX=scale;
        imgCover.scaleY=scale;
        //阴影
        activity.findViewById<ImageView>(R.id.coverShadow).scaleY=scale;
        //info移动
        activity.findViewById<ViewGroup>(R.id.mangaInfoRoot).translationY=stretchRatio/2*imgCover.measuredHeight;
        //返回过度视图
        val appBarLayout=activity.findViewById<AppBarLayout>(R.id.appBarLayout);
        // For example, ratio 1.4 with a cover 500 tall: stretch 0.4, scale 1.2, info moved 100,
        // and the result is the app bar height plus 100.
        return appBarLayout.measuredHeight+(imgCover.measuredHeight/2*stretchRatio).toInt();
    }
}
