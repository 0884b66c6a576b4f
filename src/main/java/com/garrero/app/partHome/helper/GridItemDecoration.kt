/*
 * Sets grid cell offsets so that each cell's left plus right offset equals (columns + 1) * space /
 * columns. When that divides evenly, the outer edges and the gaps between columns all come out as
 * space. Every row after the first also gets space above it.
 */
package com.garrero.app.partHome.helper

import android.graphics.Rect
import android.view.View

import androidx.recyclerview.widget.RecyclerView

/**
 * @Description 宫格列表间距修饰
 */
class GridItemDecoration(
        private val space: Int,
        private val columns: Int
):RecyclerView.ItemDecoration(){

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        //获取佈局中 View 位置
        val position = parent.getChildAdapterPosition(view)
        val spacePx = space

        //每个 item 分摊的左右间距之和
        val spacePx1 = (columns + 1) * spacePx / columns
        val spacePx2 = spacePx1

        //所在列
        val itemPosition = position % columns

        //设置左边间距
        outRect.left = (itemPosition + 1) * spacePx - itemPosition * spacePx1
        //设置右边间距
        outRect.right = ((itemPosition + 1) * spacePx2) - ((itemPosition + 1) * spacePx)

        //非第一行的 item 设置上间距
        if (position >= columns) outRect.top = spacePx
    }
}
