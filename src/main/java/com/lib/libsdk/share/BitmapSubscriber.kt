/*
 * Bridges a Fresco bitmap data source to a one-method callback: a decoded bitmap is passed on, and
 * a failed load is reported as null.
 */
package com.lib.libsdk.share

import android.graphics.Bitmap
import com.facebook.common.references.CloseableReference
import com.facebook.datasource.DataSource
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber
import com.facebook.imagepipeline.image.CloseableImage

// 分享缩略图回调: 解码出的图, 失败时为 null (照样分享, 只是没有缩略图)
fun interface BitmapCallback {
    fun onBitmap(bitmap: Bitmap?)
}

// 把 Fresco 的解码结果交给 BitmapCallback
class BitmapSubscriber(private val callback: BitmapCallback) : BaseBitmapDataSubscriber() {
    /**
     * The bitmap is nullable here too, so the callback can get null on this path as well.
     */
    override fun onNewResultImpl(bitmap: Bitmap?) = callback.onBitmap(bitmap)

    override fun onFailureImpl(dataSource: DataSource<CloseableReference<CloseableImage>>) = callback.onBitmap(null)
}
