/*
 * Lets the user search stocks by keyword, pick up to three, and see their K-line data drawn
 * together in a MultiKlineView. Typing runs searchStocks, which turns each reply into KStock rows
 * marked selected when the same stock id is already in selectedStocks. Tapping a search row
 * toggles it and tapping a selected row removes it; after either change updateTipsVisibility runs
 * first, and only when it shows no permission block does getMultiKlineData reload the chart.
 * getMultiKlineData sends one K-line request per selected stock and fills kLineDataMap keyed by
 * each stock's position in selectedStocks. Both adapters are handed the activity's own lists, and
 * a stock id passed to launch is preselected when the lists are built.
 */
package com.fentalor.stock.module.quote.kcompare

import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.Group
import androidx.recyclerview.widget.RecyclerView

import com.fentalor.stock.R
import com.fentalor.stock.module.quote.MultiKlineActivity
import com.fentalor.stock.module.quote.view.MultiKlineView
import com.fentalor.stock.module.user.LoginActivity
import com.fentalor.stock.module.user.UsQuoteStatementActivity
import com.fentalor.stock.utils.ResourceUtils
import com.fentalor.stock.utils.UserUtil
import com.fentalor.stock.utils.tip.Tip
import com.fentalor.stock.views.TextWatcherAdapter
import com.fentalor.stock.views.state.StateLayout
import com.yx.basic.base.BaseActivity
import com.yx.basic.common.SingleManager
import com.yx.basic.common.feature.Feature
import com.yx.basic.common.rx.NextObserver
import com.yx.basic.common.rx.SingleNextObserver
import com.yx.basic.model.http.engine.base.RxSchedulers
import com.yx.basic.model.quote.QuoteModelHelper
import com.yx.quote.conduct.http.api.response.KLineResponse
import com.yx.quote.conduct.http.api.response.QuoteHttpResponse
import com.yx.quote.domainmodel.manager.QuoteManager
import com.yx.quote.domainmodel.model.Stock
import com.yx.quote.domainmodel.model.quote.data.KLineData
import com.yx.quote.domainmodel.stream.StocksStream

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.disposables.Disposable

import java.util.concurrent.TimeUnit

import com.fentalor.stock.utils.SchemeRouter.SchemeNavigator

import compare.KStock

import feature.StockFeatureCheck

import com.yx.basic.utils.SkinUtil

/**
 * Views are found lazily on first use, so none of them may be touched before the content view is
 * in place.
 */
class KCompareSelectActivity : BaseActivity() {

    private val searchKeyEt: EditText by lazy { findViewById<EditText>(R.id.search_key_et) }
    private val searchClearIv: ImageView by lazy { findViewById<ImageView>(R.id.search_clear_iv) }
    private val stockSearchList: RecyclerView by lazy { findViewById<RecyclerView>(R.id.rv_stock_search) }
    private val selectedList: RecyclerView by lazy { findViewById<RecyclerView>(R.id.rv_stock_selected) }
    private val emptyView: View by lazy { findViewById<View>(R.id.tv_empty) }
    private val selectedTitleGroup: Group by lazy { findViewById<Group>(R.id.group_selected_title) }
    private val multiKlineView: MultiKlineView by lazy { findViewById<MultiKlineView>(R.id.multi_kline_view) }
    private val toLandIv: ImageView by lazy { findViewById<ImageView>(R.id.iv_to_land) }
    private val stateLayout: StateLayout by lazy { findViewById<StateLayout>(R.id.state_layout) }
    private val noPermissionLayout: View by lazy { findViewById<View>(R.id.no_permission_layout) }
    private val bgIv: ImageView by lazy { findViewById<ImageView>(R.id.bg_iv) }
    private val tipsTv: TextView by lazy { findViewById<TextView>(R.id.tips_tv) }
    private val btnTv: TextView by lazy { findViewById<TextView>(R.id.btn_tv) }

    /**
     * Both adapters are the same KSearchAdapter type; they are assigned in initSearchList and
     * initSelectedList, and any code touching them must run after those calls.
     */
    private lateinit var mSearchAdapter: KSearchAdapter
    private lateinit var mSelectedAdapter: KSearchAdapter
    /**
     * The list handed to mSearchAdapter; it is cleared and refilled in place rather than replaced.
     */
    private val searchResults = mutableListOf<KStock>()
    /**
     * Holds at most three stocks; its order sets the keys of kLineDataMap and the order of stocks
     * passed to the chart and to MultiKlineActivity.
     */
    private val selectedStocks = mutableListOf<KStock>()
    private var quoteLoader = QuoteModelHelper.getQuoteHttpLoader()
    /**
     * Keys are positions in selectedStocks; each value starts as an empty list and is replaced
     * when that stock's reply arrives.
     */
    private var kLineDataMap: MutableMap<Int, List<KLineData>> = mutableMapOf()


