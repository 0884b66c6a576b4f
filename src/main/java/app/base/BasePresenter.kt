/*
 * Supplies a coroutine scope for presenters: an empty context is replaced by a dispatcher plus a
 * lazily made Job, and onDestroy cancels that Job and pendingJob.
 */
package app.base

import com.lhxia.kotmvp.core.Contract
import coroutine.dispatch.DispatcherProvider
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job

/**
 * Presenter 的基类
 */
abstract class BasePresenter(view: Contract.View<*>, val context: CoroutineContext) : CoroutineScope, Contract.Presenter {
    var defaultJob: Job? = null
    var pendingJob: Job? = null
    var job: Job? = null
    var coroutineJob: Job? = null
    var captchaJob: Job? = null

    override fun onCreate() {
    }

    override val coroutineContext: CoroutineContext
        get() {
            var c = context
            if (c is EmptyCoroutineContext) {
                // Kept across getter calls so every launch shares one parent; with a non-empty
                // context it stays null and onDestroy does not cancel the supplied context.
                if (defaultJob == null) defaultJob = Job()
                c += DispatcherProvider.dispatcher() + defaultJob!!
            }
            return c
        }

    override fun onDestroy() {
        pendingJob?.cancel()
        defaultJob?.cancel()
    }

}
