/*
 * Shows one stock's warning list under a live quote header, and lets the user toggle, delete, edit
 * or add warnings. onResume loads the list through NewsHttpLoader and subscribes to a realtime
 * quote stream, and onPause disposes that stream subscription. Pull-to-refresh runs both loads
 * again. Switch changes go to modifyWarning, and swipe-deletes go to deleteWarning after the row
 * is removed locally. The conditionTypes list is rebuilt from form warnings on every successful
 * load and is passed as an int array to the type-selection and edit screens.
 */
package com.fentalor.stock.module.quote.stockquote;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import warning.WarningTypeUtils;

import com.fentalor.stock.R;
import com.fentalor.stock.module.quote.stockquote.adapter.StockWarningAdapter;
import com.fentalor.stock.module.quote.stockquote.api.NewsHttpLoader;
import com.fentalor.stock.module.web.CommonWebViewActivity;
import com.fentalor.stock.utils.ResourceUtils;
import com.fentalor.stock.utils.tip.Tip;
import com.fentalor.stock.views.SwipeMenuLayout;
import com.fentalor.stock.views.TitleBar;
import com.fentalor.stock.views.state.StateLayout;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.yx.basic.base.BaseActivity;
import com.yx.basic.common.HttpDomainPath;
import com.yx.basic.common.SingleManager;
import com.yx.basic.common.rx.NextObserver;
import com.yx.basic.model.http.api.stock.remind.request.DeleteNotifyRequest;
import com.yx.basic.model.http.api.stock.remind.request.ModifyStockRemindRequestBody;
import com.yx.basic.model.http.api.stock.remind.response.StockWarningResponse;
import com.yx.basic.model.http.engine.base.BaseResponse;
import com.yx.basic.model.quote.QuoteModelHelper;
import com.yx.basic.model.setting.GlobalSettingManager;
import com.yx.basic.utils.NetUtil;
import com.yx.basic.utils.log.YXLog;
import com.yx.quote.domainmodel.manager.QuoteManager;
import com.yx.quote.domainmodel.model.Stock;
import com.yx.quote.domainmodel.model.quote.QuoteInfo;
import com.yx.quote.domainmodel.stream.RealtimeStream;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

import com.scwang.smart.refresh.layout.api.RefreshLayout;

/**
 * 单只股票预警设置
 */
public class StockWarningActivity extends BaseActivity {
    private SmartRefreshLayout refreshLayout;
    private StateLayout stateLayout;
    private TextView permissionTipTv;
    private Stock stock;
    private NewsHttpLoader warningLoader;
    private WarningOptionAdapter optionAdapter;
    /**
     * Only the value "1" has an effect: loadWarnings shows the success tip once and then sets this
     * to null, so later resumes do not repeat the tip.
     */
    private String showHud; // 是否显示tip

    private TextView stockNameTv;
    private TextView priceTv;
    private TextView riseTv;
    private TextView changeTv;
    /**
     * Raw list of Integer form show types taken from the loaded form warnings. loadWarnings clears
     * and refills it on each successful load, and onDeleteClick removes entries. toIntArray casts
     * every element to Integer, so only Integers may be added.
     */
    private ArrayList conditionTypes = new ArrayList();

    /**
     * Holds the current realtime quote subscription, stored in onSubscribe, so that
     * disposeSubscription can stop it before a new stream starts or when the screen pauses.
     */
    private Disposable disposable;

    /**
     * Despite its name, this key carries a Parcelable Stock, as start shows, not an id string.
     */
    public static String EXTRA_STOCK_ID = "stock_id";
    public static String EXTRA_MARKET = "market";
    public static String EXTRA_SHOW_HUD = "showHud"; // 是否显示tip
    public static String EXTRA_CODE = "code";

