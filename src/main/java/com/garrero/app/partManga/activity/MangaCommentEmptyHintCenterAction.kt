/*
 * Sets the no-comment hint's top margin to half of listRoot's measured height minus 180dp. For
 * example, (1000px − 360px) / 2 = 320px when 180dp is 360px. listRoot must already be measured.
 */
package com.garrero.app.partManga.activity

import android.widget.FrameLayout
import android.widget.LinearLayout
import com.lib.libcommon.util.dp
import com.lib.libcommon.util.setMargin as setMargins
import com.garrero.app.R

class MangaCommentEmptyHintCenterAction(
    val activity: MangaCommentActivity
) : () -> Unit {

    override fun invoke() {
        activity.findViewById<LinearLayout>(R.id.noCommentIconRoot).setMargins(
                top = (activity.findViewById<FrameLayout>(R.id.listRoot).measuredHeight - 180.dp()) / 2
        )
    }
}
