/*
 * Pays for a chapter and then reads the wallet balance, both through one MultiReqUtil bound to the
 * presenter's view. The balance is requested only if the payment result is neither null nor false.
 * On success it shows a toast and passes the chapter id, balance and index to
 * presenter.onWalletPaid.
 */
package com.garrero.app.partManga.mvp.presenter

import com.lib.framework.utils.ToastUtil
import com.garrero.app.R
import com.garrero.app.util.MultiReqUtil

import kotlinx.coroutines.CoroutineScope

class MangaReaderPresenterImplPayChapterClosure(
    val presenter: MangaReaderPresenterImpl,
    val chapId: Int,
    val name: String,
    val autoType: Int,
    val index: Int
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        val loader = MultiReqUtil(presenter.view)

        val fChapter = loader.request(
            presenter.model.payChapter(chapId, presenter.mangaId, name, autoType)
        ) {
            // For error code 1004001003, onWalletPaid still runs, with a null wallet. Any other
            // error code only shows the generic error toast.
            if (it.code == 1004001003) {
                presenter.onWalletPaid(chapId, null, index)
            } else {
                ToastUtil.show(R.string.request_error_tip)
            }
            true
        }
        // A null result releases the loader before returning. A false result returns without
        // calling release.
        if (fChapter == null) {
            loader.release()
            return
        }
        if (fChapter == false) {
            return
        }

        val fWallet = loader.request(
            presenter.model.getBalance()
        ) {
            ToastUtil.show(R.string.request_error_tip)
            true
        }
        // The loader is released before the balance result is checked, so both outcomes free it.
        loader.release()

        if (fWallet == null) {
            return
        }

        // The toast uses the auto-pay wording only when autoType equals presenter.lastRequestId.
        ToastUtil.show(
            if (autoType == presenter.lastRequestId)
                R.string.hint_reader_chapter_pay_success_auto
            else
                R.string.hint_reader_chapter_pay_success
        )
        presenter.onWalletPaid(chapId, fWallet, index)
    }
}
