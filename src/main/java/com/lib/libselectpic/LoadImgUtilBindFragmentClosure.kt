package com.lib.libselectpic

import androidx.fragment.app.Fragment
import kotlin.jvm.internal.Lambda

class LoadImgUtilBindFragmentClosure internal constructor() : Lambda<Fragment?>(0), Function0<Fragment?> {

    override fun invoke(): Fragment? {
        throw NullPointerException()
    }
}
