package com.garrero.app.view

/**
 * Overlay states for a page; Hide means no cover is shown.
 */
enum class CoverType {
    /**
     * 隐藏
     */
    Hide,
    /**
     * 加载中
     */
    Loading,
    /**
     * 页面内容为空
     */
    Empty,
    /**
     * 需要登录
     */
    Login,
    /**
     * 网络错误
     */
    NetError,
    /**
     * 没有数据
     */
    NoData
}
