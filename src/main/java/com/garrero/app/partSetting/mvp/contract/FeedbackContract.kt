/*
 * Pairs the feedback screen's presenter, which uploads a picture, sends feedback and requests
 * permission, with a view that gets upload progress, the uploaded URL and results.
 */
package com.garrero.app.partSetting.mvp.contract

import com.lib.libcommon.base.BaseContract
import java.io.File

interface FeedbackContract:BaseContract {

    interface Presenter : BaseContract.Presenter {
        fun uploadPic(file: File)
        /**
         * picUrl is nullable, so feedback can be sent with no uploaded picture.
         */
        fun sendFeedback(picUrl: String?, way: Int, contact: String, advice: String)
        fun getPermission()
    }

    interface View : BaseContract.View<Presenter> {
        fun picUploaded(url: String)
        fun picLoadingStart(step: Int, progress: Double)
        fun picLoadingEnd()
        fun feedbackSuccess()
        fun setPermissionResult(success: Boolean)
    }
}
