/*
 * Holds one grid's sort codes and its selected index. selectedCode and getView read both, while
 * select and setLastCode change them and redraw.
 */
package com.fentalor.stock.module.quote.market.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fentalor.stock.R;
import com.fentalor.stock.utils.ResourceUtils;

/**
 * The cells of an all-stocks sort grid (SortFields.GRID); one cell is selected, and the last
 * cell's field can be replaced by a popup choice.
 */
abstract class SortCells extends BaseAdapter {
    private final Context context;
    /**
     * A copy of GRID, so replacing the last cell here leaves SortFields.GRID and every other grid
     * unchanged.
     */
    protected final int[] codes = SortFields.GRID.clone();
    /**
     * Starts at 0, the first cell (code 1). select does no range check, so an index outside the
     * array makes selectedCode throw.
     */
    protected int selected;

    SortCells(Context context) {
        this.context = context;
    }

    /** The sort code of the selected cell. */
    protected int selectedCode() {
        return codes[selected];
    }

    protected void setLastCode(Integer code) {
        // A null code changes nothing and skips the redraw.
        if (code != null) {
            codes[codes.length - 1] = code;
            notifyDataSetChanged();
        }
    }

    protected void select(int position) {
        selected = position;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return codes.length;
    }

    @Override
    public Object getItem(int position) {
        return codes[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView cell = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
        cell.setGravity(Gravity.CENTER);
        // 6 dp in pixels, truncated: at density 2.75 that is 16 px.
        int pad = (int) (6 * context.getResources().getDisplayMetrics().density);
        cell.setPadding(0, pad, 0, pad);
        String label = SortFields.label(codes[position]);
        // Only the last cell, the one the popup can replace, carries the small down-pointing
        // triangle.
        cell.setText(position == codes.length - 1 ? label + " \u25BE" : label);
        cell.setSelected(position == selected);
        cell.setTextColor(ResourceUtils.getColor(position == selected ? R.color.market_accent : R.color.market_text_sub));
        return cell;
    }
}
