/*
 * Runs a stock search screen: before any text is typed it shows recent history, a fund header,
 * recommended topics and multi-asset blocks, and once text is typed it shows keyword results
 * instead. Each text change calls startSearchStatic, which builds a StocksStream query from the
 * search type, market limits and feature flags, then hands the answer to searchStocksStatic on the
 * main thread. searchStocksStatic refills searchResults, a list that SearchAdapter also holds.
 * Picking a stock posts a StockSelectedEvent and finishes (types 1 and 4), opens a web page for
 * OTC funds, or opens StockDetailActivity. Picks are kept in recentStocks, saved to the store and
 * redrawn by refreshItems.
 */
package com.fentalor.stock.module.quote.search;

import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fentalor.stock.R;
import com.fentalor.stock.bean.EmptyStateItem;
import com.fentalor.stock.bean.HotWordsItem;
import com.fentalor.stock.bean.RecentHistoryItem;
import com.fentalor.stock.bean.TitleItem;
import com.fentalor.stock.module.quote.api.bean.MultiassetBean;
import com.fentalor.stock.module.quote.api.response.FundHomePageResponse;
import com.fentalor.stock.module.quote.api.response.MultiFinanceResponse;
import com.fentalor.stock.module.quote.api.response.SearchRecommendResponse;
import com.fentalor.stock.module.quote.search.adpter.ETFAdapter;
import com.fentalor.stock.module.quote.search.adpter.SearchAdapter;
import com.fentalor.stock.module.quote.search.view.StockFlowLayout;
import com.fentalor.stock.module.quote.stockquote.StockDetailActivity;
import com.fentalor.stock.module.web.CommonWebViewActivity;
import com.fentalor.stock.utils.ClickThrottle;
import com.fentalor.stock.utils.DateMillisUtil;
import com.fentalor.stock.utils.DensityUtils;
import com.fentalor.stock.utils.ImageLoader;
import com.fentalor.stock.utils.ResourceUtils;
import com.fentalor.stock.utils.YXUtils;
import com.fentalor.stock.utils.tip.Tip;
import com.fentalor.stock.views.TextWatcherAdapter;
import com.fentalor.stock.views.recycler.SlimAdapter;
import com.fentalor.stock.views.recycler.inject.IViewInjector;
import com.fentalor.stock.views.state.StateLayout;
import com.yx.basic.base.BaseActivity;
import com.yx.basic.base.BaseApplication;
import com.yx.basic.common.HttpDomainPath;
import com.yx.basic.common.SingleManager;
import com.yx.basic.common.feature.Feature;
import com.yx.basic.common.feature.IFeatureStrategy;
import com.yx.basic.common.rx.NextObserver;
import com.yx.basic.common.rx.SingleNextObserver;
import com.yx.basic.model.quote.QuoteModelHelper;
import com.yx.basic.utils.Check;
import com.yx.quote.domainmodel.manager.QuoteManager;
import com.yx.quote.domainmodel.model.Stock;
import com.yx.quote.domainmodel.stream.StocksStream;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import optstock.OptStockHelper;

import com.trello.rxlifecycle4.android.ActivityEvent;

import event.ActivityFinishEvent;
import event.StockSelectedEvent;

/**
 * Also the SearchAdapter's stock listener: its add-to-watchlist callback lands in onStockSelected.
 */
public class SearchActivity extends BaseActivity implements SearchAdapter.OnStockClickListener {

    /**
     * Read from the intent, default -1. Types 1 and 4 return the picked stock to the caller and
     * finish. Type 3 limits the query and history to US standard stocks, and result clicks only
     * record history. Any other value opens the detail screen.
     */
    private int searchType;
    /**
     * A single market code. "sz", "sh" and "hk" are treated as one group both when querying and
     * when filtering history.
     */
    private String searchMarket;
    /**
     * When non-null and non-empty, it replaces searchMarket as the query's market list and filters
     * history for type 1. A null or empty list means no limit.
     */
    private List allowedMarkets;
    /**
     * Watchlist group that new stocks join. Ids above 10 use groupName in the toast; smaller ids
     * use the "all" string.
     */
    private int groupId;
    private String groupName;

    private EditText searchEdit;
    private ImageView clearButton;

    // before search layout
    private RecyclerView fundRecycler;
    // after search layout
    private ViewGroup afterSearchLayout;
    private RecyclerView resultRecycler;

    /**
     * Switches the results area between its empty view and the list, depending on how many results
     * the last search returned.
     */
    protected StateLayout stateLayout;

