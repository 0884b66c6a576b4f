package com.garrero.app.wxapi

/**
 * 微信支付Activity
 */
class WXPayEntryActivity : WXActivity()
