/*
 * Callback that receives the list of picked picture strings once selection completes.
 */
package com.lib.libselectpic

interface OnSelectCompleteListener {
    fun onComplete(pics: List<String>)
}
