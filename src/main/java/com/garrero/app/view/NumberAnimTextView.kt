/*
 * A TextView that holds a prefix, suffix and target number string as public Java fields, plus a
 * formatter that rounds half-up to as many decimals as numberEnd has. For example, numberEnd
 * "12.50" gives 2 decimals, so 3.456 becomes "3.46"; if numberEnd has no '.', it rounds to a whole
 * number.
 */
package com.garrero.app.view

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import java.math.BigDecimal
import java.math.RoundingMode

/** 数字跳动文本 (app.view.util.NumberAnimUpdateListener / NumberAnimEndListener 读写这些字段) */
class NumberAnimTextView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : AppCompatTextView(context, attrs) {
    @JvmField var prefixString = ""
    @JvmField var postfixString = ""
    @JvmField var numberEnd = ""

    // 按 numberEnd 的小数位数格式化
    fun format(value: BigDecimal): String =
        value.setScale(numberEnd.substringAfter('.', "").length, RoundingMode.HALF_UP).toPlainString()
}
