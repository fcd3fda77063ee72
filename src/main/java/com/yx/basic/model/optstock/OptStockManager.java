package com.yx.basic.model.optstock;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.fentalor.stock.module.trade.api.TradeLoader;
import com.fentalor.stock.module.trade.api.response.AssetsResponse;
import com.fentalor.stock.module.trade.api.response.HoldInfo;
import com.yx.basic.common.SharedPrefsTools;
import com.yx.basic.common.SingleManager;
import com.yx.basic.common.feature.Feature;
import com.yx.basic.common.feature.IFeatureStrategy;
import com.yx.basic.model.http.engine.base.BaseResponse;
import com.yx.basic.model.quote.QuoteModelHelper;
import com.yx.basic.model.setting.GlobalSettingManager;
import com.yx.basic.utils.GsonUtils;
import com.yx.basic.utils.SharedPrefsUtils;
import com.yx.quote.domainmodel.base.DomainModelStream;
import com.yx.quote.domainmodel.manager.QuoteManager;
import com.yx.quote.domainmodel.model.Stock;
import com.yx.quote.domainmodel.model.quote.QuoteInfo;
import com.yx.quote.domainmodel.stream.RealtimeStream;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

/**
 * The user's watch list, kept in prefs per user and copied to the server's watch-list groups
 * when signed in. The "all" list holds every stock in the user's order; the market groups
 * (HK, US, A-shares, funds) are its stocks of that kind, in the same order; the user's own
 * groups keep their own lists. A new watch list starts with the default (index) stocks the
 * server names, once; forceInit loads it for use whatever happened. While quotes run, the
 * listeners get every answer and the latest quote of each stock is kept.
 */
public class OptStockManager {

    public static final int MAX_STOCKS = 200;

    private static final String KEY_STOCKS = "key_opt_stocks";
    private static final String KEY_GROUPS = "key_opt_groups";
    private static final String KEY_INDEX_INITED = "key_opt_index_inited";
    private static final String KEY_SMART_SORT = "key_opt_smart_sort";

    /** A user's own group as stored. */
    private static class CustomGroup {
        int id;
        String name;
        List<Stock> stocks = new ArrayList<>();
    }

    private final List<OnQuoteReceivedListener> listeners = new CopyOnWriteArrayList<>();
    private final Map<String, QuoteInfo> quotes = new HashMap<>();
    private CompositeDisposable quoteWatch;

    private String loadedFor;
    private List<Stock> stocks;
    private List<CustomGroup> customGroups;
    /** The signed-in user's positions (the holdings group), from the trade service. */
    private List<Stock> holdings = new ArrayList<>();

    // ---- default stocks ----

    /**
     * True while the watch list has never received its default stocks.
     */
    public synchronized boolean canInitIndexStockBefore() {
        return !SharedPrefsUtils.getTools().getBoolean(SharedPrefsTools.buildUserKey(KEY_INDEX_INITED), false);
    }

    /**
     * Puts the default stocks at the front of the watch list if it never had them, as many new ones
     * as fit; an empty list changes nothing.
     */
    public synchronized void initIndexStockIfNeed(List<Stock> defaults) {
        if (defaults == null || defaults.isEmpty() || !canInitIndexStockBefore()) {
            return;
        }
        List<Stock> merged = new ArrayList<>();
        int room = MAX_STOCKS - all().size();
        for (Stock stock : defaults) {
            if (!merged.contains(stock) && (all().contains(stock) || room-- > 0)) {
                merged.add(stock);
            }
        }
        for (Stock stock : all()) {
            if (!merged.contains(stock)) {
                merged.add(stock);
            }
        }
        stocks = merged;
        SharedPrefsUtils.getTools().saveBoolean(SharedPrefsTools.buildUserKey(KEY_INDEX_INITED), true);
        save();
    }

    /**
     * Loads the stored watch list now, then takes the server's copy when signed in and it has one.
     */
    public synchronized void forceInit() {
        loadedFor = null;
        ensureLoaded();
        if (quoteWatch != null) {
            startAllQuote(true);
        }
        refreshHoldingFromNet();
        SingleManager.getRxBus().post(new OptStockUpdateEvent());
    }

    // ---- groups and stocks ----

