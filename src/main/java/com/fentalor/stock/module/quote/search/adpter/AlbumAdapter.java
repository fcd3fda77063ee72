/*
 * The adapter keeps its own list of picked files, seeded from the constructor and cleared by
 * setData. Binding marks each cell from that list, and every tap goes through toggle. toggle
 * changes the picks, redraws all cells and sends the listener a fresh copy, so the listener cannot
 * alter the adapter's list. getSelectedFiles hands callers the same kind of copy.
 */
package com.fentalor.stock.module.quote.search.adpter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.fentalor.stock.R;
import com.fentalor.stock.utils.ImageLoader;
import com.fentalor.stock.utils.tip.Tip;
import com.fentalor.stock.utils.ResourceUtils;
import com.yx.basic.common.album.data.AlbumFile;

import java.util.ArrayList;
import java.util.List;

/**
 * The picker's image grid. In choice mode a tap picks that one image; otherwise taps pick or
 * unpick images, up to maxSize. Every change reports the picked files.
 */
public class AlbumAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public interface OnSelectChangeListener {
        void onSelectChange(ArrayList<AlbumFile> selected);
    }

    private final Activity activity;
    private final boolean choiceMode;
    private final int maxSize;
    /**
     * Picks are matched with contains and remove, so they depend on AlbumFile equality.
     */
    private final ArrayList<AlbumFile> selected = new ArrayList<>();
    private List<AlbumFile> data;
    private OnSelectChangeListener listener;

    /**
     * maxSize applies only outside choice mode, and the initial picks are copied without checking
     * it.
     */
    public AlbumAdapter(List<AlbumFile> data, Activity activity, boolean choiceMode, int maxSize, List<AlbumFile> selected) {
        // A null list behaves as an empty grid.
        this.data = data == null ? new ArrayList<>() : data;
        this.activity = activity;
        this.choiceMode = choiceMode;
        this.maxSize = maxSize;
        if (selected != null) {
            this.selected.addAll(selected);
        }
    }

    public void setOnSelectChangeListener(OnSelectChangeListener listener) {
        this.listener = listener;
    }

    public ArrayList<AlbumFile> getSelectedFiles() {
        return new ArrayList<>(selected);
    }

    /** Shows another folder's files; the picks start again. */
    public void setData(List<AlbumFile> data) {
        this.data = data == null ? new ArrayList<>() : data;
        selected.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(activity).inflate(R.layout.item_album_image, parent, false);
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        AlbumFile file = data.get(position);
        ImageView image = holder.itemView.findViewById(R.id.iv_image);
        ImageLoader.load(activity, file.getPath(), R.drawable.placeholder_disscuss_white, image);
        View check = holder.itemView.findViewById(R.id.iv_check);
        // Choice mode hides the check mark, since a single tap already picks.
        check.setVisibility(choiceMode ? View.GONE : View.VISIBLE);
        check.setSelected(selected.contains(file));
        // The click listener captures the file bound at this point, so the tap toggles the file
        // the cell is showing.
        holder.itemView.setOnClickListener(v -> toggle(file));
    }

    private void toggle(AlbumFile file) {
        if (choiceMode) {
            selected.clear();
            selected.add(file);
        } else if (!selected.remove(file)) {
            if (selected.size() >= maxSize) {
                Tip.showToastText(ResourceUtils.getString(R.string.album_max, maxSize));
                return;
            }
            selected.add(file);
        }
        // Every cell is redrawn after a change.
        notifyDataSetChanged();
        if (listener != null) {
            listener.onSelectChange(getSelectedFiles());
        }
    }
}
