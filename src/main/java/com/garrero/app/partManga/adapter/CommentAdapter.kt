/*
 * Shows a flat list of comment rows in which each top-level comment is followed by its replies,
 * with one of two layouts chosen per row. addComments flattens fetched comments into this list,
 * while removeComments, insertComment and updateLikeState edit it in place and tell the
 * RecyclerView which positions changed. How a row looks depends on its neighbours: whether the row
 * before or after it is a top-level comment decides its margins and, for replies, which rounded
 * background it gets. Each clickable view is tagged with its bean and handed a click or long-click
 * closure built from this adapter.
 */
package com.garrero.app.partManga.adapter

import android.app.Activity
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.facebook.drawee.view.SimpleDraweeView
import com.lib.libcommon.base.BaseAdapter
import com.lib.libcommon.base.easyadapter.recyclerview.EasyRVHolder
import com.garrero.app.R
import com.garrero.app.partManga.bean.CommentListBean
import com.garrero.app.partManga.bean.CommentListMainBean
import com.garrero.app.partManga.bean.CommentListSubBean
import com.garrero.app.partManga.bean.MangaCommentListBean
import com.garrero.app.partManga.helper.MangaCommentHelper
import com.garrero.app.view.ExpandableTextView
import app.manga.ui.ClickListener
import app.manga.ui.CommentExpandListener
import app.manga.ui.LongClickListener
import com.lib.libcommon.util.ViewUtils
/**
 * Starts with an empty list; rows arrive only through addComments or insertComment.
 */
