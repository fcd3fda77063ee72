/*
 * Binds one client entry of the account-switch list: the client id, the client name and a check
 * mark, under a LinearLayout root. inflate creates the view tree and always ends in bind. bind
 * casts the root, finds the three children by id and passes them to a constructor that only stores
 * them.
 */
package com.fentalor.stock.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import com.fentalor.stock.R;

/**
 * View binding of item_switch_client.xml (written by hand, as the generator would).
 */
public final class ItemSwitchClientBinding implements ViewBinding {

    @NonNull
    private final LinearLayout rootView;
    @NonNull
    public final TextView tvClientId;
    @NonNull
    public final TextView tvClientName;
    @NonNull
    public final ImageView ivCheck;

    /**
     * Stores the views bind found; no lookup happens here, so bind is the only place that knows
     * the ids.
     */
    private ItemSwitchClientBinding(@NonNull LinearLayout rootView, TextView tvClientId, TextView tvClientName, ImageView ivCheck) {
        this.rootView = rootView;
        this.tvClientId = tvClientId;
        this.tvClientName = tvClientName;
        this.ivCheck = ivCheck;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ItemSwitchClientBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ItemSwitchClientBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflating with attach set to false and then calling addView when asked means the
        // returned root is always the entry itself. The parent, when given, still supplies the
        // layout params.
        View root = inflater.inflate(R.layout.item_switch_client, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ItemSwitchClientBinding bind(@NonNull View view) {
        // The view passed in must be this layout's LinearLayout root; any other root type makes
        // the cast throw.
        LinearLayout root = (LinearLayout) view;
        TextView tvClientId = root.findViewById(R.id.tv_client_id);
        TextView tvClientName = root.findViewById(R.id.tv_client_name);
        ImageView ivCheck = root.findViewById(R.id.iv_check);
        return new ItemSwitchClientBinding(root, tvClientId, tvClientName, ivCheck);
    }
}
