/*
 * Shows a bottom sheet for unlocking a chapter with either coins or tickets. The caller sets the
 * title, prices and balance through the public fields before the sheet is shown. onCreateView
 * looks up the views, draws them once through refreshUi, and wires the toggle and confirm clicks.
 * The toggle flips payMode and redraws. The confirm click sends logged-out users to LoginActivity;
 * otherwise it checks the chosen price against the matching balance and either reports the
 * purchase through purchaseCallback or, in coin mode only, calls insufficientCallback. Every
 * dismissal ends in dismissCallback.
 */
package com.garrero.app.dialog.bottomSheet

import android.content.DialogInterface
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.TextView

import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction

import app.cache.AppCache
import app.util.CommonUtil

import com.garrero.app.R
import com.garrero.app.dialog.base.BaseFullBottomSheetFragment
import com.garrero.app.partGeneral.bean.WalletBalance
import com.garrero.app.partLogin.activity.LoginActivity

import com.lib.libcommon.util.asSafe
import com.lib.libcommon.util.click as bindClick
import com.lib.libcommon.util.getString as formatString
import com.lib.libcommon.util.inflate
import com.lib.libcommon.util.toSafeDouble
class ChapterPaymentBottomSheetDialog : BaseFullBottomSheetFragment() {

    var title: String? = null

    var chapterId: Int? = null

    var coinPrice: String? = null

    var ticketPrice: String? = null

    var walletBalance: WalletBalance? = null

    var source: Int = 0

    var titleView: TextView? = null

    var priceView: TextView? = null

    var balanceView: TextView? = null

    var confirmView: TextView? = null

    var toggleView: TextView? = null

    var dismissCallback: (() -> Unit)? = null

    /**
     * Called with chapterId, the price string of the chosen mode, payMode and source; it fires
     * only when chapterId and that price are both non-null.
     */
    var purchaseCallback: ((Int, String, Int, Int) -> Unit)? = null

    var insufficientCallback: (() -> Unit)? = null

    // 0: Coin, 1: Ticket
    var payMode: Int = 0

    /**
     * Redraws the balance, price, button and title from the current fields. The view fields stay
     * null until onCreateView, so calls made before then leave the screen unchanged.
     */
    fun refreshUi() {

        // 更新余额
        balanceView?.let {
            it.text = formatString(
                R.string.text_dialog_chapter_payment_bottom_sheet_balance,
                walletBalance?.android.asSafe(),
                walletBalance?.point.asSafe()
            )
        }

        // 更新支付模式文字
        when (payMode) {

            // Coin
            0 -> priceView?.let { it.text = formatString(R.string.text_coin_price, formatPrice(coinPrice ?: "0")) }

            // Ticket
            1 -> priceView?.let { it.text = formatString(R.string.text_price_with_ticket, formatPrice(ticketPrice ?: "0")) }

        }

        // 更新购买按钮
        if (AppCache.userCache.get()?.userInfoBO == null) {
            confirmView?.isEnabled = true
            confirmView?.setText(R.string.txt_login_first)
            balanceView?.setText(R.string.text_do_you_want_to_exchange_points)
        } else {
            when (payMode) {
                // Coin mode keeps the button enabled even when the price exceeds the balance; the
                // click then goes to insufficientCallback instead of purchasing.
                0 -> {
                    confirmView?.isEnabled = true
                    // The negated less-or-equal test is true when the price exceeds the balance,
                    // for example price 30 against 20 coins.
                    if (!(coinPrice.toSafeDouble() <= walletBalance?.android.toSafeDouble())) {
                        confirmView?.setText(R.string.text_unlock_now_exchange)
                    } else {
                        confirmView?.setText(R.string.text_unlock_now)
                    }
                }

                // Ticket mode disables the button when the price exceeds the points balance, for
                // example price 5 against 3 points.
                1 -> {
                    if (!(ticketPrice.toSafeDouble() <= walletBalance?.point.toSafeDouble())) {
                        confirmView?.isEnabled = false
                        confirmView?.setText(R.string.text_points_insufficient)
                    } else {
                        confirmView?.isEnabled = true
                        confirmView?.setText(R.string.text_buy_now)
                    }
                }
            }
        }

        // 更新标题
        titleView?.text = formatString(R.string.text_unlcok_chapter, title ?: "?")
    }