class CommentAdapter(val activity: Activity, val recyclerView: RecyclerView) :
    BaseAdapter<CommentListBean>(activity, ArrayList(), viewTypes) {


    /**
     * Nullable; stays null until a caller assigns it.
     */
    var clickListener: CommentClickListener? = null
    var lastClickTime = 0L

    /**
     * Lazy, so the dp-to-pixel conversion happens on first bind; top-level avatars are 32dp and
     * reply avatars 20dp.
     */
    val imgSize by lazy { ViewUtils.dp(32) }
    val imgSizeSub by lazy { ViewUtils.dp(20) }

    /**
     * The returned value indexes viewTypes: 0 selects item_comment_info for top-level comments,
     * and 1 selects item_sub_comment_info for replies.
     */
    override fun getLayoutIndex(position: Int, obj: CommentListBean): Int {
        val c = obj as CommentListBean
        val type = if (c.isMainBean) 0 else 1
        return type
    }

    override fun onBindData(holder: EasyRVHolder?, position: Int, data: CommentListBean) {
        val c = data as CommentListBean
        if (c.isMainBean) {
            val item = c as CommentListMainBean

            // True when this is the last row or the next row is another top-level comment, meaning
            // no replies follow. The 12dp bottom margin then separates it from the next block;
            // otherwise the margin is 0 so the reply block sits directly underneath.
            var isEndComment = if (position >= itemCount - 1) {
                true
            } else {
                val temp = getData(position + 1)
                temp.isMainBean
            }
            holder?.run {
                if (!isEndComment) {
                    ViewUtils.setMargin(itemView, bottomMargin = 0)
                } else if (isEndComment) {
                    ViewUtils.setMargin(itemView, bottomMargin = ViewUtils.dp(12))
                }
                ViewUtils.setImage(
                    getView<SimpleDraweeView>(R.id.imgIcon),
                    item.icon,
                    imgSize,
                    imgSize
                )
                getView<TextView>(R.id.txtName).text = item.name
                getView<TextView>(R.id.txtDate).text = MangaCommentHelper.formatTimeAgo(item.time)
                getView<ExpandableTextView>(R.id.txtComment).run {
                    // The expand state comes from the bean, not from the view, so a recycled view
                    // shows the state stored for this item; the text width is fixed at 335dp
                    // instead of being measured.
                    expandListener = CommentExpandListener(this@CommentAdapter, isEndComment, item)
                    val width =
                        ViewUtils.dp(335)
                    textWidth = width
                    expandStat = item.expandStat
                    setText(item.content)
                }
                getView<View>(R.id.userRoot).run {
                    // Each clickable view carries the bean as its tag, so one shared closure type
                    // can tell which comment was tapped.
                    tag = item
                    setOnClickListener(ClickListener(CommentAdapterSetCommentClickClosure(this@CommentAdapter)))
                }
                getView<View>(R.id.commentRoot).run {
                    tag = item
                    setOnClickListener(ClickListener(CommentAdapterSetCommentClickClosure(this@CommentAdapter)))
                }
                getView<View>(R.id.txtComment).run {
                    tag = item
                    setOnClickListener(ClickListener(CommentAdapterSetCommentClickClosure(this@CommentAdapter)))
                }
                itemView.run {
                    tag = item
                    setOnLongClickListener(LongClickListener(CommentAdapterSetCommentLongClickClosure(this@CommentAdapter)))
                }
                getView<View>(R.id.commentRoot).run {
                    tag = item
                    setOnLongClickListener(LongClickListener(CommentAdapterSetCommentLongClickClosure(this@CommentAdapter)))
                }
                getView<View>(R.id.txtComment).run {
                    tag = item
                    setOnLongClickListener(LongClickListener(CommentAdapterSetCommentLongClickClosure(this@CommentAdapter)))
                }
                getView<TextView>(R.id.txtLikeCount).text = "${item.likeCount}"
                // Sets the liked or unliked icon and the count colour from item.liked; a rebind
                // after updateLikeState comes through here.
                updateLikeView(holder = this, item.liked, item = item)
                ViewUtils.gone(getView<View>(R.id.groupSubCommentNext))
                ViewUtils.visible(getView<View>(R.id.imgComment))
                getView<TextView>(R.id.txtLikeCount).text = "${item.likeCount}"
                // The like tap goes through clickThrottle, and the listener receives the holder so
                // it can reach this row's views.
                ViewUtils.clickThrottle(
                    getView<View>(R.id.clickLike),
                    action = CommentAdapterLikeClickListener(holder, this@CommentAdapter, item, holder)
                )
            }

        } else if (!c.isMainBean) {

            val item = c as CommentListSubBean
            holder?.run {
                // A reply is first when the previous row is its top-level comment, and last when
                // the next row is a top-level comment or there is no next row. Example: top-level
                // at 4 and replies at 5, 6, 7. Row 5 gets the top shape and a 10dp top margin, row
                // 6 gets the normal shape, and row 7 gets the bottom shape and a 12dp bottom
                // margin. A lone reply gets the fully rounded shape and both margins.
                val isFirstSub = if (position <= 0) true else {
                    val pre = getData(position - 1)
                    pre.isMainBean
                }
                val isEndSub = if (position >= itemCount - 1) true else {
                    val next = getData(position + 1)
                    next.isMainBean
                }
                if (isEndSub && isFirstSub) {
                    ViewUtils.setMargin(itemView, topMargin = ViewUtils.dp(10), bottomMargin = ViewUtils.dp(12))
                    // clickSubCommentPre is hidden on the first reply of a block and shown on
                    // every later one.
                    getView<View>(R.id.clickSubCommentPre).run {
                        ViewUtils.invisible(this)
                    }
                    getView<View>(R.id.subCommentRoot).run {
                        setBackgroundResource(R.drawable.shape_root_comment)
                    }
                } else if (isFirstSub) {
                    ViewUtils.setMargin(itemView, topMargin = ViewUtils.dp(10), bottomMargin = 0)
                    getView<View>(R.id.clickSubCommentPre).run {
                        ViewUtils.invisible(this)
                    }
                    getView<View>(R.id.subCommentRoot).run {
                        setBackgroundResource(R.drawable.shape_root_comment_top)
                    }
                } else if (isEndSub) {
                    ViewUtils.setMargin(itemView, topMargin = 0, bottomMargin = ViewUtils.dp(12))
                    getView<View>(R.id.clickSubCommentPre).run {
                        ViewUtils.visible(this)
                    }
                    getView<View>(R.id.subCommentRoot).run {
                        setBackgroundResource(R.drawable.shape_root_comment_bottom)
                    }
                } else {
                    ViewUtils.setMargin(itemView, topMargin = 0, bottomMargin = 0)
                    getView<View>(R.id.clickSubCommentPre).run {
                        ViewUtils.visible(this)
                    }
                    getView<View>(R.id.subCommentRoot).run {
                        setBackgroundResource(R.drawable.shape_root_comment_normal)
                    }
                }
                // The "more" row appears only under the last reply of a block, and only when that
                // reply's subMore is set.
                if (isEndSub && item.subMore) {
                    ViewUtils.visible(getView<View>(R.id.moreRoot))
                } else {
                    ViewUtils.gone(getView<View>(R.id.moreRoot))
                }
                ViewUtils.setImage(
                    getView<SimpleDraweeView>(R.id.imgIcon),
                    item.icon,
                    imgSizeSub,
                    imgSizeSub
                )
                getView<TextView>(R.id.txtName).text = item.name
                getView<TextView>(R.id.txtDate).text = MangaCommentHelper.formatTimeAgo(item.time)
                // A reply to another reply (replyToCommentId differs from parentId) shows the
                // target name through setClickableText; a null name or null content becomes an
                // empty string.
                if (item.replyToCommentId != item.parentId) {
                    MangaCommentHelper.setClickableText(
                        getView<TextView>(R.id.txtComment),
                        item.replyToName ?: "",
                        item.content ?: ""
                    )
                } else {
                    getView<TextView>(R.id.txtComment).text = item.content
                }

                getView<View>(R.id.userRoot).run {
                    tag = item
                    setOnClickListener(ClickListener(CommentAdapterSetCommentClickClosure(this@CommentAdapter)))
                }
                getView<View>(R.id.subCommentRoot).run {
                    tag = item
                    setOnClickListener(ClickListener(CommentAdapterSetCommentClickClosure(this@CommentAdapter)))
                }
                getView<View>(R.id.moreRoot).run {
                    tag = item
                    setOnClickListener(ClickListener(CommentAdapterSetCommentClickClosure(this@CommentAdapter)))
                }
                itemView.run {
                    tag = item
                    setOnLongClickListener(LongClickListener(CommentAdapterSetCommentLongClickClosure(this@CommentAdapter)))
                }
                getView<View>(R.id.subCommentRoot).run {
                    tag = item
                    setOnLongClickListener(LongClickListener(CommentAdapterSetCommentLongClickClosure(this@CommentAdapter)))
                }

            }
        }
    }

    interface CommentClickListener {

        fun likeClick(id: String, isLike: Boolean)

        fun userClick(item: CommentListBean)
        fun subCommentClick(item: CommentListBean)
        fun contentClick(item: CommentListBean)

        fun contentLongClick(item: CommentListBean)
    }


    /**
     * isFresh drops all existing rows before appending. Otherwise new rows are appended after the
     * current ones.
     */
    fun addComments(comments: List<MangaCommentListBean>, isFresh: Boolean) {
        if (isFresh) {
            dataList.clear()
        }
        //处理节点
        val data = ArrayList<CommentListBean>()
        comments.forEach { mainComment ->
            data.add(MangaCommentHelper.toMainBean(mainComment))
            // Only the first three replies of each comment become rows (index 0 to 2); the rest
            // are left out.
            mainComment.childComment?.forEachIndexed { index, subCommentVo ->
                if (index < 3) {
                    data.add(MangaCommentHelper.toSubBean(mainComment, subCommentVo))
                }
            }
        }

        // A row is skipped when dataList already holds a row with the same id. This includes rows
        // added earlier in this same loop, so two rows with null ids also count as duplicates.
        data.forEach { comment ->
            val count = dataList.count { it.id == comment.id }
            if (count <= 0) {
                dataList.add(comment)
            }
        }
        // The whole list is rebound, because appended rows can change the first/last state of rows
        // already shown.
        notifyDataSetChanged()
    }

    /**
     * Returns a top-level bean unchanged. For a reply, it looks up the row whose id equals the
     * reply's parentId and returns null when that row is missing or is not a top-level bean.
     */
    fun findMainBean(item: CommentListBean): CommentListMainBean? {
        return if (item is CommentListMainBean) {
            item
        } else {
            val subBean = item as CommentListSubBean
            dataList.firstOrNull { it.id != null && it.id == subBean.parentId } as? CommentListMainBean
        }
    }

    /**
     * 移除评论及其子评论
     * {@return pair.first 主评论删除的数量， pair.second 子评论删除的数量}
     */
    fun removeComments(id: String): Pair<Int, Int> {
        // Matches are collected first and removed afterwards, so dataList is never modified while
        // forEach is iterating over it.
        var mainCommentDeleteCount = 0
        var subCommentDeleteCount = 0
        val commentDelete = ArrayList<CommentListBean>()
        dataList.forEach {
            // Matching covers the row with this id plus every reply whose parentId is this id, so
            // deleting a top-level comment also removes its visible replies.
            if (it.id == id || (it is CommentListSubBean && it.parentId == id)) {
                commentDelete.add(it)
            }
        }
        commentDelete.forEach { item ->
            if (item.isMainBean) {
                mainCommentDeleteCount++
            } else {
                subCommentDeleteCount++
            }
            // The index is looked up again for each item because earlier removals shift later
            // positions.
            val commentIndex = dataList.indexOf(item)
            dataList.removeAt(commentIndex)
            notifyItemRemoved(commentIndex)
            // Neighbouring rows are rebound so their margins and backgrounds are recomputed.
            // Example: removing index 5 with 10 rows left refreshes positions 5, 6 and 7. Removing
            // index 8 with 9 rows left refreshes only position 8. Removing index 0 or 1 starts the
            // refresh at 0.
            notifyItemRangeChanged(
                if (commentIndex <= 1) 0 else commentIndex,
                if (commentIndex + 2 >= dataList.size) dataList.size - commentIndex else 3
            )
        }
        return mainCommentDeleteCount to subCommentDeleteCount
    }

    /**
     * Sets the icon and the count colour from the like flag, then rewrites the count from the
     * bean.
     */
    fun updateLikeView(holder: EasyRVHolder, like: Boolean, item: CommentListMainBean) {

        if (like) {
            (holder.getView<View>(R.id.imgComment) as ImageView).setImageResource(R.drawable.icon_ract_like)
            (holder.getView<View>(R.id.txtLikeCount) as TextView).setTextColor(
                ViewUtils.getColor(R.color.colorCssF770C9)
            )
        } else {
            (holder.getView<View>(R.id.imgComment) as ImageView).setImageResource(R.drawable.icon_ract_unlike)
            (holder.getView<View>(R.id.txtLikeCount) as TextView).setTextColor(
                ViewUtils.getColor(R.color.colorCss8C8C8C)
            )
        }
        (holder.getView<View>(R.id.txtLikeCount) as TextView).text = "${item.likeCount}"
    }

    /**
     * Does nothing unless the top-level comment is loaded and its stored like state differs from
     * the new one, so repeated calls with the same state do not change the count twice.
     */
    fun updateLikeState(id: String, like: Boolean) {

        val main =
            dataList.firstOrNull { (it is CommentListMainBean) && it.id == id } as? CommentListMainBean
        if (main != null && main.liked != like) {
            main.likeCount = if (like) {
                main.likeCount + 1
            } else {
                main.likeCount - 1
            }
            main.liked = like
            val index = dataList.indexOf(main)
            val holder =
                (recyclerView.layoutManager as? LinearLayoutManager)?.findViewByPosition(index)
            // The rebind runs onBindData, which applies the new count and icon through
            // updateLikeView.
            notifyItemChanged(index)
        }
    }

    /**
     * Replies are placed under the top-level comment whose id equals rootParentId. New top-level
     * comments go to position 0.
     */
    fun insertComment(isSub: Boolean, comment: MangaCommentListBean) {
        val commentListBean =
            if (isSub) MangaCommentHelper.toSubBean(
                null,
                comment
            ) else MangaCommentHelper.toMainBean(comment)
        if (isSub) {
            val mainComment =
                dataList.firstOrNull { it.isMainBean && it.id != null && it.id == comment.rootParentId } as? CommentListMainBean
            // When the top-level comment is not among the loaded rows, the new reply is dropped
            // without notice.
            if (mainComment == null) {
                return
            } else {
                val mainCommentIndex = dataList.indexOf(mainComment)
                // walk past the sub comments already shown under the main comment
                var checkIndex = mainCommentIndex + 1
                // checkIndex stops at the next top-level row or at the end of the list, then steps
                // back one to the last reply. Example: top-level at 2, replies at 3 and 4, next
                // top-level at 5. The loop ends at 5 and steps back to 4, so subCount is 2 and the
                // insert goes at 5.
                while (checkIndex <= dataList.size - 1 && !dataList[checkIndex].isMainBean) {
                    checkIndex += 1
                }
                checkIndex -= 1
                val subCount = checkIndex - mainCommentIndex

                if (subCount >= 3) { //只新增 小于三条
                    return
                }
                dataList.add(checkIndex + 1, commentListBean)
                notifyItemInserted(checkIndex + 1)
                // The range runs from the top-level comment through the new row, so the reply that
                // was last loses its bottom shape. In the example above, rows 2 to 5 are rebound.
                notifyItemRangeChanged(
                    mainCommentIndex,
                    checkIndex + 1 - mainCommentIndex + 1
                )
            }
        } else {
            dataList.add(0, commentListBean)
            notifyItemInserted(0)
        }
    }


    companion object {

        /**
         * The order here must match the indices returned by getLayoutIndex.
         */
        val viewTypes = intArrayOf(
            R.layout.item_comment_info, R.layout.item_sub_comment_info
        )
    }

}
