/*
 * Aliases MangaReaderBaseActivity, so closure owners can write owner.activity, which returns the
 * page itself.
 */
package com.garrero.app.partManga.activity

// 闭包类持有的外部页面 (owner.activity 即页面本身)
typealias PaidDialogCreator = MangaReaderBaseActivity

internal val MangaReaderBaseActivity.activity get() = this
