/*
 * Starts RechargeActivity from the activity held by the given PaidDialogCreator, using an explicit
 * intent with no extras.
 */
package com.garrero.app.partManga.activity

import android.content.Context
import android.content.Intent

import com.garrero.app.partPayment.activity.recharge.RechargeActivity

/**
 * Opens the recharge screen from a paid chapter dialog.
 */
class MangaReaderBaseActivityPaidDialogSpecialInlinedApplyLambda2x1(
    private val owner: PaidDialogCreator
) : Function0<Unit> {

    override fun invoke() {
        // The owner's activity is both the intent's Context and the one that launches it.
        val context: Context = owner.activity
        val intent = Intent(context, RechargeActivity::class.java)
        context.startActivity(intent)
    }
}
