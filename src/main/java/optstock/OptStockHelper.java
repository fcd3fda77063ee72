package optstock;

import android.content.Intent;

import com.fentalor.stock.R;
import com.fentalor.stock.utils.ResourceUtils;
import com.fentalor.stock.utils.tip.Tip;
import com.trello.rxlifecycle4.components.support.RxAppCompatActivity;
import com.yx.basic.common.HttpDomainPath;
import com.yx.basic.common.SingleManager;
import com.yx.basic.model.optstock.OptGroup;
import com.yx.quote.domainmodel.model.Stock;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Watch-list actions of a screen: adding stocks to one of the user's own groups, a stock's
 * share menu (share it, or add it to a group) and the toasts after adding or removing. The
 * callback, when given, hears of each stock that changed groups.
 */
public class OptStockHelper {

    public interface OnStockChanged {
        void onStockChanged(Stock stock);
    }

    private final RxAppCompatActivity activity;
    private final OnStockChanged callback;

    public OptStockHelper(RxAppCompatActivity activity, OnStockChanged callback) {
        this.activity = activity;
        this.callback = callback;
    }

    /** The user's own groups other than the one given. */
    private static List<OptGroup> targetGroups(int exceptGroupId) {
        List<OptGroup> groups = new ArrayList<>();
        for (OptGroup group : SingleManager.getOptStockManager().getGroupList()) {
            if (group.isCustom() && group.getId() != exceptGroupId) {
                groups.add(group);
            }
        }
        return groups;
    }

    /** Asks which of the user's own groups gets the stocks, then adds them there. */
    public void addToGroup(List<Stock> stocks, int groupId) {
        if (stocks == null || stocks.isEmpty()) {
            return;
        }
        List<OptGroup> groups = targetGroups(groupId);
        if (groups.isEmpty()) {
            Tip.showToastText(ResourceUtils.getString(R.string.opt_no_custom_group));
            return;
        }
        List<String> names = new ArrayList<>();
        for (OptGroup group : groups) {
            names.add(group.getName());
        }
        Tip.showBottomImageDialog(activity, names, (dialog, itemView, position, text) -> {
            OptGroup target = groups.get(position);
            for (Stock stock : stocks) {
                SingleManager.getOptStockManager().addStock(target.getId(), stock);
                if (callback != null) {
                    callback.onStockChanged(stock);
                }
            }
            onStockAdded(target.getName(), stocks.get(0));
        }, true, ResourceUtils.getString(R.string.add_to_group));
    }

    /** The share menu of a watch-list stock: share it, or add it to one of the user's groups. */
    public void showStockMenu(Stock stock) {
        List<String> items = new ArrayList<>();
        items.add(ResourceUtils.getString(R.string.share));
        items.add(ResourceUtils.getString(R.string.add_to_group));
        Tip.showBottomImageDialog(activity, items, (dialog, itemView, position, text) -> {
            if (position == 0) {
                share(stock);
            } else {
                List<Stock> one = new ArrayList<>();
                one.add(stock);
                addToGroup(one, 0);
            }
        }, false, null);
    }

    private void share(Stock stock) {
        String text = stock.getName() + " (" + stock.getCode() + "." + stock.getMarket().toUpperCase(Locale.ROOT) + ") "
                + HttpDomainPath.buildWebUrl("/hqzx/market/stock.html#/detail/" + stock.getId());
        Intent intent = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text);
        activity.startActivity(Intent.createChooser(intent, ResourceUtils.getString(R.string.share)));
    }

    public void onStockAdded(String groupName, Stock stock) {
        Tip.showToastText(ResourceUtils.getString(R.string.opt_stock_added, groupName));
    }

    public void onStockRemoved() {
        if (callback != null) {
            callback.onStockChanged(null);
        }
    }
}
