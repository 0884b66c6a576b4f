package com.garrero.app.partManga.activity

import com.garrero.app.partManga.bean.MangaChapterListBean
import com.lib.libcommon.event.EventMessage

object MangaDetailActivityChapterAdapterClosure2x1x1 : (MangaChapterListBean) -> Unit
{
    override fun invoke(data: MangaChapterListBean)
    {
        EventMessage.post(EventMessage(280, data))
    }
}