    /**
     * Drives the pre-search list in fundRecycler. Its content is rebuilt in full by refreshItems
     * from displayItems.
     */
    private SlimAdapter slimAdapter;
    /**
     * Built over the same searchResults list object, so clearing and refilling that field followed
     * by notifyDataSetChanged is what updates the results list.
     */
    private SearchAdapter searchAdapter;
    /**
     * One instance is shared by every multi-asset row. refreshItems sets its column id once per
     * non-empty bean, so the last such bean's id is the one that stays.
     */
    private ETFAdapter etfAdapter;

    private OptStockHelper optStockHelper;
    /**
     * The running search subscription, captured in onSubscribe so that a new keyword or cleared
     * text can cancel it.
     */
    private Disposable searchDisposable;
    /**
     * Tag put on the fund header TitleItem; onMoreFundClick only navigates for titles carrying it.
     */
    private final String fundType = "fund";
    /**
     * Newest first, unique by stock id, at most 50 entries. It is what the history flow shows and
     * what saveRecent persists.
     */
    private ArrayList recentStocks = new ArrayList<>();
    /**
     * Raw results of the latest search. Click handlers index into it by adapter position.
     */
    private List searchResults = new ArrayList<>();
    /**
     * Reused for every refresh: cleared and refilled, then passed to slimAdapter.updateData.
     */
    private List displayItems = new ArrayList<>();
    /**
     * Counts calls to refreshItems; the empty-state row is only added from the fifth call onward.
     */
    private int refreshCount;
    /**
     * The three responses below each add a section in refreshItems, but only when non-null and
     * holding data.
     */
    private SearchRecommendResponse recommendResponse;
    private MultiFinanceResponse multiFinanceResponse;
    private FundHomePageResponse.NormalFundBean fundHomePage;

    /**
     * True only when a non-empty allow list lacks the stock's market. For example, with
     * allowedMarkets ["hk"], a "us" stock is excluded and an "hk" stock is kept.
     */
    private boolean isExcludedMarket(Stock stock) {
        return allowedMarkets != null && !allowedMarkets.isEmpty() && !allowedMarkets.contains(stock.getMarket());
    }

    /**
     * The text watcher marks the button selected whenever text is present. So with text it clears
     * the field, which in turn restores the pre-search list; with no text it opens the picture
     * import screen.
     */
    private void onClearClick(View v) {
        if (v.isSelected()) {
            searchEdit.setText(null);
        } else {
            PictureToLoadStockActivity.start(this);
        }
    }

    private void onCancelClick(View v) {
        onBackPressed();
    }

    /**
     * Binds the history flow to recentStocks. Tapping a stock goes through openStock, "more" flips
     * the folded state, and "clear" empties and saves the history.
     */
    private void bindRecentFlow(RecentHistoryItem item, IViewInjector holder) {
        StockFlowLayout flowLayout = (StockFlowLayout) holder.findViewById(R.id.layout_stock_flow);
        flowLayout.setTitle(ResourceUtils.getString(R.string.search_history));
        flowLayout.setCallBack(this::openStock);
        flowLayout.getMoreV().setOnClickListener(v -> toggleFold(flowLayout, v));
        flowLayout.getClearV().setOnClickListener(this::clearRecent);
        flowLayout.resetStocks(this.recentStocks);
    }

    /**
     * The empty drawable is sized 120×130 dp, the same as the one on the results empty view.
     */
    private void bindEmptyView(EmptyStateItem item, IViewInjector holder) {
        holder.text(R.id.tv_empty, item.getText());
        TextView emptyTv = (TextView) holder.findViewById(R.id.tv_empty);
        ResourceUtils.setTextDrawable(this, emptyTv,R.drawable.ic_search_empty,
                DensityUtils.dp2px(120),DensityUtils.dp2px(130));
    }

    /**
     * Static, so it opens the banner target from the current top activity rather than from this
     * instance; the throttle drops rapid repeat taps.
     */
    private static void onRecommendClick(SearchRecommendResponse.ListBean.ItemsBean item, View v) {
        if (ClickThrottle.tryAcquire()) {
            YXUtils.openAdBanner(BaseApplication.getTopActivity(), item.jumpType, item.jumpUrl);
        }
    }

    /**
     * Titles without the fund tag, such as topic or multi-asset headings, take the click and do
     * nothing.
     */
    private void onMoreFundClick(TitleItem item, View v) {
        if (TextUtils.equals(fundType, item.getType())) {
            if (ClickThrottle.tryAcquire()) {
                SingleManager.getGotoNativeTools().startActivity(SearchActivity.this,
                        "fentaLor-goto://main_fund");
            }
        }
    }

