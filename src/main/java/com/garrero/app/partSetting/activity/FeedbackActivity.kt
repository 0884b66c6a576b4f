/*
 * Screen for sending feedback: the user picks a category in a switch, writes a message, may add a
 * contact and pictures, and the presenter sends them. Adding a picture runs
 * presenter.getPermission, then setPermissionResult opens a single-image picker,
 * presenter.uploadPic uploads the file, and picUploaded stores the returned URL in the picture
 * view. Submitting passes the first uploaded URL, the switch index, the contact and the message to
 * presenter.sendFeedback, and feedbackSuccess closes the screen. All loading callbacks share one
 * lazily built dialog. Without user info a page cover asks for login, and it is hidden when an
 * event of type 256 arrives.
 */
package com.garrero.app.partSetting.activity

import android.content.Intent
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.Button
import androidx.appcompat.widget.Toolbar
import com.lib.framework.utils.ToastUtil
import com.lib.libcommon.base.BaseMVPActivity
import com.lib.libselectpic.OnSelectCompleteListener
import com.garrero.app.R
import com.garrero.app.dialog.LoadingDialog
import com.garrero.app.partGeneral.activity.GalleryActivity
import com.garrero.app.partGeneral.bean.PicBean
import com.garrero.app.partLogin.activity.LoginActivity
import com.garrero.app.partSetting.mvp.contract.FeedbackContract
import com.garrero.app.partSetting.mvp.presenter.FeedbackPresenterImpl
import com.garrero.app.util.EditTextUtil
import com.garrero.app.util.FormActivityUtil
import com.garrero.app.view.AddPictureView
import com.garrero.app.view.ClearBtnEditText
import com.garrero.app.view.CountEditText
import com.garrero.app.view.PageCoverView
import com.garrero.app.view.SwitchView
import com.lib.libcommon.util.ViewUtils
import app.ui.ToolbarHelper
import app.boxing.BoxingHelper
import app.cache.AppCache
import com.garrero.app.partGeneral.bean.UserBean
import com.lib.libcommon.event.EventMessage
import org.greenrobot.eventbus.Subscribe
import java.io.File

class FeedbackActivity : BaseMVPActivity<FeedbackContract.Presenter>(), FeedbackContract.View {


    init {
        // The presenter is attached at construction, before initView registers listeners that call
        // presenter.
        setPresenter(FeedbackPresenterImpl(this, coroutineContext))
    }

    override fun getClickViewIds(): List<Int>
        = listOf(
                R.id.btnSubmit
        )

    override fun getLayoutId(): Int
        = R.layout.activity_feedback

    override fun getToolbar(): View
        = findViewById<Toolbar>(R.id.toolbar)

    override fun shouldShowToolbar(): Boolean = true

    override fun initData() {

    }

