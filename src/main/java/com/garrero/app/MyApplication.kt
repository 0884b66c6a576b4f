/*
 * Configures process-wide services at startup: screen-size adaptation, the default refresh header
 * and footer, a Fresco pipeline with bounded memory and disk caches, MMKV, the Weibo and WeChat
 * SDKs, a custom toast builder and channel-tagged tracking. One lazily created IWXAPI is shared by
 * onCreate, a delayed broadcast receiver and wxApi. onCreate ends by posting a task that keeps
 * re-entering the main looper, so many exceptions thrown on the main thread do not end the
 * process. The memory callbacks clear Fresco's in-memory caches.
 */
package com.garrero.app

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Bitmap
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.Gravity
import android.widget.Toast
import com.lib.framework.BaseApplication
import com.lib.framework.utils.ToastUtil
import com.lib.libcommon.config.ShareData
import com.lib.libsdk.SdkInfo
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.sina.weibo.sdk.WbSdk
import com.sina.weibo.sdk.auth.AuthInfo
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.tencent.mmkv.MMKV
import com.facebook.cache.disk.DiskCacheConfig
import com.facebook.imagepipeline.cache.MemoryCacheParams
import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.imagepipeline.core.ImagePipelineConfig
import com.lib.framework.utils.ChannelUtil
import app.track.TrackAdapter
import app.lib.common.config.AppConfig
import com.lib.libcommon.util.inflate
import com.lib.libcommon.util.dp as dpToPx
import app.ui2.ConstantSupplier
import app.ui2.ProjectRefreshFooterCreator
import app.ui2.ProjectRefreshHeaderCreator
import kotlinx.android.synthetic.main.layout_toast_container.view.*
import java.io.File
import java.util.concurrent.TimeUnit
import me.jessyan.autosize.AutoSizeConfig
import me.jessyan.autosize.unit.Subunits

@Suppress("EXPERIMENTAL_API_USAGE", "RedundantLambdaArrow")
class MyApplication : BaseApplication() {

    /**
     * Created on the main thread while the application is constructed, so both tasks posted below
     * run on the main looper.
     */
    val handler = Handler()

    private val wxApiLazy = lazy { WXAPIFactory.createWXAPI(this, SdkInfo.getWechatAppKey(), true) }

