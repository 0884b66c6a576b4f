/*
 * Draws a full-size overlay over a page that shows either a looping Lottie loading animation or an
 * error panel with an image, a description and an optional action button, fading in and out. Every
 * public show method goes through applyCover, which keys on a CoverType, updates the shared flags
 * covering and loading, then switches child visibility. covering is the state the class relies on:
 * a Hide request is ignored while it is false, and isShowing reports it. The cover's toolbar stays
 * hidden until setupToolbar is given the host Activity; its navigation button then finishes that
 * Activity.
 */
package com.garrero.app.view

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.annotation.StringRes
import androidx.appcompat.widget.Toolbar

import com.airbnb.lottie.LottieAnimationView
import com.garrero.app.R
import com.garrero.app.util.AnimUtil

import com.lib.libcommon.util.setupToolbar as adjustToolbar
import com.lib.libcommon.util.applyLayerType
import com.lib.libcommon.util.disable
import com.lib.libcommon.util.getString
import com.lib.libcommon.util.hide
import com.lib.libcommon.util.inflate
import com.lib.libcommon.util.isVisible
import com.lib.libcommon.util.show
import com.lib.libcommon.util.throttleClick
class PageCoverView : FrameLayout {

    /**
     * True only when the latest applyCover call was for CoverType.Loading; every call that passes
     * the first check rewrites it.
     */
    var loading = false
    /**
     * Set by every applyCover call that passes its first check and cleared only in the Hide
     * branch.
     */
    var covering = false

    private val rootView : View
    private val errorImage : ImageView
    private val descriptionText : TextView
    private val completeButton : Button
    private val toolbar : Toolbar
    private val errorLayout : LinearLayout
    private val animView: LottieAnimationView

    /**
     * All four constructors run the same setup: inflate the cover layout into this view and look
     * up its children. The cover is made clickable so taps on it are consumed instead of reaching
     * the views beneath it. The loading animation file is loaded but not played until a Loading
     * cover is applied.
     */
    constructor(context: Context) : super(context) {
        rootView = context.inflate(R.layout.layout_page_cover,this)
        errorImage = rootView.findViewById(R.id.imgError)
        descriptionText = rootView.findViewById(R.id.textDescribe)
        completeButton = rootView.findViewById(R.id.btnComplete)
        toolbar = rootView.findViewById(R.id.coverToolbar)
        errorLayout = rootView.findViewById(R.id.errorRoot)
        animView = rootView.findViewById(R.id.animIcon)

        isClickable = true

        animView.setAnimation("dialog_loading.json")

        toolbar.hide()

        this.applyLayerType()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        rootView = context.inflate(R.layout.layout_page_cover,this)

        errorImage = rootView.findViewById(R.id.imgError)
        descriptionText = rootView.findViewById(R.id.textDescribe)
        completeButton = rootView.findViewById(R.id.btnComplete)
        toolbar = rootView.findViewById(R.id.coverToolbar)
        errorLayout = rootView.findViewById(R.id.errorRoot)
        animView = rootView.findViewById(R.id.animIcon)

        isClickable = true

        animView.setAnimation("dialog_loading.json")

        toolbar.hide()

        this.applyLayerType()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        rootView = context.inflate(R.layout.layout_page_cover,this)

        errorImage = rootView.findViewById(R.id.imgError)
        descriptionText = rootView.findViewById(R.id.textDescribe)
        completeButton = rootView.findViewById(R.id.btnComplete)
        toolbar = rootView.findViewById(R.id.coverToolbar)
        errorLayout = rootView.findViewById(R.id.errorRoot)
        animView = rootView.findViewById(R.id.animIcon)

        isClickable = true

        animView.setAnimation("dialog_loading.json")

        toolbar.hide()

        this.applyLayerType()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int,defStyleRes:Int) : super(context, attrs, defStyleAttr,defStyleRes) {
        rootView = context.inflate(R.layout.layout_page_cover,this)

        errorImage = rootView.findViewById(R.id.imgError)
        descriptionText = rootView.findViewById(R.id.textDescribe)
        completeButton = rootView.findViewById(R.id.btnComplete)
        toolbar = rootView.findViewById(R.id.coverToolbar)
        errorLayout = rootView.findViewById(R.id.errorRoot)
        animView = rootView.findViewById(R.id.animIcon)

        isClickable = true

        animView.setAnimation("dialog_loading.json")

        toolbar.hide()

        this.applyLayerType()
    }

    /**
     * Returns this so the call can be chained after construction; this is the only place the
     * toolbar is shown.
     */
    fun setupToolbar(activity: Activity) : PageCoverView {
        toolbar.adjustToolbar(activity)

        toolbar?.setNavigationOnClickListener(BackClickListener(activity = activity))
        toolbar?.show()

        return this
    }

