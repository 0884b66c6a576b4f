package app.share

import app.net.error.ErrorInfo

// error callback of a share call (app.util.notifyError)
interface ErrorListener {
    /**
     * Receives the ErrorInfo of a failed share call.
     */
    fun onError(error: ErrorInfo)
}
