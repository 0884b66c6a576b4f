/*
 * Uploads a file to Qiniu storage through one lazily built UploadManager shared by every instance,
 * and relays the SDK's progress, success and failure callbacks onto the thread whose Looper the
 * Handler was created on. The cancelled flag is shared state: the SDK polls it through the
 * cancellation signal, and the completion handler checks it before posting. Calling onDestroy sets
 * the flag and clears queued callbacks, so a running upload is asked to stop and nothing further
 * reaches the caller's lambdas.
 */
package com.lib.libsdk

import android.os.Handler
import app.lib.common.config.AppConfig
import com.qiniu.android.common.FixedZone
import com.qiniu.android.http.ResponseInfo
import com.qiniu.android.storage.Configuration
import com.qiniu.android.storage.UpCancellationSignal
import com.qiniu.android.storage.UpCompletionHandler
import com.qiniu.android.storage.UpProgressHandler
import com.qiniu.android.storage.UploadManager
import com.qiniu.android.storage.UploadOptions
import java.io.File
import org.json.JSONObject

class QiNiuUtils {
    /**
     * The no-argument Handler binds to the creating thread's Looper, so construct this on a Looper
     * thread, usually the main one.
     */
    val handler = Handler()

    /**
     * Nothing here sets this back to false, so after onDestroy every later upload on this instance
     * reports cancelled.
     */
    var cancelled = false

    // 页面销毁: 取消上传, 丢弃未回调的结果
    fun onDestroy() {
        cancelled = true
        // A null token removes every pending post, including progress and results that were queued
        // before destruction.
        handler.removeCallbacksAndMessages(null)
    }

    fun upload(file: File, key: String?, token: String,
               onProgress: (key: String?, percent: Double) -> Unit,
               onSuccess: (key: String?, info: ResponseInfo, response: JSONObject?) -> Unit,
               onFailure: (key: String?, info: ResponseInfo) -> Unit) {
        val completionHandler = object: UpCompletionHandler {
            override fun complete(resultKey: String?, info: ResponseInfo, response: JSONObject?) {
                // Checked before posting, so a completion that arrives after onDestroy is dropped
                // instead of queued.
                if (cancelled) return
                // isOK alone picks the branch, and the failure callback gets no response body.
                if (info.isOK) {
                    handler.post {
                        onSuccess.invoke(resultKey, info, response)
                    }
                } else {
                    handler.post {
                        onFailure.invoke(resultKey, info)
                    }
                }
            }
        }

        val progressHandler = object : UpProgressHandler {
            override fun progress(resultKey: String?, percent: Double) {
                // Progress is posted even after cancellation; onDestroy relies on removing these
                // from the queue instead.
                handler.post {
                    onProgress.invoke(resultKey, percent)
                }
            }
        }

        val cancellationSignal = object : UpCancellationSignal {
            override fun isCancelled(): Boolean {
                return cancelled
            }
        }

        // No custom params, no MIME type, and CRC check off; only progress reporting and
        // cancellation are wired in.
        val uploadOptions = UploadOptions(null, null, false, progressHandler, cancellationSignal)
        uploadManager.value.put(file, key, token, completionHandler, uploadOptions)
    }

    companion object {
        /**
         * Built on the first upload, so AppConfig.serverList is read once and later changes are
         * not picked up.
         */
        val uploadManager = lazy {
            // With a first server entry of host h and port 8080, the fixed zone is "h:8080"; with
            // port 0 it is just "h", and HTTPS follows that entry's flag. With no entry, the SDK
            // default zone over HTTPS is used.
            val config = Configuration.Builder()
                .connectTimeout(10)
                .useHttps(true)
                // 上传服务器取自应用的服务器设置
                .apply { AppConfig.serverList.firstOrNull()?.let { zone(FixedZone(arrayOf(it.server + if (it.port > 0) ":${it.port}" else ""))).useHttps(it.https) } }
                .responseTimeout(60)
                .build()
            UploadManager(config, 3)
        }
    }
}