    /** The groups in tab order: all, HK, US, A-shares, holdings, funds, then the user's own. */
    public synchronized List<OptGroup> getGroupList() {
        ensureLoaded();
        List<OptGroup> groups = new ArrayList<>();
        groups.add(new OptGroup(OptGroup.ID_ALL, "All"));
        groups.add(new OptGroup(OptGroup.ID_HK, "HK"));
        groups.add(new OptGroup(OptGroup.ID_US, "US"));
        groups.add(new OptGroup(OptGroup.ID_HS, "A-shares"));
        groups.add(new OptGroup(OptGroup.ID_HOLD, "Holdings"));
        groups.add(new OptGroup(OptGroup.ID_FUND, "Funds"));
        for (CustomGroup group : customGroups) {
            groups.add(new OptGroup(group.id, group.name));
        }
        return groups;
    }

    /**
     * Whether a group is hidden: a market group whose market the app does not offer, the user's
     * own groups when the app offers none, the holdings while signed out.
     */
    public boolean isFilterGroup(int groupId) {
        IFeatureStrategy features = SingleManager.getFeatureStrategy();
        switch (groupId) {
            case OptGroup.ID_ALL:
                return false;
            case OptGroup.ID_HK:
                return !features.isSupportFeature(Feature.OPTIONAL_HK);
            case OptGroup.ID_US:
                return !features.isSupportFeature(Feature.OPTIONAL_US);
            case OptGroup.ID_HS:
                return !features.isSupportFeature(Feature.OPTIONAL_CN);
            case OptGroup.ID_HOLD:
                return !SingleManager.getUserInfo().isLogin();
            case OptGroup.ID_FUND:
                return !features.isSupportFeature(Feature.OPTIONAL_FUND);
            default:
                return !features.isSupportFeature(Feature.OPTIONAL_CUSTOM);
        }
    }

    /** Every watch-list stock, in the user's order. */
    public synchronized List<Stock> getStocks() {
        return new ArrayList<>(all());
    }

    /** A group's stocks in the user's order (a copy the caller may change). */
    public synchronized List<Stock> getStocks(int groupId) {
        ensureLoaded();
        CustomGroup custom = custom(groupId);
        if (custom != null) {
            return new ArrayList<>(custom.stocks);
        }
        List<Stock> list = new ArrayList<>();
        for (Stock stock : groupId == OptGroup.ID_HOLD ? holdings : stocks) {
            if (inGroup(groupId, stock)) {
                list.add(stock);
            }
        }
        return list;
    }

    public synchronized boolean isOptStock(Stock stock) {
        return stock != null && all().contains(stock);
    }

    public synchronized boolean optStockisFull() {
        return all().size() >= MAX_STOCKS;
    }

    /**
     * Adds a stock at the top of the watch list (and of the user's group when groupId names
     * one); a full list or a stock already there changes nothing.
     */
    public synchronized void addStock(int groupId, Stock stock) {
        if (stock == null) {
            return;
        }
        ensureLoaded();
        boolean changed = false;
        if (!stocks.contains(stock) && stocks.size() < MAX_STOCKS) {
            stocks.add(0, stock);
            changed = true;
        }
        CustomGroup custom = custom(groupId);
        if (custom != null && stocks.contains(stock) && !custom.stocks.contains(stock)) {
            custom.stocks.add(0, stock);
            changed = true;
        }
        if (changed) {
            save();
        }
    }

    /**
     * Removes a stock: from the user's group only when groupId names one, otherwise from the
     * whole watch list and every group.
     */
    public synchronized void removeStock(int groupId, Stock stock) {
        ensureLoaded();
        CustomGroup custom = custom(groupId);
        if (custom != null) {
            custom.stocks.remove(stock);
        } else {
            stocks.remove(stock);
            for (CustomGroup group : customGroups) {
                group.stocks.remove(stock);
            }
            quotes.remove(stock == null ? null : stock.getId());
        }
        save();
    }

