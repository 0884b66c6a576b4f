/*
 * Hands back the main-thread dispatcher through a single function.
 */
package coroutine.dispatch

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers

/**
 * Presenter 协程默认使用的调度器
 */
object DispatcherProvider {
    fun dispatcher(): CoroutineDispatcher = Dispatchers.Main
}
