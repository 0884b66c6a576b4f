/*
 * Launches the Boxing image picker for a BaseActivity. It builds a BoxingConfig from the caller's
 * options, stores it in the shared BoxingConfigHolder and starts BoxingActivity for a result. It
 * then attaches a BoxingResultCallback so the chosen images reach the OnSelectCompleteListener.
 * The init block runs once, on first use of the object, and installs the global image loader and
 * callback adapter before any picker opens.
 */
package app.boxing

import android.content.Intent
import android.net.Uri
import app.imageloader.BoxingConfigHolder
import app.imageloader.ImageLoaderConfig
import app.imageloader.ImageLoaderHolder
import app.imageloader.ImageLoaderHost
import com.bilibili.boxing.model.config.BoxingConfig
import com.bilibili.boxing.model.config.BoxingCropOption
import com.bilibili.boxing_impl.ui.BoxingActivity
import com.lib.framework.BaseApplication
import com.lib.libcommon.base.BaseActivity
import com.lib.libcommon.config.ShareData
import com.lib.libselectpic.OnSelectCompleteListener
import com.lib.libselectpic.R
import java.util.Locale

object BoxingHelper {

    init {
        ImageLoaderHolder.loader = ImageLoaderConfig(BaseApplication.instance)
        ImageLoaderHost.adapter = BoxingImageCallback()
    }

    /**
     * 打开 图片选择器
     *
     * @param activity 需要拍照的页面
     * @param requestCode 请求码（未使用，固定以 1615 启动）
     * @param onSelectCompleteListener 图片选择完成时的回调
     * @param maxCount 最大图片数量
     * @param openCameraBtn 是否需要拍照按钮
     * @param isOneSelectedNeedCut 一张图时是否需要裁剪
     */
    fun openPicker(
        activity: BaseActivity?,
        requestCode: Int,
        onSelectCompleteListener: OnSelectCompleteListener,
        maxCount: Int = 9,
        openCameraBtn: Boolean = true,
        isOneSelectedNeedCut: Boolean = false
    ) {
        // A null activity ends the call with nothing launched and the listener never called.
        activity ?: return
        val config = BoxingConfig(
            if (maxCount == 1) {
                BoxingConfig.Mode.SINGLE_IMG
            } else {
                BoxingConfig.Mode.MULTI_IMG
            }
        )
        with(config){
            withMediaPlaceHolderRes(R.mipmap.pic_loading)
            withAlbumPlaceHolderRes(R.mipmap.pic_loading)
            if (openCameraBtn){
                needCamera(R.mipmap.camera)
            }
            if (isOneSelectedNeedCut){
                // The crop output goes to a file URI under the ShareData root directory, named by
                // the current time in milliseconds plus .png, so each crop gets a fresh name.
                val diskCacheUri = Uri.Builder().scheme("file")
                    .appendPath(ShareData.getDirRoot())
                    .appendPath(String.format(Locale.CHINESE, "%s.png", System.currentTimeMillis()))
                    .build()
                val cropOption = BoxingCropOption(diskCacheUri)
                cropOption.aspectRatio(1f, 1f)
                withCropOption(cropOption)
            }
        }

        // The config is stored before the activity is started, and it replaces any config from an
        // earlier call.
        BoxingConfigHolder.instance.config = config
        val intent = Intent()
        intent.setClass(activity, BoxingActivity::class.java)
        // The activity is always started with request code 1615, whatever requestCode is passed.
        activity.startActivityForResult(intent, 1615)
        activity.resultCallback = BoxingResultCallback(activity, onSelectCompleteListener)
    }

}