    /**
     * position is written by refreshItems in data order, so only the first fund gets the gold logo
     * and every later one gets silver.
     */
    private void bindFundItem(FundHomePageResponse.NormalFundBean.DataBean item, IViewInjector holder) {
        holder.image(R.id.iv_logo, item.position == 0 ? R.drawable.ic_fund_gold : R.drawable.ic_fund_silver);
        holder.text(R.id.tv_title, item.title);
        holder.text(R.id.tv_profit, item.getProfit());
        holder.textColor(R.id.tv_profit, item.getProfitColor());
        holder.text(R.id.tv_desc, item.getTypeDesc());
        holder.text(R.id.tv_profit_type, item.apyTypeName);
        holder.itemView().setOnClickListener(v -> onFundItemClick(item, v));
    }

    /**
     * Same layout as the history flow, but with the clear control hidden; taps on popular stocks
     * go to onPopularStockClick.
     */
    private void bindHotFlow(HotWordsItem item, IViewInjector holder) {
        StockFlowLayout flowLayout = (StockFlowLayout) holder.findViewById(R.id.layout_stock_flow);
        flowLayout.showClear(false);
        flowLayout.setTitle(ResourceUtils.getString(R.string.popular_searches));
        flowLayout.getMoreV().setOnClickListener(v -> toggleFoldStatic(flowLayout, v));
        flowLayout.setCallBack(this::onPopularStockClick);
        throw null;
    }

    //热门搜索列表中的item点击
    private void onPopularStockClick(Stock stock) {
        // Same routing as openStock, and like it does not add the stock to history.
        if (ClickThrottle.tryAcquire()) {
            // OTC funds open the fund detail web page by code and skip every other branch.
            if (stock.isOtcFundStock()) {
                CommonWebViewActivity.start(this, "",
                        HttpDomainPath.buildWebUrl("/hqzx/market/fund.html#/detail/" + stock.getCode()));
                return;
            }

            // In types 1 and 4, the marketLimited flag tells the receiver whether a market limit
            // was in force.
            if (searchType == 1 || searchType == 4) {
                StockSelectedEvent stockSelectedEvent = new StockSelectedEvent(stock);
                stockSelectedEvent.setMarketLimited(!TextUtils.isEmpty(searchMarket));
                SingleManager.getRxBus().post(stockSelectedEvent);
                finish();
            } else {
                openStockDetail(stock);
            }
        }
    }

    /**
     * Subtitle and "more" views are hidden when their text is empty, so plain section titles show
     * only the heading.
     */
    private void bindTitleItem(TitleItem item, IViewInjector holder) {
        holder.text(R.id.tv_title, item.getTitle());
        holder.text(R.id.tv_sub_title, item.getSubTitle());
        holder.visibility(R.id.tv_sub_title, Check.isEmpty(item.getSubTitle()) ? View.GONE : View.VISIBLE);
        holder.text(R.id.tv_more, item.getMoreText());
        holder.visibility(R.id.tv_more, Check.isEmpty(item.getMoreText())?View.GONE:View.VISIBLE);
        // searchFund
        holder.itemView().setOnClickListener(v -> onMoreFundClick(item, v));
    }

    /**
     * Loads the remote icon with a default drawable in its place.
     */
    private void bindInvestmentItem(SearchRecommendResponse.ListBean.ItemsBean item,
            IViewInjector holder) {
        ImageView logoIv = (ImageView) holder.findViewById(R.id.iv_logo);
        ImageLoader.load(this, item.icon,
                R.drawable.icon_multi_default, logoIv);
        holder.text(R.id.tv_name, item.title);
        holder.text(R.id.tv_desc, item.subTitle);
        holder.itemView().setOnClickListener(v -> onRecommendClick(item, v));
    }

