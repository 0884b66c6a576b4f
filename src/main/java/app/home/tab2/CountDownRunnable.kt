package app.home.tab2

import com.garrero.app.partHome.fragment.DiscoverSortFragment

// 倒计时刷新任务持有的分类页 (task.fragment 即页面本身)
typealias CountDownRunnable = DiscoverSortFragment

internal val DiscoverSortFragment.fragment get() = this