    class BackClickListener internal constructor(private var activity: Activity) : View.OnClickListener {
        override fun onClick(v: View?) {
            activity.finish()
        }
    }

    /**
     * 根据type类型应用对应的蒙层
     */
    fun applyCover(type: CoverType, description: String? = null, buttonText: String? = null,
                   animation: Boolean = true, click: ((View) -> Unit)? = null){
        // Hiding while nothing is covering returns at once, so hide() on an idle cover never
        // starts a fade.
        if(!covering && type == CoverType.Hide) return

        covering = true

        // this.animation is the view's current Animation. Its listener is removed before
        // cancelling so that a fade still in progress cannot report its end after the new state is
        // applied.
        if(this.animation != null){
            this.animation.setAnimationListener(null)
            this.animation.cancel()
            animView.cancelAnimation()
        }

        // Only the error types force these children visible; Empty leaves them as a previous call
        // left them.
        if(type != CoverType.Hide && type != CoverType.Empty){
            if(!errorImage.isVisible()){
                errorImage.show()
            }
            if(!descriptionText.isVisible()){
                descriptionText.show()
            }
            if(!completeButton.isVisible()){
                completeButton.show()
            }
        }

        loading = type == CoverType.Loading

        when(type){
            CoverType.Loading -> {
                errorLayout.hide()
                animView.show()
                if(!animView.isAnimating)
                    animView.playAnimation()
                // The fade runs only if the cover was not already visible, so switching from an
                // error panel to loading does not flash.
                if(!isVisible() && animation){
                    AnimUtil.instance.animateAlpha(this,0f, 1f,150L)
                }
                this.show()
            }

            CoverType.Hide -> {
                AnimUtil.instance.animateAlpha(this,1f, 0f,150L)

                // Cleared as soon as the fade is requested, so isShowing turns false before the
                // fade completes.
                covering = false
            }
            else -> {
                errorLayout.show()
                animView.hide()

                if(click != null){
                    completeButton.show()
                    this.completeButton.isEnabled = true
                    this.completeButton.throttleClick(1000, click = click)
                } else {
                    // Without a handler the button stays visible for the non-Empty types but
                    // cannot be pressed.
                    this.completeButton.disable()
                    this.completeButton.isClickable = false
                }


                if(!this.isVisible()) {
                    this.show()

                    AnimUtil.instance.animateAlpha(this,0f,1f,150L)
                }

                // Null text becomes an empty string, so text left over from an earlier call is
                // always replaced.
                descriptionText.text = description ?: ""

                completeButton?.text = buttonText ?: ""
            }
        }

        // 各类型对应的图片
        when(type){
            // Runs after the branch above; Hide and any other type keep whatever image is already
            // shown.
            CoverType.Loading -> animView.playAnimation()
            CoverType.Empty, CoverType.NoData -> errorImage.setImageResource(R.mipmap.error)
            CoverType.Login -> errorImage.setImageResource(R.mipmap.networkerror)
            CoverType.NetError -> errorImage.setImageResource(R.mipmap.nodata)
            else -> {}
        }
    }

    /**
     * @param animation if true, cover will fade in
     */
    fun showLoading(animation:Boolean = true){
        applyCover(CoverType.Loading, animation = animation)
    }

    fun showEmpty(@StringRes id: Int,@StringRes idSub: Int? = null, animation:Boolean = true,click:((View) -> Unit)? = null){
        // The first resource becomes the description and the optional second one becomes the
        // button label; with idSub null the label is cleared.
        applyCover(CoverType.Empty,getString(id),idSub?.let{ getString(idSub) },animation = animation,click = click)
    }

    fun showNetError(animation:Boolean = true,click:((View) -> Unit)? = null){
        applyCover(CoverType.NetError,getString(R.string.errors_network_error)
            ,getString(R.string.buttons_refresh),animation = animation,click = click)
    }

    fun showNoData(animation:Boolean = true,click:((View) -> Unit)? = null){
        applyCover(CoverType.NoData,getString(R.string.place_holder_no_data),
            getString(R.string.buttons_refresh),animation = animation,click = click)
    }

    fun showLogin(@StringRes id: Int, @StringRes idSub : Int? = null, animation:Boolean = true, click:((View) -> Unit)? = null){
        applyCover(CoverType.Login,getString(id),idSub?.let { getString(idSub) },animation = animation,click = click)
    }

    /**
     * Stays true through loading and error panels and turns false only after a Hide.
     */
    val isShowing get() = covering

    fun showError(click:((View) -> Unit)? = null) = showNetError(click = click)

    fun hide(animation:Boolean = true){
        applyCover(CoverType.Hide,animation = animation)
    }
}
