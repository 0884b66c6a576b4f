// Stand-in for the Weibo SDK v4 (not served here): a unique id for each shared object.
package com.sina.weibo.sdk.utils

import java.util.UUID

object Utility {
    @JvmStatic
    fun generateGUID(): String = UUID.randomUUID().toString()
}