    //多资产配置模块
    private void bindMultiFinanceItem(MultiassetBean item, IViewInjector holder) {
        // The layout manager is set on every bind. The shared adapter is only attached when the
        // row does not already use it, which avoids resetting the adapter on each bind.
        RecyclerView recyclerView = (RecyclerView) holder.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(
                new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        if (recyclerView.getAdapter() != etfAdapter) {
            recyclerView.setAdapter(etfAdapter);
        }
        etfAdapter.setBlocks(item.getBlocks());
    }

    /**
     * Reads the stock from searchResults by position and ignores the stock passed in; the empty
     * check guards against a list cleared by a newer search. The stock is added to history before
     * routing, so OTC funds and type 3 picks are recorded too.
     */
    private void onResultClick(int position, Stock stock) {
        if (ClickThrottle.tryAcquire()) {
            if (searchResults.isEmpty()) {
                return;
            }
            Stock selectedStock = (Stock) searchResults.get(position);
            addRecentStock(selectedStock);
            if (selectedStock.isOtcFundStock()) {
                CommonWebViewActivity.start(this, "",
                        HttpDomainPath.buildWebUrl("/hqzx/market/fund.html#/detail/" + selectedStock.getCode()));
                return;
            }

            if (searchType == 1 || searchType == 4) {
                StockSelectedEvent stockSelectedEvent = new StockSelectedEvent(selectedStock);
                stockSelectedEvent.setMarketLimited(!TextUtils.isEmpty(searchMarket));
                SingleManager.getRxBus().post(stockSelectedEvent);
                finish();
            } else if (searchType == 3) {
                // do nothing
            } else {
                openStockDetail(selectedStock);
            }
        }
    }

    /**
     * Handles taps in the history flow. These stocks are already in history, so they are not
     * re-added or moved up.
     */
    private void openStock(Stock stock) {
        if (ClickThrottle.tryAcquire()) {
            if (stock.isOtcFundStock()) {
                CommonWebViewActivity.start(this, "",
                        HttpDomainPath.buildWebUrl("/hqzx/market/fund.html#/detail/" + stock.getCode()));
                return;
            }

            if (searchType == 1 || searchType == 4) {
                StockSelectedEvent stockSelectedEvent = new StockSelectedEvent(stock);
                stockSelectedEvent.setMarketLimited(!TextUtils.isEmpty(searchMarket));
                SingleManager.getRxBus().post(stockSelectedEvent);
                finish();
            } else {
                openStockDetail(stock);
            }
        }
    }

    /**
     * Funds open the same fund detail page as OTC stocks, keyed by fundId.
     */
    private void onFundItemClick(FundHomePageResponse.NormalFundBean.DataBean item, View v) {
        if (ClickThrottle.tryAcquire()) {
            CommonWebViewActivity.start(this, "",
                    HttpDomainPath.buildWebUrl("/hqzx/market/fund.html#/detail/" + item.fundId));
        }
    }

    /**
     * Toggles watchlist membership. A stock not yet watched is added to groupId and to history,
     * and the helper shows the group name. A watched stock is removed via group 0 and a removal
     * toast is shown.
     */
    @Override
    public void onStockSelected(Stock stock) {
        if (!SingleManager.getOptStockManager().isOptStock(stock)) {
            SingleManager.getOptStockManager().addStock(groupId, stock);
            addRecentStock(stock);
            String toastGroupName;
            if (groupId > 10) {
                toastGroupName = groupName;
            } else {
                toastGroupName = ResourceUtils.getString(R.string.all);
            }
            optStockHelper.onStockAdded(toastGroupName, stock);
        } else {
            SingleManager.getOptStockManager().removeStock(0 ,stock);
            optStockHelper.onStockRemoved();
            Tip.showToastQuiet(getString(R.string.stock_remove));
        }
    }

    /**
     * Both toggles flip the flow between folded and expanded; the view passed in is unused.
     */
    private static void toggleFoldStatic(StockFlowLayout flowLayout, View view) {
        flowLayout.foldFlow(!flowLayout.isFold());
    }

    private static void toggleFold(StockFlowLayout flowLayout, View view) {
        flowLayout.foldFlow(!flowLayout.isFold());
    }

    /**
     * The keyboard's search key only acts when exactly one result is present, for example typing a
     * full code that matches a single stock. With zero or several results it just hides the
     * keyboard. The action is consumed in every search case.
     */
    private boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (EditorInfo.IME_ACTION_SEARCH == actionId) {
            if (searchResults.size() == 1) {
                Stock stock = (Stock) searchResults.get(0);
                addRecentStock(stock);
                if (searchType == 1 || searchType == 4) {
                    StockSelectedEvent stockSelectedEvent = new StockSelectedEvent(stock);
                    stockSelectedEvent.setMarketLimited(!TextUtils.isEmpty(searchMarket));
                    SingleManager.getRxBus().post(stockSelectedEvent);
                    finish();
                } else {
                    openStockDetail(stock);
                }
            }
            hideKeyboard(searchEdit);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Posts a finish event for any open detail screen before starting a new one, so at most one
     * detail screen stays on the stack.
     */
    private void openStockDetail(Stock stock) {
        SingleManager.getRxBus().post(new ActivityFinishEvent(StockDetailActivity.class.getName()));
        StockDetailActivity.startActivity(this, stock.getMarket(), stock.getCode());
    }

    /**
     * Saves the empty list at once, so the clear survives a restart.
     */
    private void clearRecent(View view) {
        recentStocks.clear();

        saveRecent();

        refreshItems();
    }

    /**
     * Moves or inserts the stock at the front. Example: with 50 entries, a new stock drops the
     * entry at index 49 and is inserted at 0, leaving 50. Re-selecting the stock at index 10
     * removes it first, so the list holds 49, nothing else is dropped, and it is reinserted at 0.
     */
    private void addRecentStock(Stock s) {
        if (s == null) {
            return;
        }

        // remove duplicate stock
        int index = -1;
        for (int i = 0; i < recentStocks.size(); i++) {
            Stock rs = (Stock) recentStocks.get(i);
            if (TextUtils.equals(s.getId(), rs.getId())) {
                index = i;
                break;
            }
        }
        if (index != -1) {
            recentStocks.remove(index);
        }

        // add recent
        if (recentStocks.size() >= 50) {
            recentStocks.remove(recentStocks.size() - 1);
        }

        recentStocks.add(0, s);

        saveRecent();

        refreshItems();
    }

    /**
     * Appends to recentStocks without clearing it first. Types 1 and 3 filter what is shown here,
     * but saveRecent later writes back only the filtered list.
     */
    private void loadRecentStocks() {
        // load stock
        List<Stock> recentSs = (List) history.RecentStockStore.getInstance()
                .getStocks();

        // filter

        for (Stock s : recentSs) {
            // Type 1 keeps only type1 values 1 through 5 that pass both the market check and the
            // allow list.
            if (searchType == 1) {
                int type = s.getType1();
                if (type < 1 || type > 5) {
                    continue;
                }
                if (searchMarket != null && !matchesMarket(s)) {
                    continue;
                }
                if (isExcludedMarket(s)) {
                    continue;
                }
            } else if (searchType == 3) {
                // Type 3 keeps only stocks that are both US and standard.
                if (!s.isUSStock() || !s.isStandStock()) {
                    continue;
                }
            }
            recentStocks.add(s);
        }

        refreshItems();
    }

    /**
     * For the "sz", "sh" and "hk" group, any HS or HK stock matches. Any other market must match
     * exactly. For example, searchMarket "hk" accepts an "sh" stock, but "us" rejects it.
     */
    private boolean matchesMarket(Stock s) {
        if ("sz".equals(searchMarket) || "sh".equals(searchMarket) || "hk".equals(searchMarket)) {
            return s.isHSStock() || s.isHKStock();
        }
        return s.getMarket().equals(searchMarket);
    }

    /**
     * Writes the whole current list to the shared store, replacing what was saved before.
     */
    private void saveRecent() {
        history.RecentStockStore.getInstance()
                .saveStocks(recentStocks);
    }

    /**
     * Builds the sections in a fixed order: history, funds, recommended topics, multi-asset. Each
     * section is skipped when it has no data.
     */
    private void refreshItems() {
        refreshCount++;
        displayItems.clear();

        //最近历史记录
        if (!recentStocks.isEmpty()) {
            displayItems.add(new RecentHistoryItem());
        }

        //加载基金头部
        if (fundHomePage != null && Check.isNotEmpty(fundHomePage.data)) {
            // Only the fund title gets the "more" link and the fund tag, which are what make it
            // clickable.
            displayItems.add(new TitleItem(fundHomePage.masterTitle,
                    null,
                    ResourceUtils.getString(R.string.more),
                    fundType));
            for (int i = 0; i < fundHomePage.data.size(); i++) {
                fundHomePage.data.get(i).position = i;
                displayItems.add(fundHomePage.data.get(i));
            }
        }

        //投资专题
        if (recommendResponse != null && Check.isNotEmpty(recommendResponse.list)) {
            // Topic groups with no items are skipped, heading included.
            for (SearchRecommendResponse.ListBean bean : recommendResponse.list) {
                if (Check.isNotEmpty(bean.items)) {
                    displayItems.add(new TitleItem(bean.title, bean.subTitle, null, null));
                    displayItems.addAll(bean.items);
                }
            }
        }
        //多资产配置
        if (multiFinanceResponse != null && Check.isNotEmpty(multiFinanceResponse.multiasset)) {
            for (MultiassetBean bean : multiFinanceResponse.multiasset) {
                if (Check.isNotEmpty(bean.getBlocks())) {
                    // The shared adapter's column id is overwritten on each loop pass.
                    etfAdapter.setColumnId(bean.getClomunId());
                    displayItems.add(new TitleItem(
                            bean.getColumnHeading(),
                            bean.getColumnSubhead(),
                            null,
                            null));
                    displayItems.add(bean);
                }
            }
        }
        // The empty row is held back for the first four refreshes. Example: refreshes one to four
        // with nothing to show leave the list blank, and the fifth adds the empty message, which
        // is the option text for type 3.
        if (refreshCount >= 5 && displayItems.isEmpty()) {
            if (searchType == 3) {
                displayItems.add(new EmptyStateItem(R.string.search_option_empty));
            } else {
                displayItems.add(new EmptyStateItem(R.string.search_history_empty));
            }
        }

        slimAdapter.updateData(displayItems);
    }

    /**
     * Proceeds only when the keyword still equals the field's text. A late call for older text
     * then cancels nothing and sends nothing.
     */
    private void startSearchStatic(String keyword) {
        if (TextUtils.equals(keyword, searchEdit.getText().toString())) {
            searchAdapter.setKeyword(keyword);
            // Cancels the previous request before building a new one, so only the latest keyword's
            // answer arrives.
            disposeSearch();

            String[] markets = null;
            // Example: searchMarket "sh" becomes {"sz","sh","hk"}, while "us" stays {"us"}. With
            // no searchMarket, markets stays null and no market filter is sent for type 1.
            if (!TextUtils.isEmpty(searchMarket)) {
                if ("sz".equals(searchMarket) || "sh".equals(searchMarket) || "hk".equals(searchMarket)) {
                    markets = new String[]{"sz", "sh", "hk"};
                } else {
                    markets = new String[]{searchMarket};
                }
            }

            // A non-empty allow list overrides the line above. Example: ["us","hk"] gives
            // {"us","hk"}, whatever searchMarket was.
            if (allowedMarkets != null && !allowedMarkets.isEmpty()) {
                markets = (String[]) allowedMarkets.toArray(new String[0]);
            }

            //不支持美股自选时去掉us市场
            if (markets != null && !SingleManager.getFeatureStrategy().isSupportFeature(Feature.OPTIONAL_US)) {
                markets = DateMillisUtil.removeElement(markets, "us");
            }

            StocksStream stream;
            // Type 1 asks for types {1,2,6} when a market is set and {1..5} otherwise. Every
            // branch caps results at 50 starting from offset 0.
            if (searchType == 1) {
                int[] types;
                if (!TextUtils.isEmpty(searchMarket)) {
                    types = new int[]{1, 2, 6};
                } else {
                    types = new int[]{1, 2, 3, 4, 5};
                }
                stream = QuoteManager.buildStocksStream(keyword, 0, 50, markets, null, types);
            } else if (searchType == 3) {
                // 美股行情
                stream = QuoteManager.buildStocksStream(keyword, 0, 50, new String[]{"us"}, null, new int[]{1});
            } else {
                // Default search takes its markets and excluded third-level types from the feature
                // strategy, not from the intent extras.
                IFeatureStrategy featureStrategy = SingleManager.getFeatureStrategy();
                List<Integer> excludeType3 = featureStrategy.getExcludeType3();
                int[] excludeType3Arry = new int[excludeType3.size()];
                for (int i = 0; i < excludeType3.size(); i++) excludeType3Arry[i] = excludeType3.get(i);
                List<String> markets2 = featureStrategy.getSearchMarket();
                stream = QuoteManager.buildStocksStream(keyword, 0, 50,
                        markets2.toArray(new String[markets2.size()]), null, null, null, null, 0,
                        null, new int[]{202}, excludeType3Arry);
            }
            // The not-SHSC exclusion is set only when the ZHT feature is on and the CN feature is
            // off.
            if (SingleManager.getFeatureStrategy().isSupportFeature(Feature.OPTIONAL_ZHT)) {
                if (!SingleManager.getFeatureStrategy().isSupportFeature(Feature.OPTIONAL_CN)) {
                    stream.setExcludeNotSHSC(1);
                }
            }
            // The 500 ms subscription delay lets fast typing cancel a request before it is sent,
            // because each keystroke disposes the previous one.
            QuoteModelHelper.getQuoteManager()
                    .requestStream(stream)
                    .delaySubscription(500, TimeUnit.MILLISECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new SingleNextObserver() {
                        // Answers for a keyword that no longer matches the adapter's keyword,
                        // failed answers and null lists all clear the results. Error code 806000
                        // clears them without a toast.
                        public void handleStream(StocksStream stocksStream) {
                            super.onSuccess(stocksStream);
                            if (stocksStream.isSuccessed()) {
                                if (stocksStream.getKeyword().equals(searchAdapter.getKeyword())) {
                                    if (stocksStream.getStocks() != null) {
                                        searchStocksStatic(stocksStream.getStocks());
                                    } else {
                                        searchStocksStatic(null);
                                    }
                                } else {
                                    searchStocksStatic(null);
                                }
                            } else {
                                searchStocksStatic(null);
                                if (stocksStream.getError() != null && stocksStream.getError().getErrorCode()
                                        != 806000) {
                                    Tip.showToastById3(R.string.network_error_try_again);
                                }
                            }
                        }

                        // Keeps the disposable as soon as subscription starts, so disposeSearch
                        // can cancel it during the delay too.
                        @Override
                        public void onSubscribe(Disposable d) {
                            super.onSubscribe(d);
                            setSearchDisposable(d);
                        }

                        // A thrown error shows the network toast but leaves the previous results
                        // on screen.
                        @Override
                        public void onError(Throwable e) {
                            super.onError(e);
                            Tip.showToastById3(R.string.network_error_try_again);
                        }

                        @Override
                        public void onSuccess(Object o) {
                            handleStream((StocksStream) o);
                        }
                    });
        }
    }

    private void setSearchDisposable(Disposable d) {
        searchDisposable = d;
    }

    /**
     * The parameter shadows the field. The field is refilled in place rather than replaced,
     * because searchAdapter holds that same list.
     */
    private void searchStocksStatic(List searchResults) {
        this.searchResults.clear();
        if (searchResults != null) {
            this.searchResults.addAll(searchResults);
        }
        searchAdapter.notifyDataSetChanged();

        // Counts through the adapter, so an empty answer switches to the empty view.
        if (searchAdapter.getItemCount() == 0) {
            stateLayout.showEmptyView();
        } else {
            stateLayout.showSuccessView();
        }
    }

    /**
     * Safe to call with no search started or one already finished.
     */
    private void disposeSearch() {
        if (null != searchDisposable && !searchDisposable.isDisposed()) {
            searchDisposable.dispose();
        }
    }

    @Override
    protected void onDestroy() {
        // Cancels any pending search so its callback cannot touch views after destroy.
        disposeSearch();
        super.onDestroy();
    }

    /**
     * Returns true when the touch falls outside v's window bounds. Because the comparisons are
     * strict, a touch exactly on an edge counts as outside. Type 4 never hides the keyboard, and a
     * null view returns false.
     */
    @Override
    protected boolean isShouldHideInput(View v, MotionEvent event) {
        if (searchType == 4) { // 不隐藏输入框
            return false;
        }
        if (v != null) {
            int[] l = {0, 0};
            v.getLocationInWindow(l);
            int left = l[0],
                    top = l[1],
                    bottom = top + v.getHeight(),
                    right = left + v.getWidth();
            return !(event.getX() > left && event.getX() < right && event.getY() > top
                    && event.getY() < bottom);
        }
        return false;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            // The keyboard hides only on a down event outside both the focused view and the clear
            // button, so tapping clear keeps it open. The event is always passed on to super.
            if (isShouldHideInput(v, ev) && isShouldHideInput(clearButton, ev)) {
                hideKeyboard(v);
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_search_new;
    }

    @Override
    protected void initBaseData() {
        super.initBaseData();
        // Defaults are -1 for the type and 0 for the group; missing strings and lists stay null.
        searchType = getIntent().getIntExtra("key_search_type", -1);
        searchMarket = getIntent().getStringExtra("key_search_market");
        allowedMarkets = getIntent().getStringArrayListExtra("key_search_markets");
        groupId = getIntent().getIntExtra("group_id", 0);
        groupName = getIntent().getStringExtra("group_name");
    }

    @Override
    protected void initBaseView() {
        // Runs after initBaseData has read the extras, which the type checks below depend on.
        optStockHelper = new OptStockHelper(this, null);
        clearButton = findViewById(R.id.search_clear_iv);
        if (!SingleManager.getFeatureStrategy()
                .isSupportFeature(Feature.OPTIONAL_IMPORT)) {
            clearButton.setVisibility(View.GONE);
        }
        // Type 3 hides the clear button even when import is supported.
        if(searchType == 3){
            clearButton.setVisibility(View.GONE);
        }
        clearButton.setOnClickListener(this::onClearClick);
        View cancelView = findViewById(R.id.search_cancel_tv);
        if (cancelView != null) {
            cancelView.setOnClickListener(this::onCancelClick);
        }

        searchEdit = findViewById(R.id.search_key_et);
        searchEdit.requestFocus();

        searchEdit.addTextChangedListener(new TextWatcherAdapter() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Non-empty text starts a search and swaps to the results layout. Empty text
                // cancels the search and goes back to the pre-search list.
                if (!TextUtils.isEmpty(s)) {
                    clearButton.setVisibility(View.VISIBLE);
                    clearButton.setSelected(true);
                    SearchActivity.this.startSearchStatic(s.toString());
                    fundRecycler.setVisibility(View.GONE);
                    afterSearchLayout.setVisibility(View.VISIBLE);
                } else {
                    SearchActivity.this.disposeSearch();
                    if(searchType==3){
                        clearButton.setVisibility(View.GONE);
                    }else{
                        clearButton.setVisibility(View.VISIBLE);
                    }
                    clearButton.setSelected(false);
                    fundRecycler.setVisibility(View.VISIBLE);
                    afterSearchLayout.setVisibility(View.GONE);
                }
            }
        });

        searchEdit.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        // Binding here makes the keyboard's search key go through onEditorAction.
        searchEdit.setOnEditorActionListener((v, actionId, event) -> onEditorAction(v, actionId, event));

        fundRecycler = findViewById(R.id.layout_fund);
        fundRecycler.setLayoutManager(new LinearLayoutManager(this));
        // History and popular flows share one layout; each data class is bound by its own method.
        slimAdapter = SlimAdapter.create()
                .register(R.layout.layout_search_flow, RecentHistoryItem.class, this::bindRecentFlow) //历史记录
                .register(R.layout.layout_search_flow, HotWordsItem.class, new
                        HotWordsBinder(this))// 热门
                .register(R.layout.layout_item_title, TitleItem.class,
                        this::bindTitleItem)     //自定义多个小标题体
                .register(R.layout.layout_search_fund, FundHomePageResponse.NormalFundBean.DataBean.class,
                        this::bindFundItem)      //基金
                .register(R.layout.layout_search_investment, SearchRecommendResponse.ListBean.ItemsBean.class,
                        this::bindInvestmentItem)// 热门题材
                .register(R.layout.layout_search_multi_finance, MultiassetBean.class,
                        this::bindMultiFinanceItem) //多资产配置
                .register(R.layout.layout_search_empty, EmptyStateItem.class,
                        this::bindEmptyView)
                .attachTo(fundRecycler);

        afterSearchLayout = findViewById(R.id.layout_after_search);
        stateLayout = findViewById(R.id.layout_state);
        // The results area starts on its list view until the first search ends.
        stateLayout.showSuccessView();
        TextView emptyTv = stateLayout.getEmptyTextView();
        emptyTv.setText(R.string.search_empty);
        ResourceUtils.setTextDrawable(this, emptyTv, R.drawable.ic_search_empty,
                DensityUtils.dp2px(120), DensityUtils.dp2px(130));

        resultRecycler = findViewById(R.id.recycler_view);
        resultRecycler.setLayoutManager(new LinearLayoutManager(this));
        // Hands the adapter the same searchResults list the activity refills.
        searchAdapter = new SearchAdapter(this, searchResults, this);
        searchAdapter.setSearchType(searchType);
        resultRecycler.setAdapter(searchAdapter);
        searchAdapter.setOnItemClickListener((position, item) ->
                onResultClick(position, (Stock) item)
        );

        etfAdapter = new ETFAdapter(null, this);
        // Must come after slimAdapter and etfAdapter are built, because refreshItems calls
        // slimAdapter.updateData.
        loadRecentStocks();

        // Finishes this screen when a finish event names this class. The subscription ends on its
        // own at DESTROY.
        SingleManager.getRxBus()
                .toAutoLifecycleObservable(this, ActivityFinishEvent.class, ActivityEvent.DESTROY)
                .observeOn(AndroidSchedulers.mainThread())
                .filter(SearchActivity::isActivityFinishEvent)
                .subscribe(new NextObserver() {
                    public void handleActivityFinish(ActivityFinishEvent finishEvent) {
                        SearchActivity.this.finish();
                    }

                    @Override
                    public void onNext(Object o) {
                        handleActivityFinish((ActivityFinishEvent) o);
                    }
                });
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (searchResults != null && !searchResults.isEmpty()) {
            searchAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Matches the event on the full class name.
     */
    private static boolean isActivityFinishEvent(ActivityFinishEvent finishEvent) {
        return Objects.equals(
                finishEvent.getClassName(), SearchActivity.class.getName());
    }

    /**
     * Lets HotWordsBinder reach the private binding method.
     */
    public static void bindHotFlowStatic(SearchActivity searchActivity, HotWordsItem hotWordsItem, IViewInjector holder) {
        searchActivity.bindHotFlow(hotWordsItem, holder);
    }
}
