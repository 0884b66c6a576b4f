package com.garrero.app.partHome.fragment

// 闭包类持有的外部页面 (outer.fragment 即页面本身)
typealias PageChangeCallbackHost = DiscoverHotFragment
typealias ShowErrorHandler = BookshelfHistoryFragment
typealias BookshelfFavFragmentShowErrorClosure1 = BookshelfFavFragment

internal val DiscoverHotFragment.fragment get() = this
internal val BookshelfHistoryFragment.fragment get() = this
internal val BookshelfFavFragment.fragment get() = this
