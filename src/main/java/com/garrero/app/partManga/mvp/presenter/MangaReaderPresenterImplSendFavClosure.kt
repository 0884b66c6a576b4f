/*
 * Sends a favorite or unfavorite request for id through ReqUtil with the presenter's view. It
 * reports the result through toasts and event 274, whose map holds id and isFav as strings. If the
 * request fails with any code other than the one it accepts, it sets presenter.isFav to the
 * opposite of isFav.
 */
package com.garrero.app.partManga.mvp.presenter

import com.lib.libcommon.event.EventMessage
import com.lib.framework.utils.ToastUtil
import com.garrero.app.R
import com.garrero.app.util.ReqUtil

import kotlinx.coroutines.CoroutineScope

class MangaReaderPresenterImplSendFavClosure(
    val presenter: MangaReaderPresenterImpl,
    val id: Int,
    val isFav: Boolean
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        val reqFun = presenter.model.setFavorite(id, isFav)

        val response = ReqUtil.request(
            reqFun,
            presenter.view,
            {
                // Error code 1003003016 is handled like success: the same toast when favoriting,
                // and the same event.
                if (it.code == 1003003016) {
                    if (isFav)
                        ToastUtil.show(R.string.hint_reader_bottom_fav_success)

                    EventMessage.post(
                        EventMessage(
                            274,
                            mapOf(
                                "id" to id.toString(),
                                "isFav" to isFav.toString()
                            )
                        )
                    )
                } else {
                    // Any other error code sets presenter.isFav to the opposite of the requested
                    // value and shows the failure toast.
                    presenter.isFav = !isFav
                    ToastUtil.show(R.string.hint_reader_bottom_fav_error)
                }
                true
            },
            false
        )

        // A null response ends here, so no toast or event is sent for it.
        if (response == null)
            return

        // A success toast is shown only when adding a favorite. The event is posted in both
        // directions.
        if (isFav)
            ToastUtil.show(R.string.hint_reader_bottom_fav_success)

        EventMessage.post(
            EventMessage(
                274,
                mapOf(
                    "id" to id.toString(),
                    "isFav" to isFav.toString()
                )
            )
        )
    }
}
