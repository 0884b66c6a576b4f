/*
 * Runs a search screen where one text field drives three panels: search history, live hints and
 * paged results. Each edit asks the presenter for hints, or calls showView(0) when the field is
 * blank. A search sets the field text without firing the watcher, then asks for the first page of
 * results. The presenter answers through the View contract methods: setSearchHintList,
 * setSearchList, setSearchHistory, showView and the loading calls. One Handler posts the delayed
 * keyboard request, and onDestroy clears it.
 */
package com.garrero.app.partSearch.activity

import android.content.Context
import android.os.Handler
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.InputMethodManager

import androidx.recyclerview.widget.LinearLayoutManager

import com.google.android.flexbox.FlexDirection
import com.google.android.flexbox.FlexWrap
import com.google.android.flexbox.FlexboxLayoutManager
import com.google.android.flexbox.JustifyContent
import com.lib.libcommon.base.BaseMVPActivity
import com.lib.libcommon.base.easyadapter.recyclerview.EasyRVAdapter
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener
import com.garrero.app.R
import com.garrero.app.partSearch.adapter.MangaHistoryWordAdapter
import com.garrero.app.partSearch.adapter.MangaSearchAdapter
import com.garrero.app.partSearch.adapter.MangaSearchHintAdapter
import com.garrero.app.partSearch.bean.MangaSearchBean
import com.garrero.app.partSearch.bean.MangaSearchListBean
import com.garrero.app.partSearch.mvp.contract.MangaSearchContract
import com.garrero.app.partSearch.mvp.presenter.MangaSearchPresenterImpl
import com.garrero.app.util.FormActivityUtil

import kotlinx.android.synthetic.main.activity_manga_search.*

import com.lib.libcommon.util.dp as dpToPx
import com.lib.libcommon.util.finishLoading
import com.lib.libcommon.util.finishLoadingNoMore
import com.lib.libcommon.util.hide
import com.lib.libcommon.util.isVisible
import com.lib.libcommon.util.onClick
import com.lib.libcommon.util.onEditFocusLost
import com.lib.libcommon.util.setItemSpacing
import com.lib.libcommon.util.setupStatusBar
import com.lib.libcommon.util.show
import app.util2.Navigator

class MangaSearchActivity : BaseMVPActivity<MangaSearchContract.Presenter>(), MangaSearchContract.View ,OnLoadMoreListener {
    init {
        // The presenter is built in init, before initView and initData run, so every later call
        // already has one; it gets the base class's coroutineContext.
        presenter = MangaSearchPresenterImpl(this,coroutineContext)
    }

    override fun getLayoutId(): Int = R.layout.activity_manga_search

    private val handler = Handler()

    override fun initView() {
        FormActivityUtil.lightMode(this)
        setupStatusBar(searchRoot, this)

        btnCancel.onClick { finish() }
        editSearch.editText.addTextChangedListener(textWatcher)
        // search with the current input when it is not blank
        editSearch.editText.onEditFocusLost() {
            // Only a non-blank trimmed value starts a search; search() itself then sends the
            // untrimmed field text.
            val keyword = editSearch.editText?.text?.trim()
            if (!keyword.isNullOrEmpty()) {
                search()
            }
        }

        // show the soft keyboard after a short delay
        handler.postDelayed({
            showKeyboard(this)
        }, 300)



        btnDelHistory.onClick {
            presenter.clearSearchHistory()
            // The size is read before clear() so the removal notice covers the old rows; with 5
            // words, positions 0 to 4 are removed.
            val size = historyAdapter.words.size
            historyAdapter.words.clear()
            historyAdapter.notifyItemRangeRemoved(0, size)
        }

        searchHintList.layoutManager = LinearLayoutManager(this)
        searchHintList.adapter = hintAdapter
        // Type 0 makes a hint tap search that hint's title; type 1, set below for results, opens
        // the detail screen instead.
        hintAdapter.onItemClickListener = ItemClickListener<Any>(0,this)
        searchMangaList.layoutManager = LinearLayoutManager(this)
        searchMangaList.adapter = searchAdapter
        searchMangaList.setItemSpacing(bottom = 16.dpToPx())
       searchAdapter.onItemClickListener = ItemClickListener<Any>(1,this)
        // History words flow left to right and wrap onto new rows as chips.
        historyWordList.layoutManager = FlexboxLayoutManager(this, FlexDirection.ROW)
            .apply {
                flexWrap = FlexWrap.WRAP
                justifyContent = JustifyContent.FLEX_START
            }
        historyWordList.adapter = historyAdapter
        // History entries are plain strings, so the clicked item is the keyword itself.
        historyAdapter.onItemClickListener = EasyRVAdapter.OnItemClickListener { view, i, any ->
            val keyword = any as String
            search(keyword)
        }

       // Only pull-up paging is on; pull-down refresh is off, so onLoadMore is the only gesture
       // that asks for more results.
       refresh.setEnableLoadMore(true)
        refresh.setEnableRefresh(false)
        refresh.setOnLoadMoreListener(this)
        refresh.setFooterMaxDragRate(10f)

    }

