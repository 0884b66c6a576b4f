/*
 * Builds a share sheet with one tappable card per entry in shareItems and a cancel action, and
 * tracks the sheet as its own page while it is visible. onCreateView inflates an item for each
 * entry, colors its card, and sets its title and icon. It then gives the item a
 * ShareItemClickListener and adds it to the flexbox. show records the page already started and
 * starts tracking this class; onDismiss ends that and restarts the recorded page, so the two calls
 * must pair.
 */
package com.garrero.app.dialog.bottomSheet

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.fragment.app.FragmentManager
import com.lib.libcommon.util.getColor as color
import com.lib.libcommon.util.inflate
import com.lib.libcommon.util.setDebounceClickListener
import com.lib.libcommon.util.getString as strings
import app.track.TrackAdapter
import app.ui.resource.ResourceIds
import com.google.android.flexbox.FlexboxLayout
import com.lib.libsdk.share.ShareObject
import com.garrero.app.R
import com.garrero.app.dialog.base.BaseFullBottomSheetFragment

class ShareBottomSheetDialog : BaseFullBottomSheetFragment() {

    var shareObject: ShareObject? = null

    /**
     * List order is the order the cards appear; each entry supplies the title, card color and icon
     * read in onCreateView.
     */
    private val shareItems = listOf(
        ResourceIds(R.string.share_google, R.color.share_google, R.drawable.ic_share_google),
        ResourceIds(
            R.string.share_message,
            R.color.share_message,
            R.drawable.ic_share_message
        ),
        ResourceIds(R.string.share_facebook, R.color.share_facebook, R.drawable.ic_share_facebook),
        ResourceIds(R.string.share_twitter, R.color.share_twitter, R.drawable.ic_share_twitter),
        ResourceIds(R.string.share_copy, R.color.share_copy, R.drawable.ic_share_copy)
    )

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val shareView = context?.inflate(R.layout.dialog_share_button) as ViewGroup?
        shareView?.let {
            val parent = it.parent as View?
            parent?.setBackgroundColor(resources.getColor(android.R.color.transparent))
        }
        val flexBoxLayout: FlexboxLayout? = shareView?.findViewById(R.id.flexBoxLayout)
        // If context is null, no child is inflated and the flexbox stays empty.
        shareItems.forEach { item ->
            val childView = context?.inflate(R.layout.item_share)

            childView?.let { view ->
                val cardView = view.findViewById<CardView>(R.id.card)
                val color = color(item.colorRes)
                cardView.setCardBackgroundColor(color)

                val title = view.findViewById<TextView>(R.id.title)
                title.text = strings(item.stringRes)

                var resourceDrawable = context?.getDrawable(item.drawableRes)
                // The copy icon keeps its own colors
                if (item.stringRes != R.string.share_copy) {
                    // mutate gives this drawable its own state so the white tint does not change
                    // other drawables loaded from the same resource.
                    resourceDrawable?.mutate()
                    resourceDrawable?.setTint(color(color = R.color.white))
                }
                view.findViewById<ImageView>(R.id.icon).setImageDrawable(resourceDrawable)

                // The listener receives the entry, this dialog and the flexbox.
                val clickListener = ShareItemClickListener(item, this, flexBoxLayout)
                view.setDebounceClickListener(onClick = clickListener)
                flexBoxLayout?.addView(view)
            }
        }
        shareView?.let {
            val cancelTextView = it.findViewById<View>(R.id.cancel)
            cancelTextView?.setDebounceClickListener { dismiss() }
        }
        return shareView
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // If show never recorded a page, only this dialog's page is ended.
        TrackAdapter.adapter.onPageEnd(javaClass.name)
        pageName?.let {
            TrackAdapter.adapter.onPageStart(it)
        }
    }

    private var pageName: String? = null
    override fun show(manager: FragmentManager, tag: String?) {
        super.show(manager, tag)
        // The started page is read before this dialog starts its own, so pageName holds the page
        // that was showing underneath.
        pageName = TrackAdapter.getStartedPage()
        TrackAdapter.adapter.onPageStart(javaClass.name)
    }
}
