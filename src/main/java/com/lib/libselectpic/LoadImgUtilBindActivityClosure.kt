package com.lib.libselectpic

import androidx.appcompat.app.AppCompatActivity
import kotlin.jvm.internal.Lambda

class LoadImgUtilBindActivityClosure internal constructor() : Lambda<AppCompatActivity?>(0), Function0<AppCompatActivity?> {

    override fun invoke(): AppCompatActivity? {
        throw NullPointerException()
    }
}