    /**
     * 搜索变化
     */
    private var searchDisposable: Disposable? = null

    override fun finish() {
        super.finish()
        // The keyboard is hidden through the search field's window token so it does not stay open
        // over the screen underneath.
        val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(searchKeyEt.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
    }

    override fun getLayoutId() = R.layout.activity_k_compare_search

    /**
     * Wires the click and text listeners, then builds the search list before the selected list,
     * because initSelectedList may already start a chart load.
     */
    override fun initBaseView() {
        super.initBaseView()
        searchClearIv.setOnClickListener {
            onClearClick(it)
        }
        btnTv.setOnClickListener {
            onOpenAccountClick(it)
        }
        searchKeyEt.addTextChangedListener(object : TextWatcherAdapter() {
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                // Non-empty text starts a search; empty text cancels any pending search and shows
                // the empty state with a cleared list.
                if (!TextUtils.isEmpty(s)) {
                    searchClearIv.visibility = View.VISIBLE
                    searchStocks(s.toString())
                } else {
                    searchClearIv.visibility = View.GONE
                    // Disposing here keeps a late reply for the old keyword from refilling the
                    // list after it is cleared.
                    searchDisposable?.dispose()
                    emptyView.visibility = View.VISIBLE
                    searchResults.clear()
                    mSearchAdapter.setDataList(searchResults)
                    mSearchAdapter.notifyDataSetChanged()
                }
            }
        })
        multiKlineView.setOnClickListener {
            onKLineViewClick(it)
        }
        toLandIv.setOnClickListener {
            onToLandClick(it)
        }

        initSearchList()
        initSelectedList()
    }

    private fun showEmptyView() {
        emptyView.visibility = View.VISIBLE
    }

    private fun hideEmptyView() {
        emptyView.visibility = View.GONE
    }

    /**
     * Selection state lives on the KStock object itself, so flipping isSelected updates the row
     * shown by the search adapter.
     */
    private fun toggleStockSelection(
        position: Int,
        stock: KStock
    ) {
        if (stock.isSelected) {
            selectedStocks.remove(stock)
            stock.isSelected = false
        } else {
            // Cap of three: with three stocks chosen, tapping a fourth unselected row shows a
            // toast and returns before any list or chart refresh.
            if (selectedStocks.size >= 3) {
                Tip.showToastById2(R.string.charts_stock_select_max)
                return
            }
            selectedStocks.add(stock)
            stock.isSelected = true
        }
        mSearchAdapter.notifyDataSetChanged()
        mSelectedAdapter.setDataList(selectedStocks)
        mSelectedAdapter.notifyDataSetChanged()
        // The selected title and chart area are hidden whenever nothing is selected.
        selectedTitleGroup.visibility = if (selectedStocks.isEmpty()) View.GONE else View.VISIBLE
        stateLayout.visibility = if (selectedStocks.isEmpty()) View.GONE else View.VISIBLE
        // When the permission block is shown, the chart is not loaded.
        if (updateTipsVisibility()) return
        getMultiKlineData()
    }

