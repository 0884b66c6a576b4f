package com.garrero.app.partLogin.mvp.presenter

import com.garrero.app.partLogin.mvp.model.LoginModel

object LoginPresenterImplModelClosure2 : () -> LoginModel {

    override fun invoke(): LoginModel {
        return LoginModel()
    }
}
