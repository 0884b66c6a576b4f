package com.lib.libselectpic

import kotlin.jvm.internal.Lambda

object LoadImgUtilPicUrlListClosure2 : Lambda<MutableList<String>>(0), Function0<MutableList<String>> {

    override fun invoke(): MutableList<String> {
        return mutableListOf<String>()
    }

}