    /**
     * Takes a group's new order. For a group that follows the "all" list, the group's stocks
     * take its places in that list in the new order; stocks missing from the new list are removed.
     */
    public synchronized void resetStocks(int groupId, List<Stock> ordered) {
        ensureLoaded();
        List<Stock> list = ordered == null ? new ArrayList<>() : new ArrayList<>(ordered);
        CustomGroup custom = custom(groupId);
        if (custom != null) {
            custom.stocks = list;
        } else if (groupId == OptGroup.ID_ALL) {
            stocks = list;
            for (CustomGroup group : customGroups) {
                group.stocks.retainAll(stocks);
            }
        } else if (groupId == OptGroup.ID_HOLD) {
            holdings = list;
        } else {
            Iterator<Stock> next = list.iterator();
            List<Stock> merged = new ArrayList<>();
            for (Stock stock : stocks) {
                if (!inGroup(groupId, stock)) {
                    merged.add(stock);
                } else if (next.hasNext()) {
                    merged.add(next.next());
                }
            }
            while (next.hasNext()) {
                merged.add(next.next());
            }
            stocks = merged;
            for (CustomGroup group : customGroups) {
                group.stocks.retainAll(stocks);
            }
        }
        save();
    }

    public boolean isSmartSort() {
        return SharedPrefsUtils.getTools().getBoolean(SharedPrefsTools.buildUserKey(KEY_SMART_SORT), false);
    }

    public void setSmartSort(boolean smartSort) {
        SharedPrefsUtils.getTools().saveBoolean(SharedPrefsTools.buildUserKey(KEY_SMART_SORT), smartSort);
        SingleManager.getRxBus().post(new OptStockUpdateEvent());
    }

    /**
     * Reads the signed-in user's watch-list groups from the server and takes them when the server
     * has any, and the user's positions from the trade service for the holdings group.
     */
    public void refreshHoldingFromNet() {
        if (!SingleManager.getUserInfo().isLogin()) {
            return;
        }
        String user = SharedPrefsTools.buildUserKey("");
        QuoteModelHelper.getQuoteHttpLoader().getService().optGroups(new JsonObject())
                .subscribeOn(Schedulers.io())
                .subscribe(envelope -> takeServerCopy(user, envelope), error -> { });
        TradeLoader.get().queryAssets().subscribe(response -> takeHoldings(user, response), error -> { });
    }

    private void takeHoldings(String user, BaseResponse<AssetsResponse> response) {
        if (!response.isSuccess() || response.getData() == null || response.getData().holdAssetRespVOS == null) {
            return;
        }
        List<Stock> held = new ArrayList<>();
        for (AssetsResponse.HoldAssetItem card : response.getData().holdAssetRespVOS) {
            for (HoldInfo hold : card.holdInfos == null ? new ArrayList<HoldInfo>() : card.holdInfos) {
                Stock stock = Stock.newStock(hold.getStockMarket(), hold.getSymbol(), hold.getSymbolName());
                if (stock != null && !held.contains(stock)) {
                    held.add(stock);
                }
            }
        }
        synchronized (this) {
            if (!user.equals(SharedPrefsTools.buildUserKey(""))) {
                return;
            }
            holdings = held;
            if (quoteWatch != null) {
                startAllQuote(true);
            }
        }
        SingleManager.getRxBus().post(new OptStockUpdateEvent());
    }

    /** Stock icons are not served; the list is drawn from names. */
    public void startGetStockIcon() {
    }

    // ---- quotes ----