    override fun initView() {
        ToolbarHelper(this).setRightButtonText(R.string.account_feedback)

        FormActivityUtil.initForm(this)

        val bean: UserBean? = AppCache.userCache.user
        // The cover is shown when there is no user or when the user has no userInfoBO.
        if (bean?.userInfoBO == null) {
            findViewById<PageCoverView>(R.id.pageCover)
                    .showLogin(R.string.not_login, R.string.not_login_tips, false
                    ) {
                        // The cache is read again at click time, so the login screen opens only if
                        // user info is still missing.
                        if (AppCache.userCache.user?.userInfoBO == null) {
                            startActivity(Intent(this, LoginActivity::class.java))
                        }
                    }
        }



        findViewById<SwitchView>(R.id.switchView).setOnSelectChangeListener { index ->
            when (index) {
                // Only indices 0 and 1 change the hint; any other index keeps the current one.
                0 -> {

                    findViewById<CountEditText>(R.id.countEditText).hint = ViewUtils.getResString(this, R.string.input_tips_2)
                }


                1 -> {

                    findViewById<CountEditText>(R.id.countEditText).hint = ViewUtils.getResString(this, R.string.input_tips_1)
                }
            }

        }

        findViewById<AddPictureView>(R.id.addPicView).setAddClick {
            presenter.getPermission()
        }

        // isUploaded picks the source list: server URLs for uploaded pictures, local file paths
        // otherwise, and IS_PATH tells the gallery which kind it gets.
        findViewById<AddPictureView>(R.id.addPicView).setImageOnClickListener { v, index, isUploaded ->
            if (isUploaded) {
                val urls = arrayListOf<String>()
                findViewById<AddPictureView>(R.id.addPicView).getUploadedList()?.forEach { bean ->
                    urls.add(bean.url ?: "")
                }

                // The gallery opens only when the index falls inside the list; otherwise a toast
                // is shown.
                if (urls.isNotEmpty() && index < urls.size) {
                    val intent = Intent(this, GalleryActivity::class.java)
                    intent.putExtra("MEDIA_BEANS", urls)
                    intent.putExtra("index", index)
                    intent.putExtra("IS_PATH", false)
                    startActivity(intent)
                    overridePendingTransition(2130771998, 2130771999)
                } else {
                    ToastUtil.showRes(2131755164)
                }
            } else {
                val paths = arrayListOf<String>()
                findViewById<AddPictureView>(R.id.addPicView).getPathList()?.forEach { path ->
                    paths.add(path)
                }

                if (paths.isNotEmpty() && index < paths.size) {
                    val intent = Intent(this, GalleryActivity::class.java)
                    intent.putExtra("MEDIA_BEANS", paths)
                    intent.putExtra("index", index)
                    intent.putExtra("IS_PATH", true)
                    startActivity(intent)
                    overridePendingTransition(2130771998, 2130771999)
                } else {
                    ToastUtil.showRes(2131755164)
                }
            }
        }
        EditTextUtil.setCharLimit(findViewById<CountEditText>(R.id.countEditText).editText)


        findViewById<CountEditText>(R.id.countEditText).editText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {


                // The button turns on at six characters: a 5-character message keeps it disabled,
                // a 6-character one enables it.
                findViewById<Button>(R.id.btnSubmit).isEnabled = findViewById<CountEditText>(R.id.countEditText).text.length >= 6
            }

        })

        // Starts disabled because the watcher runs only after the text changes.
        findViewById<Button>(R.id.btnSubmit).isEnabled = false
        ViewUtils.setOnSingleClick(findViewById<Button>(R.id.btnSubmit)) {
            // Only the first uploaded picture is sent; with no uploads the URL is null.
            val url = findViewById<AddPictureView>(R.id.addPicView).getUploadedList()?.getOrNull(0)?.url
            presenter.sendFeedback(
                    url,
                    findViewById<SwitchView>(R.id.switchView).selected,
                    findViewById<ClearBtnEditText>(R.id.inputContact).text,
                    findViewById<CountEditText>(R.id.countEditText).text
            )
        }

        ViewUtils.setInputFilters(findViewById<ClearBtnEditText>(R.id.inputContact).editText, arrayOf())
        ViewUtils.setOnEnterAction(findViewById<ClearBtnEditText>(R.id.inputContact).editText) {
            // Enter in the contact field submits only when the button is enabled, so keyboard
            // submits also need six characters.
            if (findViewById<Button>(R.id.btnSubmit).isEnabled) {
                findViewById<Button>(R.id.btnSubmit).callOnClick()
            }
        }
    }

    @Subscribe
    fun onEvent(event: EventMessage) {
        // Only events of type 256 hide the login cover; other events are ignored.
        if (event.type == 256) {
            findViewById<PageCoverView>(R.id.pageCover).hide()

        }
    }

    override fun picUploaded(url: String) {
        val view = findViewById<AddPictureView>(R.id.addPicView)
        // Once the view holds maxCount pictures, a newly uploaded URL is dropped and a toast is
        // shown.
        if (view.size >= view.maxCount) {
            ToastUtil.show(ViewUtils.getFormatString(R.string.max_img_count_tips))
        } else {


            view.urlList.add(PicBean(url))
            view.refresh()
            // The listener is called after refresh, so it sees the view with the new picture.
            view.afterImgAddedListener?.onClick(view)
        }
    }


    override fun feedbackSuccess() {
        finish()
    }

    override fun showError(code: Int, desc: String) {
        ToastUtil.show(desc)
    }

    /**
     * Built on first use and shared by the general and picture loading callbacks; cancelable =
     * false keeps the user from closing it while a request runs.
     */
    val loadingDialog: LoadingDialog by lazy {
        LoadingDialog(this, cancelable = false)
    }

    override fun loadingEnd() {
        loadingDialog.dismiss()
    }

    override fun loadingStart() {
        // Clears the text before showing, so no earlier label stays on the dialog.
        loadingDialog.setLoadingText(null)
        loadingDialog.show()
    }

    override fun picLoadingStart(step: Int, progress: Double) {
        // This may be called many times during one upload; the dialog is shown only once, and step
        // and progress are not used.
        if (!loadingDialog.isShowing) {
            loadingDialog.show()
        }
    }

    override fun picLoadingEnd() {

        loadingDialog.dismiss()
    }

    override fun setPermissionResult(success: Boolean) {
        if (success) {
            // The picker allows one image; only result[0] is uploaded, an empty result does
            // nothing, and a denied permission opens nothing.
            BoxingHelper.openPicker(this, 1615, onSelectCompleteListener = object : OnSelectCompleteListener {
                override fun onComplete(result: List<String>) {
                    if (result.isNotEmpty()) {
                        presenter.uploadPic(File(result[0]))
                    }
                }
            }, maxCount = 1)
        }
    }
}
