package com.garrero.app

import android.content.Context
import android.content.pm.PackageInfo
import android.content.pm.Signature
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.viewpager.widget.ViewPager
import app.cache.AppCache
import com.garrero.app.AppTestSupport.backend
import com.garrero.app.AppTestSupport.freshStart
import com.garrero.app.AppTestSupport.fromWeChat
import com.garrero.app.AppTestSupport.latestDialog
import com.garrero.app.AppTestSupport.nextStarted
import com.garrero.app.AppTestSupport.onMain
import com.garrero.app.AppTestSupport.signIn
import com.garrero.app.AppTestSupport.texts
import com.garrero.app.AppTestSupport.waitUntil
import com.garrero.app.dialog.PointNoticeDialog
import com.garrero.app.dialog.RechargeSuccessDialog
import com.garrero.app.dialog.bottomSheet.RechargeBottomSheetDialog
import com.garrero.app.partHome.activity.HomeActivity
import com.garrero.app.partManga.activity.MangaDetailActivity
import com.garrero.app.partManga.activity.MangaReaderVerticalActivity
import com.garrero.app.partPayment.activity.MangaBoughtActivity
import com.garrero.app.partPayment.activity.point.PointActivity
import com.garrero.app.partPayment.activity.point.PointDetailActivity
import com.garrero.app.partPayment.activity.point.PointExchangeActivity
import com.garrero.app.partPayment.activity.recharge.RechargeActivity
import com.garrero.app.partPayment.activity.recharge.RechargeDetailActivity
import com.garrero.app.partPayment.activity.recharge.WalletActivity
import com.garrero.app.view.PageCoverView
import com.garrero.app.wxapi.WXPayEntryActivity
import com.google.android.material.tabs.TabLayout
import com.lib.libcommon.event.EventMessage
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.constant.RefreshState
import com.tencent.mm.opensdk.modelpay.PayResp
import backend.BackendServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowToast

/** Toast.makeText 如 Android 那样收下空文本 (之后再 setText); Robolectric 的 ShadowToast 对它调 toString */
@Implements(Toast::class)
class EmptyTextToast : ShadowToast() {
    companion object {
        /**
         * Builds a plain Toast and sets duration and text on it, so no layout is inflated. A null
         * text is stored as the empty string.
         */
        @JvmStatic @Implementation(methodName = "makeText")
        fun makeEmptyText(context: Context, text: CharSequence?, duration: Int): Toast = Toast(context).also { it.duration = duration; it.setText(text ?: "") }
    }
}

@RunWith(RobolectricTestRunner::class)
class WalletTest {
    /**
     * Every test signs in with this one phone and looks up its record with it.
     */
    private val phone = "13800000001"
    /**
     * A getter, not a stored value. Each access looks the record up again, so it follows whatever
     * freshStart and signIn set up in the current test.
     */
    private val user get() = backend.user(phone)

    private fun rv(view: View, id: Int) = view.findViewById<RecyclerView>(id)

    /** The pages of a two-tab history screen, each its SmartRefreshLayout (tagged with the tab index). */
    private fun pages(view: View): List<SmartRefreshLayout> = when (view) {
        is SmartRefreshLayout -> listOf(view)
        is android.view.ViewGroup -> (0 until view.childCount).flatMap { pages(view.getChildAt(it)) }.sortedBy { it.tag as Int }
        else -> emptyList()
    }

