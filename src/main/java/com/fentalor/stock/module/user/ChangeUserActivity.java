/*
 * Lists the device's logged-in accounts from the user manager, reloading them on every onResume so
 * the list is current after returning from the login screen. The title bar's right text toggles
 * edit mode, which the adapter shows and which makes onAccountSelected ignore taps. The adapter
 * reports taps through onAccountSelected, which either closes the screen, switches the client ID
 * of the current user, or opens the login.
 */
package com.fentalor.stock.module.user;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fentalor.stock.R;
import com.fentalor.stock.module.user.adapter.LoginUsersAdapter;
import com.fentalor.stock.utils.UserUtil;
import com.fentalor.stock.utils.tip.Tip;
import com.fentalor.stock.views.TitleBar;
import com.yx.basic.base.BaseActivity;
import com.yx.basic.common.SingleManager;
import com.yx.basic.common.UserInfo;
import com.yx.basic.common.rx.WithLoading;
import com.yx.basic.model.http.api.user.UserLoader;
import com.yx.basic.model.http.api.user.request.SwitchClientIdReq;
import com.yx.basic.model.http.api.user.response.LoginResponse;
import com.yx.basic.model.http.engine.base.BaseResponse;

import callback.StockFilter;
import observer.ApiObserver;

/**
 * The accounts logged in on this device, to switch between (another client of the current user
 * is switched to here; another account logs in again) or to forget in edit mode. With
 * "key_can_add" an "add account" button opens the login.
 */
public class ChangeUserActivity extends BaseActivity implements StockFilter {

    private LoginUsersAdapter adapter;
    /**
     * Starts off; it is flipped by the title bar and passed on to the adapter.
     */
    private boolean editMode;

    /**
     * The flag is read in initBaseView to show or hide the add button.
     */
    public static void start(Activity activity, boolean canAddAccount) {
        activity.startActivity(new Intent(activity, ChangeUserActivity.class).putExtra("key_can_add", canAddAccount));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_change_user;
    }

    @Override
    protected void initBaseView() {
        TitleBar titleBar = findViewById(R.id.title_bar);
        titleBar.getRightView().setText(R.string.edit);
        titleBar.getRightView().setVisibility(View.VISIBLE);
        titleBar.setRightViewOnClickListener(v -> {
            // Each tap flips the mode and shows cancel while editing and edit otherwise.
            editMode = !editMode;
            titleBar.getRightView().setText(editMode ? R.string.cancel : R.string.edit);
            adapter.setEditMode(editMode);
        });
        RecyclerView recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new LoginUsersAdapter(this);
        adapter.setListener(this);
        recyclerView.setAdapter(adapter);
        View addButton = findViewById(R.id.add_account_btn);
        // Without the extra the add button is hidden.
        addButton.setVisibility(getIntent().getBooleanExtra("key_can_add", false) ? View.VISIBLE : View.GONE);
        addButton.setOnClickListener(v -> LoginActivity.start(this));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Set on every resume, not just once.
        adapter.setDataList(SingleManager.getUserManager().getLoginUsers());
    }

    @Override
    public void onAccountSelected(UserInfo user, LoginResponse.Client client, Boolean isCurrent) {
        // While editing, taps are left to the adapter's edit handling and selection does nothing.
        if (editMode) {
            return;
        }
        UserInfo current = SingleManager.getUserInfo();
        // This branch covers only the logged-in current user; a different user, or no login, falls
        // through to LoginActivity.
        if (current.isLogin() && user.getUuid() == current.getUuid()) {
            // A null client or the client already in use means there is nothing to switch, so the
            // screen just closes.
            if (client == null || client.getClientId().equals(current.getClientId())) {
                finish();
                return;
            }
            new UserLoader().switchClientId(new SwitchClientIdReq(client.getClientId(), client.getClientName()))
                    .compose(bindToLifecycle())
                    .compose(new WithLoading<>(this))
                    .subscribe(new ApiObserver<BaseResponse<Object>>() {
                        @Override
                        public void onNext(BaseResponse<Object> response) {
                            // On success the user info refresh is started and the screen closes
                            // without waiting for it; on failure the message is shown and the list
                            // stays.
                            runOnUiThread(() -> {
                                if (response.isSuccess()) {
                                    UserUtil.refreshUserInfo();
                                    finish();
                                } else {
                                    Tip.showToastQuiet(response.getMsg());
                                }
                            });
                        }
                    });
        } else {
            LoginActivity.start(this);
        }
    }
}
