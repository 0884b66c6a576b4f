/*
 * Runs the login screen's network actions: checking a phone number, loading an image captcha,
 * requesting SMS codes, resetting a password, registering and logging in. Each public action
 * cancels the shared job and then launches a new coroutine, so a newer call stops an older
 * request, and results return to the view through ReqUtil or MultiReqUtil. The SMS-code countdown
 * value is read from and written to the view, while the presenter only posts one tick per second
 * on a Handler. SMS-code requests answered with code 1001003010 reload the captcha instead.
 */
package com.garrero.app.partLogin.mvp.presenter

import android.os.Handler
import app.cache.AppCache
import app.util2.DeviceIdUtil
import app.mvp.model.EmptyMvpModel
import com.lib.libcommon.event.EventMessage
import app.base.BasePresenter
import com.lib.libcommon.network.request.CallRequest
import com.lib.libcommon.util.ViewUtils
import com.lib.framework.utils.ToastUtil
import com.lib.libcommon.util.DataCacheUtil
import com.lib.libcommon.network.request.ResponseWrapper
import com.garrero.app.R
import com.garrero.app.partGeneral.bean.UserBean
import com.garrero.app.partLogin.api.LoginApiService
import com.garrero.app.partLogin.bean.ForgetPassReqBean
import com.garrero.app.partLogin.bean.LoginReqBean
import com.garrero.app.partLogin.bean.RegReqBean
import com.garrero.app.partLogin.mvp.contract.LoginContract
import com.garrero.app.util.MultiReqUtil
import com.garrero.app.util.ReqUtil
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.launch

