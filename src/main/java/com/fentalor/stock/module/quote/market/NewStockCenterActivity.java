/*
 * The IPO centre screen: a StateLayout list of offers and a container for the records fragment,
 * switched by a RadioGroup. loadOffers fetches the offers together with the user's application
 * records (records) and ECM records (ecmRecords), refilling all three lists. The adapter draws
 * offers, and openOffer looks up the matching record by ipoId to pass it along. onResume reloads
 * the offers while that list shows. showTab creates, shows or hides the records fragment under the
 * tag "records", asking for login first.
 */
package com.fentalor.stock.module.quote.market;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.RadioGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fentalor.stock.R;
import com.fentalor.stock.module.quote.api.IPOLoader;
import com.fentalor.stock.module.quote.api.bean.ECMRecordInfo;
import com.fentalor.stock.module.quote.api.bean.IpoInfo;
import com.fentalor.stock.module.quote.api.bean.IpoRecordInfo;
import com.fentalor.stock.module.quote.api.response.IpoListResponse;
import com.fentalor.stock.module.user.LoginActivity;
import com.fentalor.stock.views.recycler.SlimAdapter;
import com.fentalor.stock.views.state.StateLayout;
import com.yx.basic.base.BaseActivity;
import com.yx.basic.common.SingleManager;
import com.yx.basic.model.http.engine.base.BaseResponse;
import com.yx.basic.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import observer.ApiObserver;

/**
 * The IPO centre: the open offers (HK and US) with the user's applications, and the US
 * subscription records (UsSubscribeRecordFragment). An HK offer opens NewStockSubscribeActivity (to
 * modify when applied); a US offer opens the declarations (UsSubscribeConfirmActivity) first.
 */
public class NewStockCenterActivity extends BaseActivity {

    /**
     * loadOffers clears and refills these lists in place instead of replacing them, then notifies
     * the adapter that was handed offers.
     */
    private final List<IpoInfo> offers = new ArrayList<>();
    /**
     * Used only for non-US offers in openOffer; ecmRecords serves US offers.
     */
    private final List<IpoRecordInfo> records = new ArrayList<>();
    private final List<ECMRecordInfo> ecmRecords = new ArrayList<>();
    private SlimAdapter adapter;
    private StateLayout stateLayout;
    private RecyclerView recyclerView;

    public static void start(Context context) {
        Intent intent = new Intent(context, NewStockCenterActivity.class);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_new_stock_center;
    }

    @Override
    protected void initBaseView() {
        stateLayout = findViewById(R.id.state_layout);
        // The reload action of the error or empty view fetches again.
        stateLayout.setOnReloadListener(this::loadOffers);
        recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = SlimAdapter.create().register(R.layout.item_ipo_center_offer, IpoInfo.class, (ipo, injector) -> {
            boolean applied = ipo.getApplied();
            injector.text(R.id.tv_ipo_name, ipo.getStockName() + " " + ipo.getStockCode() + "." + ipo.getMarket().toUpperCase())
                    .text(R.id.tv_ipo_info, getString(R.string.ipo_offer_info, Utils.reBuildNum(2, ipo.getPrice()),
                            String.valueOf(Math.max(1, ipo.getIpoRemainingTime() / 86400))))
                    .text(R.id.tv_ipo_action, getString(applied ? R.string.ipo_modify : R.string.ipo_apply));
            // The click captures this row's ipo, so the offer that was bound is the one opened.
            injector.itemView().setOnClickListener(v -> openOffer(ipo));
        }).attachTo(recyclerView);
        adapter.updateData(offers);
        RadioGroup tabs = findViewById(R.id.rg_ipo_tab);
        // Checking rb_ipo_records shows the records; any other id shows the offers.
        tabs.setOnCheckedChangeListener((group, id) -> showTab(id == R.id.rb_ipo_records));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The records container's visibility tells which tab is up. While offers show, they are
        // fetched again each time the screen comes to the front, for example after a subscription
        // screen.
        if (findViewById(R.id.ipo_record_container).getVisibility() != View.VISIBLE) {
            loadOffers();
        } else if (getSupportFragmentManager().findFragmentByTag("records") == null
                && SingleManager.getUserInfo().isLogin()) {
            // Reached on the records tab when the fragment was never added, for example on
            // returning from the LoginActivity that showTab opened. A logged-in user now gets it.
            showTab(true);
        }
    }

