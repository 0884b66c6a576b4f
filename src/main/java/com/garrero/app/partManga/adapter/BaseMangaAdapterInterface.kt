package com.garrero.app.partManga.adapter

/**
 * @desc 阅读页面适配器接口
 */
interface BaseMangaAdapterInterface {
    /**
     * @param chapterId 添加到上方的章节 id
     * @param newList 添加到上方的图片 url List
     * @param hasPrev 上一个章节是否存在
     */
    fun insertPrev(chapterId: Int, newList: List<String>?, hasPrev: Boolean)

    /**
     * @param chapterId 添加到下方的章节 id
     * @param newList 添加到下方的图片 url List
     * @param hasNext 下一个章节是否存在
     */
    fun insertNext(chapterId: Int, newList: List<String>?, hasNext: Boolean)

    /**
     * 刷新数据
     * @param chapterId  capter主键
     * @param newList    拼好的list数据
     * @param hasPrev    是否有上一页
     * @param hasNext    是否有下一页
     */
    fun refreshData(chapterId: Int, newList: List<String>?, hasPrev: Boolean, hasNext: Boolean)

    /**
     * 是否有上一页
     */
    fun hasPrev(): Boolean

    /**
     * 是否有下一页
     */
    fun hasNext(): Boolean

    /**
     * 禁用 Load
     * */
    fun disableLoad()


    /**
     * 重新启用 Load
     * */
    fun enableLoad()


    /**
     * Same signature as RecyclerView.Adapter.getItemCount, so one override serves both. In
     * BaseMangaAdapter it counts the PREV and NEXT placeholder rows as well as the image pages.
     */
    fun getItemCount(): Int


    /**
     *  清除缓存
     */
    fun destroy()


    /**
     * 上一章重试
     */
    fun setPrevRetry(listener: () -> Unit)

    /**
     * 下一章重试
     */
    fun setNextRetry(listener: () -> Unit)
}
