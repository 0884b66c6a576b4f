/*
 * Backs the user-data settings screen: it asks for storage and camera permissions, shows the
 * cached user info, and changes the nickname or avatar on the server. An avatar change compresses
 * the picked image, fetches an upload token with getPicToken, uploads through qiNiuUtils with
 * progress sent to the view, then calls updateUserInfo with the URL built from domain and fileKey.
 * When an update succeeds, the cached user is changed and saved, a toast is shown and event 257 is
 * posted. Both update flows share pendingJob, so starting one cancels the other.
 */
package com.garrero.app.partSetting.mvp.presenter

import android.Manifest
import android.graphics.Bitmap
import app.cache.AppCache
import app.setting.model.SettingModel
import com.lib.libcommon.util.ViewUtils
import app.base.BasePresenter
import com.lib.libcommon.event.EventMessage
import com.lib.libcommon.network.request.CallRequest
import com.lib.framework.utils.ToastUtil
import com.lib.libcommon.base.BaseActivity
import com.lib.libsdk.QiNiuUtils
import com.garrero.app.MyApplication
import com.garrero.app.R
import com.garrero.app.partGeneral.bean.PicTokenReqBean
import com.garrero.app.partSetting.api.SettingApiService
import com.garrero.app.partSetting.mvp.contract.UserDataContract
import com.garrero.app.util.PermissionUtil
import com.garrero.app.util.ReqUtil
import id.zelory.compressor.Compressor
import id.zelory.compressor.constraint.default
import java.io.File
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * 设置
 */
class UserDataPresenterImpl(private val view: UserDataContract.View, parentCoroutineContext: CoroutineContext) : BasePresenter(view,parentCoroutineContext),UserDataContract.Presenter {

    private val model by lazy {
        SettingModel()
    }

    /**
     * Lives as long as the presenter; onDestroy stops it from delivering any more upload
     * callbacks.
     */
    private val qiNiuUtils=QiNiuUtils()

    override fun getPermission() {
        // The view must be a BaseActivity, or this cast throws.
        PermissionUtil((view as BaseActivity),
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA).requestWithDialog({
            view.setPermissionResult(true)
        },{
            view.setPermissionResult(false)
        },true)
    }

    override fun getUserData() {
        // If the cache is empty or has no userInfoBO, the view is left as it is.
        AppCache.userCache.load()?.apply {
            userInfoBO?.let { view.setUserData(it) }
        }
    }


    override fun onDestroy() {
        super.onDestroy()
        // Sets the cancel flag and drops every callback and message still queued on the uploader's
        // handler, so none of them reach a destroyed view.
        qiNiuUtils.cancelled=true
        qiNiuUtils.handler.removeCallbacksAndMessages(null)
    }

    override fun setAvatar(headPic: File) {
        // Cancels any avatar or nickname update still running, so only the latest request can
        // change the cache.
        pendingJob?.cancel()
        pendingJob= launch {
            // Stage 0 with -1.0 means compressing, with no percentage yet; stage 1 below is the
            // upload.
            view.picLoadingStart(0,-1.0)
            var file = withContext(Dispatchers.IO){
                Compressor.compress(MyApplication.app, headPic) {
                    // Scales the image to a width of 600 and re-encodes it as JPEG on the IO
                    // dispatcher.
                    default(width = 600, format = Bitmap.CompressFormat.JPEG)
                }
            }
            // The picked original is deleted once it is compressed; the compressed copy is deleted
            // on every later outcome.
            ViewUtils.deleteFile(headPic)
            val photoInfo = PicTokenReqBean(file)
            // A null token response only deletes the compressed file and does not call
            // picLoadingEnd.
            ReqUtil.request(CallRequest(SettingApiService.api().getPicToken(photoInfo.toRequestBody())), view)?.apply {
                view.picLoadingStart(1,-1.0)
                // The upload goes ahead only if fileKey, domain and token are all present.
                if(fileKey!=null&&domain!=null&&token!=null){
                    qiNiuUtils.upload(file,fileKey,token ?: "",{ _, percent ->
                        view.picLoadingStart(1,percent)
                    },{ _,_,_->
                        val avatarUrl = domain +"/"+ fileKey
                        view.picLoadingEnd()
                        pendingJob?.cancel()
                        // Qualified with this@, because inside apply the receiver is the token
                        // response; the update is launched in the presenter's own scope.
                        pendingJob = this@UserDataPresenterImpl.launch {
                            // A null result ends the update with no toast; only true or false
                            // picks a message.
                            ReqUtil.request(model.updateUserInfo(null, avatarUrl), view)?.let {
                                if(it){
                                    AppCache.userCache.load()?.apply {
                                        userInfoBO?.let {userInfoBO->
                                            userInfoBO.avatarUrl=avatarUrl
                                            AppCache.userCache.save(this)
                                            ToastUtil.show(R.string.update_avatar_suc)
                                            EventMessage.bus.post(EventMessage(257,userInfoBO))
                                        }
                                    }
                                }else{
                                    ToastUtil.show(R.string.update_avatar_faild)
                                }
                            }
                        }
                        // Runs right after the update is launched, since that update needs only
                        // the URL.
                        ViewUtils.deleteFile(file)
                    },{_,_->
                        view.picLoadingEnd()
                        ToastUtil.show( R.string.pic_upload_failed)
                        ViewUtils.deleteFile(file)
                    })
                }else{
                    view.picLoadingEnd()
                    ToastUtil.show(R.string.pic_upload_failed)
                    ViewUtils.deleteFile(file)
                }
            } ?: ViewUtils.deleteFile(file)
        }
    }

    override fun setNickName(nickName: String) {
        pendingJob?.cancel()
        pendingJob =  launch {
            // Follows the same pattern as the avatar update, but changes nickName with no upload
            // step.
            ReqUtil.request(model.updateUserInfo(nickName, null), view)?.let {
                if(it){
                    AppCache.userCache.load()?.apply {
                        userInfoBO?.let {userInfoBO->
                            userInfoBO.nickName=nickName
                            AppCache.userCache.save(this)
                            ToastUtil.show(R.string.update_suc)
                            EventMessage.bus.post(EventMessage(257,userInfoBO))
                        }
                    }
                }else{
                    ToastUtil.show(R.string.update_faild)
                }
            }
        }
    }

}
