/*
 * Builds one shared Retrofit instance on first use and caches the service proxies it creates. The
 * base URL comes from the first entry of AppConfig.serverList. The client signs each request
 * through an interceptor, uses 10-second timeouts and no proxy, and runs callbacks on a single
 * background thread. Responses go through the scalars converter first, then through Gson with the
 * custom number and boolean adapters.
 */
package com.lib.libcommon.network

import android.annotation.SuppressLint

import app.lib.common.config.AppConfig
import app.network.SignatureInterceptor
import app.network.adapter.BooleanTypeAdapter
import app.network.adapter.DoubleTypeAdapter
import app.network.adapter.IntegerTypeAdapter
import app.network.adapter.LongTypeAdapter
import app.network.converter.GsonConverterFactory

import com.google.gson.GsonBuilder
import com.lib.framework.BaseApplication
import com.tencent.mmkv.MMKV

import java.io.File
import java.net.Proxy
import java.text.SimpleDateFormat
import java.util.HashMap
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit

import okhttp3.OkHttpClient

import retrofit2.Retrofit
import retrofit2.converter.scalars.ScalarsConverterFactory

@SuppressLint("SimpleDateFormat")
object RetrofitManager {
    val dateFormat = SimpleDateFormat("ddMMyyyy")
    val mmkv = MMKV.defaultMMKV()
    val retrofit by lazy {
        val gson = GsonBuilder()
                .registerTypeAdapter(Int::class.javaObjectType, IntegerTypeAdapter())
                .registerTypeAdapter(Long::class.java, LongTypeAdapter())
                .registerTypeAdapter(Double::class.java, DoubleTypeAdapter())
                .registerTypeAdapter(Boolean::class.java, BooleanTypeAdapter())
                .create()
        // 用第一个服务器配置拼接 baseUrl
        val server = AppConfig.serverList[0]
        val builder = StringBuilder()
        builder.append(if (server.https) "https://" else "http://")
        builder.append(server.server)
        if (server.port > 0) {
            builder.append(":")
            builder.append(server.port)
        }
        if (server.path.isNotEmpty()) {
            builder.append("/")
            builder.append(server.path)
        }
        builder.append("/")
        val baseUrl = builder.toString()
        Retrofit.Builder()
                .client(OkHttpClient.Builder().apply {
                    //OkHttpClient创建
                    val cacheFile = File(BaseApplication.instance.cacheDir, "cache")//缓存目录
                    this.addInterceptor(SignatureInterceptor())//添加自动签名拦截
                    this.connectTimeout(10L, TimeUnit.SECONDS)
                    this.readTimeout(10L, TimeUnit.SECONDS)
                    this.writeTimeout(10L, TimeUnit.SECONDS)


                    // NO_PROXY makes connections go direct, ignoring any system proxy setting.
                    this.proxy(Proxy.NO_PROXY)

                }.build())
                .callbackExecutor(Executors.newSingleThreadExecutor())
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(
                    GsonConverterFactory.create(
                        gson
                    )
                )
                .baseUrl(
                    baseUrl
                )
                .build()
    }
    /**
     * Keyed by the interface's fully qualified class name, so each interface gets one proxy.
     */
    private val services = HashMap<String, Any>()

    /**
     * 获取接口
     * @param mClass Class<T> 接口类
     * @return T 接口类
     */
    fun <T> createService(mClass: Class<T>): T {
        // The first call for any interface also triggers building retrofit. Later calls return the
        // same cached proxy, and the unchecked cast relies on the key always matching the class.
        if (services[mClass.name] == null) {
            services[mClass.name] = retrofit.create(mClass) as Any
        }
        return services[mClass.name] as T
    }

}
