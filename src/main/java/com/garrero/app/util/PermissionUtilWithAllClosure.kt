package com.garrero.app.util

object PermissionUtilWithAllClosure : () -> Unit {

    override fun invoke() {

    }
}