    override fun onCreate() {
        super.onCreate()
        AutoSizeConfig.getInstance().setBaseOnWidth(true).unitsManager.setSupportDP(false).setSupportSP(false).setSupportSubunits(Subunits.PT)
        SmartRefreshLayout.setDefaultRefreshHeaderCreator(ProjectRefreshHeaderCreator.INSTANCE)
        SmartRefreshLayout.setDefaultRefreshFooterCreator(ProjectRefreshFooterCreator.INSTANCE)

        // Arguments follow Fresco's order: cache bytes, maximum entries, eviction-queue bytes and
        // entries, the largest single entry (5 MiB), and a 5-minute interval before the params are
        // read again.
        val memCacheParams = MemoryCacheParams(
            0x1e00000, // 30M
            Int.MAX_VALUE,

                0x1e00000,
                Int.MAX_VALUE,
                0x0500000, // 5M
                TimeUnit.MINUTES.toMillis(5L)
        )

        val memCacheParamsSupplier = ConstantSupplier(memCacheParams)
        val cacheConfig = DiskCacheConfig.newBuilder(this)
            .let {
            it.setBaseDirectoryPath(File("${ShareData.getDirRoot()}/caches"))
            it.setBaseDirectoryName("fresco")
            // Each shl 10 multiplies by 1024, so 1024 shl 20 is 1 GiB; the next two caps are 100
            // MiB and 50 MiB, used when disk space runs low.
            it.setMaxCacheSize(1024L shl 10 shl 10)
            it.setMaxCacheSizeOnLowDiskSpace(100L shl 10 shl 10)
            it.setMaxCacheSizeOnVeryLowDiskSpace(50L shl 10 shl 10)
            it.build()
        }
        // 设置Fresco的内存其他相关缓存配置
        val frescoConfig = ImagePipelineConfig.newBuilder(this).let {
            // 设置网络超时时间
            it.setHttpConnectionTimeout(3000)
            // Lets the decoder shrink images to the requested resize sizes; RGB_565 below stores
            // two bytes per pixel instead of four and has no alpha.
            it.setDownsampleEnabled(true)
            // 设置是否需要对图片进行压缩
            it.setResizeAndRotateEnabledForNetwork(true)
            // 设置图片解码模式,ALPHA_8,ARGB_4444,ARGB_8888,DEFAULT, RGBA_F16,RGB_565
            it.setBitmapsConfig(Bitmap.Config.RGB_565)
            it.setBitmapMemoryCacheParamsSupplier(memCacheParamsSupplier)
            it.setMainDiskCacheConfig(cacheConfig)
            it.build()
        }
        Fresco.initialize(this, frescoConfig)

        MMKV.initialize(this)
        // 新浪分享
        val appInfo = AuthInfo(this, "YOUR_WEIBO_APP_KEY", "https://api.weibo.com/oauth2/default.html", "")
        WbSdk.install(this, appInfo)

        // init wechat
        wxApiLazy.value?.registerApp(SdkInfo.getWechatAppKey())

        // After two seconds, registers a receiver that registers the WeChat app key again on each
        // refresh broadcast, through the same lazy IWXAPI.
        handler.postDelayed({
            registerReceiver(object: BroadcastReceiver() {
                override fun onReceive(context: Context?, intent: Intent?) {
                    wxApiLazy.value?.registerApp(SdkInfo.getWechatAppKey())
                }
            }, IntentFilter("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP"))
        }, 2000/*2s*/)

        ToastUtil.appProvider = ToastFactory(this)

        // A thrown exception and a null channel both end as "other", so tracking always gets a
        // non-null channel.
        val channel = try {
            val channel = ChannelUtil.getChannel(this)
            "getChannel: ${channel}".log()
            channel
        } catch (e: Exception) {
            "getChannel: with exception(other)".log()
            null
        } ?: "other"

        TrackAdapter.init(this, channel, isDebug = false)

        // keep the main looper running after recoverable crashes
        handler.post { while(true) {
            try {
                // This nested loop handles all later main-thread messages; an exception from one
                // of them lands in the catch instead of ending the process.
                Looper.loop()
            } catch (e: Throwable) {
                // Any RuntimeException, which covers the other listed types, re-enters the loop
                // without logging; OutOfMemoryError is logged and re-entered; any other Throwable
                // is logged and rethrown.
                if(e is NullPointerException
                    || e is RuntimeException
                    || e is IllegalStateException
                    || e is ArrayIndexOutOfBoundsException
                    || e is IndexOutOfBoundsException) {
                    continue
                } else if(e is OutOfMemoryError) {
                    e.toString().log()
                    continue
                } else if(e is NumberFormatException) {
                    continue
                } else {
                    e.toString().log()
                    throw e
                }
            }
        } }
    }

    override fun onLowMemory() {
        super.onLowMemory()
        try {
            Fresco.getImagePipeline().clearMemoryCaches()
        } catch (e: Exception) {
        }
    }

    override fun onTrimMemory(level: Int) {
        super.onTrimMemory(level)
        // TRIM_MEMORY_MODERATE is 60, so only MODERATE and COMPLETE (80) clear the caches;
        // UI_HIDDEN (20) and BACKGROUND (40) keep them.
        if (level >= TRIM_MEMORY_MODERATE) {
            try {
                Fresco.getImagePipeline().clearMemoryCaches()
            } catch (e: Exception) {
            }
        }
    }

    val wxApi: IWXAPI get() = wxApiLazy.value

    val appConfig = AppConfig

    private fun String.log() = Log.d("MyApplication", this)

    /**
     * Used as a (message, duration) -> Toast function: each call builds a fresh Toast with the
     * inflated toast layout, placed at the bottom centre 88 dp up and showing the message.
     */
    class ToastFactory(private val application: MyApplication) : (String, Int) -> Toast {
        override fun invoke(message: String, duration: Int): Toast {
            val toast = Toast(application)
            toast.apply {
                setGravity(Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL, 0, 88.dpToPx)
                setDuration(duration)
            }
            val view = application.inflate(layoutId = com.garrero.app.R.layout.layout_toast_container)
            view.txtMessage.text = message
            toast.view = view

            return toast
        }
    }

    companion object {
        /**
         * JvmName makes Java see app() instead of getApp(), which would clash with the explicit
         * getApp() below; the cast fails if the running application is another BaseApplication
         * subclass.
         */
        @get:JvmName("app") val app : MyApplication get() = BaseApplication.instance as MyApplication
        fun getApp() = app
        fun getAppContext(): Context = app
    }
}
