package com.yx.basic.model.optstock;

import com.google.gson.reflect.TypeToken;
import com.yx.basic.common.SharedPrefsTools;
import com.yx.basic.utils.GsonUtils;
import com.yx.basic.utils.SharedPrefsUtils;
import com.yx.quote.domainmodel.model.Stock;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's watch list, kept in prefs per user. A new watch list starts with the default
 * (index) stocks the server names, once; forceInit loads it for use whatever happened.
 */
public class OptStockManager {

    private static final String KEY_STOCKS = "key_opt_stocks";
    private static final String KEY_INDEX_INITED = "key_opt_index_inited";

    private List<Stock> stocks;

    /**
     * True while the watch list has never received its default stocks.
     */
    public synchronized boolean canInitIndexStockBefore() {
        return !SharedPrefsUtils.getTools().getBoolean(SharedPrefsTools.buildUserKey(KEY_INDEX_INITED), false);
    }

    /**
     * Puts the default stocks at the front of the watch list if it never had them; an empty list
     * changes nothing.
     */
    public synchronized void initIndexStockIfNeed(List<Stock> defaults) {
        if (defaults == null || defaults.isEmpty() || !canInitIndexStockBefore()) {
            return;
        }
        List<Stock> merged = new ArrayList<>(defaults);
        for (Stock stock : readStocks()) {
            if (!contains(merged, stock)) {
                merged.add(stock);
            }
        }
        SharedPrefsTools prefs = SharedPrefsUtils.getTools();
        prefs.saveString(SharedPrefsTools.buildUserKey(KEY_STOCKS), GsonUtils.getGson().toJson(merged));
        prefs.saveBoolean(SharedPrefsTools.buildUserKey(KEY_INDEX_INITED), true);
        stocks = merged;
    }

    /**
     * Loads the stored watch list now.
     */
    public synchronized void forceInit() {
        stocks = readStocks();
    }

    public synchronized List<Stock> getStocks() {
        if (stocks == null) {
            stocks = readStocks();
        }
        return new ArrayList<>(stocks);
    }

    private static boolean contains(List<Stock> list, Stock stock) {
        for (Stock s : list) {
            if (s.getId().equalsIgnoreCase(stock.getId())) {
                return true;
            }
        }
        return false;
    }

    private static List<Stock> readStocks() {
        String json = SharedPrefsUtils.getTools().getString(SharedPrefsTools.buildUserKey(KEY_STOCKS));
        List<Stock> list = json == null ? null
                : GsonUtils.getGson().fromJson(json, new TypeToken<List<Stock>>() { }.getType());
        return list == null ? new ArrayList<>() : list;
    }
}
