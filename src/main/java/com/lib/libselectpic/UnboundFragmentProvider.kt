package com.lib.libselectpic

import androidx.fragment.app.Fragment

// 尚未绑定 Fragment 时的取值: 抛出 NullPointerException
class UnboundFragmentProvider internal constructor() : () -> Fragment? {

    /**
     * This throws instead of returning null, so any use before binding fails at once.
     */
    override fun invoke(): Fragment? {
        throw NullPointerException()
    }
}
