/*
 * Pull-to-refresh header for SmartRefreshLayout whose Lottie animation is scrubbed by the pull
 * distance, then loops while refreshing, with a status line that follows each phase. onMoving maps
 * the drag percent to animation progress and text, onReleased switches to the refreshing text and
 * starts looping, and onFinish caps the loop and shows the complete text. Callers can observe
 * every move through setPullListener and recolor the status text with setTextColor.
 */
package com.garrero.app.view

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.annotation.ColorInt

import com.airbnb.lottie.LottieAnimationView
import com.scwang.smart.refresh.layout.api.RefreshHeader
import com.scwang.smart.refresh.layout.api.RefreshKernel
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.constant.RefreshState
import com.scwang.smart.refresh.layout.constant.SpinnerStyle
import com.garrero.app.R

import com.lib.libcommon.util.dp
import com.lib.libcommon.util.getString
import com.lib.libcommon.util.setSize as setLayoutParams
class ProjectRefreshHeader : LinearLayout, RefreshHeader{

    constructor(context: Context) : super(context) {
        init(context)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init(context)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        init(context)
    }

    var contentView : View? = null
    var loadingAnim: LottieAnimationView? = null
    var statusText : TextView? = null

    /**
     * Defaults to a no-op so onMoving can invoke it without a null check.
     */
    private var pullListener: (Boolean, Float, Int, Int, Int) -> Unit = {_, _ , _, _, _ -> }

    /**
     * The animation is loaded here but not played; its progress is driven by the pull.
     */
    fun init(context: Context){
        this.gravity = Gravity.CENTER_HORIZONTAL
        this.setBackgroundColor(context.resources.getColor(R.color.common_backgroundColor_default))

        val inflater = LayoutInflater.from(context)
        contentView = inflater.inflate(R.layout.layout_p3_header,null)

        addView(contentView)


        contentView?.setLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 60.dp.toInt())

        loadingAnim = contentView?.findViewById(R.id.animLoading)
        loadingAnim?.setAnimation("list_refresh.json")

        statusText = contentView?.findViewById(R.id.textRefresh)
    }

    override fun getSpinnerStyle(): SpinnerStyle {
        return SpinnerStyle.Translate
    }

    override fun getView(): View {
        return this
    }

    fun setPullListener(pullListener: (Boolean,Float, Int, Int, Int) -> Unit){
        this.pullListener = pullListener
    }

    fun setTextColor(@ColorInt color: Int){
        statusText?.setTextColor(color)
    }

    override fun isSupportHorizontalDrag(): Boolean {
        return false
    }

    override fun onFinish(refreshLayout: RefreshLayout, success: Boolean): Int {
        // Repeat count 2 lets the loop started in onReleased run at most two more passes, and the
        // returned 1000 is the delay in milliseconds before the header finishes.
        loadingAnim?.setRepeatCount(2)

        statusText?.setText(getString(R.string.common_refresh_complete))

        return 1000
    }

    override fun onHorizontalDrag(percentX: Float, offsetX: Int, offsetMax: Int) {

    }

    override fun onInitialized(kernel: RefreshKernel, height: Int, maxDragHeight: Int) {

    }

    override fun onMoving(isDragging: Boolean, percent: Float, offset: Int, height: Int, maxDragHeight: Int) {
        // Called before the isDragging check, so the listener also sees rebound movement after
        // release.
        pullListener.invoke(isDragging,percent, offset, height, maxDragHeight)

        if(!isDragging) return

        // A percent of 0.4 sets progress 0.4 with the can-refresh text, while 1.3, or any negative
        // value, pins progress at 1.0 and shows the loosen text.
        var text =  if(percent >= 0 && percent <= 1){
            loadingAnim?.progress = percent
            getString(R.string.common_refresh_can_refresh)
        } else {
                loadingAnim?.progress = 1.0f

            getString(R.string.common_refresh_loosen)
        }

        // The text is set only when it differs, avoiding a setText on every move event.
        if(statusText?.text.toString() != text){
            statusText?.setText(text)
        }
    }

    override fun onReleased(refreshLayout: RefreshLayout, height: Int, maxDragHeight: Int) {

        statusText?.setText(getString(R.string.common_refresh_refreshing))


        loadingAnim?.loop(true)
        loadingAnim?.playAnimation()
    }

    override fun onStartAnimator(refreshLayout: RefreshLayout, height: Int, maxDragHeight: Int) {

    }

    override fun onStateChanged(refreshLayout: RefreshLayout, oldState: RefreshState, newState: RefreshState) {

    }

    override fun setPrimaryColors(vararg colors: Int) {

    }
}
