/*
 * Shows event cards with a cover image, name and detail text, and opens the event's url in
 * WebActivity when a card is tapped. The adapter is built over a new empty ArrayList.
 */
package com.garrero.app.partPayment.adapter

import android.app.Activity
import android.content.Intent
import com.facebook.drawee.view.SimpleDraweeView
import com.lib.libcommon.base.BaseAdapter
import com.lib.libcommon.base.easyadapter.recyclerview.EasyRVHolder
import com.garrero.app.R
import com.garrero.app.partGeneral.activity.WebActivity
import com.garrero.app.partPayment.bean.EventBean
import com.lib.libcommon.util.ViewUtils
internal class EventAdapter(private val activity: Activity) : BaseAdapter<Any?>(
    activity,
    ArrayList<EventBean>(),
    layoutIds
) {

    companion object {
        val layoutIds = intArrayOf(R.layout.item_recycler_event)
    }

    /**
     * The cover size in pixels is computed once, on first bind, from 180 by 100 dp, and is passed
     * to image loading.
     */
    private val imgWidth by lazy { ViewUtils.dp(180) }
    private val imgHeight by lazy { ViewUtils.dp(100) }

    override fun onBindData(
        holder: EasyRVHolder?,
        position: Int,
        viewItem: Any?
    ) {
        viewItem as EventBean
        holder?.let {
            val img = it.getView<SimpleDraweeView>(R.id.eventCover)
            ViewUtils.loadImage(
                img,
                viewItem.cover,
                imgWidth,
                imgHeight
            )

            it.setText(R.id.eventName, viewItem.name ?: "")

            it.setText(R.id.tvDesc, viewItem.detail ?: "")

            // The click is set again on every bind, so a reused row opens the item it currently
            // shows. The title extra may be null if the name is.
            ViewUtils.setDebouncedClick(it.itemView) {
                activity.startActivity(
                    Intent(activity, WebActivity::class.java).apply {
                        putExtra("title", viewItem.name)
                        putExtra("type", "url")
                        putExtra("url", viewItem.url)
                    }
                )
            }
        }
    }
}
