/*
 * Receives the page's shareData() result and discards it; invoke has no effect.
 */
package com.garrero.app.partGeneral.activity

// 网页加载完成后 javascript:shareData() 的返回结果回调 (结果不作处理)
object ShareDataResultCallback : (String?) -> Unit {
    override fun invoke(result: String?) {
        (result?.length)
    }

}
