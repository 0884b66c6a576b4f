package com.garrero.app

import android.app.Activity
import androidx.test.core.app.ActivityScenario
import com.garrero.app.AppTestSupport.freshStart
import com.garrero.app.AppTestSupport.latestDialog
import com.garrero.app.AppTestSupport.texts
import com.garrero.app.AppTestSupport.waitUntil
import com.garrero.app.partSplash.activity.SplashActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The start example (README), not a test: starts the backend stand-in, launches SplashActivity as Android's launcher
 * would on a first start, and prints what the screen shows. Run: mvn -B -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner::class)
class StartApp {
    @Test
    fun start() {
        // Agreement is not yet given, so the first-start dialog is among what gets printed.
        freshStart(agreed = false)
        println("backend stand-in: ${AppTestSupport.backend.baseUrl()}")
        ActivityScenario.launch(SplashActivity::class.java).use { scenario ->
            waitUntil("the splash screen") { latestDialog() != null }
            var screen: Activity? = null
            scenario.onActivity { screen = it }
            // Prints every text on the activity's window, then every text on the latest dialog, if
            // any.
            println("== ${screen!!.javaClass.simpleName}: ${texts(screen!!.window.decorView)}")
            latestDialog()?.let { println("== dialog ${it.javaClass.simpleName}: ${texts(it.window!!.decorView)}") }
        }
    }
}
