package com.garrero.app.partGeneral.activity

object WebActivityOnPageFinishedClosure : (String?) -> Unit {
    override fun invoke(result: String?) {
        (result?.length)
    }

}
