/*
 * Keeps a single JSON list of stocks in the shared preferences under one fixed key. getStocks
 * reads and parses it on each call, and saveStocks overwrites it whole, so callers read, change
 * and save the full list.
 */
package history;

import com.google.gson.reflect.TypeToken;
import com.yx.basic.utils.GsonUtils;
import com.yx.basic.utils.SharedPrefsUtils;
import com.yx.quote.domainmodel.model.Stock;

import java.util.ArrayList;
import java.util.List;

/** The stocks recently opened from search, newest first, kept in the app's settings. */
public final class RecentStockStore {

    private static final String KEY = "key_recent_search_stocks";
    private static final RecentStockStore INSTANCE = new RecentStockStore();

    private RecentStockStore() {
    }

    public static RecentStockStore getInstance() {
        return INSTANCE;
    }

    public List<Stock> getStocks() {
        String json = SharedPrefsUtils.getTools().getString(KEY);
        List<Stock> stocks = json == null ? null
                : GsonUtils.getGson().fromJson(json, new TypeToken<List<Stock>>() { }.getType());
        // A null JSON string or a null parse result gives a new empty list, so callers never get
        // null.
        return stocks == null ? new ArrayList<>() : stocks;
    }

    public void saveStocks(List<Stock> stocks) {
        SharedPrefsUtils.getTools().saveString(KEY, GsonUtils.getGson().toJson(stocks));
    }
}
