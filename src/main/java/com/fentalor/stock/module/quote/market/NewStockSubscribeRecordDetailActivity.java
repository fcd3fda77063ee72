/*
 * Finds one subscription record by applyId by paging through the user's record list and shows its
 * fields as one formatted string. load starts at page 1 and searches each page. When the id is not
 * found and total says more remain, the next page is requested from inside the callback, so pages
 * chain one at a time until a hit or the end. A failed response or an error shows its message
 * instead.
 */
package com.fentalor.stock.module.quote.market;

import com.fentalor.stock.R;
import com.fentalor.stock.base.DetailScreenActivity;
import com.fentalor.stock.module.quote.api.IPOLoader;
import com.fentalor.stock.module.quote.api.bean.SubscribeRecord;
import com.fentalor.stock.module.quote.api.response.SubscribeRecordListResponse;
import com.fentalor.stock.utils.YXUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * One subscription record (extras applyId, applyMode): the offer, quantity, amount, fee and
 * status, found in the user's records (international applications, mode 3, among the US ones).
 */
public class NewStockSubscribeRecordDetailActivity extends DetailScreenActivity {

    /**
     * Used for both the request size and the stop test below.
     */
    private static final int PAGE_SIZE = 30;
    private String applyId;
    private String applyMode;

    @Override
    protected void getBundleData() {
        applyId = getIntent().getStringExtra("applyId");
        applyMode = getIntent().getStringExtra("applyMode");
    }

    @Override
    protected void load() {
        load(1);
    }

    private void load(int page) {
        Map<String, String> params = new HashMap<>();
        params.put("pageNum", page + "");
        params.put("pageSize", PAGE_SIZE + "");
        // applyMode "3" asks with exchangeType "5"; anything else, a missing mode included, asks
        // with "0".
        params.put("exchangeType", "3".equals(applyMode) ? "5" : "0");
        new IPOLoader().getIPORecordList(params).compose(bindToLifecycle()).subscribe(response -> {
            SubscribeRecordListResponse data = (SubscribeRecordListResponse) response.getData();
            if (!response.isSuccess() || data == null) {
                show(response.getMsg(), null);
                return;
            }
            for (SubscribeRecord record : data.getList()) {
                // The first record whose applyId equals the extra ends the search; later pages are
                // not fetched.
                if (record.getApplyId().equals(applyId)) {
                    setTitle(record.getStockName());
                    show(getString(R.string.ipo_record_values, record.getStockCode(), record.getListExchanges(),
                            record.getApplyTypeName(), record.getApplyQuantity(), record.getTotalAmount(),
                            YXUtils.getCurrencyName(this, record.getMoneyType()), record.getFee(), record.getStatusName(),
                            record.getAllottedQuantity()), null);
                    return;
                }
            }
            // Stops once the pages read cover total. For example, with total 65: page 1 (30 < 65)
            // and page 2 (60 < 65) go on, and page 3 (90 >= 65) shows the missing text.
            if (page * PAGE_SIZE < data.getTotal()) {
                load(page + 1);
            } else {
                show(getString(R.string.ipo_record_missing), null);
            }
        }, e -> show(e.getMessage(), null));
    }
}
