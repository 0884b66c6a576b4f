/*
 * Base activity that ties a presenter and a coroutine scope to the activity's lifetime. Coroutines
 * launched from it run on the main dispatcher under job, which onDestroy cancels before telling
 * the presenter to destroy itself. setPresenter must be called first, because presenter is
 * lateinit and reading it earlier throws.
 */
package com.lib.libcommon.base

import com.lhxia.kotmvp.core.Contract
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job

abstract class BaseMVPActivity<P : Contract.Presenter> : BaseActivity(), CoroutineScope,
    Contract.View<P> {
    val job: CompletableJob = Job()
    private lateinit var presenter: P

    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Main + job

    override fun onDestroy() {
        super.onDestroy()
        job.cancel()
        getPresenter().onDestroy()
    }

    override fun getPresenter(): P {
        return presenter
    }

    override fun setPresenter(p: P) {
        presenter = p
        // The presenter's onCreate runs as soon as it is attached, so it must be ready to work at
        // that moment.
        getPresenter().onCreate()
    }
}
