package com.garrero.app.partHome.fragment

import android.view.View
import app.framework.event.bus.EventMessage

object BookshelfHistoryFragmentSetHistoryListClosure2 : (View) -> Unit {
    override fun invoke(view: View) {
        EventMessage.post(
            EventMessage(
                273
            )
        )
    }
}
