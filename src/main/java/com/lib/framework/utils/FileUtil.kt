/*
 * File helpers: total size of a file or directory tree, counting files only; emptying a directory;
 * and showing bytes as megabytes, so 1,572,864 bytes shows as "1.50M".
 */
package com.lib.framework.utils

import java.io.File
import java.util.Locale

object FileUtil {
    // 文件或目录的总大小（字节）
    @JvmStatic
    fun getSize(file: File?): Long = file?.walkBottomUp()?.filter { it.isFile }?.sumOf { it.length() } ?: 0L

    // 删除目录下的全部内容，保留目录本身
    @JvmStatic
    fun deleteDir(dir: File?) {
        // A null directory, or one that cannot be listed, is left alone, and the result of each
        // recursive delete is ignored.
        dir?.listFiles()?.forEach { it.deleteRecursively() }
    }

    // 以 MB 显示，保留两位小数
    @JvmStatic
    fun formatFileSizeM(size: Long): String = String.format(Locale.getDefault(), "%.2fM", size / 1024.0 / 1024.0)
}
