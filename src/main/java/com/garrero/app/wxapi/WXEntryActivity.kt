/*
 * Reuses WXActivity's WeChat callback handling unchanged under its own class.
 */
package com.garrero.app.wxapi

class WXEntryActivity : WXActivity()
