/*
 * Builds the user tab: it sets up a fixed list of menu rows, then switches the header and some
 * rows between a logged-in and a logged-out state. initView fills each row's icon, title and click
 * target, then reads the cached user to pick the starting state. A cached user makes it ask the
 * presenter for fresh info, and the outcome arrives later through onEvent. onEvent then calls
 * setUserInfo or setLogout, or patches only the wallet balance text. Every view lookup goes
 * through requireView(), so these methods must run only while the fragment's view exists.
 */
package com.garrero.app.partHome.fragment

import android.content.Intent
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.facebook.drawee.view.SimpleDraweeView
import com.lib.framework.utils.ToastUtil
import com.lib.libcommon.base.BaseLazyMVPFragment
import com.garrero.app.R
import com.garrero.app.partGeneral.activity.GalleryActivity
import com.garrero.app.partGeneral.activity.WebActivity
import com.garrero.app.partGeneral.bean.UserInfoBean
import com.garrero.app.partGeneral.bean.WalletBalance
import com.garrero.app.partHome.mvp.contract.UserContract
import com.garrero.app.partHome.mvp.presenter.UserPresenterImpl
import com.garrero.app.partLogin.activity.LoginActivity
import com.garrero.app.partPayment.activity.MangaBoughtActivity
import com.garrero.app.partPayment.activity.recharge.WalletActivity
import com.garrero.app.partSetting.activity.AboutUsActivity
import com.garrero.app.partSetting.activity.FeedbackActivity
import com.garrero.app.partSetting.activity.SettingActivity
import com.garrero.app.partSetting.activity.UserInfoActivity

import com.lib.libcommon.util.getString as formatString
import com.lib.libcommon.util.hide
import com.lib.libcommon.util.loadImage
import com.lib.libcommon.util.click as setOnSingleClick
import com.lib.libcommon.util.show
import com.lib.libcommon.util.stringOf
import com.lib.libcommon.util.getString as textOf
import com.lib.libcommon.util.dp as toPx
import com.lib.libcommon.event.EventMessage
import app.cache.AppCache
import app.cache.LegalUrls
import app.track.TrackAdapter

import org.greenrobot.eventbus.Subscribe

/**
 * The presenter is created in the init block at construction time, so it already exists when
 * initView and onFragmentTab call it.
 */
