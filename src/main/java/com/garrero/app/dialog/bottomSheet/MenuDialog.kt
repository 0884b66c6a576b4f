/*
 * Builds a bottom-sheet menu from a list of MenuData entries, each rendered as a labelled row that
 * runs its click listener on the bound comment and then dismisses. bindComment stores the comment
 * and shows or hides each built row according to its predicate. onCreateView repeats that filter,
 * so a comment bound before the views exist is still applied. show refuses to open without a
 * comment and dismiss clears it, so bindComment is needed before every show.
 */
package com.garrero.app.dialog.bottomSheet

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.TextView

import androidx.fragment.app.FragmentManager

import com.garrero.app.R
import com.garrero.app.dialog.base.BaseFullBottomSheetFragment
import com.garrero.app.partManga.bean.CommentListBean

import com.lib.libcommon.util.click as bindClick
import com.lib.libcommon.util.hide as gone
import com.lib.libcommon.util.inflate
import com.lib.libcommon.util.show as visible
class MenuDialog(

    val menuItems: List<MenuData> = emptyList()

) : BaseFullBottomSheetFragment() {

    var comment: CommentListBean? = null

    /**
     * Pairs each entry with its inflated row so visibility can be recomputed for each comment.
     */
    val menuViews = arrayListOf<Pair<MenuData, View>>()

    /**
     * Affects only rows that are already built; before onCreateView menuViews is empty, and the
     * filter is applied there instead.
     */
    fun bindComment(comment: CommentListBean) {
        this.comment = comment
        menuViews.forEach {
            if (it.first.visibilityPredicate(comment)) {
                it.second.visible()
            } else {
                it.second.gone()
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        val rootView = context?.inflate<ViewGroup>(R.layout.layout_menu_bottom_sheet_dialog)

        val parent = rootView?.parent as View?
        parent?.setBackgroundColor(resources.getColor(android.R.color.transparent))

        val container = rootView?.findViewById<ViewGroup>(R.id.menu_container)
        val cancel = rootView?.findViewById<View>(R.id.cancel)

        // Clearing both keeps rows from doubling if the view is recreated.
        container?.removeAllViews()
        menuViews.clear()

        menuItems.forEach { item ->
            val itemView = context?.inflate<View>(R.layout.layout_menu_bottom_sheet_dialog_item) ?: return@forEach
            val label = itemView.findViewById<TextView>(R.id.txtBtn)
            label.text = item.label
            label.setTextColor(item.textColor)
            // When no comment is bound nothing is invoked, but the dialog still dismisses.
            itemView.bindClick(0L) {
                comment?.let { comment ->
                    item.clickListener.invoke(comment)
                }
                dismiss()
            }
            menuViews += Pair(item, itemView)
            container?.addView(itemView)
        }

        cancel?.bindClick { dismiss() }

        // 应用判定函數
        comment?.let { comment ->
            menuViews.forEach {
                if (it.first.visibilityPredicate(comment)) {
                    it.second.visible()
                } else {
                    it.second.gone()
                }
            }
        }

        return rootView
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun dismiss() {
        comment = null
        super.dismiss()
    }

    override fun show(manager: FragmentManager, tag: String?) {
        // Without a comment the dialog is not shown; it is also skipped while already added.
        if (comment == null) return
        if (isAdded) return
        dialog?.window?.setFlags(
            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
        )
        super.show(manager, tag)
    }
}
