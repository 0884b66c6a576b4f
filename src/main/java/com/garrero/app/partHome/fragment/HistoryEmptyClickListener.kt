/*
 * Stateless click handler that posts an EventMessage with code 273 and no other argument.
 */
package com.garrero.app.partHome.fragment

import android.view.View
import com.lib.libcommon.event.EventMessage

object HistoryEmptyClickListener : (View) -> Unit {
    override fun invoke(view: View) {
        EventMessage.post(
            EventMessage(
                273
            )
        )
    }
}
