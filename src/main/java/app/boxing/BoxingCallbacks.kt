/*
 * Carries the image picker's result back to a selection listener; BoxingImageCallback has no
 * members.
 */
package app.boxing

import android.app.Activity
import android.content.Intent
import com.lib.libcommon.base.BaseActivity
import com.lib.libselectpic.OnSelectCompleteListener

// 图片选择器的裁剪回调 (选择器界面使用)
class BoxingImageCallback

// 选择器返回 (请求码 1615): 把选中图片的路径交给 listener
class BoxingResultCallback(private val activity: BaseActivity, private val listener: OnSelectCompleteListener) : (Int, Int, Intent?) -> Unit {

    override fun invoke(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode != 1615) return
        // The callback is reset before the result code is checked, so a cancelled pick also clears
        // it; a missing path gives an empty list.
        activity.resultCallback = null
        if (resultCode == Activity.RESULT_OK) {
            listener.onComplete(listOfNotNull(data?.data?.path))
        }
    }
}