    /**
     * Drops a zero fraction, so "12.0" becomes "12" while "12.5" stays "12.5"; a null price gives
     * an empty string.
     */
    fun formatPrice(price: String?): String {
        val p = price ?: return ""
        return if (p.toSafeDouble() % 1 == 0.0) p.toSafeDouble().toLong().toString() else p.toSafeDouble().toString()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        if (view == null) { // View未创建完毕
            return
        }

        // 点击第一个子View时关闭
        val coordinatorLayout = view?.parent?.parent as CoordinatorLayout?
        coordinatorLayout?.getChildAt(0)?.bindClick { dismiss() }

        // 返回键关闭
        dialog?.setOnKeyListener { dialog, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                // Only the first event of a held back key dismisses the sheet; returning false
                // leaves the event unconsumed.
                if (event.repeatCount == 0) dismiss()
            }
            false
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        val rootView = context?.inflate<ViewGroup>(R.layout.layout_chapter_payment_bottom_sheet_dialog)

        val parent = rootView?.parent as View?
        parent?.setBackgroundColor(resources.getColor(android.R.color.transparent))

        // 标题
        titleView = rootView?.findViewById(R.id.bottom_sheet_dialog_title)

        // 价格
        priceView = rootView?.findViewById(R.id.text_coin_price)

        // 余额
        balanceView = rootView?.findViewById(R.id.text_balance)

        // 确认按钮
        confirmView = rootView?.findViewById(R.id.btn_confirm)

        // Coin/Ticket切换
        toggleView = rootView?.findViewById(R.id.text_do_you_want)

        // Turning off cancelation stops the default back-key and outside-tap cancel, so the
        // handlers in onActivityCreated decide when the sheet closes.
        isCancelable = false
        // This must run after the view lookups above so that the fields set by the caller are
        // drawn.
        refreshUi()

        toggleView?.bindClick(0L) {
            payMode = if (payMode == 0) 1 else 0
            refreshUi()
        }

        confirmView?.bindClick {

            // Logged-out users are sent to LoginActivity and nothing is bought.
            if (AppCache.userCache.get()?.userInfoBO == null) {
                activity?.let {
                    if (AppCache.userCache.get()?.userInfoBO == null) {
                        CommonUtil.startActivityOfClass(it, LoginActivity::class.java)
                    }
                }
                return@bindClick
            }

            when (payMode) {
                0 -> {
                    if (!(coinPrice.toSafeDouble() <= walletBalance?.android.toSafeDouble())) {
                        insufficientCallback?.invoke()
                        return@bindClick
                    }

                    chapterId?.let { id ->
                        coinPrice?.let { price ->
                            purchaseCallback?.invoke(id, price, payMode, source)
                        }
                    }
                }

                1 -> {
                    // Insufficient points end the click without any callback, matching the
                    // disabled button set in refreshUi.
                    if (!(ticketPrice.toSafeDouble() <= walletBalance?.point.toSafeDouble())) {
                        return@bindClick
                    }

                    chapterId?.let { id ->
                        ticketPrice?.let { price ->
                            purchaseCallback?.invoke(id, price, payMode, source)
                        }
                    }
                }
            }
        }

        return rootView
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onDismiss(dialog: DialogInterface) {
        // The callback runs before the superclass handles the dismissal.
        dismissCallback?.invoke()
        super.onDismiss(dialog)
    }

    override fun show(transaction: FragmentTransaction, tag: String?): Int {
        return super.show(transaction, tag)
    }

    override fun show(manager: FragmentManager, tag: String?) {
        // Skips a second show while the fragment is already added.
        if (isAdded) return
        dialog?.window?.setFlags(
            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
        )
        super.show(manager, tag)
    }
}
