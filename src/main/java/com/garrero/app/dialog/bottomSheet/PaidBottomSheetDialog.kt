/*
 * A bottom sheet that asks the user to confirm a paid action. Callers set the title, price,
 * position, type and callbacks, and call setBalance whenever the balance is known. onCreateView
 * binds four text views and draws them through updateViews, which picks one of three states: not
 * logged in, affordable or too expensive. The confirm button goes through the same checks at click
 * time, then opens login, hands position, price and type to selectCallback, or calls
 * insufficientCallback. Closing the sheet fires dismissCallback.
 */
package com.garrero.app.dialog.bottomSheet

import android.content.DialogInterface
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.TextView
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction
import com.garrero.app.R
import com.garrero.app.dialog.base.BaseFullBottomSheetFragment
import com.garrero.app.partLogin.activity.LoginActivity
import app.cache.AppCache
import com.lib.libcommon.util.getString as formatString
import com.lib.libcommon.util.getString as fragmentString
import com.lib.libcommon.util.inflate as inflateLayout
import com.lib.libcommon.util.getColor as resColor
import com.lib.libcommon.util.openActivity
import com.lib.libcommon.util.click as debounceClick
import com.lib.libcommon.util.toSafeDouble as orMin
class PaidBottomSheetDialog : BaseFullBottomSheetFragment() {

    var title: String? = null
    var price: String? = null
    var balance: String? = null
        /**
         * Outside code changes the balance only through setBalance, which also redraws the views.
         */
        private set
    var position: Int? = null
    var type: Int = 0
    var titleText: TextView? = null
    var priceText: TextView? = null
    var hintText: TextView? = null
    var confirmButton: TextView? = null

    var dismissCallback: (() -> Unit)? = null
    var selectCallback: ((Int, String, Int) -> Unit)? = null
    var insufficientCallback: (() -> Unit)? = null

    /**
     * Each view is reached with ?., so a call made before onCreateView draws nothing and has no
     * other effect.
     */
    fun updateViews() {
        if (AppCache.userCache.currentUser()?.userInfoBO == null) {
            confirmButton?.setText(R.string.login)
            hintText?.setText(R.string.youHaveNotLoggedInYet)
        } else {
            // Both strings are compared as Doubles from toSafeDouble, and equal values count as
            // affordable: a price of 5 with a balance of 5 shows confirm.
            val price = price.orMin()
            val balance = balance.orMin()
            if (price <= balance) {
                confirmButton?.setText(R.string.confirm)
                hintText?.text = formatString(
                    R.string.yourBalancesIs,
                    fragmentString(R.string.dollar),
                    (this.balance ?: 0).toString(),
                )
            } else {
                confirmButton?.setText(R.string.recharge)
                val balanceStr = (this.balance ?: 0).toString()
                val dollar = fragmentString(R.string.dollar)
                val str: String =
                    formatString(R.string.yourBalancesIs, dollar, balanceStr)
                val spannableString = SpannableStringBuilder(str);
                // The colored range runs from index dollar.length to dollar.length +
                // balanceStr.length. With "$" and "12.5" that is 1 to 5, which covers the balance
                // when the formatted text begins with the symbol directly followed by the balance.
                spannableString.setSpan(
                    ForegroundColorSpan(resColor(R.color.vip_barrageFunOneColor)),
                    dollar.length,
                    dollar.length + balanceStr.length,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                hintText?.setText(spannableString)
            }
        }
        // As a worked example of the price rule, a price of "30.0" is shown as 30 and "12.5" as
        // 12.5.
        titleText?.text = formatString(R.string.doYouConfirmThePaid, title ?: "?")
        // whole prices are shown without a fractional part
        priceText?.text = formatString(
            R.string.xPrice,
            if (price.orEmpty().orMin() % 1.0 == 0.0) price.orEmpty().orMin().toLong().toString()
            else price.orEmpty().orMin().toString()
        )
    }

    /**
     * A null balance is stored as "0", so the sheet then shows the recharge state for any positive
     * price.
     */
    fun setBalance(balance: String?) {
        this.balance = balance ?: "0"
        updateViews()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // When the fragment has no context, v is null and no view is returned.
        val v = context?.inflateLayout(R.layout.dialog_paid_bottom_sheet) as ViewGroup?
        v?.parent?.let {
            (it as View?)?.setBackgroundColor(resources.getColor(android.R.color.transparent))
        }
        titleText = v?.findViewById(R.id.title)
        priceText = v?.findViewById(R.id.price)
        hintText = v?.findViewById(R.id.hint)
        confirmButton = v?.findViewById(R.id.m_btn)
        // This first draw uses whatever fields were set before the sheet was shown.
        updateViews()
        confirmButton?.debounceClick {
            // Login is checked again at click time, because it may have changed since the last
            // draw.
            if (AppCache.userCache.currentUser()?.userInfoBO == null) {
                activity?.apply {
                    if (AppCache.userCache.currentUser()?.userInfoBO == null) openActivity(LoginActivity::class.java)
                }
            } else {
                if (price.orMin() <= balance.orMin()) {
                    // A click in the affordable state does nothing when position or price was
                    // never set.
                    val position = position ?: return@debounceClick
                    val price = price ?: return@debounceClick
                    selectCallback?.invoke(position, price, type)
                } else {
                    insufficientCallback?.invoke()
                }
            }
        }
        return v
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun show(transaction: FragmentTransaction, tag: String?): Int {
        return super.show(transaction, tag)
    }

    override fun show(manager: FragmentManager, tag: String?) {
        // The call is skipped while the fragment is already added, so repeated show calls do not
        // add it twice.
        if (!isAdded) {
            dialog?.window?.setFlags(
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
            )
            super.show(manager, tag)
        }

    }

    override fun onDismiss(dialog: DialogInterface) {
        // The callback runs before the base class handles the dismissal.
        dismissCallback?.invoke()
        super.onDismiss(dialog)
    }


}
