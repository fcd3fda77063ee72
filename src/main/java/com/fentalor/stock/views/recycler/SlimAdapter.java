/*
 * Keeps three parallel lists, one entry per register call, whose shared index is the view type.
 * getItemViewType picks the index for an item, onCreateViewHolder inflates the layout at that
 * index, and onBindViewHolder hands the item to the injector at that index. Registrations only
 * append, so an index once handed out stays valid, and earlier registrations win when several
 * match. Each row's SlimViewHolder doubles as the IViewInjector passed to the injector and caches
 * the views it looks up.
 */
package com.fentalor.stock.views.recycler;

import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fentalor.stock.views.recycler.inject.IViewInjector;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * A RecyclerView adapter without view holders to write: each data class is registered with a row
 * layout and a SlimInjector that binds it. An item takes the row registered for its exact class,
 * else the first registration its class is assignable to.
 */
public class SlimAdapter extends RecyclerView.Adapter<SlimAdapter.SlimViewHolder> {

    /**
     * register appends to all three lists together, so one index names one class, layout and
     * injector.
     */
    private final List<Class<?>> types = new ArrayList<>();
    private final List<Integer> layouts = new ArrayList<>();
    private final List<SlimInjector<?>> injectors = new ArrayList<>();
    /**
     * Held by reference: updateData keeps the caller's list rather than a copy, so later edits to
     * it need another updateData or notify call before rows show them.
     */
    private List<Object> data = new ArrayList<>();

    public static SlimAdapter create() {
        return new SlimAdapter();
    }

    /**
     * Creates a SlimAdapter subclass through its no-argument constructor.
     */
    public static <T extends SlimAdapter> T create(Class<T> cls) {
        try {
            // An abstract class, a constructor that cannot be reached, or one that throws all
            // surface as IllegalArgumentException, with the cause kept.
            return cls.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("cannot create " + cls, e);
        }
    }

    /**
     * Registering the same class twice leaves the second entry unreachable, since matching stops
     * at the first index.
     */
    public <T> SlimAdapter register(int layoutRes, Class<T> type, SlimInjector<T> injector) {
        types.add(type);
        layouts.add(layoutRes);
        injectors.add(injector);
        return this;
    }

    /**
     * The data class is read from the injector's type argument (an anonymous or named class);
     * a lambda, whose type is erased, takes items of any class.
     */
    public <T> SlimAdapter register(int layoutRes, SlimInjector<T> injector) {
        // When injectedType yields Object.class, this entry takes any non-null item that has no
        // exact-class registration, ahead of any assignable registrations made after it.
        return register(layoutRes, (Class<T>) injectedType(injector), injector);
    }

