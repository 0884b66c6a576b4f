/*
 * Holds share content and sends it to WeChat as a web-page message. The link gets an optional ref
 * parameter and then a channel parameter. The thumbnail is fetched and decoded by Fresco at
 * 150×150, and the WeChat request is sent only from the bitmap callback, after the fetch reports
 * back. A shared Tencent instance also lives in the companion.
 */
package com.lib.libsdk.share

import android.app.Activity
import android.graphics.Bitmap
import android.net.Uri
import com.lib.libsdk.share.BitmapCallback
import com.facebook.common.executors.CallerThreadExecutor
import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.imagepipeline.common.ResizeOptions
import com.facebook.imagepipeline.request.ImageRequestBuilder
import com.lib.framework.BaseApplication
import com.lib.libsdk.share.BitmapSubscriber
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.tauth.Tencent
import java.io.ByteArrayOutputStream

open class ShareObject {
    var title: String? = null
    var description: String? = null
    var url: String? = null
    var imageUrl: String? = null

    var ref: String? = null
    /**
     * When true, ref is added to the link; a null ref adds nothing.
     */
    var hasRef = false

    constructor()

    constructor(title: String?, description: String?, url: String?, imageUrl: String?, ref: String?, hasRef: Boolean) {
        this.title = title
        this.description = description
        this.url = url
        this.imageUrl = imageUrl
        this.ref = ref
        this.hasRef = hasRef
    }

    companion object {
        /**
         * Created on first access and shared by all share objects.
         */
        val tencent by lazy {
            Tencent.createInstance("", BaseApplication.instance, "")
        }
    }

    fun shareToWechat(activity: Activity, api: IWXAPI, channel: String,
                      scene: Int) {
        val webPage = WXWebpageObject()
        // For url "x?a=1", hasRef true, ref "r" and channel "c", the sent link is
        // "x?a=1&ref=r&channel=c".
        val url = getShareUrl()
        webPage.webpageUrl = url.appendQueryParam("channel", channel)
        val msg = WXMediaMessage(webPage)
        msg.title = title
        msg.description = description
        // With no image URL, Fresco is given an empty URI.
        val thumbUrl = imageUrl ?: ""

        val bitmapCallback = BitmapCallback {bitmap ->
            var thumbData: ByteArray? = null
            // Without a bitmap, the message is still sent, just with no thumbnail.
            if (bitmap != null) {
                val baos = ByteArrayOutputStream()
                // JPEG quality 80 on the already resized 150×150 image keeps the thumbnail small.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 80, baos)
                thumbData = baos.toByteArray()

                try {
                    baos.close()
                } catch (e: Exception) {
                    e.printStackTrace()
                }

            }
            msg.thumbData = thumbData
            val req = SendMessageToWX.Req()
            req.transaction = "webpage"
            req.message = msg
            req.scene = scene
            api.sendReq(req)
        }

        val builder = ImageRequestBuilder.newBuilderWithSource(Uri.parse(thumbUrl))
        builder.setProgressiveRenderingEnabled(false)
        builder.setPostprocessor(null)
        builder.setResizeOptions(ResizeOptions(150, 150))
        val dataSource = Fresco
                .getImagePipeline()
                .fetchDecodedImage(builder.build(), activity)

        // CallerThreadExecutor runs the callback, and therefore sendReq, on whatever thread
        // delivers the Fresco result.
        dataSource.subscribe(BitmapSubscriber(bitmapCallback), CallerThreadExecutor.getInstance())
    }

    fun getShareUrl(): String {
        return if (hasRef) {
            url.appendQueryParam("ref", ref)
        } else {
            url ?: ""
        }
    }

    /**
     * A null receiver yields ""; a null key or value returns the URL unchanged. Otherwise the
     * parameter is encoded and appended after any existing query.
     */
    fun String?.appendQueryParam(key: String?, value: String?): String {
        return this?.let { url ->
            if (key != null && value != null) {
                Uri.parse(url).buildUpon().appendQueryParameter(key, value).build().toString()
            } else {
                url
            }
        } ?: ""
    }
}
