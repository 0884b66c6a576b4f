/*
 * A two-option toggle that inflates a layout with a left label, a right label and a highlight
 * background, and keeps one of them selected as index 0 (left) or 1 (right). Every change goes
 * through updateSelection, which recolours both labels and re-anchors the highlight to the chosen
 * side, optionally animating it. Taps on the unselected label switch sides and then call the
 * registered listener. Setting the selected property switches without animation and without
 * calling the listener.
 */
package com.garrero.app.view

import android.content.Context
import android.content.res.TypedArray
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.garrero.app.MyApplication
import com.garrero.app.R
import com.garrero.app.util.AnimUtil
import com.lib.libcommon.util.dp
import com.lib.libcommon.util.color as getCompatColor
import com.lib.libcommon.util.inflate
import com.lib.libcommon.util.click as onThrottledClick
class SwitchView : FrameLayout {

    private val textLeft: TextView
    private val textRight: TextView
    private val bgSelected: View

    /**
     * Kept from the constructor so the attribute block below is read only when XML attributes were
     * supplied.
     */
    private val attrs: AttributeSet?
    private var onSelectChangeListener: (selected: Int) -> Unit = {}
    var colorSelected = MyApplication.getApp().getCompatColor(R.color.colorYellow)
    var colorUnselected = MyApplication.getApp().getCompatColor(R.color.colorWhite)

    // 当前选中项，0左，1右
    private var currentSelected: Int = 0

    /**
     * 获取当前选中项，0左，1右
     */
    /**
     * 设置当前选择项，0左，1右
     */
    var selected: Int
        get() = currentSelected
        set(value) {
            // Clamps out-of-range input, so 5 becomes 1 and -3 becomes 0.
            val finalValue = when {
                (value < 0) -> 0
                (value > 1) -> 1
                else        -> value
            }
            // A programmatic change never animates and never calls the selection listener.
            this.updateSelection(finalValue, false)
        }

    @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
    ) : super(context, attrs, defStyleAttr) {
        this.attrs = attrs
        // The inflated layout must contain textLeft, textRight and bgSelected, because the lookups
        // below depend on these ids.
        context.inflate(R.layout.view_switch, this)
        textLeft = findViewById(R.id.textLeft)
        textRight = findViewById(R.id.textRight)
        bgSelected = findViewById(R.id.bgSelected)

        if (this.attrs != null) {
            val typedArray: TypedArray = context.obtainStyledAttributes(this.attrs, R.styleable.SwitchView)
            // 左侧文字，右侧文字
            val textLeftString   = typedArray.getString(R.styleable.SwitchView_svTextLeft) ?: "选项1"
            val textRightString  = typedArray.getString(R.styleable.SwitchView_svTextRight) ?: "选项2"

            textLeft.text      = textLeftString
            textRight.text     = textRightString
            // 选中颜色，未选中颜色
            colorSelected      = typedArray.getColor(R.styleable.SwitchView_svSelectedColor, context.resources.getColor(R.color.colorYellow))
            colorUnselected    = typedArray.getColor(R.styleable.SwitchView_svUnselectedColor, context.resources.getColor(R.color.colorWhite ))
            // updateSelection returns early when the index equals currentSelected, so -1
            // guarantees the XML value (including 0) is applied and the colours are set.
            currentSelected    = -1 // 使下面的选中项一定应用颜色
            // Goes through the property setter, so an XML value such as 2 is clamped to 1.
            selected           = typedArray.getInt  (R.styleable.SwitchView_svSelected, 0) // 0左，1右

            // Recycled only after every attribute has been read.
            typedArray.recycle()
        }

        // Acts only while the right side is selected. Tapping the already-selected label does
        // nothing, and the listener then receives the new index 0.
        textLeft.onThrottledClick {
            if (currentSelected == 1) {
                updateSelection(if (currentSelected <= 0) 1 else 0, true)
                onSelectChangeListener.invoke(currentSelected)
            }
        }
        // Mirrors the left handler: acts only while the left side is selected, and the listener
        // receives 1.
        textRight.onThrottledClick {
            if (currentSelected == 0) {
                updateSelection(if (currentSelected <= 0) 1 else 0, true)
                onSelectChangeListener.invoke(currentSelected)
            }
        }
    }

    /**
     * Replaces any previous listener. It is called only for user taps, not for the selected setter
     * or direct updateSelection calls.
     */
    fun setOnSelectChangeListener(listener: (selected: Int) -> Unit) {
        onSelectChangeListener = listener
    }

    private fun setLeftOrRight(isLeft: Boolean) {
        // bgSelected must sit inside a RelativeLayout. Any other parent makes this cast throw
        // ClassCastException.
        val params = bgSelected.layoutParams as RelativeLayout.LayoutParams
        if (isLeft) {
            // The opposite rule is removed first so the highlight is never pinned to both parent
            // edges at once.
            params.removeRule(RelativeLayout.ALIGN_PARENT_RIGHT)
            params.addRule(RelativeLayout.ALIGN_PARENT_LEFT)
        } else {
            params.removeRule(RelativeLayout.ALIGN_PARENT_LEFT)
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
        }
        // Reassigning the params applies the changed rules to the layout.
        bgSelected.layoutParams = params
    }

    /**
     * 设置选中项
     * @param index 0左选中，1右选中
     * @param needAni 是否需要动画
     */
    fun updateSelection(index: Int, needAni: Boolean) {
        // Repeating the current index does nothing: no recolouring and no animation.
        if (index == currentSelected) return
        currentSelected = index

        val vg84 = 84.dp
        val vg176 = 176.dp
        // With 176dp and 84dp this is 92 / 84, about 1.095. The dp conversion mostly cancels out,
        // so the value stays near that on any density.
        val translatePercent = (vg176 - vg84) / vg84.toFloat()
        if (index == 0) {
            textLeft.setTextColor(colorSelected)
            textRight.setTextColor(colorUnselected)
            setLeftOrRight(true)
            // The highlight is already re-anchored to the left, so the positive value is passed as
            // the animation's starting offset, with a duration of 100.
            if (needAni) AnimUtil.move(bgSelected, translatePercent, 0f, 0f, 0f, 100, false)
        } else {
            textLeft.setTextColor(colorUnselected)
            textRight.setTextColor(colorSelected)
            setLeftOrRight(false)
            // Mirror case of the left branch: the highlight is now anchored right, so the negated
            // value is passed as the starting offset.
            if (needAni) AnimUtil.move(bgSelected, -translatePercent, 0f, 0f, 0f, 100, false)
        }
    }
}