    private void showTab(boolean recordsTab) {
        // Visibility switches before the login check, so a logged-out user who picks records sees
        // an empty container while login opens; onResume adds the fragment afterwards if login
        // succeeded.
        findViewById(R.id.state_layout).setVisibility(recordsTab ? View.GONE : View.VISIBLE);
        findViewById(R.id.ipo_record_container).setVisibility(recordsTab ? View.VISIBLE : View.GONE);
        if (recordsTab && !SingleManager.getUserInfo().isLogin()) {
            LoginActivity.start(this);
            return;
        }
        Fragment fragment = getSupportFragmentManager().findFragmentByTag("records");
        // The fragment is added once and afterwards only shown or hidden. On the offers tab with
        // no fragment, nothing is done.
        if (recordsTab && fragment == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.ipo_record_container, new UsSubscribeRecordFragment(), "records").commitNowAllowingStateLoss();
        } else if (fragment != null) {
            androidx.fragment.app.FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            (recordsTab ? transaction.show(fragment) : transaction.hide(fragment)).commitNowAllowingStateLoss();
        }
        // Going back to offers always fetches the list again.
        if (!recordsTab) {
            loadOffers();
        }
    }

    private void loadOffers() {
        // compose(bindToLifecycle()) ties the request to the activity's lifecycle.
        new IPOLoader().getIPOList().compose(bindToLifecycle()).subscribe(new ApiObserver<BaseResponse>() {
            @Override
            public void onNext(BaseResponse response) {
                // A failed or empty-data response shows the error view and leaves the previous
                // lists untouched.
                if (!response.isSuccess() || response.getData() == null) {
                    stateLayout.showErrorView();
                    return;
                }
                IpoListResponse data = (IpoListResponse) response.getData();
                // All three lists are cleared before refilling, so old records never pair with new
                // offers. A null part of the response leaves its list empty.
                offers.clear();
                records.clear();
                ecmRecords.clear();
                if (data.getList() != null) {
                    offers.addAll(data.getList());
                }
                if (data.getRecords() != null) {
                    records.addAll(data.getRecords());
                }
                if (data.getEcmRecords() != null) {
                    ecmRecords.addAll(data.getEcmRecords());
                }
                adapter.notifyDataSetChanged();
                // Only offers decide the empty view; records without offers still show it.
                if (offers.isEmpty()) {
                    stateLayout.showEmptyView();
                } else {
                    stateLayout.showSuccessView();
                }
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                stateLayout.showErrorView();
            }
        });
    }

    /** Opens the offer's subscription: login first; a US offer goes through the declarations. */
    private void openOffer(IpoInfo ipo) {
        // Login comes first. A logged-out user gets LoginActivity and the offer is not opened.
        if (!SingleManager.getUserInfo().isLogin()) {
            LoginActivity.start(this);
            return;
        }
        Intent intent;
        // An exchange type of "us" in any case takes the US path. Every other value, null
        // included, opens NewStockSubscribeActivity.
        if ("us".equalsIgnoreCase(ipo.getExchangeType())) {
            intent = new Intent(this, UsSubscribeConfirmActivity.class).putExtra("stockCode", ipo.getStockCode());
            // The loop does not stop at a match, so with several records for one ipoId the last
            // one wins. With none, the record extra is left out.
            for (ECMRecordInfo record : ecmRecords) {
                if (ipo.getIpoId().equals(record.getIpoId())) {
                    intent.putExtra("ecmRecordInfo", record);
                }
            }
        } else {
            intent = new Intent(this, NewStockSubscribeActivity.class);
            for (IpoRecordInfo record : records) {
                if (ipo.getIpoId().equals(record.getIpoId())) {
                    intent.putExtra("ipoRecordInfo", record);
                }
            }
        }
        // Both paths get "ipoID"; the US screen also gets "stockCode".
        intent.putExtra("ipoID", ipo.getIpoId());
        startActivity(intent);
    }
}
