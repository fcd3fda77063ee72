package com.fentalor.stock.module.trade.hold.adapter;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.fentalor.stock.bean.ISortIconLabel;
import com.fentalor.stock.views.recycler.SlimAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * The function lists of the "all functions" screen: a title row first, then functions. An operable
 * list (the home shortcuts) can, while editing, be reordered by dragging and gain or lose items;
 * leaving edit mode keeps the changes or puts back the list as it was when editing began.
 */
public class MoreFunctionAdapter extends SlimAdapter {

    private boolean operable;
    private boolean editing;
    private boolean sortChanged;
    private List<Object> before;
    private ItemTouchHelper touchHelper;

    public MoreFunctionAdapter operable(Boolean operable) {
        this.operable = Boolean.TRUE.equals(operable);
        return this;
    }

    public boolean isEditing() {
        return editing;
    }

    public void setEditing(Boolean editing) {
        this.editing = Boolean.TRUE.equals(editing);
        notifyDataSetChanged();
    }

    public boolean isSortChanged() {
        return sortChanged;
    }

    /** Enters (snapshots the list) or leaves edit mode; leaving with keep false restores the snapshot. */
    public void updateEditState(Boolean editing, Boolean keep) {
        this.editing = Boolean.TRUE.equals(editing);
        if (this.editing) {
            before = new ArrayList<>(getData());
        } else if (!Boolean.TRUE.equals(keep) && before != null) {
            super.updateData(before);
        }
        if (!this.editing) {
            before = null;
        }
        sortChanged = false;
        notifyDataSetChanged();
    }

    @Override
    public SlimAdapter updateData(List<?> data) {
        sortChanged = false;
        return super.updateData(data == null ? null : new ArrayList<>(data));
    }

    public void addItem(Object item) {
        getData().add(item);
        sortChanged = true;
        notifyDataSetChanged();
    }

    public void removeItem(Object item) {
        List<Object> data = getData();
        for (int i = 0; i < data.size(); i++) {
            Object it = data.get(i);
            if (it == item || it instanceof ISortIconLabel && item instanceof ISortIconLabel
                    && ((ISortIconLabel) it).getItemId().equals(((ISortIconLabel) item).getItemId())) {
                data.remove(i);
                sortChanged = true;
                notifyDataSetChanged();
                return;
            }
        }
    }

    @Override
    public long getItemId(int position) {
        Object item = getData().get(position);
        return item instanceof ISortIconLabel ? ((ISortIconLabel) item).getItemId().hashCode() : System.identityHashCode(item);
    }

    /** Drags functions (never the title row) of an operable list while editing. */
    public ItemTouchHelper getItemTouchHelper() {
        if (touchHelper == null) {
            touchHelper = new ItemTouchHelper(new ItemTouchHelper.Callback() {
                @Override
                public int getMovementFlags(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder holder) {
                    boolean movable = operable && editing && holder.getBindingAdapterPosition() > 0;
                    int drag = ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
                    return makeMovementFlags(movable ? drag : 0, 0);
                }

                @Override
                public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder from,
                                      @NonNull RecyclerView.ViewHolder to) {
                    return moveItem(from.getBindingAdapterPosition(), to.getBindingAdapterPosition());
                }

                @Override
                public void onSwiped(@NonNull RecyclerView.ViewHolder holder, int direction) {
                }
            });
        }
        return touchHelper;
    }

    /** Moves a function to another function's place (the title row stays first). */
    public boolean moveItem(int from, int to) {
        if (from <= 0 || to <= 0 || from >= getItemCount() || to >= getItemCount()) {
            return false;
        }
        getData().add(to, getData().remove(from));
        sortChanged = true;
        notifyItemMoved(from, to);
        return true;
    }
}
