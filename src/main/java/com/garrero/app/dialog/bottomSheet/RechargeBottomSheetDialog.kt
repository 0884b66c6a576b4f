/*
 * Shows a bottom sheet with two mutually exclusive options and a confirm button that reports the
 * choice through selectListener. onCreateView inflates the layout and sets the button label. It
 * also makes each option row check its own box and clear the other. Confirm sends type 0 when the
 * second box is checked, otherwise 1, together with rechargeSource. Callers set selectListener and
 * rechargeSource before calling show.
 */
package com.garrero.app.dialog.bottomSheet

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction
import com.lib.libcommon.util.getString as formatString
import com.lib.libcommon.util.inflate
import com.lib.libcommon.util.setDebounceClickListener
import com.garrero.app.R
import com.garrero.app.dialog.base.BaseFullBottomSheetFragment

class RechargeBottomSheetDialog : BaseFullBottomSheetFragment() {
    var selectListener: ((Int, String) -> Unit)? = null
    var rechargeSource:String? = null
    private var firstCheckBox: CheckBox? = null
    private var secondCheckBox: CheckBox? = null
    private var firstOption: View? = null
    private var secondOption: View? = null
    private var confirmButton: Button? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The background is cleared only if the inflated view already has a parent; otherwise the
        // let block does nothing.
        val v = context?.inflate(R.layout.dialog_recharge) as  ViewGroup?
        v?.let {
            val parent = it.parent as View?
            parent?.setBackgroundColor(resources.getColor(android.R.color.transparent))
        }
        firstCheckBox = v?.findViewById(R.id.firstCheckBox)
        secondCheckBox = v?.findViewById(R.id.secondCheckBox)
        firstOption = v?.findViewById(R.id.firstOption)
        secondOption = v?.findViewById(R.id.secondOption)
        confirmButton = v?.findViewById(R.id.confirmButton)

        // Option rows pass a zero debounce time, while the confirm button keeps the helper's
        // default.
        firstOption?.setDebounceClickListener(debounceTime = 0L) {
            firstCheckBox?.isChecked = true
            secondCheckBox?.isChecked = false
        }

        secondOption?.setDebounceClickListener(debounceTime = 0L) {
            secondCheckBox?.isChecked = true
            firstCheckBox?.isChecked = false
        }

        // The second option reports type 0, otherwise type 1
        confirmButton?.setDebounceClickListener {
            // If neither box is checked, for example before any tap with both unchecked in the
            // layout, confirm reports type 1.
            if (secondCheckBox?.isChecked == true) {
                selectListener?.invoke(
                    0,
                    rechargeSource ?: "1"
                )
            } else {
                selectListener?.invoke(
                    1,
                    rechargeSource ?: "1"
                )
            }
        }
        updateButtonText()
        return v
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun show(transaction: FragmentTransaction, tag: String?): Int {
        // A null source becomes an empty string and an empty one stays empty, so after this
        // overload the "1" fallback on confirm is never used. That fallback applies only when the
        // sheet is shown through the FragmentManager overload with no source set.
        rechargeSource?.let {
            if (it.isEmpty()){
                rechargeSource = ""
            }
        }?:let {
            rechargeSource = ""
        }
        return super.show(transaction, tag)
    }

    override fun show(manager: FragmentManager, tag: String?) {
        // Returns early when the fragment is already attached, so a repeated call does not add it
        // a second time.
        if (isAdded) {
            return
        }
        super.show(manager, tag)
    }

    private fun updateButtonText() {
        confirmButton?.let {
            it.text = formatString(R.string.pay)
        }
    }
}
