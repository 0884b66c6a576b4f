/*
 * Stores the Application object in a companion field from its constructor, so the context can be
 * reached statically; reading it before the application object exists throws.
 */
package com.lib.framework

import android.app.Application
import android.content.Context

open class BaseApplication : Application() {

    init {
        instance = this
    }

    companion object {
        lateinit var instance: BaseApplication

        val context: Context
            get() = instance
    }
}
