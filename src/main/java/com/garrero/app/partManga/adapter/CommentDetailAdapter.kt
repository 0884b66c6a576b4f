/*
 * Binds sub-comments in a comment detail list, where each row shows avatar, name, relative time
 * and text, with a clickable reply prefix when the comment answers something other than its
 * parent. Row taps and long presses go through bindClickListeners, which throttles with one
 * adapter-wide timestamp and reads the bean back from the view tag. Like taps toggle the bean's
 * state, redraw through updateLikeState, notify CommentClickListener and play a Lottie animation.
 * addData fills mList page by page and skips ids already present.
 */
package com.garrero.app.partManga.adapter

import android.animation.Animator
import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.airbnb.lottie.LottieAnimationView
import com.facebook.drawee.view.SimpleDraweeView
import com.lib.libcommon.base.BaseAdapter
import com.lib.libcommon.base.easyadapter.recyclerview.EasyRVHolder
import com.garrero.app.R
import com.garrero.app.partLogin.activity.LoginActivity
import com.garrero.app.partManga.bean.CommentListBean
import com.garrero.app.partManga.bean.CommentListSubBean
import com.garrero.app.partManga.helper.MangaCommentHelper
import com.garrero.app.partManga.bean.MangaCommentListBean
import app.cache.AppCache
import com.lib.libcommon.util.click as clickThrottleFirst
import com.lib.libcommon.util.getColor as colorOf
import com.lib.libcommon.util.dp
import com.lib.libcommon.util.hide as gone
import com.lib.libcommon.util.invisible
import com.lib.libcommon.util.loadImage as load
import com.lib.libcommon.util.show as visible
/** @Description 评论列表 */
class CommentDetailAdapter(
    val activity: Activity,
) : BaseAdapter<CommentListSubBean>(activity, arrayListOf(), resIds) {
    companion object {
        val resIds = intArrayOf(R.layout.item_comment_detail)
    }

    var clickListener: CommentClickListener? = null
    /**
     * Avatar decode size in pixels, computed once on first use and reused for both width and
     * height.
     */
    private val imgSize by lazy { 32.dp() }
    /**
     * Shared by every row, so a tap on any row blocks taps on all rows for 500 ms.
     */
    private var lastClickTime = 0L

    override fun onBindData(holder: EasyRVHolder?, position: Int, itemData: CommentListSubBean) {
        holder ?: return

        holder.getView<SimpleDraweeView>(R.id.imgIcon).load(itemData.icon, width = imgSize, height = imgSize)
        holder.getView<TextView>(R.id.txtName).text = itemData.name
        holder.getView<TextView>(R.id.txtDate).text = MangaCommentHelper.formatTimeAgo(itemData.time)

        // 评论内容
        if (itemData.replyToCommentId != itemData.parentId) {
            // The helper builds text naming the replied-to user, and a null name or content
            // becomes an empty string.
            MangaCommentHelper.setClickableText(holder.getView<TextView>(R.id.txtComment), itemData.replyToName.orEmpty(), itemData.content.orEmpty())
        } else {
            holder.getView<TextView>(R.id.txtComment).text = itemData.content
        }

        // 用户点击区域
        holder.getView<View>(R.id.userRoot).bindClickListeners(itemData, false)

        // 内容点击区域
        holder.itemView.bindClickListeners(itemData, true)

        // 初始化点赞状态
        holder.getView<TextView>(R.id.txtLikeCount).text = itemData.likeCount.toString()
        updateLikeState(holder, itemData.liked, itemData)

        // 动画初始化
        holder.getView<View>(R.id.animLike).gone()
        // Holders are reused, so a row recycled mid-animation is reset to the static like icon
        // before display.
        holder.getView<View>(R.id.ivCmtDetailLike).visible()

        // 点赞区域逻辑
        holder.getView<TextView>(R.id.txtLikeCount).text = itemData.likeCount.toString()

        // Login is checked on each tap, so a user without login info is sent to LoginActivity and
        // the like state stays unchanged.
        holder.getView<View>(R.id.viewLikeCmt).clickThrottleFirst {
            val userInfo = AppCache.userCache.getUser()?.userInfoBO
            if (userInfo == null) {
                val act = activity
                if (AppCache.userCache.getUser()?.userInfoBO == null) {
                    act.startActivity(Intent(act, LoginActivity::class.java))
                }
                return@clickThrottleFirst
            }

            // 动画进行中，不允许重复触发
            if (holder.getView<LottieAnimationView>(R.id.animLike).isAnimating) {
                // While the animation runs, taps are ignored so the count cannot flip back
                // mid-animation.
                return@clickThrottleFirst
            }

            // 更新状态和点赞计数
            val isLiked = !itemData.liked
            if (itemData.liked != isLiked) {
                // Example: liked false and likeCount 3 become liked true and 4, and the next tap
                // gives false and 3.
                itemData.likeCount += if (isLiked) 1 else -1
                itemData.liked = isLiked
            }

            updateLikeState(holder, isLiked, itemData)
            // The listener receives the already-updated state, and a missing id is sent as "0".
            clickListener?.likeClick(itemData.id ?: "0", itemData.liked)

            // 点赞成功动画
            if (itemData.liked) {
                holder.getView<View>(R.id.ivCmtDetailLike).invisible()
                holder.getView<View>(R.id.animLike).visible()

                holder.getView<LottieAnimationView>(R.id.animLike).playAnimation()
                // Clearing old listeners first keeps a reused view from stacking one end listener
                // per like.
                holder.getView<LottieAnimationView>(R.id.animLike).removeAllAnimatorListeners()
                holder.getView<LottieAnimationView>(R.id.animLike).addAnimatorListener(
                    object : Animator.AnimatorListener {
                        override fun onAnimationEnd(animation: Animator?) {
                            // When the animation finishes, the static icon, which now shows the
                            // selected image, takes its place again.
                            holder.getView<View>(R.id.animLike).gone()
                            holder.getView<View>(R.id.ivCmtDetailLike).visible()
                        }

                        override fun onAnimationStart(animation: Animator?) {}
                        override fun onAnimationCancel(animation: Animator?) {}
                        override fun onAnimationRepeat(animation: Animator?) {}
                    },
                )
            }
        }
    }

    /**
     * 设置评论点击事件
     */
    fun View.bindClickListeners(item: CommentListBean, isContentClick: Boolean) {
        // The listeners below read the bean back from this tag when they fire, so each bind
        // refreshes it.
        tag = item
        setOnClickListener {
            if (System.currentTimeMillis() - lastClickTime < 500) return@setOnClickListener
            lastClickTime = System.currentTimeMillis()

            // 使用安全转换
            val subBean = it.tag as? CommentListSubBean ?: return@setOnClickListener

            // Only userRoot and itemRoot trigger callbacks, and any other id is ignored even
            // though it has already started the throttle window.
            when (it.id) {
                R.id.userRoot -> clickListener?.userClick(subBean)
                R.id.itemRoot -> clickListener?.contentClick(subBean)
            }
        }

        // Only the content area gets a long-press handler, while the user area keeps just the tap.
        if (isContentClick) {
            setOnLongClickListener {
                val subBean = it.tag as? CommentListSubBean ?: return@setOnLongClickListener false

                if (it.id == R.id.itemRoot) {
                    // The press counts as handled only when a listener exists and returns true.
                    return@setOnLongClickListener clickListener?.longClick(subBean) == true
                }
                return@setOnLongClickListener false
            }
        }
    }

    /**
     * 更新点赞UI
     */
    fun updateLikeState(
        holder: EasyRVHolder,
        isLiked: Boolean,
        bean: CommentListBean,
    ) {
        if (isLiked) {
            holder.getView<ImageView>(R.id.ivCmtDetailLike).setImageResource(R.drawable.ic_like_selected)
            holder.getView<TextView>(R.id.txtLikeCount).setTextColor(colorOf(R.color.f1791BB))
        } else {
            holder.getView<ImageView>(R.id.ivCmtDetailLike).setImageResource(R.drawable.ic_like_normal)
            holder.getView<TextView>(R.id.txtLikeCount).setTextColor(colorOf(R.color.f838383))
        }
        // The count is rewritten here as well, so after a toggle the text shows the bean's new
        // likeCount.
        holder.getView<TextView>(R.id.txtLikeCount).text = bean.likeCount.toString()
    }

    interface CommentClickListener {
        /**
         * The returned value becomes the long-press result, so returning true consumes the press.
         */
        fun longClick(item: CommentListSubBean): Boolean

        fun userClick(item: CommentListSubBean)

        fun likeClick(id: String, isLike: Boolean)

        fun contentClick(item: CommentListSubBean)
    }

    // 追加一页子评论 (刷新时先清空)
    fun addData(comments: List<MangaCommentListBean>, isRefresh: Boolean) {
        // A refresh replaces the list, and otherwise the page is appended.
        if (isRefresh) mList.clear()
        // Ids are checked against mList as it grows, so duplicates within one page are skipped
        // too. For example, existing ids a and b with a page of b, c, c adds only one c.
        comments.forEach { c -> if (mList.none { it.id == c.id }) mList.add(MangaCommentHelper.toSubBean(null, c)) }
        // The whole list is redrawn after each page.
        notifyDataSetChanged()
    }
}
