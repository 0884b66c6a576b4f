/*
 * Supplies a new EmptyMvpModel, imported as LoginModel, on each call.
 */
package com.garrero.app.partLogin.mvp.presenter

import app.mvp.model.EmptyMvpModel as LoginModel

object LoginModelInitializer : () -> LoginModel {

    override fun invoke(): LoginModel {
        return LoginModel()
    }
}
