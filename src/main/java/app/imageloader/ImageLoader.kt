/*
 * Holds picker-wide settings in process-wide mutable slots: two objects each keep one nullable
 * value, and BoxingConfigHolder.instance shares one config.
 */
package app.imageloader

import android.content.Context
import com.bilibili.boxing.model.config.BoxingConfig

// 图片选择器(Boxing)的全局设置: 图片加载器, 裁剪回调, 当前选择配置

class ImageLoaderConfig(val context: Context)

object ImageLoaderHolder {
    var loader: ImageLoaderConfig? = null
}

object ImageLoaderHost {
    var adapter: Any? = null
}

class BoxingConfigHolder {
    var config: BoxingConfig? = null

    companion object {
        val instance = BoxingConfigHolder()
    }
}