    private fun searchStocks(keyword: String) {
        // Drops the call if the field text has changed since this keyword was read.
        if (!TextUtils.equals(keyword, searchKeyEt.text.toString())) return
        // The adapter keeps the latest keyword; replies carrying any other keyword are discarded
        // in onSuccess.
        mSearchAdapter.keyword = keyword
        var delay = 0L
        // The first search subscribes at once; if an earlier one is still live, it is disposed and
        // the new one waits 200 ms. Typing "A" then "B" quickly cancels the "A" request and starts
        // "B" after 200 ms; a third key within that wait cancels "B" in turn.
        if (searchDisposable != null && !searchDisposable!!.isDisposed) {
            searchDisposable!!.dispose()
            delay = 200
        }
        val featureStrategy = SingleManager.getFeatureStrategy()
        val excludeTypes = featureStrategy.getExcludeType3().toIntArray()
        // Search markets and excluded types both come from the feature strategy, so results follow
        // the enabled features.
        val stocksStream: StocksStream = QuoteManager.buildStocksStream(
            keyword, 0, 50,
            featureStrategy.getSearchMarket().toTypedArray(),
            null, null, null, null, 0,
            null, null, excludeTypes
        )
        // When OPTIONAL_ZHT is supported but OPTIONAL_CN is not, the stream is sent with
        // excludeNotSHSC set to 1.
        if (SingleManager.getFeatureStrategy().isSupportFeature(Feature.OPTIONAL_ZHT)
            && !SingleManager.getFeatureStrategy().isSupportFeature(Feature.OPTIONAL_CN)
        ) {
            stocksStream.excludeNotSHSC = 1
        }
        QuoteModelHelper.getQuoteManager().requestStream(stocksStream)
            .delaySubscription(delay, TimeUnit.MILLISECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : SingleNextObserver<StocksStream>() {
                override fun onSuccess(stocksStream: StocksStream) {
                    super.onSuccess(stocksStream)
                    if (stocksStream.isSuccessed) {
                        val tKey = stocksStream.keyword
                        val tList = stocksStream.stocks
                        // A reply whose keyword is no longer the adapter's keyword, or that has no
                        // stock list, empties the results instead of showing them.
                        if (tKey != mSearchAdapter.keyword || tList == null) {
                            setSearchResults(null)
                        } else {
                            val resultList: MutableList<KStock> =
                                java.util.ArrayList()
                            for (stock in tList) {
                                val kStock = KStock(stock)
                                // Stocks are matched by id, so a stock already chosen shows as
                                // selected again in a new search.
                                val matchedStock = selectedStocks.find {
                                    it.stock.id == stock.id
                                }
                                kStock.isSelected = matchedStock != null
                                resultList.add(kStock)
                            }
                            setSearchResults(resultList)
                        }
                    } else {
                        setSearchResults(null)
                        // Any error except code 806000 shows a network toast; a failed reply with
                        // no error object shows none.
                        if (null != stocksStream.error && stocksStream.error.errorCode != 806000) {
                            Tip.showToastById3(R.string.network_error_try_again)
                        }
                    }
                }

                // A thrown error shows a toast but leaves the current results as they were.
                override fun onError(e: Throwable) {
                    super.onError(e)
                    Tip.showToastById3(R.string.network_error_try_again)
                }

                override fun onSubscribe(d: Disposable) {
                    super.onSubscribe(d)
                    // The disposable is stored as soon as the subscription starts, so a later
                    // keystroke can cancel this search even during its delay.
                    searchDisposable = d
                }
            })
    }

    /**
     * A null argument clears the results; the empty view then follows the adapter's item count.
     */
    private fun setSearchResults(data: MutableList<KStock>?) {
        searchResults.clear()
        if (null != data) {
            searchResults.addAll(data)
        }
        mSearchAdapter.setDataList(searchResults)
        if (mSearchAdapter.itemCount == 0) {
            showEmptyView()
        } else {
            hideEmptyView()
        }
    }

    private fun initSearchList() {
        mSearchAdapter = KSearchAdapter(this)
        stockSearchList.adapter = mSearchAdapter
        // The adapter's data is cast to KStock, which is the only type placed in searchResults.
        mSearchAdapter.setOnItemClickListener { position, data ->
            toggleStockSelection(position, data as KStock)
        }
    }

    /**
     * A stock id from the intent is preselected, named from its quote and loaded into the chart;
     * without the extra the screen starts with nothing selected.
     */
    private fun initSelectedList() {
        val stockId =
            intent.getStringExtra("key_stock_id")
        val stock = if (stockId != null) Stock.newStock(stockId) else null
        if (stock != null) {
            val kStock = KStock(stock)
            kStock.isSelected = true
            selectedStocks.add(kStock)
            selectedTitleGroup.visibility = if (selectedStocks.isEmpty()) View.GONE else View.VISIBLE
            stateLayout.visibility = if (selectedStocks.isEmpty()) View.GONE else View.VISIBLE
            // nameFromQuote's callback uses mSelectedAdapter, which is assigned below; it relies
            // on the reply arriving on the main-thread scheduler after this method has returned.
            nameFromQuote(kStock)
            getMultiKlineData()
        }

        mSelectedAdapter = KSearchAdapter(this)
        mSelectedAdapter.setDataList(selectedStocks)
        selectedList.adapter = mSelectedAdapter
        // Tapping a row in the selected list removes that stock.
        mSelectedAdapter.setOnItemClickListener { pos, data ->
            removeSelectedStock(pos, data as KStock)
        }
    }