class UserFragment : BaseLazyMVPFragment<UserContract.Presenter>(),
    UserContract.View {

    /**
     * Posts event code 153 with true on lazy load; onEvent has no branch for 153, so any reaction
     * comes from other subscribers.
     */
    override fun loadData() {
        EventMessage.post(EventMessage(153, true))
    }

    /**
     * Each menu row is a view holding child views with ids icon and title, so those ids are looked
     * up inside the row rather than on the fragment's root view.
     */
    override fun initView() {
        val walletMenu = requireView().findViewById<View>(R.id.walletMenu)
        walletMenu.findViewById<ImageView>(R.id.icon).setImageResource(R.drawable.ic_wallet)
        walletMenu.findViewById<TextView>(R.id.title).text = textOf(R.string.wallet)
        // Every row opens its screen with hostActivity as the Intent context, so the new screen
        // starts from the host activity, not from the fragment.
        walletMenu.setOnSingleClick {
            hostActivity.apply {
                startActivity(Intent(this, WalletActivity::class.java))
            }
        }

        val paidMangaMenu = requireView().findViewById<View>(R.id.paidMangaMenu)
        paidMangaMenu.findViewById<ImageView>(R.id.icon)
            .setImageResource(R.drawable.ic_mine_club_otaku)
        paidMangaMenu.findViewById<TextView>(R.id.title).text = textOf(R.string.manga_store)
        paidMangaMenu.setOnSingleClick {
            hostActivity.apply {
                startActivity(Intent(this, MangaBoughtActivity::class.java))
            }
        }

        val feedbackMenu = requireView().findViewById<View>(R.id.feedbackMenu)
        feedbackMenu.findViewById<ImageView>(R.id.icon)
            .setImageResource(R.drawable.ic_mine_club_opinion)
        feedbackMenu.findViewById<TextView>(R.id.title).text = textOf(R.string.feedback)
        feedbackMenu.setOnSingleClick {
            hostActivity.apply {
                startActivity(Intent(this, FeedbackActivity::class.java))
            }
        }

        val contributionMenu = requireView().findViewById<View>(R.id.contributionMenu)
        contributionMenu.findViewById<ImageView>(R.id.icon)
            .setImageResource(R.drawable.ic_mine_club_submit_content)
        contributionMenu.findViewById<TextView>(R.id.title).text = textOf(R.string.contribution)
        // WebActivity gets three extras here: the title text, the type set to "url", and the
        // address to load.
        contributionMenu.setOnSingleClick {
            hostActivity.apply {
                val title = R.string.contribution.stringOf()
                val url = LegalUrls.SUBMIT_ARTICLES_URL
                val intent = Intent(this, WebActivity::class.java)
                intent.putExtra("title", title)
                intent.putExtra("type", "url")
                intent.putExtra("url", url)
                startActivity(intent)
            }
        }

        val aboutMenu = requireView().findViewById<View>(R.id.aboutMenu)
        aboutMenu.findViewById<ImageView>(R.id.icon).setImageResource(R.drawable.ic_about)
        aboutMenu.findViewById<TextView>(R.id.title).text = textOf(R.string.about_us)
        aboutMenu.setOnSingleClick {
            hostActivity.apply {
                startActivity(Intent(this, AboutUsActivity::class.java))
            }
        }

        val settingMenu = requireView().findViewById<View>(R.id.settingMenu)
        settingMenu.findViewById<ImageView>(R.id.icon).setImageResource(R.drawable.ic_setting)
        settingMenu.findViewById<TextView>(R.id.title).text = textOf(R.string.setting)
        settingMenu.setOnSingleClick {
            hostActivity.apply {
                startActivity(Intent(this, SettingActivity::class.java))
            }
        }

        // 获取用户信息
        val bean = AppCache.userCache.getUser()
        // A missing cached user and a cached user with a null userInfoBO both count as logged out;
        // otherwise the header keeps its layout defaults until a presenter result arrives as an
        // event.
        if (bean?.userInfoBO == null) {
            setLogout()
        } else {
            presenter.getUserInfo()
        }
    }

    /**
     * Returns true so the base class enables event bus use, which onEvent needs to receive the
     * login, logout and balance messages.
     */
    override fun isEventBusEnabled(): Boolean = true

    override fun initListener() {
    }

    override fun getLayoutId(): Int = R.layout.fragment_user

    override fun initData() {
    }

    /**
     * The same fully qualified class name is used for onPageStart and onPageEnd, so the two calls
     * pair up. Selecting the tab also refreshes the user info each time it is shown.
     */
    override fun onFragmentTab(isSelected: Boolean) {
        val tag = UserFragment::class.java.name
        val message = "onFragmentTab(${javaClass.name}: Fragment, $tag: String, $isSelected: Boolean)"
        if (TrackAdapter.isDebug) {
            Log.e("TrackAdapter", message)
        }
        if (isSelected) {
            presenter.refreshUserInfo()
            TrackAdapter.onPageStart(tag)
        } else {
            TrackAdapter.onPageEnd(tag)
        }
    }

    /**
     * Passes this fragment as the view and the fragment's coroutineContext to the presenter.
     */
    init {
        this.presenter = UserPresenterImpl(this, coroutineContext)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Codes 256 and 257 do the same thing. Both use a hard cast, so their data must be a
     * UserInfoBean or the cast throws. Code 292 uses a safe cast, so other data is ignored, and
     * any other code is ignored too.
     */
    @Subscribe
    fun onEvent(eventMessage: EventMessage) {
        when (eventMessage.code) {
            256 -> setUserInfo(eventMessage.data as UserInfoBean)
            257 -> {
                setUserInfo(eventMessage.data as UserInfoBean)
            }
            258 -> {
                setLogout()
            }
            292 -> {
                (eventMessage.data as? WalletBalance)?.let {
                    val walletMenu = requireView().findViewById<View>(R.id.walletMenu)
                    walletMenu.findViewById<TextView>(R.id.extraText).text =
                        formatString(R.string.balance, it.android.stringOf())
                }
            }
        }
    }

    /**
     * Undoes setLogout: it shows the three rows that setLogout hides and fills the header from
     * userData. It also binds new click listeners, which replace the login-only ones. It may run
     * many times, and each call rebinds everything.
     */
    fun setUserInfo(userData: UserInfoBean) {
        requireView().findViewById<View>(R.id.feedbackMenu).show()
        requireView().findViewById<View>(R.id.walletMenu).show()
        requireView().findViewById<View>(R.id.paidMangaMenu).show()

        val walletView = requireView().findViewById<View>(R.id.walletMenu)
        walletView.findViewById<TextView>(R.id.extraText).apply {
            this.show()
            text = formatString(R.string.balance, userData.wallet?.android.stringOf())
        }

        requireView().findViewById<SimpleDraweeView>(R.id.userIcon).apply {
            // The 115.5 dp size is converted to pixels for both width and height of the avatar
            // request.
            loadImage(userData.avatarUrl, 115.5.toPx(), 115.5.toPx())
        }

        requireView().findViewById<ImageView>(R.id.iconCover).apply { this.show() }

        requireView().findViewById<TextView>(R.id.userName).apply {
            // Falls back on a null nickname only. For example, nickName null and accountId "42"
            // give the nickname_default text formatted with "42", and a null accountId formats
            // with an empty string.
            text = userData.nickName ?: formatString(R.string.nickname_default, userData.accountId ?: "")
        }
        requireView().findViewById<TextView>(R.id.userId).apply {
            text = formatString(R.string.account_id, userData.accountId ?: "")
        }

        // 点击用戶icon
        requireView().findViewById<SimpleDraweeView>(R.id.userIcon).setOnSingleClick {
            hostActivity.apply {
                val path = userData.avatarUrl
                // A null or blank URL shows the no_data toast. The return@setOnSingleClick exits
                // only this click lambda.
                if (path.isNullOrBlank()) {
                    ToastUtil.show(R.string.no_data)
                    return@setOnSingleClick
                }
                val list = arrayListOf(path)
                if (list.isNotEmpty() && list.size > 0) {
                    // GalleryActivity receives a one-item list, starts at index 0, and gets
                    // IS_PATH set to false.
                    val intent = Intent(this, GalleryActivity::class.java)
                    intent.putExtra("MEDIA_BEANS", list)
                    intent.putExtra("index", 0)
                    intent.putExtra("IS_PATH", false)
                    startActivity(intent)
                    overridePendingTransition(2130771998, 2130771999)
                } else {
                    ToastUtil.show(R.string.no_data)
                }
            }
        }

        // In the logged-in state, tapping the header row opens the user info screen.
        requireView().findViewById<LinearLayout>(R.id.userDataRoot).setOnSingleClick {
            hostActivity.apply {
                startActivity(Intent(this, UserInfoActivity::class.java))
            }
        }
    }

    fun setLogout() {
        requireView().findViewById<View>(R.id.feedbackMenu).hide()
        requireView().findViewById<View>(R.id.walletMenu).hide()
        requireView().findViewById<View>(R.id.paidMangaMenu).hide()
        val url = "res://drawable/2131623990"
        requireView().findViewById<SimpleDraweeView>(R.id.userIcon).apply {
            loadImage(url, 115.5.toPx(), 115.5.toPx())
        }

        requireView().findViewById<ImageView>(R.id.iconCover).apply { this.hide() }

        requireView().findViewById<TextView>(R.id.userName).apply {
            text = textOf(R.string.login)
        }
        requireView().findViewById<TextView>(R.id.userId).apply {
            text = textOf(R.string.click_icon_to_login)
        }

        // 点击用戶icon
        requireView().findViewById<SimpleDraweeView>(R.id.userIcon).setOnSingleClick {
            hostActivity.apply {
                // 判断是否登录
                if (AppCache.userCache.getUser()?.userInfoBO == null) startActivity(
                    Intent(this, LoginActivity::class.java)
                )
            }
        }

        // Same guard as the avatar click, so tapping anywhere in the header row while logged out
        // opens the login screen.
        requireView().findViewById<LinearLayout>(R.id.userDataRoot).setOnSingleClick {
            hostActivity.apply {
                // 判断是否登录
                if (AppCache.userCache.getUser()?.userInfoBO == null) startActivity(
                    Intent(this, LoginActivity::class.java)
                )
            }
        }

    }

    override fun loadingStart() {

    }

    override fun loadingEnd() {
    }

    /**
     * Presenter errors leave whatever header state was last set.
     */
    override fun showError(type: Int, msg: String) {
    }
}
