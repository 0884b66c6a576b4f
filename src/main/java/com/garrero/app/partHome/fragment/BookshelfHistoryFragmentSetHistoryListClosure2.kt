package com.garrero.app.partHome.fragment

import android.view.View
import com.lib.libcommon.event.EventMessage

object BookshelfHistoryFragmentSetHistoryListClosure2 : (View) -> Unit {
    override fun invoke(view: View) {
        EventMessage.post(
            EventMessage(
                273
            )
        )
    }
}
