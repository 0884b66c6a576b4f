/*
 * Stacks up to four cards inflated from item_daily_card over a data list. cardViews and
 * cardDataList are kept in step, so index 0 is the front card and its data. Dragging moves and
 * tilts the front card. Releasing past a quarter of the width throws the card off-screen; then the
 * card view and the first data item both move to the back, the recycled view is bound again
 * through setCardDataListener, and the listeners are told. A short tap calls the click listener,
 * and any other release springs the card back.
 */
package com.garrero.app.view

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import com.garrero.app.R
import kotlin.math.abs

/**
 * 卡片堆叠轮播: 最多 4 张卡片 (item_daily_card), 左右滑走最前一张后数据循环后移;
 * 点击最前一张回调 OnCardClickListener
 */
class SwipeCardView<T>(context: Context) : FrameLayout(context) {
    /**
     * Binds one data item into a card's views through its holder.
     */
    interface SetCardDataListener {
        fun setCardData(holder: CardHolder?, data: Any?)
    }

    interface OnFirstCardChangeListener {
        fun onChange(data: Any?)
    }

    interface OnCardClickListener {
        fun onClick(data: Any?)
    }

    class CardHolder(val itemView: View) {
        fun <V : View> findView(id: Int): V? = itemView.findViewById(id)
    }

    /** 卡片 view 的 tag */
    class CardData(val holder: CardHolder)

    /** 给卡片绑定数据 */
    inner class CardBinder {
        /**
         * Passes the card's holder and the data to setCardDataListener; with no listener set,
         * nothing is bound.
         */
        fun setCardData(card: CardData?, data: Any?) = setCardDataListener?.setCardData(card?.holder, data)
    }

    /**
     * Used for each card's layout params and as the scale pivot, so both must be set before
     * setData.
     */
    var cardWidth = 0
    var cardHeight = 0
    var swipeLeftListener: (() -> Unit)? = null
    var swipeRightListener: (() -> Unit)? = null
    var swipeEndListener: (() -> Unit)? = null
    var setCardDataListener: SetCardDataListener? = null
    var firstCardChangeListener: OnFirstCardChangeListener? = null
    private var cardClickListener: OnCardClickListener? = null

    /**
     * Binds data to whatever card is passed in, whether or not it is the front one.
     */
    @JvmField val frontCard = CardBinder()
    /** 由前到后 */
    @JvmField val cardViews = ArrayList<View>()
    /** 与 cardViews 对齐, 第 0 项为最前一张 */
    @JvmField val cardDataList = ArrayList<T>()

    private var downX = 0f
    private var downY = 0f
    /**
     * True from the start of a throw until its end handler runs.
     */
    private var animating = false

    fun setCardClickListener(l: OnCardClickListener) {
        cardClickListener = l
    }

    /**
     * Replaces every card view and all data. Listeners should already be set, because binding and
     * the first-card callback happen here.
     */
    fun setData(list: List<T>) {
        removeAllViews()
        cardViews.clear()
        cardDataList.clear()
        cardDataList.addAll(list)
        // At most four views are created. With more items, the rest wait in cardDataList and are
        // bound later as the cards cycle.
        for (i in 0 until minOf(4, list.size)) {
            val view = LayoutInflater.from(context).inflate(R.layout.item_daily_card, this, false)
            view.tag = CardData(CardHolder(view))
            // Adding at index 0 draws each later card beneath the earlier ones, so the first item
            // ends up on top.
            addView(view, 0, LayoutParams(cardWidth, cardHeight, Gravity.CENTER_HORIZONTAL))
            cardViews.add(view)
            frontCard.setCardData(view.tag as CardData, list[i])
        }
        layoutCards()
        // The first-card listener fires only for a non-empty list.
        list.firstOrNull()?.let { firstCardChangeListener?.onChange(it) }
    }

    // 后面的卡片依次缩小下移
    private fun layoutCards() {
        cardViews.forEachIndexed { i, v ->
            v.translationX = 0f
            v.rotation = 0f
            // A bottom pivot plus a downward shift lets each card's lower edge show beneath the
            // card in front. For example, card 2 is drawn at 90% size and shifted down 24dp.
            v.pivotY = cardHeight.toFloat()
            v.scaleX = 1f - 0.05f * i
            v.scaleY = 1f - 0.05f * i
            v.translationY = i * 12 * resources.displayMetrics.density
        }
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // An empty stack does not consume touches.
        val front = cardViews.firstOrNull() ?: return false
        // While a card is being thrown, touches are consumed but ignored, so the stack cannot
        // change mid-animation.
        if (animating) return true
        // The offset is measured from the last ACTION_DOWN. On the down event it is stale, but
        // that branch does not read it.
        val dx = event.x - downX
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                downX = event.x
                downY = event.y
            }
            MotionEvent.ACTION_MOVE -> {
                front.translationX = dx
                // The card tilts 1 degree for each 20 px of drag.
                front.rotation = dx / 20
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> when {
                // A swipe needs more than a quarter of the width and at least two cards. With one
                // card, a long drag springs back instead.
                abs(dx) > width / 4 && cardViews.size > 1 -> swipeOut(front, dx > 0)
                // Movement under 10 px in both directions on ACTION_UP counts as a tap;
                // ACTION_CANCEL never does.
                abs(dx) < 10 && abs(event.y - downY) < 10 && event.action == MotionEvent.ACTION_UP ->
                    cardClickListener?.onClick(cardDataList.firstOrNull())
                else -> front.animate().translationX(0f).rotation(0f).setDuration(200).start()
            }
        }
        return true
    }

    private fun swipeOut(front: View, toRight: Boolean) {
        animating = true
        // Moving the card 1.5 widths carries it fully past the edge.
        front.animate().translationX(if (toRight) width * 1.5f else -width * 1.5f).setDuration(250)
            .setListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    // Clearing the listener keeps later animate() calls on this reused view, such
                    // as a spring-back, from running this end handler again.
                    front.animate().setListener(null)
                    animating = false
                    // 最前一张移到最后, 数据循环后移
                    cardViews.add(cardViews.removeAt(0))
                    cardDataList.add(cardDataList.removeAt(0))
                    removeView(front)
                    // Re-adding at index 0 draws the thrown card beneath the others, to match its
                    // new last place in cardViews.
                    addView(front, 0)
                    // The back card shows the item that follows the visible ones: E in the example
                    // above. With four or fewer items, it shows the item that just left the front.
                    frontCard.setCardData(front.tag as CardData, cardDataList[cardViews.size - 1])
                    layoutCards()
                    if (toRight) swipeRightListener?.invoke() else swipeLeftListener?.invoke()
                    // The listeners run in this order: the direction callback, then the new front
                    // data, then the end-of-swipe callback.
                    firstCardChangeListener?.onChange(cardDataList[0])
                    swipeEndListener?.invoke()
                }
            }).start()
    }
}
