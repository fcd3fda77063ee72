/*
 * Plots each stock's closes as the percent change from its own first close, so stocks at different
 * price levels share one vertical scale that always includes zero. setKLineNode copies the inputs
 * and redraws. onDraw turns slot i of the map into the line for stock i and spreads every line
 * over the length of the longest one. It also writes a coloured legend of names and last changes
 * along the top.
 */
package com.fentalor.stock.module.quote.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.yx.quote.domainmodel.model.Stock;
import com.yx.quote.domainmodel.model.quote.data.KLineData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Up to three stocks' K-lines drawn together as lines of the close, each as the change in percent
 * from its first close, on one scale; a legend names each line and its last change. Slot i of the
 * data belongs to stock i.
 */
public class MultiKlineView extends View {

    /**
     * Picked by slot modulo three, so a fourth stock reuses the first colour.
     */
    private static final int[] COLORS = {Color.rgb(0x3A, 0x7B, 0xF0), Color.rgb(0xF0, 0x9A, 0x3A), Color.rgb(0x9B, 0x4D, 0xD6)};

    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint gridPaint = new Paint();
    private Map<Integer, List<KLineData>> data = new HashMap<>();
    private List<Stock> stocks = new ArrayList<>();

    public MultiKlineView(Context context) {
        this(context, null);
    }

    public MultiKlineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(1.5f * density);
        textPaint.setTextSize(11 * density);
        gridPaint.setColor(Color.rgb(0xDD, 0xDD, 0xDD));
    }

    public void setKLineNode(Map<Integer, List<KLineData>> data, List<Stock> stocks) {
        // These are shallow copies: later changes to the caller's map or list do not reach the
        // view, but the K-line lists inside are shared.
        this.data = data == null ? new HashMap<>() : new HashMap<>(data);
        this.stocks = stocks == null ? new ArrayList<>() : new ArrayList<>(stocks);
        invalidate();
    }

    public Map<Integer, List<KLineData>> getKLineNode() {
        return data;
    }

    public List<Stock> getStocks() {
        return stocks;
    }

    /** The change in percent of each close from the series' first close. */
    private static double[] changes(List<KLineData> series) {
        double[] out = new double[series.size()];
        // Needs a non-empty series. Closes 10, 11 and 9.5 give 0, 10 and -5, and a first close of
        // 0 turns every value into 0.
        double base = series.get(0).getClose();
        for (int i = 0; i < out.length; i++) {
            out[i] = base == 0 ? 0 : (series.get(i).getClose() - base) / base * 100;
        }
        return out;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float legend = textPaint.getTextSize() * 1.8f;
        // Top padding is not used; the plot starts right under the legend strip.
        float top = legend;
        float height = getHeight() - top - getPaddingBottom();
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        // Five grid lines at quarter steps, from the top of the plot to its bottom.
        for (int i = 0; i <= 4; i++) {
            float y = top + height * i / 4;
            canvas.drawLine(getPaddingLeft(), y, getPaddingLeft() + width, y, gridPaint);
        }
        // Starting both bounds at 0 keeps the zero line inside the scale even when every change is
        // positive.
        double min = 0;
        double max = 0;
        int points = 0;
        List<double[]> lines = new ArrayList<>();
        for (int slot = 0; slot < stocks.size(); slot++) {
            // Only slots below the stock count are read. A missing or empty slot gives an empty
            // line, which draws nothing and is labelled with --.
            List<KLineData> series = data.get(slot);
            double[] line = series == null || series.isEmpty() ? new double[0] : changes(series);
            lines.add(line);
            for (double v : line) {
                min = Math.min(min, v);
                max = Math.max(max, v);
            }
            points = Math.max(points, line.length);
        }
        double range = max - min == 0 ? 1 : max - min;
        float x = getPaddingLeft();
        for (int slot = 0; slot < lines.size(); slot++) {
            double[] line = lines.get(slot);
            int color = COLORS[slot % COLORS.length];
            linePaint.setColor(color);
            textPaint.setColor(color);
            Path path = new Path();
            for (int i = 0; i < line.length; i++) {
                // X comes from the point's index over the longest series, so a shorter series ends
                // before the right edge.
                float px = getPaddingLeft() + (points <= 1 ? 0 : width * i / (points - 1));
                // With max 10, min -5 and a 300 px plot, a change of 0 sits 200 px below the top.
                float py = (float) (top + height * (max - line[i]) / range);
                if (i == 0) {
                    path.moveTo(px, py);
                } else {
                    path.lineTo(px, py);
                }
            }
            canvas.drawPath(path, linePaint);
            String label = stocks.get(slot).getName()
                    + (line.length == 0 ? " --" : String.format(Locale.ROOT, " %+.2f%%", line[line.length - 1]));
            canvas.drawText(label, x, textPaint.getTextSize(), textPaint);
            // The next label starts after this one plus a gap of one text size.
            x += textPaint.measureText(label) + textPaint.getTextSize();
        }
    }
}