    public void registerOptListener(OnQuoteReceivedListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void unRegisterOptListener(OnQuoteReceivedListener listener) {
        listeners.remove(listener);
    }

    /** The latest quote held for a stock id, or null. */
    public synchronized QuoteInfo getQuoteInfo(String stockId) {
        return quotes.get(stockId);
    }

    /** The latest quotes of a group's stocks, in the group's order (null where none yet). */
    public synchronized List<QuoteInfo> getQuoteInfos(int groupId) {
        List<QuoteInfo> list = new ArrayList<>();
        for (Stock stock : getStocks(groupId)) {
            list.add(quotes.get(stock.getId()));
        }
        return list;
    }

    /**
     * Watches the quotes of every watch-list stock, one stream per market at the user's
     * permission there; a running watch is kept unless restart is asked.
     */
    public synchronized void startAllQuote(boolean restart) {
        if (quoteWatch != null && !quoteWatch.isDisposed() && !restart) {
            return;
        }
        stopAllQuote();
        quoteWatch = new CompositeDisposable();
        int freq = GlobalSettingManager.get().getRankPallFreq();
        for (Map.Entry<String, List<Stock>> market : byMarket().entrySet()) {
            int permission = SingleManager.getUserInfo().getQuotePermission(market.getKey());
            RealtimeStream stream = QuoteManager.buildRealtimeStream(market.getValue(), 1, permission);
            quoteWatch.add(QuoteModelHelper.getQuoteManager().beginWatchStream(stream, freq)
                    .subscribe(this::onQuotes, error -> { }));
        }
    }

    /**
     * Reads the watch list's quotes once now (answered as request-sourced), and starts the watch
     * if none runs.
     */
    public void startOptQuote(boolean restart) {
        for (Map.Entry<String, List<Stock>> market : byMarket().entrySet()) {
            int permission = SingleManager.getUserInfo().getQuotePermission(market.getKey());
            QuoteModelHelper.getQuoteManager()
                    .requestStream(QuoteManager.buildRealtimeStream(market.getValue(), 1, permission))
                    .subscribe(this::onQuotes, error -> { });
        }
        startAllQuote(restart);
    }

    public synchronized void stopAllQuote() {
        if (quoteWatch != null) {
            quoteWatch.dispose();
            quoteWatch = null;
        }
    }

    /**
     * Keeps the answer's quotes (a quote older than the one held is dropped unless
     * QuoteManager.mergeQuoteIgnoreTime is set); listeners get a request answer whole and a push
     * per changed quote.
     */
    void onQuotes(RealtimeStream stream) {
        if (!stream.isSuccessed() || stream.getInfos() == null) {
            return;
        }
        List<RealtimeStream> pushes = new ArrayList<>();
        synchronized (this) {
            for (QuoteInfo info : stream.getInfos()) {
                if (info.getStock() == null) {
                    continue;
                }
                QuoteInfo old = quotes.get(info.getStock().getId());
                if (older(info, old) && !QuoteManager.isMergeQuoteIgnoreTime()) {
                    continue;
                }
                quotes.put(info.getStock().getId(), info);
                nameFromQuote(info.getStock());
                if (stream.isPushSource() && changed(old, info)) {
                    pushes.add(stream.single(info));
                }
            }
        }
        if (stream.isRequestSource()) {
            dispatch(stream);
        }
        for (RealtimeStream push : pushes) {
            dispatch(push);
        }
    }

    /** Stocks added by code alone (the default watch list) take their name from the quote. */
    private void nameFromQuote(Stock quoted) {
        if (quoted.getName() == null) {
            return;
        }
        for (Stock held : all()) {
            if (held.getId().equals(quoted.getId())) {
                held.setName(quoted.getName());
            }
        }
    }

    private void dispatch(DomainModelStream stream) {
        for (OnQuoteReceivedListener listener : listeners) {
            listener.onQuoteReceived(stream);
        }
    }

    /** Whether a quote's last trade is before the one held. */
    private static boolean older(QuoteInfo info, QuoteInfo held) {
        return held != null && held.getQuote_data() != null && info.getQuote_data() != null
                && info.getQuote_data().getTime() < held.getQuote_data().getTime();
    }

    private static boolean changed(QuoteInfo old, QuoteInfo now) {
        return old == null || old.getQuote_data() == null || now.getQuote_data() == null
                || old.getQuote_data().getNow() != now.getQuote_data().getNow()
                || old.getQuote_data().getVolume() != now.getQuote_data().getVolume();
    }

    /** The watch-list stocks by quote-permission market ("hk", "us", "hs", "usoption"). */
    private synchronized Map<String, List<Stock>> byMarket() {
        Map<String, List<Stock>> markets = new LinkedHashMap<>();
        List<Stock> watched = new ArrayList<>(all());
        for (Stock held : holdings) {
            if (!watched.contains(held)) {
                watched.add(held);
            }
        }
        for (Stock stock : watched) {
            String market = stock.isHSStock() ? "hs" : stock.getMarket();
            List<Stock> list = markets.get(market);
            if (list == null) {
                list = new ArrayList<>();
                markets.put(market, list);
            }
            list.add(stock);
        }
        return markets;
    }

    // ---- storage ----

    private boolean inGroup(int groupId, Stock stock) {
        switch (groupId) {
            case OptGroup.ID_ALL:
                return true;
            case OptGroup.ID_HK:
                return stock.isHKStock();
            case OptGroup.ID_US:
                return stock.isUSStock() || stock.isUSStockOpt();
            case OptGroup.ID_HS:
                return stock.isHSStock();
            case OptGroup.ID_FUND:
                return stock.isOtcFundStock();
            case OptGroup.ID_HOLD:
                return holdings.contains(stock);
            default:
                return false;
        }
    }

    private CustomGroup custom(int groupId) {
        for (CustomGroup group : customGroups) {
            if (group.id == groupId) {
                return group;
            }
        }
        return null;
    }

    private List<Stock> all() {
        ensureLoaded();
        return stocks;
    }

    /** (Re)loads the stored lists when first used or when another user signed in. */
    private void ensureLoaded() {
        String user = SharedPrefsTools.buildUserKey("");
        if (user.equals(loadedFor) && stocks != null) {
            return;
        }
        SharedPrefsTools prefs = SharedPrefsUtils.getTools();
        String json = prefs.getString(SharedPrefsTools.buildUserKey(KEY_STOCKS));
        List<Stock> list = json == null ? null
                : GsonUtils.getGson().fromJson(json, new TypeToken<List<Stock>>() { }.getType());
        String groupsJson = prefs.getString(SharedPrefsTools.buildUserKey(KEY_GROUPS));
        List<CustomGroup> groups = groupsJson == null ? null
                : GsonUtils.getGson().fromJson(groupsJson, new TypeToken<List<CustomGroup>>() { }.getType());
        stocks = list == null ? new ArrayList<>() : list;
        customGroups = groups == null ? new ArrayList<>() : groups;
        holdings = new ArrayList<>();
        quotes.clear();
        loadedFor = user;
    }

    /**
     * Stores the lists, sends them to the server when signed in, restarts a running quote watch
     * on the new list and tells the screens.
     */
    private void save() {
        SharedPrefsTools prefs = SharedPrefsUtils.getTools();
        prefs.saveString(SharedPrefsTools.buildUserKey(KEY_STOCKS), GsonUtils.getGson().toJson(stocks));
        prefs.saveString(SharedPrefsTools.buildUserKey(KEY_GROUPS), GsonUtils.getGson().toJson(customGroups));
        if (SingleManager.getUserInfo().isLogin()) {
            JsonObject body = new JsonObject();
            body.add("stocks", GsonUtils.getGson().toJsonTree(stocks));
            body.add("groups", GsonUtils.getGson().toJsonTree(customGroups));
            QuoteModelHelper.getQuoteHttpLoader().getService().saveOptGroups(body)
                    .subscribeOn(Schedulers.io())
                    .subscribe(envelope -> { }, error -> { });
        }
        if (quoteWatch != null) {
            startAllQuote(true);
        }
        SingleManager.getRxBus().post(new OptStockUpdateEvent());
    }

    private void takeServerCopy(String user, JsonObject envelope) {
        JsonElement data = envelope.get("data");
        if (envelope.get("code").getAsInt() != 0 || data == null || !data.isJsonObject()) {
            return;
        }
        JsonArray serverStocks = data.getAsJsonObject().getAsJsonArray("stocks");
        if (serverStocks == null || serverStocks.size() == 0) {
            return;
        }
        synchronized (this) {
            if (!user.equals(SharedPrefsTools.buildUserKey(""))) {
                return;
            }
            stocks = GsonUtils.getGson().fromJson(serverStocks, new TypeToken<List<Stock>>() { }.getType());
            List<CustomGroup> groups = GsonUtils.getGson().fromJson(data.getAsJsonObject().get("groups"),
                    new TypeToken<List<CustomGroup>>() { }.getType());
            customGroups = groups == null ? new ArrayList<>() : groups;
            SharedPrefsTools prefs = SharedPrefsUtils.getTools();
            prefs.saveString(SharedPrefsTools.buildUserKey(KEY_STOCKS), GsonUtils.getGson().toJson(stocks));
            prefs.saveString(SharedPrefsTools.buildUserKey(KEY_GROUPS), GsonUtils.getGson().toJson(customGroups));
            if (quoteWatch != null) {
                startAllQuote(true);
            }
        }
        SingleManager.getRxBus().post(new OptStockUpdateEvent());
    }
}
