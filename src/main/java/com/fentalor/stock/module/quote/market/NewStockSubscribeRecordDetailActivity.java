package com.fentalor.stock.module.quote.market;

import com.fentalor.stock.base.PlainScreenActivity;

/** The detail of one subscription record (extras applyId, applyMode), which the app only starts. */
public class NewStockSubscribeRecordDetailActivity extends PlainScreenActivity {
}
