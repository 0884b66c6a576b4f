/*
 * Wraps a Kotlin lambda as a Runnable; each run calls the lambda.
 */
package app.callback

class InvokeRunnable(private val action: () -> Unit) : Runnable {
    override fun run() {
        this.action()
    }
}
