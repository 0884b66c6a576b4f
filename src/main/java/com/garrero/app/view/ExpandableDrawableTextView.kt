/*
 * A TextView that flips on each click between two states: three lines, ellipsized at the end with
 * a down arrow below, and unlimited lines with no arrow.
 */
package com.garrero.app.view

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import com.garrero.app.R

/** 简介: 默认显示 3 行并在下方显示展开箭头, 点击展开/收起 */
class ExpandableDrawableTextView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : AppCompatTextView(context, attrs) {
    private var expanded = false

    init {
        ellipsize = TextUtils.TruncateAt.END
        update()
        setOnClickListener {
            expanded = !expanded
            update()
        }
    }

    private fun update() {
        maxLines = if (expanded) Int.MAX_VALUE else 3
        // Only the bottom drawable slot is used; passing 0 removes the arrow.
        setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, if (expanded) 0 else R.drawable.ic_arrow_down)
    }
}