    /** Lets the app's click throttle (500 ms of the looper clock) pass. */
    private fun later() = androidx.test.platform.app.InstrumentationRegistry.getInstrumentation()
        .runOnMainSync { shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(600)) }

    /** The text of the latest toast, plain or with the app's own toast view. */
    private fun toast() = (listOfNotNull(ShadowToast.getTextOfLatestToast()) + texts(ShadowToast.getLatestToast()?.view)).joinToString()

    /**
     * Clears the cached user after each test, so a signed-in state is not left for the next one.
     */
    @After
    fun signOut() = AppCache.userCache.save(null)

    /** The texts of the [index]th item of a list, once it is laid out. */
    private fun itemTexts(list: RecyclerView, index: Int): List<String> {
        // Lists here are never laid out by a real window, so this measures them at 1080 px wide
        // and up to 20000 px tall and lays them out. Holders then exist for every item that fits
        // in that height.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.AT_MOST))
        list.layout(0, 0, 1080, list.measuredHeight)
        return texts(list.findViewHolderForAdapterPosition(index)?.itemView)
    }

    @Test
    fun myWalletShowsBalanceAndOpensPointsAndRecharge() {
        freshStart(); signIn(phone)
        ActivityScenario.launch(HomeActivity::class.java).use { home ->
            onMain(home) { it.findViewById<TabLayout>(R.id.tabBottom).getTabAt(3)!!.view.performClick() }
            onMain(home) { it.findViewById<View>(R.id.walletMenu).performClick() }
            val wallet = nextStarted()
            assertEquals(WalletActivity::class.java.name, wallet.component!!.className)
            ActivityScenario.launch<WalletActivity>(wallet).use { scenario ->
                var a: WalletActivity? = null
                scenario.onActivity { a = it }
                waitUntil("the balance") { a!!.findViewById<TextView>(R.id.txtWallet).text.toString() == "100.00" }
                onMain(scenario) { it.findViewById<View>(R.id.pointRoot).performClick() }
                assertEquals(PointActivity::class.java.name, nextStarted().component!!.className)
                onMain(scenario) { it.findViewById<View>(R.id.btnRecharge).performClick() }
                assertEquals(RechargeActivity::class.java.name, nextStarted().component!!.className)
            }
        }
        assertEquals("100", AppCache.userCache.get()!!.userInfoBO!!.wallet!!.android)
    }

    @Test
    fun rechargeTiersAlipayStaysUnpaidAndWechatRequestGoesToWechat() {
        freshStart(); signIn(phone)
        ActivityScenario.launch(RechargeActivity::class.java).use { scenario ->
            var a: RechargeActivity? = null
            scenario.onActivity { a = it }
            val list = rv(a!!.window.decorView, R.id.rvEvent)
            waitUntil("the six tiers") { list.adapter!!.itemCount == 6 }
            // 首充: 推荐标记
            onMain(scenario) { assertEquals(listOf("1000 金币", "推荐", "推荐：1000 金币", "¥10"), itemTexts(list, 2)) }
            // Waits out the click throttle and taps the tier's recharge button. It then waits
            // until the bottom sheet fragment has a view, and picks the option and confirms in one
            // main-thread pass.
            fun pay(tier: Int, option: Int) {
                later()
                onMain(scenario) { list.findViewHolderForAdapterPosition(tier)!!.itemView.findViewById<View>(R.id.buttonRecharge).performClick() }
                var sheet: RechargeBottomSheetDialog? = null
                // The sheet is a fragment, so it is found through the fragment manager and counts
                // only once its view exists.
                waitUntil("the pay-method sheet") { sheet = a!!.supportFragmentManager.fragments.filterIsInstance<RechargeBottomSheetDialog>().firstOrNull(); sheet?.view != null }
                onMain(scenario) { sheet!!.requireView().findViewById<View>(option).performClick(); sheet!!.requireView().findViewById<View>(R.id.confirmButton).performClick() }
            }
            // 支付宝: 订单待支付, 余额不变
            pay(0, R.id.secondOption)
            waitUntil("the Alipay answer") { toast().contains(a!!.getString(R.string.alipayCanceled)) }
            // An order exists on the server even though payment was cancelled. It stays unpaid and
            // the balance is not credited.
            assertEquals(listOf("1"), user.orders.map { it.money })
            assertEquals(2, user.orders[0].rechargeType)
            assertFalse(user.orders[0].paid)
            assertEquals(100, user.coins)
            // 微信: 请求交给微信 SDK
            val wechat = PackageInfo().apply {
                packageName = "com.tencent.mm"; signatures = arrayOf(Signature(WECHAT_SIGNATURE))
                applicationInfo = android.content.pm.ApplicationInfo().apply {
                    packageName = "com.tencent.mm"
                    metaData = android.os.Bundle().apply { putString("com.tencent.mm.BuildInfo.OPEN_SDK_PAY_ENTRY_CLASSNAME", "com.tencent.mm.plugin.base.stub.WXPayEntryActivity") }
                }
            }
            shadowOf(ApplicationProvider.getApplicationContext<android.app.Application>().packageManager).installPackage(wechat)
            pay(1, R.id.firstOption)
            waitUntil("the WeChat order") { user.orders.size == 2 }
            // The SDK's hand-off shows up as a started activity in the WeChat package. Its
            // prepay-id extra must equal the id of the second order.
            val sent = nextStarted()
            assertEquals("com.tencent.mm", sent.component!!.packageName)
            assertEquals(2, user.orders.size)
            assertEquals(user.orders[1].id, sent.getStringExtra("_wxapi_payreq_prepayid"))
            assertEquals(100, user.coins)
            // 微信回传支付成功: 291 -> 充值成功提示, 重新读取余额 (到账由服务端记入)
            user.coins = 150
            // errCode 0 is the SDK's success code.
            fromWeChat(WXPayEntryActivity::class.java, PayResp().apply { errCode = 0 })
            waitUntil("the success dialog") { org.robolectric.shadows.ShadowDialog.getShownDialogs().any { it is RechargeSuccessDialog } }
            waitUntil("the new balance") { AppCache.userCache.get()!!.userInfoBO!!.balance!!.android == "150" }
        }
    }

    @Test
    fun rechargeDetailListsBothTabsByDayAndPages() {
        freshStart(); signIn(phone)
        val day = 86_400_000L
        // 35 recharge entries a tenth of a day (8,640,000 ms) apart. A page of 30 spans 29 × 0.1 =
        // 2.9 days, so 3 or 4 day groups appear depending on the time zone. That is why itemCount
        // − 30 is taken as the day count.
        repeat(35) { user.streams.add(BackendServer.CoinStream().apply { id = "r$it"; operType = 0; rechargeType = 2; yrMoney = "10"; createTimeMillis = 1_700_000_000_000L + it * day / 10 }) }
        // A single consume entry whose content must show up in the second tab.
        user.streams.add(BackendServer.CoinStream().apply { id = "c"; operType = 1; consumeType = 1; consumeContent = "Sky Blade Chapter 3"; yrMoney = "30"; createTimeMillis = 1_700_000_000_000L })
        ActivityScenario.launch(RechargeDetailActivity::class.java).use { scenario ->
            var a: RechargeDetailActivity? = null
            scenario.onActivity { a = it }
            waitUntil("both pages") { pages(a!!.findViewById<ViewPager>(R.id.viewPager)).size == 2 }
            // Sorted by the tag on each refresh layout, so index 0 is the recharge tab and index 1
            // the consume tab.
            val pages = pages(a!!.findViewById<ViewPager>(R.id.viewPager))
            val recharge = rv(pages[0], R.id.rvEvent); val consume = rv(pages[1], R.id.rvEvent)
            waitUntil("both tabs") { consume.adapter!!.itemCount == 2 && recharge.adapter!!.itemCount > 30 }
            val days = recharge.adapter!!.itemCount - 30
            assertTrue("grouped by day", days in 3..4)
            onMain(scenario) { assertTrue(itemTexts(consume, 1).contains("Sky Blade Chapter 3")) }
            // onLoadMore is called directly with the recharge page's refresh layout instead of
            // scrolling to the end.
            onMain(scenario) { it.onLoadMore(pages[0]) }
            // More than 30 rows besides the day groups means the remaining 5 entries of the second
            // page arrived.
            waitUntil("the second page") { recharge.adapter!!.itemCount - days > 30 }
            // Exactly 35 "+10" rows after paging: a missing or repeated entry changes the count.
            onMain(scenario) { assertEquals(35, recharge.items().count { v -> texts(v).any { t -> t.contains("+10") } }) }
        }
    }

    @Test
    fun pointCentreClaimsQuestAndGoesToOpenOnes() {
        freshStart(); signIn(phone)
        user.read.addAll(listOf(101, 102, 201))
        ActivityScenario.launch(PointActivity::class.java).use { scenario ->
            var a: PointActivity? = null
            scenario.onActivity { a = it }
            val quests = rv(a!!.window.decorView, R.id.rvQuest)
            waitUntil("the quests") { quests.adapter!!.itemCount == 2 && a!!.findViewById<TextView>(R.id.txtPoint).text.contains("50") }
            onMain(scenario) { assertTrue(itemTexts(quests, 0).contains(it.getString(R.string.pay_task_status_receive))) }
            onMain(scenario) { quests.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.button).performClick() }
            // Claiming moves points from 50 to 60, on the page and on the server record.
            waitUntil("the claimed points") { a!!.findViewById<TextView>(R.id.txtPoint).text.contains("60") }
            assertEquals(60, user.points)
            onMain(scenario) { assertTrue(itemTexts(quests, 0).contains(it.getString(R.string.pay_task_status_finished))) }
            // 未完成的任务: 去完成
            onMain(scenario) { quests.findViewHolderForAdapterPosition(1)!!.itemView.findViewById<View>(R.id.button).performClick() }
            assertEquals(RechargeActivity::class.java.name, nextStarted().component!!.className)
            assertEquals(60, user.points)
            // The toolbar title opens the points notice dialog, and btnRight opens the points
            // detail page.
            onMain(scenario) { it.findViewById<View>(com.lib.libcommon.R.id.toolbarTitle).performClick() }
            assertTrue(latestDialog() is PointNoticeDialog)
            onMain(scenario) { it.findViewById<View>(R.id.btnRight).performClick() }
            assertEquals(PointDetailActivity::class.java.name, nextStarted().component!!.className)
        }
    }

    @Test
    @Config(shadows = [EmptyTextToast::class])
    fun pointExchangeTurnsPointsIntoCoinsAndOnlyToastsWhenShort() {
        freshStart(); signIn(phone)
        user.points = 600
        ActivityScenario.launch(PointExchangeActivity::class.java).use { scenario ->
            var a: PointExchangeActivity? = null
            scenario.onActivity { a = it }
            val tiers = rv(a!!.window.decorView, R.id.recyclerView)
            // 页面的兑换按钮 (条目里也有 id 为 button 的视图): 紧随列表之后
            val exchange = (tiers.parent as ViewGroup).let { it.getChildAt(it.indexOfChild(tiers) + 1) }
            waitUntil("the points") { a!!.findViewById<TextView>(R.id.txtPoint).text.contains("600") }
            // itemTexts is called first to force a layout, so the holder at index 1 exists before
            // it is clicked.
            onMain(scenario) { itemTexts(tiers, 1); tiers.findViewHolderForAdapterPosition(1)!!.itemView.performClick() }
            onMain(scenario) { exchange.performClick() }
            // Tier 1 turns 500 points into 500 coins: points go from 600 to 100 and coins from 100
            // to 600.
            waitUntil("the exchange") { a!!.findViewById<TextView>(R.id.txtPoint).text.contains("100") }
            assertEquals(100, user.points); assertEquals(600, user.coins)
            // 积分不足 (4421): 仅提示
            user.points = 50; UserArea.pause()
            onMain(scenario) { itemTexts(tiers, 0); tiers.findViewHolderForAdapterPosition(0)!!.itemView.performClick() }
            onMain(scenario) { exchange.performClick() }
            waitUntil("the toast") { toast().contains(a!!.getString(R.string.tip_points_insufficient)) }
            // A shortfall must not bring up the page cover, and both balances below stay as they
            // were.
            onMain(scenario) { assertFalse(it.findViewById<PageCoverView>(R.id.pageCover).isShowing) }
            assertEquals(50, user.points); assertEquals(600, user.coins)
        }
    }

    @Test
    fun pointHistoryPagesIncomeAndExpense() {
        freshStart(); signIn(phone)
        // 32 income entries one second apart. The first load gives 31 rows and the second brings
        // 33, so the two loads differ by 2 rows.
        repeat(32) { user.pointStreams.add(BackendServer.PointStream().apply { id = "i$it"; type = 0; source = 7; rdMoney = "5"; updateTimeMills = 1_700_000_000_000L + it * 1000L }) }
        // One expense entry with source 1. Its row must show the chapter-purchased text and 30.00.
        user.pointStreams.add(BackendServer.PointStream().apply { id = "e"; type = 1; source = 1; rdMoney = "30"; updateTimeMills = 1_700_000_000_000L })
        ActivityScenario.launch(PointDetailActivity::class.java).use { scenario ->
            var a: PointDetailActivity? = null
            scenario.onActivity { a = it }
            waitUntil("both pages") { pages(a!!.findViewById<ViewPager>(R.id.viewPager)).size == 2 }
            val pages = pages(a!!.findViewById<ViewPager>(R.id.viewPager))
            val income = rv(pages[0], R.id.rvEvent); val expense = rv(pages[1], R.id.rvEvent)
            waitUntil("both tabs") { income.adapter!!.itemCount == 31 && expense.adapter!!.itemCount == 2 }
            onMain(scenario) { assertTrue(itemTexts(expense, 1).containsAll(listOf(it.getString(R.string.chapter_purchased), "30.00"))) }
            onMain(scenario) { it.onLoadMore(pages[0]) }
            waitUntil("the second page") { income.adapter!!.itemCount == 33 }
            // 下拉刷新: 回到第一页, 刷新结束; 已无收入记录时列表清空
            onMain(scenario) { pages[0].autoRefresh() }
            waitUntil("the refreshed tab") { income.adapter!!.itemCount == 31 && pages[0].state == RefreshState.None }
            // With every income entry removed, the next refresh must leave the list empty rather
            // than keep the old rows.
            user.pointStreams.removeIf { it.type == 0 }
            onMain(scenario) { pages[0].autoRefresh() }
            waitUntil("the emptied tab") { income.adapter!!.itemCount == 0 && pages[0].state == RefreshState.None }
        }
    }

    @Test
    fun myPurchasesListOpensDetailContinuesReadingAndRefreshesAfterPurchase() {
        freshStart(); signIn(phone)
        // Two purchased works. The read list decides the continue-read target, which for the
        // second row must be chapter 102.
        user.bought.addAll(listOf(103, 202)); user.read.addAll(listOf(201, 102))
        backend.setShelfStatus(2, 6)
        ActivityScenario.launch(HomeActivity::class.java).use { home ->
            onMain(home) { it.findViewById<TabLayout>(R.id.tabBottom).getTabAt(3)!!.view.performClick() }
            onMain(home) { it.findViewById<View>(R.id.paidMangaMenu).performClick() }
            assertEquals(MangaBoughtActivity::class.java.name, nextStarted().component!!.className)
        }
        // Launched directly, since only the target class of the intent from the My tab was
        // checked.
        ActivityScenario.launch(MangaBoughtActivity::class.java).use { scenario ->
            var a: MangaBoughtActivity? = null
            scenario.onActivity { a = it }
            val list = rv(a!!.window.decorView, R.id.rvEvent)
            waitUntil("the purchases") { list.adapter!!.itemCount == 2 }
            onMain(scenario) { assertTrue(itemTexts(list, 0).contains("Spring Letters")) }
            onMain(scenario) { list.findViewHolderForAdapterPosition(1)!!.itemView.performClick() }
            assertEquals(MangaDetailActivity::class.java.name, nextStarted().component!!.className)
            onMain(scenario) { list.findViewHolderForAdapterPosition(1)!!.itemView.findViewById<View>(R.id.btnContinueRead).performClick() }
            val reader = nextStarted()
            assertEquals(MangaReaderVerticalActivity::class.java.name, reader.component!!.className)
            assertEquals(102, reader.getIntExtra("chapterId", -1))
            // A third purchase is added on the server. Posting event 293 and taking the page from
            // STARTED back to RESUMED must reload the list to 3 rows.
            user.bought.add(402)
            onMain(scenario) { EventMessage.post(EventMessage(293)) }
            scenario.moveToState(androidx.lifecycle.Lifecycle.State.STARTED)
            scenario.moveToState(androidx.lifecycle.Lifecycle.State.RESUMED)
            waitUntil("the refreshed list") { list.adapter!!.itemCount == 3 }
            // 下架标记只在下架的作品上 (第一行的视图此前用于下架的作品)
            onMain(scenario) { assertEquals(listOf(false, true), (0..1).map { i -> itemTexts(list, i).contains("已下架") }) }
        }
    }

    /**
     * Holds the signature used only when the recharge test installs the WeChat package.
     */
    companion object {
        /** WeChat's public signing certificate, which the WeChat SDK checks before handing a request over. */
        const val WECHAT_SIGNATURE = "308202eb30820254a00302010202044d36f7a4300d06092a864886f70d01010505003081b9310b300906035504061302383631123010060355040813094775616e67646f6e673111300f060355040713085368656e7a68656e31353033060355040a132c54656e63656e7420546563686e6f6c6f6779285368656e7a68656e2920436f6d70616e79204c696d69746564313a3038060355040b133154656e63656e74204775616e677a686f7520526573656172636820616e6420446576656c6f706d656e742043656e7465723110300e0603550403130754656e63656e74301e170d3131303131393134333933325a170d3431303131313134333933325a3081b9310b300906035504061302383631123010060355040813094775616e67646f6e673111300f060355040713085368656e7a68656e31353033060355040a132c54656e63656e7420546563686e6f6c6f6779285368656e7a68656e2920436f6d70616e79204c696d69746564313a3038060355040b133154656e63656e74204775616e677a686f7520526573656172636820616e6420446576656c6f706d656e742043656e7465723110300e0603550403130754656e63656e7430819f300d06092a864886f70d010101050003818d0030818902818100c05f34b231b083fb1323670bfbe7bdab40c0c0a6efc87ef2072a1ff0d60cc67c8edb0d0847f210bea6cbfaa241be70c86daf56be08b723c859e52428a064555d80db448cdcacc1aea2501eba06f8bad12a4fa49d85cacd7abeb68945a5cb5e061629b52e3254c373550ee4e40cb7c8ae6f7a8151ccd8df582d446f39ae0c5e930203010001300d06092a864886f70d0101050500038181009c8d9d7f2f908c42081b4c764c377109a8b2c70582422125ce545842d5f520aea69550b6bd8bfd94e987b75a3077eb04ad341f481aac266e89d3864456e69fba13df018acdc168b9a19dfd7ad9d9cc6f6ace57c746515f71234df3a053e33ba93ece5cd0fc15f3e389a3f365588a9fcb439e069d3629cd7732a13fff7b891499"
    }
}
