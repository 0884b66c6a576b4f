/*
 * Receives WeChat SDK callbacks: each launching or new intent goes to the application's wxApi,
 * which calls back onReq or onResp here. onResp turns pay and share results into events and
 * toasts, then finishes the activity; a tap on the content view also finishes it.
 */
package com.garrero.app.wxapi

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.ViewGroup
import com.lib.libcommon.event.EventMessage
import com.lib.libcommon.util.click as clickDebounce
import app.util.checkApplication
import com.lib.framework.BaseApplication
import com.lib.framework.utils.ToastUtil
import com.tencent.mm.opensdk.constants.ConstantsAPI
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelpay.PayResp
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.garrero.app.MyApplication
import com.garrero.app.R

/**
 * 微信Activity的基类
 */
open class WXActivity : Activity(), IWXAPIEventHandler {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // 接收微信传回来的数据
        MyApplication.getApp().wxApi.handleIntent(intent, this)

        // 点击页面任意位置关闭
        findViewById<ViewGroup>(android.R.id.content)?.clickDebounce {
            finish()
        }
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // Replaces the stored intent so handleIntent below reads the new callback data, not the
        // intent the activity was first started with.
        setIntent(intent)
        MyApplication.getApp().wxApi.handleIntent(this.intent, this)
    }

    /**
     * Requests from WeChat are accepted but ignored.
     */
    override fun onReq(req: BaseReq) {
    }

    // app发送消息给微信，处理返回消息的

    override fun onResp(resp: BaseResp) {
        // Any response type other than pay or share finishes with no event or toast.
        when (resp.type) {
            // 微信支付
            ConstantsAPI.COMMAND_PAY_BY_WX -> {
                when ((resp as PayResp).errCode) {
                    0 -> {
                        // 支付成功，发送事件 291
                        EventMessage.send(EventMessage(291))
                    }
                    -2 -> {
                        // 取消支付
                        ToastUtil.show(R.string.common_pay_cancel)
                    }
                    else -> {
                        // 支付失败
                        BaseApplication.instance.checkApplication(
                            "BaseApplication.instance",
                            "BaseApplication.instance.packageName",
                            resp.errStr
                        )
                        // The checkApplication call above only throws when the application or its
                        // package name is null; errStr is never shown to the user.
                        ToastUtil.show(R.string.common_pay_fail)
                    }
                }
                // Reached after every pay outcome, so the activity closes on success, cancel and
                // failure alike.
                finish()
            }
            // 微信分享
            ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX -> {
                when (resp.errCode) {
                    // Only a successful share sends an event; cancel and failure only toast.
                    BaseResp.ErrCode.ERR_OK -> {
                        // 成功，发送事件 306
                        EventMessage.send(EventMessage(306))
                        ToastUtil.show(R.string.shareSuccess)
                    }
                    BaseResp.ErrCode.ERR_USER_CANCEL -> {
                        ToastUtil.show(R.string.shareCancel)
                    }
                    else -> {
                        ToastUtil.show(R.string.shareFailed)
                    }
                }
                finish()
            }
            else -> finish()
        }
    }
}
