/*
 * Edits one stock alert and saves it. start carries everything in Intent extras: getBundleData
 * reads the stock, id, status and show type, and initBaseView reads the condition text and
 * frequency straight from the Intent while building the form. save fills a
 * ModifyStockRemindRequestBody and posts it through the pattern or price call, chosen by
 * WarningTypeUtils.isFormType. On success it reopens StockWarningActivity and finishes; on failure
 * it toasts the server message and stays on this screen.
 */
package com.fentalor.stock.module.quote.stockquote;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.fentalor.stock.R;
import com.fentalor.stock.module.quote.stockquote.api.NewsHttpLoader;
import com.fentalor.stock.utils.ResourceUtils;
import com.fentalor.stock.utils.tip.Tip;
import com.yx.basic.base.BaseActivity;
import com.yx.basic.model.http.api.stock.remind.request.ModifyStockRemindRequestBody;
import com.yx.basic.model.http.engine.base.BaseResponse;
import com.yx.quote.domainmodel.model.Stock;

import io.reactivex.rxjava3.core.Observable;
import observer.ApiObserver;
import warning.WarningTypeUtils;

/**
 * Sets one alert of a stock: a new one (no id) of the type picked, or the existing one of the id
 * with its status (1 on, 2 off), condition and frequency. Saved through the price or pattern
 * alert call, it goes back to the stock's alerts with showHud "1".
 */
public class WarningSetActivity extends BaseActivity {

    private Stock stock;
    private String id;
    private int status;
    private int showType;
    private EditText valueEt;
    private RadioGroup frequencyGroup;

    public static void start(Context context, Stock stock, String id, int status, int showType,
                             String conditionText, int notifyType, int[] formTypes) {
        context.startActivity(new Intent(context, WarningSetActivity.class)
                .putExtra("stock", stock)
                .putExtra("id", id)
                .putExtra("status", status)
                .putExtra("showType", showType)
                .putExtra("conditionText", conditionText)
                .putExtra("notifyType", notifyType)
                .putExtra("formTypes", formTypes));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_warning_set;
    }

    @Override
    protected void getBundleData() {
        stock = getIntent().getParcelableExtra("stock");
        id = getIntent().getStringExtra("id");
        // Status and show type fall back to 1 when their extras are absent.
        status = getIntent().getIntExtra("status", 1);
        showType = getIntent().getIntExtra("showType", 1);
    }

    @Override
    protected void initBaseView() {
        ((TextView) findViewById(R.id.type_name_tv)).setText(WarningTypeUtils.getTypeName(showType)
                + " " + WarningTypeUtils.getUnitText(showType));
        valueEt = findViewById(R.id.value_et);
        valueEt.setText(getIntent().getStringExtra("conditionText"));
        // Form types take no value, so the input is hidden and save never reads it for them.
        valueEt.setVisibility(WarningTypeUtils.isFormType(showType) ? View.GONE : View.VISIBLE);
        frequencyGroup = findViewById(R.id.frequency_group);
        String[] frequencies = ResourceUtils.getStringArray(R.array.warning_frequencies);
        for (int i = 0; i < frequencies.length; i++) {
            RadioButton button = new RadioButton(this);
            // Button ids are 1-based positions in the frequencies array, so the checked id doubles
            // as the notify type: the second frequency gets id 2 and saves notifyType 2.
            button.setId(i + 1);
            button.setText(frequencies[i]);
            frequencyGroup.addView(button);
        }
        // notifyType must lie between 1 and the number of frequencies for a button to start
        // checked.
        frequencyGroup.check(getIntent().getIntExtra("notifyType", 1));
        findViewById(R.id.save_btn).setOnClickListener(v -> save());
    }

    private void save() {
        ModifyStockRemindRequestBody body = new ModifyStockRemindRequestBody();
        // id stays null for an alert started from WaringTypeActivity, which passes null.
        body.setId(id);
        body.setStockCode(stock.getCode());
        body.setStockMarket(stock.getMarket());
        body.setNotifyType(frequencyGroup.getCheckedRadioButtonId());
        body.setStatus(status);
        Observable<BaseResponse<Object>> observable;
        if (WarningTypeUtils.isFormType(showType)) {
            body.setFormShowType(showType);
            observable = new NewsHttpLoader().stockFormWarning(body);
        } else {
            body.setConditionShowType(showType);
            // The value is sent as trimmed text, and no numeric check happens here.
            body.setConditionValue(valueEt.getText().toString().trim());
            observable = new NewsHttpLoader().stockPriceWarning(body);
        }
        observable.compose(bindToLifecycle()).subscribe(new ApiObserver<BaseResponse<Object>>() {
            @Override
            public void onNext(BaseResponse<Object> result) {
                if (!result.isSuccess()) {
                    Tip.showToastText(result.getMsg());
                    return;
                }
                // FLAG_ACTIVITY_CLEAR_TOP brings back an alerts screen already in the back stack
                // and closes the screens above it, instead of stacking another copy.
                startActivity(new Intent(WarningSetActivity.this, StockWarningActivity.class)
                        .putExtra(StockWarningActivity.EXTRA_MARKET, stock.getMarket())
                        .putExtra(StockWarningActivity.EXTRA_CODE, stock.getCode())
                        .putExtra(StockWarningActivity.EXTRA_SHOW_HUD, "1")
                        .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                finish();
            }
        });
    }
}
