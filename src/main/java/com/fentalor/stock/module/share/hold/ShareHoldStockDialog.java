/*
 * A plain helper, not a fragment, that shows an AlertDialog with one holding as text and, on the
 * share button, sends it through a system chooser. ShareHoldMarketDialog also uses the static
 * holdText and sendText to build and send a whole account's text.
 */
package com.fentalor.stock.module.share.hold;

import android.content.Context;
import android.content.Intent;

import androidx.appcompat.app.AlertDialog;

import com.fentalor.stock.R;
import com.fentalor.stock.module.trade.api.response.HoldInfo;

import java.math.BigDecimal;

/** Shares one holding (stock, quantity, cost) as text, through the system share sheet. */
public class ShareHoldStockDialog {

    private HoldInfo holdInfo;

    public void setHoldInfo(HoldInfo holdInfo) {
        this.holdInfo = holdInfo;
    }

    public void show(Context context) {
        // Nothing is shown without a context or a holding set through setHoldInfo.
        if (context == null || holdInfo == null) {
            return;
        }
        String text = holdText(holdInfo);
        new AlertDialog.Builder(context)
                .setTitle(R.string.share_hold_title)
                .setMessage(text)
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.share, (d, w) -> sendText(context, text))
                .show();
    }

    static String holdText(HoldInfo hold) {
        // The format is name, symbol.MARKET, then quantity @ cost, and a null name or market
        // becomes empty.
        return String.format("%s %s.%s  %s @ %s", hold.getSymbolName() == null ? "" : hold.getSymbolName(),
                hold.getSymbol(), hold.getStockMarket() == null ? "" : hold.getStockMarket().toUpperCase(),
                plain(hold.getHoldingBalance()), plain(hold.getCostPrice()));
    }

    static void sendText(Context context, String text) {
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text);
        context.startActivity(Intent.createChooser(send, context.getString(R.string.share)));
    }

    private static String plain(Double value) {
        // Null prints --; otherwise trailing zeros are dropped without scientific notation, so
        // 1500.0 becomes 1500 and 12.50 becomes 12.5.
        return value == null ? "--" : BigDecimal.valueOf(value).stripTrailingZeros().toPlainString();
    }
}
