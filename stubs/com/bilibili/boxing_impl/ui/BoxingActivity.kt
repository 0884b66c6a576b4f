// Stand-in for bilibili Boxing's picker screen (not served here): picks as a user would, the newest image in the
// device's Pictures folder (none: RESULT_CANCELED); with a crop option the image is copied to the option's file.
// The picked file comes back as the result Intent's data (a file: Uri).
package com.bilibili.boxing_impl.ui

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import app.imageloader.BoxingConfigHolder
import java.io.File

class BoxingActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val newest = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).listFiles()
            ?.filter { it.isFile && it.extension.lowercase() in setOf("jpg", "jpeg", "png", "webp", "gif") }
            ?.maxByOrNull { it.lastModified() }
        if (newest == null) {
            setResult(RESULT_CANCELED)
        } else {
            val crop = BoxingConfigHolder.instance.config?.cropOption?.destination?.path?.let { File(it) }
            crop?.parentFile?.mkdirs()
            val picked = crop?.also { newest.copyTo(it, overwrite = true) } ?: newest
            setResult(RESULT_OK, Intent().setData(Uri.fromFile(picked)))
        }
        finish()
    }
}