class LoginPresenterImpl(
  val view: LoginContract.View,
  parentCoroutineContext: CoroutineContext,
) : BasePresenter(view, parentCoroutineContext), LoginContract.Presenter {

  private val model by lazy {
    EmptyMvpModel()
  }

  /**
   * Created without a Looper argument, so it binds to the thread that builds the presenter, and
   * codeTimerTask runs on that thread.
   */
  private val handler = Handler()

  /**
   * Never decrements the time itself; it trusts view.getCodeTime() for the seconds left. For
   * example, at 60 it shows the formatted label, disables the button and reposts in 1000 ms, and
   * at 0 it restores the plain label, enables the button and stops reposting.
   */
  private val codeTimerTask = object : Runnable {
    override fun run() {
      when {
        view.getCodeTime() <= 0L -> {
          view.setCodeBtn(ViewUtils.getString(R.string.get_code_), true)
        }
        else -> {
          view.setCodeBtn(ViewUtils.getFormatString(R.string.next_get_code, view.getCodeTime()), false)
          handler.postDelayed(this, 1000)
        }
      }
    }
  }

  //创建错误监听
  private fun createCodeErrorListener(phone: String): (ResponseWrapper<*>) -> Boolean = { resp -> val code = resp.code
    when (code) {
      // For this code the listener reloads the captcha for the same phone and returns true, and
      // every other code returns false.
      1001003010 -> {
        getCaptcha(phone)
        true
      }
      else -> false
    }
  }

  /**
   * 检查倒计时
   */
  override fun checkCodeCoolDown() {
    // Resumes a countdown that is still running by writing the time back and restarting the ticks.
    // Clearing queued callbacks first keeps a second runnable from ticking alongside the first.
    if (view.getCodeTime() > 0) {
      val time: Long = view.getCodeTime()
      view.setCodeTime(time)
      handler.removeCallbacksAndMessages(null)
      handler.post(codeTimerTask)
    }
  }

  /**
   * 检查手机号码
   */
  override fun checkPhone(phone: String) {
    // Cancelling before reassigning means only the most recent presenter request stays active,
    // because all methods share this one job.
    job?.cancel()
    job = launch {
      ReqUtil.request(model.run {
        CallRequest(LoginApiService.get().checkPhoneStat(phone))
      }, view)?.let(view::checkResult)
    }
  }

  /**
   * 获取验证码
   */
  override fun getCaptcha(phone: String) {
    job?.cancel()
    job = launch {
      ReqUtil.request(model.run {
        CallRequest(LoginApiService.get().getCaptcha(phone))
      }, view)?.image?.let(view::setCaptcha)
    }
  }

  /**
   * 获取消息验证码（忘记密码）
   */
  override fun getForgetPassCode(phone: String, code: String?) {
    job?.cancel()
    job = launch {
      ReqUtil.request(model.run {
        CallRequest(LoginApiService.get().getForgetMsgCode(phone, code))
      }, view, createCodeErrorListener(phone))?.let {
        ToastUtil.show(R.string.code_success)
        EventMessage.post(EventMessage(263))
        startCodeCountdown()
      }
    }
  }

  /**
   * 获取消息验证码（切换登陆）
   */
  override fun getLoginCode(phone: String, code: String?) {
    job?.cancel()
    job = launch {
      ReqUtil.request(model.run {
        CallRequest(LoginApiService.get().getLoginMsgCode(phone, code))
      }, view, createCodeErrorListener(phone))?.let {
        ToastUtil.show(R.string.code_success)
        EventMessage.post(EventMessage(263))
        startCodeCountdown()
      }
    }
  }

  /**
   * 获取消息验证码（注册）
   */
  override fun getRegisterCode(phone: String, code: String?) {
    job?.cancel()
    job = launch {
      ReqUtil.request(model.run {
        CallRequest(LoginApiService.get().getRegMsgCode(phone, code))
      }, view, createCodeErrorListener(phone))?.let {
        ToastUtil.show(R.string.code_success)
        EventMessage.post(EventMessage(263))
        startCodeCountdown()
      }
    }
  }

  /**
   * 忘记密码
   */
  override fun sendForgetPass(phone: String, validateCode: String, newPassword: String) {
    job?.cancel()
    job = launch {
      ReqUtil.request(model.run {
        CallRequest(
          LoginApiService.get().forgetPass(
            ForgetPassReqBean(phone, newPassword, validateCode).toRequestBody()
          )
        )
      }, view)?.let { ret ->
        if (ret) {
          ToastUtil.show(R.string.modify_pass_succ)
          EventMessage.post(EventMessage(265))
        } else {
          ToastUtil.show(R.string.modify_pass_fail)
        }
      }
    }
  }

  /**
   * 登陆
   */
  override fun sendLogin(phone: String, code: String?, password: String?, showTip: Boolean) {
    job?.cancel()
    job = launch {
      // sendRegister passes showTip = false, so the silent login after registering uses
      // RegisterLoginErrorListener.
      val errorListener: (ResponseWrapper<*>) -> Boolean = if (!showTip) {
        RegisterLoginErrorListener
      } else {
        ShowLoginErrorListener
      }
      val multi = MultiReqUtil(view, errorListener)
      //登录
      val user: UserBean? = when {
        // A non-empty code selects SMS-code login, and otherwise password login runs, sending an
        // empty string when password is null.
        code.isNullOrEmpty().not() -> multi.request(model.run {
          CallRequest(LoginApiService.get().loginByCode(phone, code!!))
        }, multi.errorListener)
        else -> multi.request(model.run {
          CallRequest(
            LoginApiService.get().loginByPass(
              LoginReqBean(phone, password ?: "").toRequestBody()
            )
          )
        }, multi.errorListener)
      }
      // A null user means the login failed, so multi is released before returning.
      if (user == null) {
        multi.release()
        return@launch
      }
      //保存用户信息至缓存
      saveUserData(user, phone)
      user.userInfoBO?.let {
        //取余额
        it.setWallet(multi.request(model.run {
          CallRequest(LoginApiService.get().getBalance())
        }))
      }
      multi.release()
      //正式保存用户信息
      saveUserData(user, phone)
      //提示登录成功
      if (showTip) {
        ToastUtil.show(R.string.login_success)
      }
      // Event 256 carries userInfoBO and is skipped when userInfoBO is null.
      user.userInfoBO?.let {
        EventMessage.post(EventMessage(256, it))
      }
    }
  }

  /**
   * 注册
   */
  override fun sendRegister(phone: String, validateCode: String, password: String) {
    job?.cancel()
    job = launch {
      ReqUtil.request(model.run {
        CallRequest(
          LoginApiService.get().register(
            RegReqBean(
              phone,
              validateCode,
              password,
              DeviceIdUtil.getDeviceId(),
              AppCache.pendingCode,
              AppCache.pendingPhone
            ).toRequestBody()
          )
        )
      }, view)?.let { ret ->
        if (ret) {
          // The pending values are cleared only after a successful registration, and the new
          // account then logs in silently with its password.
          AppCache.pendingPhone = null
          AppCache.pendingCode = null
          sendLogin(phone, null, password = password, showTip = false)
        } else {
          ToastUtil.show(R.string.register_failure)
        }
      }
    }
  }

  /**
   * 倒计时
   */
  private fun startCodeCountdown(seconds: Long = 60) {
    //倒计时
    view.setCodeTime(seconds)
    // Removing queued ticks keeps a repeated code request from stacking timers.
    handler.removeCallbacksAndMessages(null)
    handler.post(codeTimerTask)
  }

  /**
   * 保存用户信息到缓存
   */
  private fun saveUserData(user: UserBean, phone: String) {
    AppCache.phoneCache.save(phone)
    // A null token is stored as an empty string.
    AppCache.tokenCache.save(user.du_ ?: "")
    AppCache.userCache.let {
      it.cached = user
      // Updates both the in-memory copy and the persisted entry under the cache's key.
      DataCacheUtil.kv.put(it.key, user)
    }
  }

  override fun onDestroy() {
    super.onDestroy()
    // Drops queued ticks so codeTimerTask stops calling the view after destruction.
    handler.removeCallbacksAndMessages(null)
  }

}
