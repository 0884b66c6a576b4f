/*
 * A base fragment that inflates getLayoutId() without attaching it to the container. Once the view
 * exists, it registers with EventBus when enabled and calls initView, initListener and initData in
 * that order; EventBus is unregistered when the view is destroyed. The tab hooks chain from
 * onTabSelected to refreshSelected to postEvent, and from onVisibilityChanged to onFragmentTab,
 * all empty by default. Every host-activity accessor calls requireActivity, which throws when the
 * fragment is not attached.
 */
package com.lib.libcommon.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

/**
 * Fragment 基类: 布局 getLayoutId(), 视图创建后依次 initView(), initListener(), initData()
 */
abstract class BaseFragment : Fragment() {

    abstract fun getLayoutId(): Int

    open fun initView() {}

    open fun initListener() {}

    open fun initData() {}

    open fun isEventBusEnabled(): Boolean = javaClass.methods.any { it.isAnnotationPresent(Subscribe::class.java) }

    // 所在 tab 显示/隐藏 (页面统计)
    open fun onFragmentTab(visible: Boolean) {}

    // tab 被选中时发出本页的状态栏事件 (153)
    open fun postEvent() {}

    /**
     * Subclasses can override this to refresh before posting, or instead of posting.
     */
    open fun refreshSelected() = postEvent()

    fun onTabSelected() = refreshSelected()

    fun onVisibilityChanged(visible: Boolean) = onFragmentTab(visible)

    fun getHostActivity(): FragmentActivity = requireActivity()

    fun hostActivity(): FragmentActivity = requireActivity()

    @get:JvmName("hostActivityValue")
    val hostActivity: FragmentActivity
        get() = requireActivity()

    val mActivity: FragmentActivity
        get() = requireActivity()

    fun getFragmentActivity(): FragmentActivity = requireActivity()

    fun getHostContext(): FragmentActivity = requireActivity()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(getLayoutId(), container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Registration follows the view's lifecycle, so a fragment whose view is recreated
        // registers again after onDestroyView unregistered it.
        if (isEventBusEnabled()) EventBus.getDefault().register(this)
        initView()
        initListener()
        initData()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        if (EventBus.getDefault().isRegistered(this)) EventBus.getDefault().unregister(this)
    }
}
