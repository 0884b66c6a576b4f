package com.garrero.app.partManga.adapter

import android.content.Context
import android.view.View
import com.lib.libcommon.base.easyadapter.recyclerview.EasyRVHolder

/**
 * @desc 章节列表holder
 */
class ChapterPageHolder constructor(context: Context, layoutId: Int, itemView: View) :
    EasyRVHolder(context, layoutId, itemView, null)
