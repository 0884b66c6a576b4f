/*
 * Binds favourite-manga rows and switches their behaviour on editMode. In edit mode a tap toggles
 * the row's checkbox, FavCheckListener handles the change, and long-press does nothing. Otherwise
 * off-shelf items show the end layout and ignore taps, other items open manga detail, and
 * long-press goes to FavLongClickListener. Each bind restores the checkbox from item.isChecked.
 */
package com.garrero.app.partHome.adapter

import android.app.Activity
import android.widget.CheckBox
import com.facebook.drawee.view.SimpleDraweeView
import com.lib.libcommon.util.dp
import com.lib.libcommon.util.loadImage
import com.lib.libcommon.util.clearClick as removeDebouncedClick
import com.lib.libcommon.util.click as setOnDebouncedClick
import com.lib.libcommon.base.BaseAdapter
import com.lib.libcommon.base.easyadapter.recyclerview.EasyRVHolder
import com.garrero.app.R
import app.util2.Navigator
import com.garrero.app.partHome.bean.FavListBean
import com.garrero.app.partManga.bean.MangaDetailBean
import app.ui.home.listener.FavCheckListener
import app.ui.home.listener.FavLongClickListener
import app.ui.home.listener.NoOpFavLongClickListener

/**
 * 追更收藏列表，编辑模式下可勾选条目
 */
class FavMangaAdapter(private val activity: Activity, val favList: MutableList<FavListBean>) : BaseAdapter<FavListBean>(activity, favList, layoutIds) {

    private val imgWidth by lazy { dp(109) }
    private val imgHeight by lazy { dp(145) }

    /**
     * Read only in onBindData, so a change shows only on rows bound afterwards, for example after
     * notifyDataSetChanged.
     */
    var editMode: Boolean = false
    @JvmField var onCheckChanged: () -> Unit = { }
    @JvmField var onLongClick: (FavListBean) -> Unit = {}

    override fun onBindData(holder: EasyRVHolder?, position: Int, item: FavListBean) {
        holder ?: return
        holder.getView<SimpleDraweeView>(R.id.mangaCover).loadImage(item.verticalImageUrl, imgWidth, imgHeight)
        holder.setText(R.id.fav_tvTitle, item.title.orEmpty())
        // With no last-read chapter the text shows only update progress, otherwise it shows both
        // values. A null newChapterSerialNum shows as "0" in either case.
        val infoText = if (item.lastReadChapter == null) {
            activity.getString(R.string.update_progress, item.newChapterSerialNum ?: "0")
        } else {
            activity.getString(R.string.you_read, item.lastReadChapter, item.newChapterSerialNum
                    ?: "0")
        }
        holder.setText(R.id.fav_latest, infoText)
        val check = holder.getView<CheckBox>(R.id.selectAllCheckBox)
        // The old listener is detached before isChecked is restored, so a recycled row does not
        // fire the previous item's FavCheckListener.
        check.setOnCheckedChangeListener(null)
        holder.getView<CheckBox>(R.id.selectAllCheckBox).isChecked = item.isChecked
        if (editMode) {
            holder.setVisible(R.id.fav_endLayout, false)
            holder.setVisible(R.id.clickToSelect, true)
            // The tap only flips the checkbox, and the FavCheckListener attached below then reacts
            // to that change.
            holder.convertView.setOnDebouncedClick(0L) {
                holder.getView<CheckBox>(R.id.selectAllCheckBox).isChecked = !holder.getView<CheckBox>(R.id.selectAllCheckBox).isChecked
            }
            holder.getView<CheckBox>(R.id.selectAllCheckBox).setOnCheckedChangeListener(FavCheckListener(this, item))
            // Replaces the FavLongClickListener that a non-edit bind may have left on this
            // recycled view.
            holder.convertView.setOnLongClickListener(NoOpFavLongClickListener.INSTANCE)

        } else {


            // Elvis binds tighter than ==, so this reads (shelfStatus ?: IN_SHELF) == OFF_SHELF,
            // and a null status counts as in shelf.
            if (item.shelfStatus ?: MangaDetailBean.IN_SHELF == MangaDetailBean.OFF_SHELF) {
                holder.setVisible(R.id.fav_endLayout, true)
                holder.setVisible(R.id.clickToSelect, false)
                // Removes the detail-opening click that a previous bind may have left, so
                // off-shelf rows do nothing on tap.
                holder.convertView.removeDebouncedClick()
            } else {
                holder.setVisible(R.id.fav_endLayout, false)
                holder.setVisible(R.id.clickToSelect, false)
                holder.convertView.setOnDebouncedClick {
                    Navigator.openMangaDetail(activity, item.comicWorkId, item.title, "追更")
                }
            }
            holder.convertView.setOnLongClickListener(FavLongClickListener(this, item))
        }


    }

    companion object {
        /**
         * Kept in the companion so the single layout id is available to the BaseAdapter
         * constructor call.
         */
        private val layoutIds = intArrayOf(R.layout.item_fav_manga)
    }
}
