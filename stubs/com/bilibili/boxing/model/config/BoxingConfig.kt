// Stand-in for bilibili Boxing (image picker, not served here): the picker's settings, kept as given.
package com.bilibili.boxing.model.config

class BoxingConfig(val mode: Mode) {
    /**
     * Only two modes here, where Boxing's own Mode also has VIDEO.
     */
    enum class Mode { SINGLE_IMG, MULTI_IMG }

    var mediaPlaceHolderRes = 0
        private set
    var albumPlaceHolderRes = 0
        private set
    var cameraRes = 0
        private set
    var isNeedCamera = false
        private set
    var cropOption: BoxingCropOption? = null
        private set

    fun withMediaPlaceHolderRes(res: Int) = apply { mediaPlaceHolderRes = res }

    fun withAlbumPlaceHolderRes(res: Int) = apply { albumPlaceHolderRes = res }

    fun needCamera(cameraRes: Int) = apply {
        this.cameraRes = cameraRes
        isNeedCamera = true
    }

    fun withCropOption(cropOption: BoxingCropOption?) = apply { this.cropOption = cropOption }
}