    /** A stock given by id alone takes its name from its quote (its row and the legend). */
    private fun nameFromQuote(kStock: KStock) {
        // Asks for one realtime record with the user's quote permission for the stock's market;
        // failures are ignored, so the stock keeps whatever name newStock gave it.
        val permission = SingleManager.getUserInfo().getQuotePermission(kStock.stock.market)
        QuoteModelHelper.getQuoteManager().requestStream(QuoteManager.buildRealtimeStream(kStock.stock, 1, permission))
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ answer ->
                answer.singleInfo?.stock?.name?.let {
                    // The name is written onto the Stock object that both the selected adapter and
                    // the chart hold, so both show it after the refresh and redraw.
                    kStock.stock.name = it
                    mSelectedAdapter.notifyDataSetChanged()
                    multiKlineView.invalidate()
                }
            }, { })
    }

    private fun removeSelectedStock(
        position: Int,
        stock: KStock
    ) {
        selectedStocks.remove(stock)
        mSelectedAdapter.setDataList(selectedStocks)
        mSelectedAdapter.notifyDataSetChanged()
        // The matching search row, if it is among the current results, is unchecked; if it is not,
        // nothing in the search list changes.
        searchResults.find { it == stock }?.isSelected = false
        mSearchAdapter.notifyDataSetChanged()
        selectedTitleGroup.visibility = if (selectedStocks.isEmpty()) View.GONE else View.VISIBLE
        stateLayout.visibility = if (selectedStocks.isEmpty()) View.GONE else View.VISIBLE

        if (updateTipsVisibility()) return
        getMultiKlineData()
    }

    /**
     * Sends one K-line request per selected stock and seeds each index with an empty list, so
     * every selected position has a map entry before any reply arrives.
     */
    private fun getMultiKlineData() {
        if (selectedStocks.isEmpty()) return
        val klineList = mutableListOf<Observable<QuoteHttpResponse>>()
        selectedStocks.forEachIndexed { index, stock ->
            val observable = quoteLoader.queryKLineDatas(
                stock.stock,
                "7",
                "0", "1", "220",
                SingleManager.getUserInfo().getQuotePermission(stock.stock.market)
            )
            klineList.add(observable)
            kLineDataMap[index] = emptyList()
        }
        if (klineList.isEmpty()) return
        stateLayout.showLoadingView()
        // mergeDelayError lets every request finish before an error is raised. Successful replies
        // still fill the map, but on any failure onComplete never runs, so the chart keeps its old
        // data and the error view shows instead.
        Observable.mergeDelayError(klineList)
            .compose(RxSchedulers.io_main())
            .subscribe(object : NextObserver<QuoteHttpResponse>() {
                override fun onNext(t: QuoteHttpResponse) {
                    super.onNext(t)
                    // Replies whose data is null or yields no K-line list leave that stock's empty
                    // placeholder in place.
                    val code = t.data as KLineResponse?
                    code?.let {
                        val klineDatas =  code.toKLineDatas()
                        klineDatas?.let {
                            // Merged replies arrive in completion order, not request order, so
                            // each is mapped back to its stock by code and market.
                            val index = selectedStocks.indexOfFirst { stock ->
                                stock.stock.code == code.code &&  stock.stock.market == code.market
                            }
                            kLineDataMap[index] = it
                        }

                    }
                }

                override fun onError(e: Throwable) {
                    super.onError(e)
                    stateLayout.showErrorView()
                }

                override fun onComplete() {
                    super.onComplete()
                    stateLayout.showSuccessView()
                    // The map and the stock list share selectedStocks' order, so key 0 is drawn
                    // with the first stock, and so on.
                    multiKlineView.setKLineNode(kLineDataMap, selectedStocks.map { it.stock })
                }
            })
    }

    /**
     * Opens the full chart screen with the selected stocks in selection order.
     */
    private fun onKLineViewClick(view: View) {
        val stocks = arrayListOf<Stock>()
        selectedStocks.forEach { stocks.add(it.stock) }
        MultiKlineActivity.start(this, stocks)
    }

    private fun onClearClick(view: View) {
        searchKeyEt.setText("")
    }

    /**
     * Returns true when any selected stock is a US index and usIndexQuotePermission is not 2. The
     * message is picked in order: account not opened, then bit 2 of extendStatus unset, then
     * permission below the highest level. If none of these match, the texts keep their earlier
     * values.
     */
    private fun updateTipsVisibility(): Boolean {
        var needPermission = selectedStocks.any {
            StockFeatureCheck.isUsIndex(it.stock)
        }
        val accountStatus = SingleManager.getUserInfo().extendStatus
        // Bit test: extendStatus 6 (binary 110) gives 6 and 2 = 2, so the check holds; 5 (binary
        // 101) gives 0, so it fails.
        val checkUsIndexJumpPermission = (accountStatus and 2) == 2
        needPermission =
            needPermission && SingleManager.getUserInfo().usIndexQuotePermission != 2

        noPermissionLayout.visibility = if (!needPermission) View.GONE else View.VISIBLE
        if (needPermission) {
            if (!SingleManager.getUserInfo().isOpenedAccount) {
                tipsTv.text = ResourceUtils.getString(R.string.us_index_quote_open_account_tip)
                btnTv.text = ResourceUtils.getString(R.string.quote_open_account)
            } else if (!checkUsIndexJumpPermission) {
                tipsTv.text = ResourceUtils.getString(R.string.quote_declare_tips)
                btnTv.text = ResourceUtils.getString(R.string.quote_declare)
            } else if (SingleManager.getUserInfo().usIndexQuotePermission < SingleManager.getUserInfo().highestUSIndexQuotePermission) {
                tipsTv.text = ResourceUtils.getString(R.string.permission_msg_short)
                btnTv.text = ResourceUtils.getString(R.string.get_permission)
            }
            // Outside night mode, the background image is dropped and replaced by the foreground
            // color.
            if (!SkinUtil.isSkinNightMode()) {
                bgIv.setImageDrawable(null)
                bgIv.setBackgroundColor(ResourceUtils.getColor(R.color.colorForeground))
            }
        }
        return needPermission
    }

    override fun onResume() {
        super.onResume()
        // Rechecks permission on every return to the screen, such as after login, but does not
        // reload the chart.
        updateTipsVisibility()
    }

    /**
     * Runs the same checks as updateTipsVisibility, in the same order, after first sending a
     * logged-out user to login.
     */
    private fun onOpenAccountClick(it: View) {
        val accountStatus = SingleManager.getUserInfo().extendStatus
        val checkUsIndexJumpPermission = (accountStatus and 2) == 2
        if (!SingleManager.getUserInfo().isLogin) {
            LoginActivity.start(this)
            return
        }
        if (!SingleManager.getUserInfo().isOpenedAccount) {
            SchemeNavigator.navigate(this,"fentaLor-goto://main_trade")
            return
        }
        if (!checkUsIndexJumpPermission) {
            // After the statement screen returns, the quote permission is refreshed; the chart
            // reloads only if that clears the block.
            UsQuoteStatementActivity.startForResult(this) { activity, requestCode, resultCode, data ->
                UserUtil.refreshQuoteAuth(this, true,  bindToLifecycle<Any>()) {
                    if (!updateTipsVisibility()) getMultiKlineData()
                }
            }
            return
        }
        if (SingleManager.getUserInfo().usIndexQuotePermission < SingleManager.getUserInfo().highestUSIndexQuotePermission) {
            // Here only the tips are refreshed; the chart is not reloaded.
            UserUtil.refreshQuoteAuth(this, true,  bindToLifecycle<Any>()) {
                updateTipsVisibility()
            }
            return
        }
        SchemeNavigator.navigate(this,"fentaLor-goto://main_trade")
    }

    override fun isHideKeyboardOnOutEdit() = true

    /**
     * Opens the same screen as a tap on the chart, with the same stock list.
     */
    private fun onToLandClick(view: View) {
        val stocks = arrayListOf<Stock>()
        selectedStocks.forEach { stocks.add(it.stock) }
        MultiKlineActivity.start(this, stocks)
    }

    companion object Starter {
        @JvmStatic
        fun launch(context: Context, stockId: String?) {
            Intent(context, KCompareSelectActivity::class.java).apply {
                putExtra("key_stock_id", stockId)
                context.startActivity(this)
            }
        }
    }
}
