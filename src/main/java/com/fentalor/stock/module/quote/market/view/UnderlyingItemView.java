/*
 * Lays out a row of four TextViews, made by one helper in the order they appear: a weighted name,
 * the price, the change and a primary-coloured switch link. setData writes the name and code, the
 * scaled price and the signed percent change from an AssetQuote. Price and change both take
 * ColorAmountFormatter.colorOf of the change. The switch link is exposed so the parent can wire
 * its click.
 */
package com.fentalor.stock.module.quote.market.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fentalor.stock.R;
import com.fentalor.stock.module.quote.api.bean.AssetQuote;
import com.yx.basic.utils.UIUtil;
import com.yx.basic.utils.Utils;

import java.util.Locale;

import quoteformat.ColorAmountFormatter;

/** One underlying's row: name and code, price and change, and the "switch" link. */
public class UnderlyingItemView extends LinearLayout {

    /** A page of one derivative type ("warrant" or "cbbc"), told which underlying (market, symbol) to show. */
    public interface OnUnderlyingChangeListener {
        void setMarketAndSymbol(String market, String symbol);

        String getDerivativeType();
    }

    private final TextView nameTv;
    private final TextView priceTv;
    private final TextView changeTv;
    private final TextView switchTv;

    public UnderlyingItemView(Context context) {
        this(context, null);
    }

    public UnderlyingItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // Only the name has weight, so it takes the spare width while the other three keep their
        // natural width.
        nameTv = text(15, 1);
        priceTv = text(15, 0);
        changeTv = text(13, 0);
        switchTv = text(13, 0);
        switchTv.setId(R.id.tv_switch_underlying);
        switchTv.setText(R.string.switch_underlying);
        switchTv.setTextColor(getResources().getColor(R.color.colorPrimary));
    }

    private TextView text(int sp, int weight) {
        TextView tv = new TextView(getContext());
        tv.setTextSize(sp);
        tv.setTextColor(getResources().getColor(R.color.dark_default_text_color));
        // Weight 0 means wrap content; any other weight gets width 0, so the weight alone shares
        // out the free space.
        LayoutParams lp = new LayoutParams(weight == 0 ? LayoutParams.WRAP_CONTENT : 0, LayoutParams.WRAP_CONTENT, weight);
        // Every cell, the last one included, gets a right margin of UIUtil.dip2px(10).
        lp.rightMargin = UIUtil.dip2px(10);
        addView(tv, lp);
        return tv;
    }

    public void setData(AssetQuote asset) {
        // A null quote leaves the previous texts in place.
        if (asset == null) {
            return;
        }
        nameTv.setText(String.format("%s %s.%s", asset.getName(), asset.getSymbol(), asset.getMarket().toUpperCase(Locale.ENGLISH)));
        // The latest price is divided by 10 to the power priceBase, and priceBase is also the
        // first argument of reBuildNum; with priceBase 3, a price of 12345 becomes 12.345.
        priceTv.setText(Utils.reBuildNum(asset.getPriceBase(), asset.getLatestPrice() / Math.pow(10, asset.getPriceBase())));
        // pctchng is divided by 100 before formatting, so 250 becomes 2.5 and is shown with its
        // sign and a trailing percent sign.
        changeTv.setText(Utils.reBuildNumWidthSign(2, asset.getPctchng() / 100d) + "%");
        int color = ColorAmountFormatter.colorOf(asset.getPctchng());
        priceTv.setTextColor(color);
        changeTv.setTextColor(color);
    }

    public TextView getSwitchView() {
        return switchTv;
    }

    public CharSequence getNameText() {
        return nameTv.getText();
    }
}
