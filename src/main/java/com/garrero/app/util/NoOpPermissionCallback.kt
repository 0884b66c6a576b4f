/*
 * A callback that does nothing, the default for permission results.
 */
package com.garrero.app.util

object NoOpPermissionCallback : () -> Unit {

    override fun invoke() {

    }
}
