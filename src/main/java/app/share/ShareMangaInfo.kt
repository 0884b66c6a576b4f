/*
 * Fills a ShareObject for a manga: the title goes into a string template, and the link is the base
 * link resource plus a path template filled with the id.
 */
package app.share

import com.lib.libcommon.util.ViewUtils
import com.lib.libsdk.R
import com.lib.libsdk.share.ShareObject

class ShareMangaInfo(title: String?,
                     description: String?,
                     mangaId: Int?,
                     imageUrl: String?,
                     ref: String?,
                     hasRef: Boolean): ShareObject() {
    init {
        this.title = ViewUtils.formatStringRes(R.string.shareMangaTitle, title ?: "")
        this.description = description
        // A null mangaId fills the path with an empty string; for id 42 the template gets "42".
        this.url = ViewUtils.getStringRes(R.string.baseUrlLink) + ViewUtils.formatStringRes(R.string.shareUrlLink, mangaId?.toString() ?: "")
        this.imageUrl = imageUrl
        this.ref = ref
        this.hasRef = hasRef
    }
}
