/*
 * Binds one account row of the account-switch list to its views: a pending-removal icon, an
 * avatar, the account text, a current-user label, a delete action and a nested RecyclerView of
 * client entries. The inflate overloads funnel into bind. bind casts the root to LinearLayout,
 * looks up all six children and passes them to the private constructor, which only stores them.
 * Callers read the public fields after either entry point.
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
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import com.fentalor.stock.R;

/**
 * View binding of item_switch_add_account.xml (written by hand, as the generator would).
 */
public final class ItemSwitchAddAccountBinding implements ViewBinding {

    @NonNull
    private final LinearLayout rootView;
    @NonNull
    public final ImageView ivReadyRemove;
    @NonNull
    public final ImageView ivAvatar;
    @NonNull
    public final TextView tvAccount;
    @NonNull
    public final TextView tvCurrentUser;
    @NonNull
    public final TextView tvDelete;
    @NonNull
    public final RecyclerView rvClientList;

    /**
     * The constructor only assigns; all lookups happen in bind, so a binding can only be made
     * through bind or inflate.
     */
    private ItemSwitchAddAccountBinding(@NonNull LinearLayout rootView, ImageView ivReadyRemove, ImageView ivAvatar, TextView tvAccount, TextView tvCurrentUser, TextView tvDelete, RecyclerView rvClientList) {
        this.rootView = rootView;
        this.ivReadyRemove = ivReadyRemove;
        this.ivAvatar = ivAvatar;
        this.tvAccount = tvAccount;
        this.tvCurrentUser = tvCurrentUser;
        this.tvDelete = tvDelete;
        this.rvClientList = rvClientList;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ItemSwitchAddAccountBinding inflate(@NonNull LayoutInflater inflater) {
        // Used when the row has no parent yet, for example when it is built outside a list; no
        // parent means no parent-derived layout params.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ItemSwitchAddAccountBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflating unattached and then calling addView keeps the parent's layout params but still
        // returns the row's own root for bind to cast.
        View root = inflater.inflate(R.layout.item_switch_add_account, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ItemSwitchAddAccountBinding bind(@NonNull View view) {
        // The cast fails with a ClassCastException if the view passed in is not the LinearLayout
        // root of this layout.
        LinearLayout root = (LinearLayout) view;
        ImageView ivReadyRemove = root.findViewById(R.id.iv_ready_remove);
        ImageView ivAvatar = root.findViewById(R.id.iv_avatar);
        TextView tvAccount = root.findViewById(R.id.tv_account);
        TextView tvCurrentUser = root.findViewById(R.id.tv_current_user);
        TextView tvDelete = root.findViewById(R.id.tv_delete);
        // rvClientList is the nested list inside the row; its adapter and layout manager are left
        // for the caller to set.
        RecyclerView rvClientList = root.findViewById(R.id.rv_client_list);
        return new ItemSwitchAddAccountBinding(root, ivReadyRemove, ivAvatar, tvAccount, tvCurrentUser, tvDelete, rvClientList);
    }
}
