/*
 * A base activity. In onCreate it adds itself to ActivityStackManager.activities, sets the layout,
 * and, when enabled, sets up ImmersionBar styling, a toolbar back button and EventBus
 * registration; it then calls initState, initView and initData in that order. A touch outside the
 * focused EditText and outside the listed exempt views hides the keyboard. onDestroy reverses the
 * stack and EventBus registration and then runs the blocks queued with doOnDestroy. Activity
 * results are passed on to resultCallback.
 */
package com.lib.libcommon.base

import android.content.Intent
import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import app.base.ActivityStackManager
import com.gyf.immersionbar.ImmersionBar
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

/**
 * Activity 基类: onCreate 中依次 setContentView(getLayoutId()), 状态栏, 标题栏返回键, EventBus,
 * initState(), initView(), initData()
 */
abstract class BaseActivity : AppCompatActivity() {
    /**
     * Set only when isStatusBarEnabled is true; applyImmersionBar does nothing while this is null.
     */
    var immersionBar: ImmersionBar? = null

    // startActivityForResult 的结果回调 (requestCode, resultCode, data)
    var resultCallback: ((Int, Int, Intent?) -> Unit)? = null

    private val destroyActions = mutableListOf<() -> Unit>()

    abstract fun getLayoutId(): Int

    open fun getToolbar(): View? = null

    open fun shouldShowToolbar(): Boolean = true

    open val isStatusBarEnabled: Boolean
        get() = true

    open fun isSwipeBackEnabled(): Boolean = false

    open fun isBottomBarEnabled(): Boolean = false

    open fun getErrorView(): View? = null

    open fun useEventBus(): Boolean = javaClass.methods.any { it.isAnnotationPresent(Subscribe::class.java) }

    // 点击输入框以外区域时收起键盘, getClickViewIds() 中的 view 除外
    open fun clickEnabled(): Boolean = true

    open fun getClickViewIds(): List<Int> = emptyList()

    open fun initState(savedInstanceState: Bundle?) {}

    open fun initView() {}

    open fun initData() {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ActivityStackManager.activities.add(this)
        // The layout is set before any hook that may return views from it.
        setContentView(getLayoutId())
        if (isStatusBarEnabled) {
            immersionBar = ImmersionBar.with(this)
            // isImmersive(): 内容延伸到状态栏下, 否则标题栏让出状态栏高度
            applyImmersionBar(true, false, if (isImmersive) null else getToolbar())
        }
        // Only a Toolbar is handled. One with no icon of its own gets the AppCompat back arrow,
        // and the click goes to onBackPressed.
        if (shouldShowToolbar()) (getToolbar() as? Toolbar)?.run {
            if (navigationIcon == null) setNavigationIcon(androidx.appcompat.R.drawable.abc_ic_ab_back_material)
            setNavigationOnClickListener { onBackPressed() }
        }
        // Registration happens before the init hooks, so those hooks can already receive events.
        if (useEventBus()) EventBus.getDefault().register(this)
        initState(savedInstanceState)
        initView()
        initData()
    }

    open fun applyImmersionBar(isDark: Boolean, forceDark: Boolean, topView: View? = null) {
        immersionBar?.apply {
            // Dark status-bar text is used when either flag is true.
            statusBarDarkFont(isDark || forceDark, 0.2f)
            // titleBar is set only when a view is given, and init() then applies the settings.
            topView?.let { titleBar(it) }
        }?.init()
    }

    fun hideInput(view: View) {
        (getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager).hideSoftInputFromWindow(view.windowToken, 0)
    }

    /**
     * Queued blocks run in the order they were added, at the very end of onDestroy.
     */
    fun doOnDestroy(block: () -> Unit) {
        destroyActions += block
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        val focus = currentFocus
        // This acts only on ACTION_DOWN with an EditText focused. Ids from getClickViewIds that
        // are not in this layout are skipped, and the keyboard hides only when the touch lands on
        // none of the remaining views or the focused field.
        if (ev.action == MotionEvent.ACTION_DOWN && clickEnabled() && focus is EditText &&
                (getClickViewIds().mapNotNull { findViewById<View>(it) } + focus).none { it.isTouched(ev) }) {
            hideInput(focus)
        }
        // The event is always passed on, so hiding the keyboard never swallows the touch.
        return super.dispatchTouchEvent(ev)
    }

    /**
     * Hit test in screen coordinates against rawX and rawY, with left and top edges included and
     * right and bottom edges excluded. For example, a view at x 100 with width 50 covers 100 up to
     * but not including 150.
     */
    private fun View.isTouched(ev: MotionEvent): Boolean {
        val location = IntArray(2)
        getLocationOnScreen(location)
        return ev.rawX >= location[0] && ev.rawX < location[0] + width && ev.rawY >= location[1] && ev.rawY < location[1] + height
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Every result is passed on, so the callback must check requestCode itself.
        resultCallback?.invoke(requestCode, resultCode, data)
    }

    override fun onDestroy() {
        super.onDestroy()
        ActivityStackManager.activities.remove(this)
        // The isRegistered check makes this step also apply to activities that never registered.
        if (EventBus.getDefault().isRegistered(this)) EventBus.getDefault().unregister(this)
        destroyActions.forEach { it() }
    }
}
