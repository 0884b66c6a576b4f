/*
 * Binds a watch-history list that mixes section header rows with manga rows: items whose titleType
 * is above zero become headers, and all others become manga rows. getLayoutIndex picks between the
 * two layouts in the companion array, and onCreateViewHolder tags each item view to mark whether
 * it is a header. How a manga row behaves depends on editMode. In edit mode a tap toggles the
 * row's check box, which is wired to a HistoryCheckListener. Otherwise a tap opens the detail
 * screen and the read button starts a reader chosen by viewMethod. onCheckChanged and onLongClick
 * are settable callbacks that default to empty lambdas.
 */
package com.garrero.app.partHome.adapter

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView

import com.facebook.drawee.view.SimpleDraweeView
import com.lib.framework.utils.ToastUtil
import com.lib.libcommon.base.BaseAdapter
import com.lib.libcommon.base.easyadapter.recyclerview.EasyRVHolder
import com.garrero.app.R
import com.garrero.app.partGeneral.bean.HistoryListBean
import com.garrero.app.partManga.activity.MangaReaderHorizontalActivity
import com.garrero.app.partManga.activity.MangaReaderVerticalActivity

import com.lib.libcommon.util.ViewUtils
import app.ui.home.listener.HistoryCheckListener
import app.ui.home.listener.HistoryLongClickListener
import app.ui.home.listener.NoOpHistoryLongClickListener
import app.util2.Navigator

/**
 * 观看记录
 */
