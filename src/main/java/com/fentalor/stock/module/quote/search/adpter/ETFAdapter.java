/*
 * setBlocks swaps the list and redraws it. Each bound row shows a block's name and code in the
 * search_item_etf layout, with the like icon and the type label hidden. Both the constructor and
 * setBlocks treat a null list as empty.
 */
package com.fentalor.stock.module.quote.search.adpter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.fentalor.stock.R;
import com.fentalor.stock.module.quote.api.bean.MultiassetBean;

import java.util.ArrayList;
import java.util.List;

/** The blocks of a multi-asset column on the search landing list (name and yield of each). */
public class ETFAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final Activity activity;
    /**
     * Never null, since both entry points replace null with an empty list.
     */
    private List<MultiassetBean.BlockBean> blocks;
    private String columnId;

    public ETFAdapter(List<MultiassetBean.BlockBean> blocks, Activity activity) {
        this.blocks = blocks == null ? new ArrayList<>() : blocks;
        this.activity = activity;
    }

    public void setBlocks(List<MultiassetBean.BlockBean> blocks) {
        this.blocks = blocks == null ? new ArrayList<>() : blocks;
        notifyDataSetChanged();
    }

    public void setColumnId(String columnId) {
        this.columnId = columnId;
    }

    @Override
    public int getItemCount() {
        return blocks.size();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(activity).inflate(R.layout.search_item_etf, parent, false);
        // An anonymous holder is enough because binding looks up views by id on each call.
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        MultiassetBean.BlockBean block = blocks.get(position);
        ((TextView) holder.itemView.findViewById(R.id.tv_etf_name)).setText(block.name);
        ((TextView) holder.itemView.findViewById(R.id.tv_etf_code)).setText(block.code);
        // Both views are hidden on every bind, so recycled rows never show them.
        holder.itemView.findViewById(R.id.iv_like).setVisibility(View.GONE);
        holder.itemView.findViewById(R.id.tv_etf_type).setVisibility(View.GONE);
    }
}