    override fun initData() {
        presenter.getSearchHistory()
    }

    /**
     * With no keyword this reruns the current field text; the error retry and the focus-loss
     * handler rely on that.
     */
    fun search(keyword: String? = null) {
        if (keyword != null) {
            // The watcher is detached while the text is set, so filling in a keyword does not also
            // trigger a hint request.
            editSearch.editText.removeTextChangedListener(textWatcher)
            editSearch.text = keyword
            editSearch.editText.addTextChangedListener(textWatcher)
        }
        presenter.getSearchList(editSearch.text, isRefresh = true)
    }


    private val hintAdapter by lazy { MangaSearchHintAdapter(this, arrayListOf()) }
    private val searchAdapter by lazy { MangaSearchAdapter(this, arrayListOf()) }
    private val historyAdapter by lazy {
        MangaHistoryWordAdapter(this, arrayListOf())
    }

    private val textWatcher = object : TextWatcher {
        override fun afterTextChanged(s: Editable?) {
            // The watcher reads editSearch.text rather than s; only the final text matters, so the
            // other two callbacks stay empty.
            if (editSearch.text.trim().isNotEmpty()) {
               presenter.getSearchHintList(editSearch.text)
            } else {
                showView(0)
            }
        }

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        }
    }

    /**
     * @param type 0：历史  1：模糊搜索结果  2：列表搜索结果
     */
    override fun showView(type: Int) {
        // Each branch returns at once if its panel is already visible. Types 0 and 1 then fall
        // through and hide resultRoot, while type 2 returns itself. For example, showView(1) with
        // history shown hides history, shows hints, then hides results.
        when (type) {
            0 -> {
                if (!historyRoot.isVisible()) {
                    show(historyRoot)
                    hide(hintRoot)
                } else
                    return
            }
            1 -> {
                if (!hintRoot.isVisible()) {
                    hide(historyRoot)
                    show(hintRoot)
                } else
                    return
            }
            2 -> {
                if (!resultRoot.isVisible()) {
                    hide(historyRoot)
                    hide(hintRoot)
                    show(resultRoot)
                }
                return
            }
            else -> return
        }
        hide(resultRoot)
    }

    override fun setSearchHintList(txt: String,bean: MangaSearchBean) {
        hintAdapter.refresh(bean.list,txt)
    }

    override fun setSearchList(txt: String, bean: MangaSearchBean,isRefresh : Boolean) {
        if (isRefresh){
            // The no-data label depends only on the first page; later pages always hide it.
            if (bean.list.isNullOrEmpty()){
                show(txtNoData)
            }else{
                hide(txtNoData)
            }
        }else{
            hide(txtNoData)
        }
        searchAdapter.refresh(bean.list,txt,isRefresh)
        // A null total counts as 0, so paging ends at once. For 20 items of 45, loading finishes
        // and the no-more flag is reset; at 45 of 45, no more data is shown.
        if (searchAdapter.itemCount >= (bean.total?:0)) {
            refresh.finishLoadingNoMore()
        } else {
            refresh.finishLoading()
            refresh.setNoMoreData(false)
        }
    }

    override fun setSearchHistory(list: List<String>) {
        historyAdapter.refresh(list)
    }

    override fun showError(type: Int, msg: String) {
        // Every error, whatever its type or msg, shows the network error cover. The retry reruns
        // the first-page search for the current text, even if a hint or later-page request was the
        // one that failed.
        pageCover.showNetError {
            search()
        }
    }

    override fun loadingStart() {
        pageCover.showLoading()
    }

    override fun loadingEnd() {
        pageCover.hide()
    }

    override fun onDestroy() {
        super.onDestroy()
        handler.removeCallbacksAndMessages(null)
    }

    companion object {
        private fun showKeyboard(mContext: MangaSearchActivity) {
            // Focus is requested first, so showSoftInput targets the focused field.
            mContext.editSearch.editText.requestFocus()
            val manager = mContext.editSearch.editText.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            manager.showSoftInput(mContext.editSearch.editText, 0)
        }
    }

    /**
     * The activity is held as Any and cast on each click. A type other than 0 or 1 throws
     * NullPointerException.
     */
    class ItemClickListener<T>(val type:Int,val activity:Any) : EasyRVAdapter.OnItemClickListener{
        override fun onItemClick(view: View?, i: Int, data: Any?) {
            when(type){
                0 ->{
                    val bean = data as MangaSearchListBean
                    (activity as MangaSearchActivity).search(bean.title)
                }
                1 ->{
                    val bean = data as MangaSearchListBean
                    // A null id skips navigation.
                    bean.id?.toInt()?.let { mangaId ->
                        Navigator.openMangaDetail(activity as MangaSearchActivity, mangaId, bean.title,"搜索")
                    }
                }
                else ->{
                    throw NullPointerException()
                }
            }
        }

    }

    override fun onLoadMore(refreshLayout: RefreshLayout) {
        // isRefresh = false comes back through setSearchList, where it keeps the no-data label
        // hidden and tells the adapter this is not a first page.
        presenter.getSearchList(editSearch.text, isRefresh = false)
    }

}
