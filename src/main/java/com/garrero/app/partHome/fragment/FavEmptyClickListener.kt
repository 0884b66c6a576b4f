/*
 * Click handler that ignores the clicked view and posts an event carrying code 273 through
 * EventMessage.
 */
package com.garrero.app.partHome.fragment

import android.view.View
import com.lib.libcommon.event.EventMessage

/**
 * 发送事件通知
 */
object FavEmptyClickListener : (View) -> Unit {
    override fun invoke(it: View) {
        EventMessage.post(
            EventMessage(
                273
            )
        )
    }
}
