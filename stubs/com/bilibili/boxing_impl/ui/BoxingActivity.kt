// Stand-in for bilibili Boxing's picker screen (not served here): no gallery to pick from, so it returns no selection (RESULT_CANCELED).
package com.bilibili.boxing_impl.ui

import android.app.Activity
import android.os.Bundle

class BoxingActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setResult(RESULT_CANCELED)
        finish()
    }
}
