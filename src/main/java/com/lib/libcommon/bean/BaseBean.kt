/*
 * Common Serializable parent for data beans, so subclasses can travel wherever Serializable is
 * required.
 */
package com.lib.libcommon.bean

import java.io.Serializable

open class BaseBean : Serializable
