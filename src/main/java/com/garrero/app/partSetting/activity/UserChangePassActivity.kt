/*
 * Runs a two-step password change as two fragments stacked in one container, with only one shown
 * at a time. initFragments must run first, because step1 and step2 are lateinit and every other
 * method reads them; it creates the fragments or, after recreation, finds them by tag. switchStep
 * is driven by EventBus messages, the toolbar navigation button and the back key. It hides both
 * fragments and shows the target with slide animations chosen by direction. Going back from step1
 * closes the page, while going back from step2 returns to step1.
 */
package com.garrero.app.partSetting.activity

import android.os.Bundle
import android.view.View

import androidx.fragment.app.Fragment

import com.lib.libcommon.base.BaseActivity
import com.garrero.app.R
import com.garrero.app.partSetting.fragment.UserChangePassStep1Fragment
import com.garrero.app.partSetting.fragment.UserChangePassStep2Fragment

import com.lib.libcommon.event.EventMessage
import app.ui.ToolbarHelper

import kotlinx.android.synthetic.main.activity_user_change_pass.*
import org.greenrobot.eventbus.Subscribe

class UserChangePassActivity : BaseActivity() {

    lateinit var step1: UserChangePassStep1Fragment
    lateinit var step2: UserChangePassStep2Fragment

    override fun getLayoutId(): Int
        = R.layout.activity_user_change_pass

    override fun getClickViewIds(): List<Int> = listOf(R.id.btnChange)

    override fun clickEnabled() = true

    override fun initState(savedInstanceState: Bundle?) {
        initFragments(savedInstanceState)
    }

    override fun initData() {}

    override fun getToolbar(): View = toolbar

    override fun initView() {
        ToolbarHelper(this).apply {
            setRightButtonText(R.string.menu_cancel)
        }?.toolbar.apply {
            this?.setNavigationOnClickListener {
                // This follows the same rule as onBackPressed: from step1 the page closes, and
                // from step2 the user returns to step1 instead of leaving.
                if (step1.isVisible) {
                    finish()
                } else {
                    switchStep(step1, true)
                }
            }
        }
    }

    // 272 closes the page, 277 and 278 switch between the two steps
    @Subscribe
    fun onEvent(msg: EventMessage) {
        when (msg.code) {
            278 -> {
                switchStep(step2, false)
            }
            277 -> {
                switchStep(step1, true)
            }
            272 -> {
                finish()
            }
        }
    }

    fun switchStep(fragment: Fragment, backward: Boolean) {
        val trans = supportFragmentManager.beginTransaction()
        // Forward moves slide the new fragment in from the right and the old one out to the left.
        // Backward moves use the mirror-image pair, so step1 comes back in from the left.
        when {
            !backward -> {
                trans.setCustomAnimations(
                    R.anim.slide_in_from_right, R.anim.slide_out_from_left,
                    R.anim.slide_in_from_left, R.anim.slide_out_from_right
                )
            }
            backward -> {
                trans.setCustomAnimations(
                    R.anim.slide_in_from_left, R.anim.slide_out_from_right,
                    R.anim.slide_in_from_right, R.anim.slide_out_from_left
                )
            }
        }
        // Hiding both fragments first means the caller need not know which one is visible.
        // Afterwards exactly one fragment, the target, is shown.
        trans.hide(step1).apply {
            hide(step2)
            show(fragment)
            commit()
        }
    }

    fun initFragments(savedState: Bundle?) {
        var transaction = supportFragmentManager.beginTransaction()

        // After recreation the FragmentManager has already restored the tagged fragments, so they
        // are looked up rather than added again. A fresh instance is used only if a tag lookup
        // returns null.
        if (savedState != null) {
            step1 = supportFragmentManager.findFragmentByTag("step1") as UserChangePassStep1Fragment?
                    ?: UserChangePassStep1Fragment()
            step2 = supportFragmentManager.findFragmentByTag("step2") as UserChangePassStep2Fragment?
                    ?: UserChangePassStep2Fragment()
        } else {
            step1 = UserChangePassStep1Fragment()
            step2 = UserChangePassStep2Fragment()

            // These tags must match the names looked up on the recreation path.
            transaction.add(R.id.fragmentRoot, step1, "step1")
            transaction.add(R.id.fragmentRoot, step2, "step2")
            // Both fragments are hidden and then step1 is shown, so the flow always starts on
            // step1.
            transaction.hide(step1)
            transaction.hide(step2)
            transaction.show(step1)
        }

        transaction.commit()
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle?) {
        super.onRestoreInstanceState(savedInstanceState)
        initFragments(savedInstanceState)
    }

    override fun onBackPressed() {
        when {
            step1.isVisible -> super.onBackPressed()
            else -> switchStep(step1, true)
        }
    }
}
