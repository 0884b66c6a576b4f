/*
 * An activity that shares a title, description, link and image to Weibo, taking them from intent
 * extras. onCreate registers the share handler and fetches the image through Fresco at 150×150. In
 * the bitmap callback it builds a message with an image part and a text part and passes it to the
 * handler. Results come back through onActivityResult or onNewIntent into doResultIntent, which
 * calls one of the three WbShareCallback methods. Each of them toasts and finishes the activity,
 * and success also posts event 306.
 */
package com.lib.libsdk.share

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import com.lib.libcommon.event.EventMessage
import com.lib.libsdk.share.BitmapCallback
import com.lib.libcommon.util.click as singleClick
import com.facebook.common.executors.CallerThreadExecutor
import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.imagepipeline.common.ResizeOptions
import com.facebook.imagepipeline.request.ImageRequestBuilder
import com.lib.framework.utils.ToastUtil
import com.lib.libsdk.R
import com.lib.libsdk.share.BitmapSubscriber
import com.sina.weibo.sdk.api.ImageObject
import com.sina.weibo.sdk.api.TextObject
import com.sina.weibo.sdk.api.WeiboMultiMessage
import com.sina.weibo.sdk.share.WbShareCallback
import com.sina.weibo.sdk.share.WbShareHandler
import com.sina.weibo.sdk.utils.Utility

class WeiboShareActivity : AppCompatActivity(), WbShareCallback {
    /**
     * Lazy so that the handler is built with a fully constructed activity, and the same instance
     * is reused when results are handled.
     */
    val wbShareHandler = lazy {
        WbShareHandler(this)
    }

    /**
     * Each extra is read once from the launching intent and then memoized, so extras on a later
     * intent passed to onNewIntent are ignored.
     */
    val shareTitle = lazy { this.intent.getStringExtra("shareTitle") }
    val description = lazy { this.intent.getStringExtra("shareDescription") }
    val image = lazy { this.intent.getStringExtra("shareImage") }
    val url = lazy { this.intent.getStringExtra("shareUrl") }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Registration happens before the image fetch, so it always precedes shareMessage in the
        // callback.
        wbShareHandler.value.registerApp()

        // Created here but filled inside the callback, which runs on the thread delivering the
        // Fresco result.
        val weiboMessage = WeiboMultiMessage()

        val imageUrl = image.value ?: ""

        val bitmapCallback = BitmapCallback {bitmap ->
            val mTitle = shareTitle.value ?: ""
            val mDescription = description.value ?: ""
            val aUrl = url.value ?: ""

            val imagePic = ImageObject()
            imagePic.identify = Utility.generateGUID()
            imagePic.title = mTitle
            imagePic.description = mDescription
            imagePic.setImageObject(bitmap)
            imagePic.actionUrl = aUrl
            weiboMessage.mediaObject = imagePic

            val textObject = TextObject()
            textObject.identify = Utility.generateGUID()
            textObject.title = mTitle
            textObject.description = mDescription
            // Title "T" and link "u" give the text "Tu", with no separator between them.
            textObject.text = "$mTitle$aUrl"
            textObject.actionUrl = aUrl
            weiboMessage.textObject = textObject

            wbShareHandler.value.shareMessage(weiboMessage, false)
        }

        val builder = ImageRequestBuilder.newBuilderWithSource(Uri.parse(imageUrl))
        builder.setProgressiveRenderingEnabled(false)
        builder.setPostprocessor(null)
        builder.setResizeOptions(ResizeOptions(150, 150))
        val dataSource = Fresco
                .getImagePipeline()
                .fetchDecodedImage(builder.build(), this)

        dataSource.subscribe(BitmapSubscriber(bitmapCallback), CallerThreadExecutor.getInstance())

        // A tap anywhere on the content root finishes the activity, even while the image is still
        // loading.
        findViewById<ViewGroup?>(android.R.id.content)?.singleClick {
            finish()
        }
    }

    override fun onWbShareSuccess() {
        // Success is broadcast as an EventMessage with code 306 before the toast.
        val msg = EventMessage(306)
        EventMessage.post(msg)

        ToastUtil.show(getString(R.string.shareSuccess))

        finish()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results may arrive either as an activity result or as a new intent, so both routes go to
        // doResultIntent.
        wbShareHandler.value.doResultIntent(data, this)
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        wbShareHandler.value.doResultIntent(intent, this)
    }

    /**
     * Cancel and failure only toast and close; unlike success, they post no event.
     */
    override fun onWbShareCancel() {
        ToastUtil.show(getString(R.string.shareCancel))
        finish()
    }

    override fun onWbShareFail() {
        ToastUtil.show(getString(R.string.shareFailed))
        finish()
    }
}
