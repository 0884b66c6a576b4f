// Stand-in for the Weibo SDK v4 (not served here): the share message and its text/image parts, plain data holders.
package com.sina.weibo.sdk.api

import android.graphics.Bitmap

open class BaseMediaObject {
    var identify: String? = null
    var title: String? = null
    var description: String? = null
    var actionUrl: String? = null
}

class TextObject : BaseMediaObject() {
    var text: String? = null
}

class ImageObject : BaseMediaObject() {
    var bitmap: Bitmap? = null
        private set

    fun setImageObject(bitmap: Bitmap?) {
        this.bitmap = bitmap
    }
}

class WeiboMultiMessage {
    var mediaObject: BaseMediaObject? = null
    var textObject: TextObject? = null
}