class HistoryMangaAdapter (
    act: Activity,
    list: List<HistoryListBean>) : BaseAdapter<Any?>(act, list, layout){

    private val activity = act

    /**
     * Read on every bind, so a change only shows on rows once they are bound again.
     */
    var editMode = false
    /**
     * Public reference to the list given to the constructor.
     */
    val historyList = list
    /**
     * Cover size in pixels (79 by 105 dp), computed lazily and then reused for every row.
     */
    private val imgWidth by lazy{ ViewUtils.dpToPx(79) }
    private val imgHeight by lazy{ ViewUtils.dpToPx(105) }

    @JvmField var onCheckChanged: () -> Unit = {}
    @JvmField var onLongClick: (HistoryListBean) -> Unit = {}
    companion object {
        /**
         * Index 0 is the manga row layout and index 1 the section header layout; getLayoutIndex
         * returns these indices.
         */
        private val layout: IntArray = intArrayOf(R.layout.item_history_manga, R.layout.item_history_title)
    }


    /**
     * titleType above zero selects the header layout, and zero or below the manga layout; any item
     * that is not a HistoryListBean makes the cast throw.
     */
    override fun getLayoutIndex(position: Int, item: Any?): Int {
        return  if((item as HistoryListBean).titleType > 0){
            1
        }else 0
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): EasyRVHolder {
        val holder = super.onCreateViewHolder(parent, viewType)
        // The tag is Boolean true when viewType is 1 and false otherwise.
        holder.getItemView().setTag(viewType == 1)
        return holder
    }

    override fun onBindData(holder: EasyRVHolder?, position: Int, item: Any?) {

        val info = item as HistoryListBean
        if (info.titleType > 0) {
            holder?.getView<TextView>(R.id.timeTitle)?.text =
                when (info.titleType) {
                    1 ->
                        ViewUtils.getString(activity, R.string.today_read)
                    2 ->
                        ViewUtils.getString(activity, R.string.this_week_read)
                    999 ->
                        ViewUtils.getString(activity, R.string.history_removed)
                    else ->
                        ViewUtils.getString(activity, R.string.history_early)
                }
        } else if (holder != null) {
            holder.getView<SimpleDraweeView>(R.id.mangaCover).also {
                ViewUtils.loadImage(it, info.cover, imgWidth.toInt(), imgHeight.toInt())
            }
            holder.setText(R.id.mangaTitle, info.title ?: "")
            holder.setText(R.id.viewPostNum, activity.getString(R.string.history_read_to,
                "${info.viewPostNum}"))
            // The update label appears only when a newer chapter is known.
            if (info.chapterNew != null) {
                holder.setVisible(R.id.history_update, true)
                holder.setText(R.id.history_update, activity.getString(R.string.txt_history_update_chapter_label,
                    info.chapterNew)) ?: holder.setVisible(R.id.history_update, false)
            }else{
                holder.setVisible(R.id.history_update, false)
            }

            val checkBox = holder.getView<CheckBox>(R.id.selectAllCheckBox)

            // The recycled box may still carry a listener from the item it showed before, so it is
            // cleared before isChecked is restored from info; otherwise that stale listener would
            // fire for the wrong item.
            checkBox.setOnCheckedChangeListener(null)
            holder.getView<CheckBox>(R.id.selectAllCheckBox).isChecked = info.isChecked
            if (editMode) {
                // The deleted label shows only when removed is 1.
                holder.setVisible(R.id.txt_history_delete, info.removed == 1)
                holder.setVisible(R.id.selectAllCheckBox, true)
                holder.setVisible(R.id.btn_history_read, false)
                ViewUtils.bounce(holder.getView(R.id.btn_history_read))
                // Tapping anywhere on the row flips the box, and the flip then runs through the
                // HistoryCheckListener set just below.
                ViewUtils.setDebouncedClick(holder.getItemView(), 0) {
                holder.getView<CheckBox>(R.id.selectAllCheckBox).apply {

                    isChecked = !this.isChecked
                }

                }

                holder.getView<CheckBox>(R.id.selectAllCheckBox).setOnCheckedChangeListener(
                    HistoryCheckListener(this,info)
                )

                // A no-op listener replaces any HistoryLongClickListener left on this recycled
                // view by an earlier normal-mode bind.
                holder.getItemView().setOnLongClickListener(NoOpHistoryLongClickListener.INSTANCE)
            } else {
                holder.setVisible(R.id.selectAllCheckBox, false)
                holder.setVisible(R.id.btn_history_read, true)
                // Removed manga get grey text, an empty row tap and a cleared read button, so they
                // cannot be opened from here.
                if (info.removed == 1) {
                    holder.setVisible(R.id.txt_history_delete, true)
                    holder.getView<TextView>(R.id.btn_history_read).setTextColor(ViewUtils.getColor(activity, R.color.colorGrey))
                    ViewUtils.setDebouncedClick(holder.getItemView()) { }
                    ViewUtils.clearClick(holder.getView(R.id.btn_history_read))
                    ViewUtils.bounce(holder.getView(R.id.btn_history_read))
                }else{
                    holder.setVisible(R.id.txt_history_delete, false)
                    holder.getView<TextView>(R.id.btn_history_read).setTextColor(ViewUtils.getColor(activity, R.color.colorPurplish))
                    ViewUtils.setDebouncedClick(holder.getItemView()) {
                        Navigator.openMangaDetail(activity, info.id, info.title,"")
                    }
                    ViewUtils.setDebouncedClick(holder.getView(R.id.btn_history_read)){
                        val context: Context = activity
                        val mangaId = info.id
                        val chapterId = info.viewPostId
                        val viewMethod = info.viewMethod
                        val chapterName = info.viewPostNum.toString()
                        // A reader opens only when id, chapter and view method are all present; if
                        // any one is null a data error toast is shown instead.
                        if (mangaId != null && chapterId != null && viewMethod != null) {
                            // view method 1 opens the horizontal reader, anything else the vertical one
                            val intent = if (viewMethod == 1) {
                                Intent(context, MangaReaderHorizontalActivity::class.java)
                            } else {
                                Intent(context, MangaReaderVerticalActivity::class.java)
                            }
                            // Reader extras: isFromDetail is always false here, and chapterName
                            // carries the viewPostNum text.
                            intent.putExtra("mangaId", mangaId)
                            intent.putExtra("chapterId", chapterId)
                            intent.putExtra("isFromDetail", false)
                            intent.putExtra("chapterName", chapterName)
                            context.startActivity(intent)
                        } else {
                            ToastUtil.showToast(R.string.data_error)
                        }
                    }
                }
                // The long-click listener is only active outside edit mode.
                holder.getItemView().setOnLongClickListener(
                    HistoryLongClickListener(this,info)
                )
            }
        }


    }
}
