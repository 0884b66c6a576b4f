/*
 * Shows a full-screen, swipeable viewer for a list of images passed in the intent. initData builds
 * one zoomable Fresco view per entry and pages through them with SimplePagerAdapter. It also keeps
 * a page counter in step with the selected page. A single tap on an image and the toolbar's
 * navigation button both call finish, which plays a custom exit animation.
 */
package com.garrero.app.partGeneral.activity

import android.annotation.SuppressLint
import android.content.pm.ActivityInfo
import android.net.Uri
import android.os.Build
import android.view.MotionEvent
import android.view.View
import androidx.viewpager.widget.ViewPager
import com.lib.libcommon.util.getString as formatText
import com.lib.libcommon.util.hide as gone
import com.lib.libcommon.util.inflate
import com.facebook.drawee.backends.pipeline.Fresco
import com.gyf.immersionbar.ImmersionBar
import com.lib.libcommon.base.BaseActivity
import com.lib.libfrescozoomable.zoomable.DoubleTapGestureListener
import com.lib.libfrescozoomable.zoomable.ZoomableDraweeView
import com.garrero.app.R
import kotlinx.android.synthetic.main.activity_gallery.*
import java.io.File

@Suppress("DEPRECATION")
class GalleryActivity : BaseActivity() {


    override fun shouldShowToolbar() = false

    override fun getLayoutId() = R.layout.activity_gallery

    @SuppressLint("SourceLockedOrientationActivity")
    override fun initView() {
        // API level 26 leaves orientation unspecified; every other level locks to portrait.
        requestedOrientation = if (Build.VERSION.SDK_INT == 26)
            ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
        else
            ActivityInfo.SCREEN_ORIENTATION_PORTRAIT

        ImmersionBar
            .with(this)
            .titleBar(galleryToolbar)
            .transparentNavigationBar()
            .navigationBarDarkIcon(true, 0.2f)
            .barAlpha(0.2f)
            .init()

        galleryToolbar.setNavigationOnClickListener {
            finish()
        }
    }

    override fun initData() {
        // The extra must hold a list of strings; a missing extra fails the non-null cast.
        val imageList = intent.getSerializableExtra("MEDIA_BEANS") as List<String>
        var index = intent.getIntExtra("index", 0)
        // When IS_PATH is true each entry is a file path turned into a file URI, otherwise it is
        // used as a URI string.
        val isPath = intent.getBooleanExtra("IS_PATH", false)
        val views = mutableListOf<View>()

        imageList.forEach {
            val view = inflate(R.layout.item_viewpage_image) as ZoomableDraweeView
            view.tapListener = object : DoubleTapGestureListener(view) {
                override fun onSingleTapConfirmed(e: MotionEvent): Boolean {
                    finish()
                    return super.onSingleTapConfirmed(e)
                }
            }
            val builder = Fresco.newDraweeControllerBuilder()
            if (isPath) {
                builder.setUri(Uri.fromFile(File(it)))
            } else {
                builder.setUri(it)
            }
            view.controller = builder.build()
            views.add(view)
        }
        viewPager.adapter = SimplePagerAdapter(views)
        // With exactly one image the counter is hidden, though its text is still set below.
        if (imageList.size == 1) {
            pageNum.gone()
        }
        // An out-of-range index is ignored and the pager stays on the first page; for example
        // index 5 with 3 images gives counter arguments 1 and 3.
        if (index >= 0 && index < views.size) {
            viewPager.currentItem = index
        }
        // The counter is one-based: page position 0 is shown as 1.
        pageNum.text = formatText(R.string.gallery_page_num, viewPager.currentItem + 1, views.size)
        viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {

            }

            override fun onPageScrolled(
                position: Int, positionOffset: Float, positionOffsetPixels: Int
            ) {

            }

            override fun onPageSelected(position: Int) {
                pageNum.text = formatText(R.string.gallery_page_num, position + 1, views.size)
            }

        })
    }

    override fun finish() {
        super.finish()
        // The exit animation is set after super.finish so it applies to this closing transition.
        overridePendingTransition(R.anim.charge_keep_normal, R.anim.charge_to_top_out)
    }
}
