/*
 * Keeps chapter view records in a StatisticsReqBean, decoded lazily from MMKV key "statistics" and
 * cached in memory. recordStatistics adds at most one record per work, chapter and user at the
 * front of the list. It then writes the whole bean back. Records older than a day are pruned only
 * when the bean is first loaded. A matching record is replaced only after it has aged.
 */
package com.garrero.app.utilData

import com.tencent.mmkv.MMKV
import com.garrero.app.partGeneral.bean.StatisticsReqBean
import com.garrero.app.partGeneral.bean.StatisticsReqListBean
import com.garrero.app.partManga.bean.MangaDetailBean
import com.garrero.app.util.TimeUtil
import app.cache.AppCache
import app.util2.DeviceIdUtil

object StatisticsUtil {
    val instance get() = this

    val mmkv = MMKV.defaultMMKV()

    /**
     * Fetched once on first use and stored in every new record.
     */
    private val deviceId by lazy {
        DeviceIdUtil.getDeviceId()
    }

    @get:JvmName("statisticsBean") private val statisticsBean by lazy {
        (mmkv.decodeParcelable("statistics", StatisticsReqBean::class.java, null) ?: StatisticsReqBean())
            .apply {
                if (list == null) {
                    list = ArrayList()
                }


                // Pruning happens only here, so records that age during the process stay until
                // reload or until they are matched again.
                list?.also { list ->
                    list.removeAll {
                        isDayElapsed(it.time)
                    }
                }
            }
    }

    fun recordStatistics(
        bean: MangaDetailBean,
        chapterId: Int
    ) {
        val usercache = AppCache.userCache.get()

        val userId = usercache?.userInfoBO?.id

        getStatisticsBean().list?.also { list ->
            if (bean.id != null) {
                var listBean = list.find {
                    // Compares ids as strings; a null userId matches only records whose userId is
                    // also null.
                    it.workId == bean.id?.toString() && chapterId.toString() == it.chapterId && userId == it.userId
                }

                // An aged match is removed, so a fresh record with the current time is inserted at
                // index 0 in its place.
                if (listBean != null && isDayElapsed(listBean.time)) {
                    getStatisticsBean().list?.remove(listBean)
                    listBean = null
                }

                if (listBean == null) {
                    list.add(
                        0,
                        StatisticsReqListBean(
                            chapterId.toString(),
                            deviceId,
                            userId,
                            bean.id?.toString(),
                            bean.title,
                            System.currentTimeMillis(),
                            false
                        )
                    )
                }
            }
        }

        // Saved even when nothing changed, such as when bean.id is null.
        mmkv.encode("statistics", getStatisticsBean())
    }

    fun getStatisticsBean() = statisticsBean

    fun isDayElapsed(data: Long): Boolean {
        // True once TimeUtil.daysBetween reports at least one day.
        return TimeUtil.daysBetween(System.currentTimeMillis(), data) >= 1
    }
}
