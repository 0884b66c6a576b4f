/*
 * Text view that thickens glyphs by stroking their outlines as well as filling them; textWeight,
 * in dp, sets the stroke width, and zero or less restores a plain fill.
 */
package com.garrero.app.view

import android.content.Context
import android.graphics.Paint
import android.util.AttributeSet

import androidx.appcompat.widget.AppCompatTextView

import com.garrero.app.R

import com.lib.libcommon.util.dp2pxF
class BoldTextView : AppCompatTextView {

    var textWeight: Float = 0f
        set(value) {
            field = value

            // Setting the weight changes only the paint; it does not request a redraw.
            if (value > 0) {
                paint.style = Paint.Style.FILL_AND_STROKE
                paint.strokeWidth = dp2pxF(textWeight)
            } else {
                paint.style = Paint.Style.FILL
            }
        }

    constructor(context: Context) : this(context, null)
    /**
     * Uses textViewStyle as the default, so the theme's text styling still applies.
     */
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, android.R.attr.textViewStyle)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        attrs?.let {
            val a = context.obtainStyledAttributes(attrs, R.styleable.BoldTextView)
            textWeight = a.getFloat(R.styleable.BoldTextView_textWeight, 0f)
            a.recycle()
        }
    }
}