    /**
     * Unboxes each stored Integer in list order; for example, [11, 18] becomes {11, 18}. Any
     * non-Integer element would throw ClassCastException.
     */
    private int[] toIntArray() {
        int[] result = new int[conditionTypes.size()];
        for (int i = 0; i < conditionTypes.size(); i++) {
            result[i] = (Integer) conditionTypes.get(i);
        }

        return result;
    }

    @Override
    protected void getBundleData() {
        super.getBundleData();

        // With no extras, stock stays null, and loadWarnings and loadRealtimeQuote then return
        // early.
        if (getIntent().getExtras() == null) return;
        stock = getIntent().getParcelableExtra(EXTRA_STOCK_ID);
        // The fallback reads the market and code extras. showHud is only read in this branch, so a
        // launch through start never sets it.
        if (stock == null) {
            String market = getIntent().getStringExtra(EXTRA_MARKET);
            String code = getIntent().getStringExtra(EXTRA_CODE);
            showHud = getIntent().getStringExtra(EXTRA_SHOW_HUD);
            if (!TextUtils.isEmpty(market) && !TextUtils.isEmpty(code)) {
                stock = Stock.newStock(market, code);
            } else {
                // Used when either market or code is empty.
                stock = Stock.newStock("hk", "00700");
            }

        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_stock_warning;
    }

    @Override
    protected void initBaseView() {
        super.initBaseView();
        RecyclerView warningRv = (RecyclerView) findViewById(R.id.warning_rv);
        warningRv.setLayoutManager(new LinearLayoutManager(this));
        optionAdapter = new WarningOptionAdapter(this);
        optionAdapter.setSwipeMode(2);
        warningRv.setAdapter(optionAdapter);

        stateLayout = (StateLayout) findViewById(R.id.warning_state_layout);
        stateLayout.setStateHeight(-1);
        // The state layout's reload only fetches warnings, while pull-to-refresh below reloads
        // both warnings and the quote.
        stateLayout.setOnReloadListener(this::loadWarnings);

        refreshLayout = (SmartRefreshLayout) findViewById(R.id.refresh_layout);
        refreshLayout.setOnRefreshListener(this::reloadAll);

        TitleBar titleBar = (TitleBar) findViewById(R.id.title_bar);
        titleBar.setRightViewOnClickListener(this::openMyWarning);

        permissionTipTv = (TextView) findViewById(R.id.tv_permission_tip);
        stockNameTv = findViewById(R.id.stock_name_tv);
        priceTv = findViewById(R.id.stock_price_tv);
        riseTv = findViewById(R.id.stock_rise_price_tv);
        changeTv = findViewById(R.id.stock_chg_tv);


        warningLoader = new NewsHttpLoader();
        findViewById(R.id.btn_add_container).setOnClickListener(this::onAddClick);
    }

    /**
     * The refresh indicator is stopped only by the quote stream callbacks (filterStream, onNext,
     * onError), not by loadWarnings.
     */
    private void reloadAll(RefreshLayout refreshLayout) {
        loadWarnings();
        loadRealtimeQuote();
    }

    /**
     * Used as the stream filter, so only successful events reach onNext. For an event carrying an
     * error, this method finishes the refresh itself, because onNext will not run. It shows the
     * network toast only when the device is offline.
     */
    private boolean filterStream(RealtimeStream event) {
        if (event.getError() != null) {
            YXLog.v(TAG, "receive RealtimeStream error:" + event.getError().toString());
            refreshLayout.finishRefresh();
            if (!NetUtil.isNetWorkConnected(this))
                Tip.showToastQuiet(getString(R.string.network_error));
        }
        return event.isSuccessed();
    }

    private void onAddClick(View view) {
        // Permission is looked up per market. Values 0 and 6 only show a confirm dialog whose tip
        // text differs by value, and whose confirm button opens the quotes page through
        // QuotesHelpClickListener. Any other value opens type selection with the current form
        // types.
        int permission = SingleManager.getUserInfo().getQuotePermission(stock.getMarket());
        // 权限为0或者6时提示获取行情，否则进入预警类型选择
        if (permission == 0 || permission == 6) {
            String permissionTip = ResourceUtils.getString(R.string.remind_set_delay_tips);
            if (permission == 6) {
                permissionTip = ResourceUtils.getString(R.string.remind_set_refer_tips);
            }
            Tip.buildConfirmDialog(this, "", permissionTip, ResourceUtils.getString(R.string.quote_get), new QuotesHelpClickListener(StockWarningActivity.this), ResourceUtils.getString(R.string.close), null, false);
        } else {
            WaringTypeActivity.start(this, stock, toIntArray());
        }
    }

    /**
     * Watches the stream at the given frequency and switches to the main thread, because onNext
     * and onError update views.
     */
    private void subscribeRealtime(RealtimeStream realtimeStream, int quoteFreq) {
        QuoteModelHelper.getQuoteManager().beginWatchStream(realtimeStream, quoteFreq)
                .filter(this::filterStream)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new NextObserver<RealtimeStream>() {

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        refreshLayout.finishRefresh();
                    }

                    @Override
                    public void onSubscribe(Disposable disposable) {
                        super.onSubscribe(disposable);
                        // Kept so the next loadRealtimeQuote or onPause can dispose this
                        // subscription.
                        StockWarningActivity.this.disposable = disposable;
                    }

                    @Override
                    public void onNext(RealtimeStream result) {
                        super.onNext(result);

                        // The header is only updated when quote data is present, but the refresh
                        // is finished in either case.
                        if (result.getSingleInfo() != null && result.getSingleInfo().getQuote_data() != null) {
                            QuoteInfo quoteInfo = result.getSingleInfo();

                            if (!TextUtils.isEmpty(quoteInfo.getStock().getName())) {
                                String name = quoteInfo.getStock().getName();
                                // Long names are cut to 16 characters plus "...", so a
                                // 20-character name shows its first 16 characters followed by
                                // "...".
                                if (name.length() > 16) {
                                    stockNameTv.setText(String.format("%s...", name.substring(0, 16)));
                                } else {
                                    stockNameTv.setText(name);
                                }
                            }
                            // Price and rise amount share the rise color, and the change text uses
                            // its own change color.
                            priceTv.setText(quoteformat.ColorAmountFormatter.formatPrice(quoteInfo));
                            priceTv.setTextColor(quoteformat.ColorAmountFormatter.getRiseColor(quoteInfo));
                            riseTv.setText(quoteformat.ColorAmountFormatter.formatRiseAmount(quoteInfo));
                            riseTv.setTextColor(quoteformat.ColorAmountFormatter.getRiseColor(quoteInfo));
                            changeTv.setText(quoteformat.ColorAmountFormatter.formatChange(quoteInfo));
                            changeTv.setTextColor(quoteformat.ColorAmountFormatter.getChangeColor(quoteInfo));
                        }

                        refreshLayout.finishRefresh();
                    }
                });

    }

    /**
     * The caller has already flipped option.disabled, so status 2 sends the new disabled state and
     * 1 sends enabled.
     */
    private void modifyWarning(StockWarningAdapter.WarningOptionDto option) {
        final ModifyStockRemindRequestBody body = new ModifyStockRemindRequestBody();
        body.setId(option.id);
        body.setStockCode(stock.getCode());
        body.setStockMarket(stock.getMarket());
        body.setNotifyType(option.notifyType);
        body.setStatus(option.disabled ? 2 : 1);

        Observable observable = null;
        // 形态类预警与价格类预警走不同接口
        if (option.showType == 18
                || (option.showType >= 11
                && option.showType <= 17)) {
            body.setFormShowType(option.showType);
            observable = warningLoader.stockFormWarning(body);
        } else {
            body.setConditionShowType(option.showType);
            body.setConditionValue(option.conditionValue);
            observable = warningLoader.stockPriceWarning(body);
        }

        // On a failed response or an error the flag is flipped back and the list is rebound.
        // Rebinding calls setChecked(!disabled), which fires onCheckedChanged, but disabled no
        // longer equals checked, so no second request is sent.
        observable.subscribe(new observer.ApiObserver<BaseResponse>() {
            @Override
            public void onNext(BaseResponse result) {
                super.onNext(result);
                if (!result.isSuccess()) {
                    Tip.showToastText(result.getMsg());
                    option.disabled = !option.disabled;
                    optionAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                option.disabled = !option.disabled;
                optionAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Called after the row has already been removed from the adapter. The id goes into the form
     * list or the notification list, using the same show-type split as modifyWarning.
     */
    private void deleteWarning(StockWarningAdapter.WarningOptionDto data) {
        DeleteNotifyRequest request = new DeleteNotifyRequest();
        request.setStockCode(stock.getCode());
        request.setStockMarket(stock.getMarket());
        ArrayList<String> delIds = new ArrayList<>();
        if (data.showType == 18
                || (data.showType >= 11
                && data.showType <= 17)) {
            delIds.add(data.id);
            request.setDelStockForms(delIds);
        } else {
            delIds.add(data.id);
            request.setDelStockNtfs(delIds);
        }

        // Bound to the activity lifecycle. The outcome is only reported as a toast, and the
        // removed row is not restored here.
        warningLoader.deleteWarning(request)
                .compose(bindToLifecycle())
                .subscribe(new observer.ApiObserver<BaseResponse>() {
                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                    }

                    @Override
                    public void onNext(BaseResponse result) {
                        super.onNext(result);
                        if (result.isSuccess()) {
                            Tip.showToastById3(R.string.delete_success);
                        } else {
                            Tip.showToastQuiet(result.getMsg());
                        }
                    }
                });
    }

    private void openMyWarning(View view) {
        startActivity(new Intent(this, MyWarningActivity.class));
    }

    /**
     * Inner, non-static class, so its view holders can reach the activity's stock, conditionTypes,
     * modifyWarning and deleteWarning. mDataList holds WarningOptionDto items.
     */
    class WarningOptionAdapter extends BaseProfileAdapter {

        private WarningOptionAdapter(Context context) {
            super(context);
        }

        @Override
        protected WarningOptionViewHolder onCreateView(ViewGroup parent) {
            View itemView = LayoutInflater.from(mContext).inflate(R.layout.item_stock_warning_option, parent, false);
            return new WarningOptionViewHolder(itemView);
        }

        protected void bindItem(WarningOptionViewHolder holder, int position) {
            holder.bind((StockWarningAdapter.WarningOptionDto) mDataList.get(position));
        }

        @Override
        protected void onBindView(RecyclerView.ViewHolder holder, int position) {
            bindItem((WarningOptionViewHolder) holder, position);
        }

        class WarningOptionViewHolder extends RecyclerView.ViewHolder {
            ImageView iconIv;
            TextView nameTv;
            TextView frequencyTv;
            TextView valueTv;
            TextView deleteTv;
            Switch enableSwitch;
            View contentView;

            SwipeMenuLayout swipeLayout;

            public WarningOptionViewHolder(View itemView) {
                super(itemView);
                swipeLayout = (SwipeMenuLayout) itemView;
                contentView = itemView.findViewById(R.id.warning_option_content);
                nameTv = (TextView) itemView.findViewById(R.id.condition_name_tv);
                frequencyTv = (TextView) itemView.findViewById(R.id.condition_frequency_tv);
                valueTv = (TextView) itemView.findViewById(R.id.condition_value_tv);
                deleteTv = (TextView) itemView.findViewById(R.id.condition_delete_tv);
                iconIv = (ImageView) itemView.findViewById(R.id.warning_option_iv);
                enableSwitch = itemView.findViewById(R.id.condition_switch);

                contentView.setOnClickListener(this::onContentClick);
                deleteTv.setOnClickListener(this::onDeleteClick);

                enableSwitch.setOnCheckedChangeListener(this::onCheckedChanged);
            }

            /**
             * Also fires when bind calls setChecked. The disabled == checked test filters those
             * calls out, because bind always sets checked to !disabled. Example: an enabled item
             * (disabled false) switched off by the user gives checked false, which matches, so
             * disabled becomes true and status 2 is sent. The position check skips NO_POSITION
             * (-1) during layout changes.
             */
            private void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                int position = getAdapterPosition();
                if (position >= 0 && position < mDataList.size()) {
                    StockWarningAdapter.WarningOptionDto dto = (StockWarningAdapter.WarningOptionDto) mDataList.get(position);
                    // 开关状态与数据不一致时才提交修改
                    if (dto.disabled == checked) {
                        dto.disabled = !checked;
                        modifyWarning(dto);
                    }

                }
            }

            /**
             * Opens the edit screen with the item's id, status (2 for disabled, 1 for enabled),
             * show type, condition and notify type, plus the current form types.
             */
            private void onContentClick(View view) {
                int position = getAdapterPosition();
                if (position >= 0 && position < getItemCount()) {
                    StockWarningAdapter.WarningOptionDto dto = (StockWarningAdapter.WarningOptionDto) getItemPosition(position);
                    WarningSetActivity.start(view.getContext(), stock, dto.id, dto.disabled ? 2 : 1,
                            dto.showType, dto.conditionText,
                            dto.notifyType,
                            toIntArray());
                }
            }

            /**
             * Removes the row first and then sends the delete request.
             */
            private void onDeleteClick(View view) {
                int position = getAdapterPosition();
                if (position >= 0 && position < mDataList.size()) {
                    StockWarningAdapter.WarningOptionDto dto = (StockWarningAdapter.WarningOptionDto) mDataList.remove(position);
                    // Integer.valueOf makes this remove(Object) rather than remove(int index). For
                    // show type 12, a plain int would instead remove whatever sits at index 12.
                    // Only the first matching entry is removed, and price show types are not in
                    // the list, so for them this does nothing.
                    conditionTypes.remove(Integer.valueOf(dto.showType));
                    optionAdapter.notifyItemRemoved(position);

                    deleteWarning(dto);
                }
            }

            public void bind(StockWarningAdapter.WarningOptionDto optionDto) {
                iconIv.setImageDrawable(WarningTypeUtils.getTypeIcon(optionDto.showType));
                nameTv.setText(WarningTypeUtils.getTypeName(optionDto.showType));

                frequencyTv.setText(WarningTypeUtils.getFrequencyText(optionDto.notifyType));
                // The displayed value is the condition text followed directly by its unit text.
                valueTv.setText(String.format("%s%s", optionDto.conditionText, optionDto.unitText));

                enableSwitch.setChecked(!optionDto.disabled);
            }
        }
    }

    /**
     * Static class with an explicit activity reference, used as the confirm action of the
     * permission dialog in onAddClick.
     */
    static class QuotesHelpClickListener implements Tip.ConfirmListener {
        final StockWarningActivity activity;

        QuotesHelpClickListener(StockWarningActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onConfirm() {
            // The market query is "us" for US stocks and "hk" for every other market. It is
            // appended after the page's fragment path.
            String param = "?market=";
            if (activity.stock.isUSStock()) {
                param = param + "us";
            } else {
                param = param + "hk";
            }
            CommonWebViewActivity.start(activity, "", HttpDomainPath.buildWebUrl("/transaction/marketing/quotes.html#/index") + param);
        }
    }

    /**
     * Passes the Stock as a Parcelable, so getBundleData skips the market/code fallback and
     * showHud stays null.
     */
    public static void start(Context context, Stock stock) {
        Intent intent = new Intent(context, StockWarningActivity.class);
        intent.putExtra(EXTRA_STOCK_ID, stock);
        context.startActivity(intent);
    }

    /**
     * Returns early when no stock was resolved. Otherwise it merges notification (price) and form
     * warnings into one raw list, and WarningOptionDto.parse converts each item.
     */
    private void loadWarnings() {
        if (this.stock == null) return;

        warningLoader.getWarning(this.stock.getCode(), this.stock.getMarket())
                .subscribe(new NextObserver<BaseResponse<StockWarningResponse>>() {
                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        stateLayout.showErrorView();
                    }

                    @Override
                    public void onNext(BaseResponse<StockWarningResponse> result) {
                        super.onNext(result);

                        List<StockWarningAdapter.WarningOptionDto> warnings = new ArrayList<>();
                        if (result.isSuccess()) {
                            List data = new ArrayList<>();
                            List<StockWarningResponse.StockNtfsBean> items = result.getData().getStockNtfs();
                            if (items != null) {
                                data.addAll(items);
                            }

                            List<StockWarningResponse.StockFormsBean> forms = result.getData().getStockForms();
                            // Cleared only when the response succeeds, so a failed load keeps the
                            // previous form types.
                            conditionTypes.clear();
                            if (forms != null) {
                                data.addAll(forms);
                                for (int i = 0; i < forms.size(); i++) {

                                    conditionTypes.add(forms.get(i).getFormShowType());
                                }
                            }

                            // The adapter is only replaced when at least one warning came back.
                            if (data.size() != 0) {
                                for (Object originWarning : data) {
                                    StockWarningAdapter.WarningOptionDto warningDto = new StockWarningAdapter.WarningOptionDto().parse(originWarning);
                                    warnings.add(warningDto);
                                }
                                optionAdapter.setDataList(warnings);
                                optionAdapter.notifyDataSetChanged();
                            }
                        }
                        // A failed response also ends here with an empty list and shows the empty
                        // view. The error view is shown only from onError.
                        if (warnings.isEmpty()) {
                            stateLayout.showEmptyView();
                        } else {
                            stateLayout.showSuccessView();
                        }

                        // Shows the success tip once, and only when the list has items.
                        if ("1".equals(showHud) && optionAdapter.getItemCount() > 0) {
                            Tip.showToastWithFlag(getString(R.string.setting_success_tip), true);
                            showHud = null;
                        }

                    }
                });
    }

    private void disposeSubscription() {
        // Set to null after disposing, so repeated calls from onPause and loadRealtimeQuote do
        // nothing.
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
            disposable = null;
        }
    }

    private void loadRealtimeQuote() {
        // A stock without an id cannot be watched, so the quote header is left as it is.
        if (stock == null || TextUtils.isEmpty(stock.getId())) return;

        // Disposes the previous stream first, so at most one quote subscription is active.
        disposeSubscription();

        int permission = SingleManager.getUserInfo().getQuotePermission(stock.getMarket());
        // Permission 2 and above gets live push at the configured resend frequency. Permission 0
        // turns push off and polls at the delayed-quote frequency. Permission 1 turns push off and
        // uses frequency 0. Both low levels show the tip view with their own text.
        if (permission >= 2) {
            subscribeRealtime(QuoteManager.buildRealtimeStream(stock, 1, permission),
                    GlobalSettingManager.get().getQuoteResendFreq());
        } else {
            permissionTipTv.setVisibility(View.VISIBLE);

            RealtimeStream stream = QuoteManager.buildRealtimeStream(stock, 1, permission);
            if (permission == 0) {
                stream.setSubscribeEnable(false);
                permissionTipTv.setText(R.string.tip_quote_permission_delay);
                subscribeRealtime(stream, GlobalSettingManager.get().getDelayQuoteRealtimeFreq());
            } else if (permission == 1) {
                stream.setSubscribeEnable(false);
                permissionTipTv.setText(R.string.stock_bmp_tips);
                subscribeRealtime(stream, 0);
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops quote updates while the screen is not visible.
        disposeSubscription();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on every resume refreshes the list after returning from the add, edit or
        // my-warnings screens, and restarts the stream that onPause disposed.
        loadWarnings();
        loadRealtimeQuote();
    }
}
