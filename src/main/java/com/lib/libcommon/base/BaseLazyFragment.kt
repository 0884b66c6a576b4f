/*
 * Delays loadData until the fragment resumes with its view present and loading allowed, then runs
 * loadData and onLazyLoadFinished once for each view. Destroying the view resets the flag, so the
 * next view loads again. With lazy loading off, the load happens in onViewCreated instead.
 */
package com.lib.libcommon.base

import android.os.Bundle
import android.view.View

/**
 * 懒加载 Fragment: 首次可见 (onResume) 且允许加载 (setLoadEnabled) 时调用 loadData(), onLazyLoadFinished()
 */
abstract class BaseLazyFragment : BaseFragment() {
    private var loadEnabled = true
    private var loaded = false

    // 为 false 时在视图创建后立即加载
    open fun isLazyLoadEnabled(): Boolean = true

    open fun loadData() {}

    open fun onLazyLoadFinished() {}

    open fun onLazyDetach() {}

    fun setLoadEnabled(enabled: Boolean) {
        loadEnabled = enabled
        // Enabling while already resumed loads at once instead of waiting for the next onResume;
        // disabling only stops loads that have not started.
        if (isResumed) tryLoad()
    }

    fun refresh(selected: Boolean) {
        // Does nothing when selected is false.
        if (selected) refreshSelected()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (!isLazyLoadEnabled()) tryLoad()
    }

    override fun onResume() {
        super.onResume()
        tryLoad()
    }

    private fun tryLoad() {
        if (loadEnabled && !loaded && view != null) {
            // The flag is set before loadData, so a call back into tryLoad from inside loadData
            // does nothing.
            loaded = true
            loadData()
            onLazyLoadFinished()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The next view will load again the first time it resumes.
        loaded = false
        onLazyDetach()
    }
}
