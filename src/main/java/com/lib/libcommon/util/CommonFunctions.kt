/*
 * Small extensions for coroutines, the clipboard, files and fragment navigation, each a thin
 * wrapper over one platform or library call.
 */
package com.lib.libcommon.util

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import androidx.fragment.app.Fragment
import com.lib.framework.BaseApplication
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.ReceiveChannel
import kotlinx.coroutines.launch

// 在调用方的作用域中启动请求任务（请求本身挂起，回调里可直接更新界面）
fun CoroutineScope.ioScope(block: suspend CoroutineScope.() -> Unit): Job = launch(block = block)

fun Job.cancelJob() = cancel()

/**
 * A non-null cause is wrapped in a CancellationException that keeps its message and the original
 * as cause; null cancels with no cause.
 */
fun ReceiveChannel<*>.closeChannel(cause: Throwable?) = cancel(cause?.let { kotlinx.coroutines.CancellationException(it.message, it) })

/**
 * Uses the application context, so it works without an activity; the clip has no label.
 */
fun String.copyToClipboard() =
    (BaseApplication.instance.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager)
        .setPrimaryClip(ClipData.newPlainText(null, this))

/**
 * Returns false for a null or missing file, otherwise the result of delete.
 */
fun File?.deleteFile(): Boolean = this?.exists() == true && delete()

fun Fragment.openActivity(cls: Class<*>) = startActivity(Intent(requireContext(), cls))
