/*
 * Writes a text line at the top and draws one horizontal bar per chip entry below it, each bar's
 * length set by its share against the largest share. parseData stores the data and refreshes the
 * text unless the guide is up. showLevelGuide and dismissLevelGuide switch the guide flag, which
 * onDraw checks before drawing any bar.
 */
package com.fentalor.stock.module.quote.stockquote.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.fentalor.stock.R;
import com.yx.basic.utils.Utils;
import com.yx.quote.domainmodel.model.Stock;
import com.yx.quote.domainmodel.model.quote.data.ChipDistributionData;

/**
 * The chip distribution: a horizontal bar per price for its share of the holdings, and the
 * average cost; without the quote level it shows a guide to get it instead.
 */
public class StockChipView extends FrameLayout {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final TextView infoText;
    private ChipDistributionData.ListData data;
    /**
     * While true, onDraw draws no bars and parseData leaves the guide text in place.
     */
    private boolean guide;

    public StockChipView(Context context) {
        this(context, null);
    }

    public StockChipView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A FrameLayout skips onDraw by default, so without this the bars would never be drawn.
        setWillNotDraw(false);
        infoText = new TextView(context);
        addView(infoText);
    }

    public void parseData(ChipDistributionData.ListData data) {
        this.data = data;
        if (!guide) {
            // getAvgCost is called on data here, so data must not be null while the guide is off.
            infoText.setText(getContext().getString(R.string.chip_avg_cost, Utils.reBuildNum(2, data.getAvgCost())));
        }
        invalidate();
    }

    public ChipDistributionData.ListData getData() {
        return data;
    }

    public void showLevelGuide(Stock stock) {
        guide = true;
        infoText.setText(R.string.chip_level_guide);
        invalidate();
    }

    public void dismissLevelGuide() {
        guide = false;
        // The average cost does not come back until the next parseData call.
        infoText.setText("");
        invalidate();
    }

    public CharSequence getInfoText() {
        return infoText.getText();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (guide || data == null || data.getChips() == null || data.getChips().isEmpty()) {
            return;
        }
        int n = data.getChips().size();
        float top = infoText.getHeight();
        // Bars share the height below the text: 500 px tall with a 50 px text and 9 chips gives 50
        // px rows.
        float row = (getHeight() - top) / n;
        double maxShare = 0;
        for (double[] chip : data.getChips()) {
            maxShare = Math.max(maxShare, chip[1]);
        }
        paint.setColor(0xFFFF9F1A);
        for (int i = 0; i < n; i++) {
            // Walks the list from its end, so the last chip is drawn in the top row.
            double[] chip = data.getChips().get(n - 1 - i);
            // The largest share spans the whole width: a share of 0.1 against a max of 0.2 on 400
            // px gives 200 px.
            float width = maxShare == 0 ? 0 : (float) (getWidth() * chip[1] / maxShare);
            // Each bar covers 80% of its row, leaving a gap beneath it.
            canvas.drawRect(0, top + i * row, width, top + (i + 0.8f) * row, paint);
        }
    }
}
