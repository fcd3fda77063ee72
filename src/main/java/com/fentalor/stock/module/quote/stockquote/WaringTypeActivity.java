/*
 * Lists alert types as tappable rows for one stock and hands a pick on to WarningSetActivity.
 * start packs the stock and the form types already set into the Intent, and getBundleData reads
 * them back. initBaseView then builds one row per entry of TYPES, and each row opens a new alert
 * of its type with formTypes passed along.
 */
package com.fentalor.stock.module.quote.stockquote;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fentalor.stock.R;
import com.yx.basic.base.BaseActivity;
import com.yx.quote.domainmodel.model.Stock;

import warning.WarningTypeUtils;

/**
 * The alert type picker of a stock: the price types and the pattern types not yet set; a pick
 * opens WarningSetActivity for a new alert of that type.
 */
public class WaringTypeActivity extends BaseActivity {

    /**
     * Rows appear in this array's order, and each number is passed on unchanged as the alert's
     * show type.
     */
    private static final int[] TYPES = {1, 2, 3, 4, 5, 6, 11, 12, 13, 14, 15, 16, 17, 18};

    private Stock stock;
    private int[] formTypes;

    public static void start(Context context, Stock stock, int[] formTypes) {
        context.startActivity(new Intent(context, WaringTypeActivity.class)
                .putExtra("stock", stock)
                .putExtra("formTypes", formTypes));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_warning_type;
    }

    @Override
    protected void getBundleData() {
        stock = getIntent().getParcelableExtra("stock");
        formTypes = getIntent().getIntArrayExtra("formTypes");
    }

    @Override
    protected void initBaseView() {
        ViewGroup list = findViewById(R.id.type_list);
        for (int type : TYPES) {
            // Only form types are filtered out, so a price type stays listed even when an alert of
            // that type already exists.
            if (WarningTypeUtils.isFormType(type) && isSet(type)) {
                continue;
            }
            TextView row = (TextView) LayoutInflater.from(this).inflate(R.layout.item_text_row, list, false);
            row.setText(WarningTypeUtils.getTypeName(type));
            row.setOnClickListener(v -> WarningSetActivity.start(this, stock, null, 1, type, "", 1, formTypes));
            list.addView(row);
        }
    }

    /**
     * A null formTypes counts as nothing set, so every form type is listed.
     */
    private boolean isSet(int type) {
        if (formTypes != null) {
            for (int set : formTypes) {
                if (set == type) {
                    return true;
                }
            }
        }
        return false;
    }
}
