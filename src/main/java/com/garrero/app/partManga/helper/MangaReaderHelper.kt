/*
 * Helpers for the manga reader: reading target dimensions from an image URL and loading an image
 * into a Fresco view. setImage shows cached images at once without fading. Uncached images fade
 * in, and a loading view appears only if the request is still unfinished after a delay, tracked
 * through a flag shared by the controller listener and the delayed check.
 */
package com.garrero.app.partManga.helper

import android.graphics.drawable.Animatable
import android.net.Uri
import android.view.View

import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.drawee.controller.BaseControllerListener
import com.facebook.drawee.drawable.ScalingUtils
import com.facebook.drawee.generic.GenericDraweeHierarchy
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder
import com.facebook.drawee.view.DraweeView
import com.facebook.imagepipeline.image.ImageInfo

import app.manga.prefetch.PicSize

import com.lib.libcommon.util.ViewUtils
object MangaReaderHelper {
    /**
     * A null URL gives -1 by -1, as does any missing dimension. A /crop/!x value replaces the
     * height, except when a0a plus it exceeds h, e.g. h=1000, x=800, a0a=300 exceeds 1000, giving
     * 1000-300=700.
     */
    fun parseResizeOptions(url: String?): PicSize {
        if (url == null) {
            return PicSize(-1, -1)
        }
        val width = """(?<=w=)\d+""".toRegex().find(url)?.value?.toInt()
        var height = """(?<=h=)\d+""".toRegex().find(url)?.value?.toInt()
        val x = """(?<=/crop/!x)\d+""".toRegex().find(url)?.value?.toInt()
        val a0a = """(?<=a0a)\d+""".toRegex().find(url)?.value?.toInt()
        if (x != null) {
            height = if (a0a != null && height != null && (a0a + x > height)) height - a0a else x;
        }
        return PicSize(width ?: -1, height ?: -1)
    }

    fun setImage(imageView: DraweeView<*>, loadView: View, url: String?, scaleType: ScalingUtils.ScaleType) {
        // A null or empty URL leaves the view and loading view untouched.
        if (url.isNullOrEmpty()) {
            return
        }
        val uri = Uri.parse(url)
        // 已在内存或磁盘缓存中时直接显示，不做渐显
        if (Fresco.getImagePipeline().isInBitmapMemoryCache(uri) || Fresco.getImagePipeline().isInDiskCacheSync(uri)) {
            (imageView as DraweeView<GenericDraweeHierarchy>).hierarchy = GenericDraweeHierarchyBuilder(imageView.context.resources).apply {
                setActualImageScaleType(scaleType)
                setFadeDuration(0)
            }.build()
            imageView.setImageURI(uri)
        } else {
            (imageView as DraweeView<GenericDraweeHierarchy>).hierarchy = GenericDraweeHierarchyBuilder(imageView.context.resources).apply {
                setActualImageScaleType(scaleType)
                setFadeDuration(200)
            }.build()
            // Shared by the listener and the delayed check, and set once the request ends either
            // way.
            var finished = false
            val controller = Fresco.newDraweeControllerBuilder()
                    .setUri(url)
                    .setControllerListener(object : BaseControllerListener<ImageInfo>() {
                        override fun onFinalImageSet(id: String?, imageInfo: ImageInfo?, animatable: Animatable?) {
                            finished = true
                        }

                        override fun onFailure(id: String?, throwable: Throwable?) {
                            finished = true
                            ViewUtils.hide(loadView)
                        }
                    })
                    .build()
            imageView.controller = controller
            // 半秒后仍在加载(未完成、未失败且未换图)时显示加载视图
            ViewUtils.afterDelay(loadView) {
                // The identity check keeps this stale callback from affecting the view after a
                // later setImage on it.
                if (!finished && imageView.controller === controller) ViewUtils.show(loadView)
            }
        }
    }
}
