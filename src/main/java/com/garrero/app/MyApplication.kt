package com.garrero.app

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Bitmap
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.widget.Toast
import com.lib.framework.BaseApplication
import com.lib.framework.utils.ToastUtil
import com.lib.libcommon.config.ShareData
import com.lib.libsdk.SdkInfo
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.sina.weibo.sdk.WbSdk
import com.sina.weibo.sdk.auth.AuthInfo
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.tencent.mmkv.MMKV
import d.d.c.c.g_2
import d.d.h.c.q
import d.d.h.e.ImagePipelineFactory
import d.d.h.e.h_2
import d.a.a.b.a_2
import app.track.TrackAdapter
import app.lib.util.ext.contentView
import app.lib.util.ext.dpToPx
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

    val handler = Handler()

    private val wxApiLazy = lazy { WXAPIFactory.createWXAPI(this, SdkInfo.wechatAppKey, true) }

    override fun onCreate() {
        super.onCreate()
        AutoSizeConfig.getInstance().setBaseOnWidth(true).unitsManager.setSupportDP(false).setSupportSP(false).setSupportSubunits(Subunits.PT)
        SmartRefreshLayout.setDefaultRefreshHeaderCreator(ProjectRefreshHeaderCreator)
        SmartRefreshLayout.setDefaultRefreshFooterCreator(ProjectRefreshFooterCreator)

        val memCacheParams = q(
            0x1e00000, // 30M
            Int.MAX_VALUE,

                0x1e00000,
                Int.MAX_VALUE,
                0x0500000, // 5M
                TimeUnit.MINUTES.toMillis(5L)
        )

        val memCacheParamsSupplier = ConstantSupplier(memCacheParams)
        val cacheConfig = d.d.b.b.b.a(this)
            .let {
            it.c = g_2(File("${ShareData.dirRoot}/caches"))
            it.b = "fresco"
            it.d_4 = 1024L shl 10 shl 10
            it.e = 100L shl 10 shl 10
            it.f = 50L shl 10 shl 10
            it.a()
        }
        // 设置Fresco的内存其他相关缓存配置
        val frescoConfig = h_2.a(this).let {
            // 设置网络超时时间
            it.y = 3000
            it.f = true
            // 设置是否需要对图片进行压缩
            it.v = true
            // 设置图片解码模式,ALPHA_8,ARGB_4444,ARGB_8888,DEFAULT, RGBA_F16,RGB_565
            it.a = Bitmap.Config.RGB_565
            it.b = memCacheParamsSupplier
            it.n = cacheConfig
            it.a()
        }
        d.d.e.a.a.b.a(this, frescoConfig)

        MMKV.initialize(this)
        // 新浪分享
        val appInfo = AuthInfo(this, "YOUR_WEIBO_APP_KEY", "https://api.weibo.com/oauth2/default.html", "")
        WbSdk.install(this, appInfo)

        // init wechat
        wxApiLazy.value?.registerApp(SdkInfo.wechatAppKey)

        handler.postDelayed({
            registerReceiver(object: BroadcastReceiver() {
                override fun onReceive(context: Context?, intent: Intent?) {
                    wxApiLazy.value?.registerApp(SdkInfo.wechatAppKey)
                }
            }, IntentFilter("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP"))
        }, 2000/*2s*/)

        ToastUtil.appProvider = ToastFactory(this)

        val channel = try {
            val channel = a_2.d(app)
            "getChannel: ${channel}".log()
            channel
        } catch (e: Exception) {
            "getChannel: with exception(other)".log()
            null
        } ?: "other"

        TrackAdapter.init(this, channel, isTest = false)

        // keep the main looper running after recoverable crashes
        while(true) {
            try {
                Looper.loop()
            } catch (e: Throwable) {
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
        }
    }

    override fun onLowMemory() {
        super.onLowMemory()
        try {
            ImagePipelineFactory.getInstance().e().a()
        } catch (e: Exception) {
        }
    }

    override fun onTrimMemory(level: Int) {
        super.onTrimMemory(level)
        if (level >= TRIM_MEMORY_MODERATE) {
            try {
                ImagePipelineFactory.getInstance().e().a()
            } catch (e: Exception) {
            }
        }
    }

    val wxApi: IWXAPI get() = wxApiLazy.value

    class ToastFactory(private val application: MyApplication) : (String, Int) -> Toast {
        override fun invoke(message: String, duration: Int): Toast {
            val toast = Toast(application)
            toast.apply {
                setGravity(Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL, 0, 88.dpToPx)
                setDuration(duration)
            }
            val view = application.contentView(layoutId = com.garrero.app.R.layout.layout_toast_container)
            view.txtMessage.text = message
            toast.view = view

            return toast
        }
    }

    companion object {
        val app : MyApplication get() = BaseApplication.instance as MyApplication
    }
}
