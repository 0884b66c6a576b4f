// Stand-in for bilibili Boxing (image picker, not served here): where a cropped image goes and its aspect ratio.
package com.bilibili.boxing.model.config

import android.net.Uri

class BoxingCropOption(val destination: Uri) {
    var aspectRatioX = 0f
        private set
    var aspectRatioY = 0f
        private set

    fun aspectRatio(x: Float, y: Float) = apply {
        aspectRatioX = x
        aspectRatioY = y
    }
}
