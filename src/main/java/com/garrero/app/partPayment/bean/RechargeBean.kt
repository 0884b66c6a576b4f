/*
 * Groups a QQ contact value with the recharge options offered.
 */
package com.garrero.app.partPayment.bean

import com.lib.libcommon.bean.BaseBean

data class RechargeBean(
    var QQ:String? = null,
    var rechargeList:List<RechargeListBean>?=null
):BaseBean()
