/*
 * Footer for SmartRefreshLayout that shows a looping Lottie loading animation while more items
 * load and swaps it for a static image once there is no more data. The private noMoreData flag,
 * set through setNoMoreData, decides in each callback which of the two is visible. onFinish and
 * onMoving share the animation loop: a normal finish sets the repeat count to 0, and the next drag
 * sees a count other than INFINITE and restarts looping.
 */
package com.garrero.app.view

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout

import com.airbnb.lottie.LottieAnimationView
import com.airbnb.lottie.LottieDrawable
import com.scwang.smart.refresh.layout.api.RefreshFooter
import com.scwang.smart.refresh.layout.api.RefreshKernel
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.constant.RefreshState
import com.scwang.smart.refresh.layout.constant.SpinnerStyle
import com.garrero.app.R

import com.lib.libcommon.util.dp
import com.lib.libcommon.util.hide
import com.lib.libcommon.util.setSize as setLayoutParams
import com.lib.libcommon.util.show
class ProjectRefreshFooter : LinearLayout, RefreshFooter{

    var contentView : View? = null

    var loadingAnim: LottieAnimationView? = null

    var footerImage: ImageView? = null

    private var noMoreData = false

    constructor(context: Context) : super(context) {
        init(context)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init(context)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        init(context)
    }


    /**
     * Called by every constructor. The layout is inflated without a parent, added as the only
     * child and sized to full width by 40dp; the animation starts playing at once.
     */
    fun init(context: Context){
        setGravity(Gravity.CENTER_HORIZONTAL)
        this.setBackgroundColor(context.resources.getColor(R.color.common_backgroundColor_default))

        val inflater = LayoutInflater.from(context)
        contentView = inflater.inflate(R.layout.layout_p3_footer,null)

        addView(contentView)

        contentView?.setLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 40.dp.toInt())

        loadingAnim = contentView?.findViewById(R.id.animLoading)
        loadingAnim?.setAnimation("list_loading.json")
        loadingAnim?.playAnimation()

        footerImage= contentView?.findViewById(R.id.imgFooter)
    }

    override fun getSpinnerStyle(): SpinnerStyle {
        return SpinnerStyle.Translate
    }

    override fun getView(): View {
        return this
    }

    override fun isSupportHorizontalDrag(): Boolean {
        return false
    }

    /**
     * The returned value is the delay in milliseconds before the layout finishes: 1000 when the
     * no-more-data image is shown, otherwise 0, with the repeat count set to 0 so the running
     * animation does not repeat again.
     */
    override fun onFinish(refreshLayout: RefreshLayout, success: Boolean): Int {
        if (noMoreData){
            footerImage?.show()
            loadingAnim?.hide()
            return 1000
        } else {
            loadingAnim?.setRepeatCount(0)
        }

        return 0
    }

    override fun onHorizontalDrag(percentX: Float, offsetX: Int, offsetMax: Int) {

    }

    override fun onInitialized(kernel: RefreshKernel, height: Int, maxDragHeight: Int) {

    }

    override fun onMoving(isDragging: Boolean, percent: Float, offset: Int, height: Int, maxDragHeight: Int) {
        // Release and rebound movement is ignored; only a finger drag updates the views.
        if(!isDragging) return

        if(noMoreData){
            footerImage?.show()
            loadingAnim?.hide()
        } else {
            // A count other than INFINITE means onFinish ended the loop, so the drag restarts it;
            // while it already loops this is skipped.
            if (loadingAnim?.getRepeatCount() != LottieDrawable.INFINITE) {
                loadingAnim?.loop(true)
                loadingAnim?.playAnimation()
            }
        }
    }

    override fun onReleased(refreshLayout: RefreshLayout, height: Int, maxDragHeight: Int) {

    }

    override fun onStartAnimator(refreshLayout: RefreshLayout, height: Int, maxDragHeight: Int) {

    }

    override fun onStateChanged(refreshLayout: RefreshLayout, oldState: RefreshState, newState: RefreshState) {

    }

    override fun setNoMoreData(noMoreData: Boolean): Boolean {
        this.noMoreData = noMoreData

        if(noMoreData){
            footerImage?.show()
            loadingAnim?.hide()
        } else {
            footerImage?.hide()
            loadingAnim?.show()
        }

        // Returning true tells the layout that this footer handles the no-more-data state itself.
        return true
    }

    override fun setPrimaryColors(vararg colors: Int) {

    }
}
