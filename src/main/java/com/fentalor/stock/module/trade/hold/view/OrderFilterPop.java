/*
 * Shows a full-width filter popup above a list whose row kinds the caller registers on a Builder.
 * build() creates the popup and gives the adapter the popup it needs for tap handling. setItems
 * copies the rows into the popup's own list, which both the tap handling and confirm read. Option
 * taps go to onOptionClicked, which keeps at most one option checked per key. Confirm gathers the
 * checked options, closes the popup, and passes them on.
 */
package com.fentalor.stock.module.trade.hold.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fentalor.stock.R;
import com.fentalor.stock.module.trade.order.AllOrderActivity;
import com.fentalor.stock.views.recycler.SlimAdapter;
import com.fentalor.stock.views.recycler.SlimInjector;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * A drop-down list of filter rows (headers and options, each drawn by its registered row) with
 * cancel and confirm buttons. Tapping an option checks it and unchecks the other options of its
 * key; confirm hands the checked options to the listener and closes.
 */
public class OrderFilterPop extends PopupWindow {

    private final SlimAdapter adapter;
    private final List<Object> items = new ArrayList<>();
    private Function1<List, Unit> onConfirm;

    private OrderFilterPop(Builder builder) {
        // Width is MATCH_PARENT, height fits the content, and the popup is focusable.
        super(LayoutInflater.from(builder.context).inflate(R.layout.pop_order_filter, null),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        View root = getContentView();
        adapter = builder.adapter;
        RecyclerView list = root.findViewById(R.id.recycler_view);
        list.setLayoutManager(new LinearLayoutManager(builder.context));
        adapter.attachTo(list);
        // The listener and both button styles are read only here, so Builder setters called after
        // build() do not change a popup that already exists.
        onConfirm = builder.onConfirm;
        TextView cancel = root.findViewById(R.id.tv_cancel);
        TextView confirm = root.findViewById(R.id.tv_confirm);
        builder.cancel.applyTo(cancel);
        builder.confirm.applyTo(confirm);
        cancel.setOnClickListener(v -> dismiss());
        confirm.setOnClickListener(v -> {
            // Header rows are skipped; only checked options are collected, in list order, into a
            // new list for the listener.
            List<Object> checked = new ArrayList<>();
            for (Object item : items) {
                if (item instanceof AllOrderActivity.FilterOption && ((AllOrderActivity.FilterOption) item).isSelected()) {
                    checked.add(item);
                }
            }
            // The popup is dismissed before the listener runs, so the listener sees it already
            // closed.
            dismiss();
            if (onConfirm != null) {
                onConfirm.invoke(checked);
            }
        });
    }

    public OrderFilterPop setItems(List items) {
        this.items.clear();
        // The rows are copied, so changes to the caller's list later do not reach the popup.
        this.items.addAll(items);
        adapter.updateData(this.items);
        return this;
    }

    void onOptionClicked(AllOrderActivity.FilterOption option) {
        for (Object item : items) {
            if (item instanceof AllOrderActivity.FilterOption
                    && ((AllOrderActivity.FilterOption) item).getKey().equals(option.getKey())) {
                ((AllOrderActivity.FilterOption) item).setSelected(item == option);
            }
        }
        adapter.notifyDataSetChanged();
    }

    /** A button's text, colour, size and background. */
    private static final class ButtonStyle {
        String text;
        int color;
        int sp;
        Drawable background;

        void applyTo(TextView view) {
            view.setText(text);
            // A zero colour, a non-positive size or a null background leave the layout's own value
            // in place, but the text is always set.
            if (color != 0) {
                view.setTextColor(color);
            }
            if (sp > 0) {
                view.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
            }
            if (background != null) {
                view.setBackground(background);
            }
            view.setGravity(Gravity.CENTER);
        }
    }

    public static class Builder {
        private final Context context;
        /**
         * The adapter exists before build(), so row kinds can be registered first and are then
         * attached by the constructor.
         */
        private final SlimAdapter adapter = SlimAdapter.create();
        private final ButtonStyle cancel = new ButtonStyle();
        private final ButtonStyle confirm = new ButtonStyle();
        private Function1<List, Unit> onConfirm;
        /**
         * Set by build(). The option click handlers read it when tapped, so a tap reaches the
         * popup built last.
         */
        private OrderFilterPop pop;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setCancelButton(String text, int color, int sp) {
            cancel.text = text;
            cancel.color = color;
            cancel.sp = sp;
            return this;
        }

        public Builder setCancelBackground(Drawable background) {
            cancel.background = background;
            return this;
        }

        public Builder setConfirmButton(String text, int color, int sp) {
            confirm.text = text;
            confirm.color = color;
            confirm.sp = sp;
            return this;
        }

        public Builder setConfirmBackground(Drawable background) {
            confirm.background = background;
            return this;
        }

        /** Rows of this class; option rows also check themselves when tapped. */
        public <T> Builder register(int layout, Class<T> type, SlimInjector<T> injector) {
            adapter.register(layout, type, (item, views) -> {
                injector.onInject(item, views);
                // Only option rows get a click handler; header rows bound through the same call do
                // not react to taps.
                if (item instanceof AllOrderActivity.FilterOption) {
                    views.itemView().setOnClickListener(v -> pop.onOptionClicked((AllOrderActivity.FilterOption) item));
                }
            });
            return this;
        }

        public Builder setOnConfirmListener(Function1<List, Unit> listener) {
            onConfirm = listener;
            return this;
        }

        public OrderFilterPop build() {
            pop = new OrderFilterPop(this);
            return pop;
        }
    }
}
