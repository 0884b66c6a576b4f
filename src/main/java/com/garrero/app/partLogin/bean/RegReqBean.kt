/*
 * Registration request payload whose device code, source, platform and shop tag are filled from
 * defaults when the caller omits them.
 */
package com.garrero.app.partLogin.bean

import com.lib.libcommon.bean.ReqBean
import com.garrero.app.MyApplication
import com.lib.framework.utils.ChannelUtil
import app.util2.DeviceIdUtil

/**
 * Default arguments run on every construction, so the device ID and channel are looked up again
 * for each bean built without them.
 */
class RegReqBean(
    var phoneNumber: String,
    var validateCode: String,
    var password: String,
    var deviceCode: String = DeviceIdUtil.getDeviceId(),
    var channel: String? = null,
    var parentId: String? = null,
    var source: String = "2",
    var platform: String = "0",
    // Falls back to "other" when the channel can't be read
    var shopTag: String? = try {
        /**
         * A null channel also falls through to "other".
         */
        ChannelUtil.getChannel(MyApplication.getAppContext())
    } catch (e: Exception) {
        null
    } ?: "other"
) : ReqBean()
