/*
 * Login screen driven by EventBus codes: fragments post events, and onEvent swaps or pops the
 * fragments in R.id.fragmentRoot. After each switch, the latest phone number is posted again as
 * event 262. The first page is added without a back-stack entry and later pages with one, so
 * popping returns to the previous page.
 */
package com.garrero.app.partLogin.activity

import androidx.fragment.app.Fragment
import com.garrero.app.R
import com.garrero.app.partLogin.fragment.LoginCodeFragment
import com.garrero.app.partLogin.fragment.LoginPassFragment
import com.garrero.app.partLogin.fragment.LoginPhoneFragment
import com.garrero.app.partLogin.fragment.LoginRegisterFragment
import com.lib.libcommon.base.BaseActivity
import com.lib.libcommon.event.EventMessage
import org.greenrobot.eventbus.Subscribe

/**
 * 登录: 手机号 -> 已注册则密码登录 (可切换验证码登录), 未注册则注册; 切换页面后以 262 把手机号发给新页面
 */
class LoginActivity : BaseActivity() {
    private var phone: String? = null

    override fun getLayoutId(): Int = R.layout.activity_login

    override fun initView() {
        supportFragmentManager.beginTransaction().replace(R.id.fragmentRoot, LoginPhoneFragment()).commit()
    }

    private fun showFragment(fragment: Fragment) {
        supportFragmentManager.beginTransaction().replace(R.id.fragmentRoot, fragment).addToBackStack(null).commit()
        // Runs the transaction now, so the new fragment is attached before postPhone posts event
        // 262.
        supportFragmentManager.executePendingTransactions()
        postPhone()
    }

    private fun postPhone() {
        phone?.let { EventMessage.post(EventMessage(262, it)) }
    }

    @Subscribe
    fun onEvent(event: EventMessage) {
        when (event.code) {
            // 手机号校验结果 {isRegistered, phone}
            259 -> {
                // Expects a Map payload; only an exact Boolean true under isRegistered picks the
                // password page, and anything else, including a missing key, picks registration.
                val map = event.data as Map<*, *>
                phone = map["phone"] as String?
                showFragment(if (map["isRegistered"] == true) LoginPassFragment() else LoginRegisterFragment())
            }
            // 密码登录 -> 验证码登录
            260 -> showFragment(LoginCodeFragment())
            // 验证码登录 -> 返回密码登录; 265 找回密码成功后同样返回
            261, 265 -> {
                // Pops at once so the returned page is current when the phone is sent again.
                supportFragmentManager.popBackStackImmediate()
                postPhone()
            }
            // 注册后自动登录失败: 关闭注册页 (停止其倒计时), 改为密码登录
            264 -> {
                // The register page is popped first, so the password page replaces it instead of
                // stacking above it.
                supportFragmentManager.popBackStackImmediate()
                showFragment(LoginPassFragment())
            }
            // 登录成功
            256 -> finish()
        }
    }
}