    public SlimAdapter attachTo(RecyclerView recyclerView) {
        // A list without a layout manager lays out no rows, so a vertical LinearLayoutManager is
        // supplied; an existing one is kept.
        if (recyclerView.getLayoutManager() == null) {
            recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext()));
        }
        recyclerView.setAdapter(this);
        return this;
    }

    public SlimAdapter updateData(List<?> data) {
        // null becomes an empty list; otherwise the list is cast unchecked and kept as is.
        // notifyDataSetChanged then rebinds every visible row.
        this.data = data == null ? new ArrayList<>() : (List<Object>) data;
        notifyDataSetChanged();
        return this;
    }

    public List<Object> getData() {
        return data;
    }

    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Matching takes two passes: exact class first, then the first registration in order that
        // accepts the item. With Base registered before its subclass Special, a Special item still
        // finds its own row in the first pass, and a null item matches neither pass and throws.
        Object item = data.get(position);
        Class<?> cls = item == null ? null : item.getClass();
        for (int i = 0; i < types.size(); i++) {
            if (types.get(i) == cls) {
                return i;
            }
        }
        for (int i = 0; i < types.size(); i++) {
            if (item != null && types.get(i).isInstance(item)) {
                return i;
            }
        }
        throw new IllegalStateException("no row registered for " + cls);
    }

    @NonNull
    @Override
    public SlimViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // viewType is an index from getItemViewType. The layout is inflated without attaching it
        // to the parent, because the RecyclerView adds the view itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(layouts.get(viewType), parent, false);
        return new SlimViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull SlimViewHolder holder, int position) {
        // The holder's view type is the same index that chose its layout and was picked for this
        // item's class, so the injector receives data of the class it was registered for.
        SlimInjector<Object> injector = (SlimInjector<Object>) injectors.get(holder.getItemViewType());
        injector.onInject(data.get(position), holder);
    }

    private static Class<?> injectedType(SlimInjector<?> injector) {
        // Walks the injector's class and its superclasses, looking for SlimInjector<X> among the
        // interfaces each class implements directly. A class argument is returned as is, and a
        // generic one such as List<String> as its raw List. Type variables, wildcards, arrays and
        // lambdas fall through to Object.
        for (Class<?> c = injector.getClass(); c != null; c = c.getSuperclass()) {
            for (Type t : c.getGenericInterfaces()) {
                if (t instanceof ParameterizedType && ((ParameterizedType) t).getRawType() == SlimInjector.class) {
                    Type arg = ((ParameterizedType) t).getActualTypeArguments()[0];
                    if (arg instanceof Class) {
                        return (Class<?>) arg;
                    }
                    if (arg instanceof ParameterizedType) {
                        return (Class<?>) ((ParameterizedType) arg).getRawType();
                    }
                }
            }
        }
        return Object.class;
    }

    /**
     * The row's holder, which is also its IViewInjector; views found by id are kept.
     */
    public static class SlimViewHolder extends RecyclerView.ViewHolder implements IViewInjector {
        /**
         * Cache keyed by view id, filled lazily by findViewById and kept for the holder's life, so
         * a recycled row skips the tree search when rebound.
         */
        private final SparseArray<View> views = new SparseArray<>();

        SlimViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public <T extends View> T findViewById(int id) {
            View view = views.get(id);
            // A missing id stores null, which the next call treats as uncached and searches for
            // again.
            if (view == null) {
                view = itemView.findViewById(id);
                views.put(id, view);
            }
            // The cast is unchecked, so asking for the wrong view class fails with
            // ClassCastException where the caller uses the result.
            return (T) view;
        }

        @Override
        public View itemView() {
            return itemView;
        }

        @Override
        public int getItemPosition() {
            // The position within the adapter that bound this row, or NO_POSITION while the row is
            // being changed or removed.
            return getBindingAdapterPosition();
        }

        @Override
        public IViewInjector text(int id, CharSequence text) {
            ((TextView) findViewById(id)).setText(text);
            // Each setter returns the holder so calls chain, and each finds its view through the
            // cache.
            return this;
        }

        @Override
        public IViewInjector textColor(int id, int color) {
            ((TextView) findViewById(id)).setTextColor(color);
            return this;
        }

        @Override
        public IViewInjector image(int id, int drawableRes) {
            ((ImageView) findViewById(id)).setImageResource(drawableRes);
            return this;
        }

        @Override
        public IViewInjector visibility(int id, int visibility) {
            findViewById(id).setVisibility(visibility);
            return this;
        }

        @Override
        public IViewInjector visible(int id) {
            return visibility(id, View.VISIBLE);
        }

        @Override
        public IViewInjector invisible(int id) {
            return visibility(id, View.INVISIBLE);
        }

        @Override
        public IViewInjector gone(int id) {
            return visibility(id, View.GONE);
        }

        @Override
        public IViewInjector enable(int id, boolean enable) {
            findViewById(id).setEnabled(enable);
            return this;
        }

        @Override
        public IViewInjector selected(int id, boolean selected) {
            findViewById(id).setSelected(selected);
            return this;
        }

        @Override
        public IViewInjector clicked(int id, View.OnClickListener listener) {
            findViewById(id).setOnClickListener(listener);
            return this;
        }
    }
}
