/*
 * Lets a user send feedback, optionally with one picture: storage and camera permissions are
 * requested through a dialog, and the picture is compressed, given an upload token by the model,
 * and uploaded, with progress reported to the view. Both uploading and sending replace the single
 * `job`, so starting one cancels any running coroutine of the other. The returned URL is what a
 * later sendFeedback call can pass as `pic`.
 */
package com.garrero.app.partSetting.mvp.presenter

import android.Manifest
import android.graphics.Bitmap
import com.lib.framework.utils.ToastUtil
import com.lib.libcommon.base.BaseActivity
import com.lib.libsdk.QiNiuUtils
import com.garrero.app.MyApplication
import com.garrero.app.R
import com.garrero.app.partSetting.mvp.contract.FeedbackContract
import com.garrero.app.util.PermissionUtil
import com.garrero.app.util.ReqUtil
import app.base.BasePresenter
import app.setting.model.SettingModel
import id.zelory.compressor.Compressor
import id.zelory.compressor.constraint.format
import id.zelory.compressor.constraint.quality
import id.zelory.compressor.constraint.resolution
import id.zelory.compressor.constraint.size
import kotlinx.coroutines.launch
import com.lib.libcommon.util.deleteFile
import java.io.File
import kotlin.coroutines.CoroutineContext

class FeedbackPresenterImpl(val view: FeedbackContract.View, parentCoroutineContext: CoroutineContext):
    BasePresenter(view, parentCoroutineContext), FeedbackContract.Presenter{

    private val qiniuUtils = QiNiuUtils()

    private val model by lazy { SettingModel() }

    override fun getPermission() {
        // The view must be a BaseActivity, or this cast throws.
        PermissionUtil(view as BaseActivity,
            *arrayOf(
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA
            )
        ).requestWithDialog({
            view.setPermissionResult(true)
        }, {
            view.setPermissionResult(false)
        },true)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Releases the upload helper along with the presenter.
        qiniuUtils.onDestroy()
    }

    override fun sendFeedback(pic: String?, type: Int, contact: String, desc: String) {
        job?.cancel()
        job = launch {
            // A null result or a non-zero code ends the coroutine quietly, with no thank-you
            // toast.
            ReqUtil.request(model.feedback(pic, type, desc, contact), view, { it.code == 0 }) ?: return@launch
            ToastUtil.showShort(R.string.text_thank)
            view.feedbackSuccess()
        }
    }

    override fun uploadPic(file: File) {
        job?.cancel()
        job = launch {
            // Stage 0 is compressing and stage 1 is uploading; -1.0 means no percentage is known
            // yet.
            view.picLoadingStart(0, -1.0)
            val picFile = Compressor.compress(MyApplication.getApp(), file) {
                resolution(1280, 1280)
                quality(80)
                format(Bitmap.CompressFormat.JPEG)
                // The target is 1024 × 1024 = 1,048,576 bytes; the Long operand makes the product
                // a Long.
                size(1024*1024.toLong())
            }
            val tokenBean = ReqUtil.request(model.getPicToken(picFile), view)
            if (tokenBean != null) {
                //取回sdkAuth后开始上传
                view.picLoadingStart(1, -1.0)
                // All three token fields are needed; the URL is domain + "/" + fileKey, so "d" and
                // "k" give "d/k".
                if(tokenBean.fileKey != null && tokenBean.domain != null && tokenBean.token != null) {
                    qiniuUtils.upload(picFile,tokenBean.fileKey!!,tokenBean.token?:"",
                        {key, percent ->
                            view.picLoadingStart(1, percent)
                        },
                        { key, _, _ ->
                            val url = "${tokenBean.domain}/${tokenBean.fileKey}"
                            view.picLoadingEnd()
                            view.picUploaded(url)
                            picFile.deleteFile()
                        }
                    ) { _, _ ->
                        view.picLoadingEnd()
                        ToastUtil.showShort(R.string.hint_network)
                        picFile.deleteFile()
                    }
                } else {
                    view.picLoadingEnd()
                    ToastUtil.showShort(R.string.hint_network)
                    // The compressed copy is deleted on every outcome, while the caller's file is
                    // left alone.
                    picFile.deleteFile()
                }
            } else picFile.deleteFile()
        }
    }

}
