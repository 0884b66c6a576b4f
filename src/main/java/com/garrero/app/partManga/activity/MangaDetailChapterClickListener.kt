/*
 * Forwards a tapped chapter to subscribers by posting it as the payload of an EventMessage tagged
 * 280.
 */
package com.garrero.app.partManga.activity

import com.garrero.app.partManga.bean.MangaChapterListBean
import com.lib.libcommon.event.EventMessage

object MangaDetailChapterClickListener : (MangaChapterListBean) -> Unit
{
    override fun invoke(data: MangaChapterListBean)
    {
        EventMessage.post(EventMessage(280, data))
    }
}
