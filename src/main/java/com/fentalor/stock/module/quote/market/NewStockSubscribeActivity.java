/*
 * Runs the new-share subscription screen. It loads an offering by id, shows either a public
 * subscription form (cash or financed) or an international subscription view, and submits a new
 * application or a change to an existing one. Data moves from fetchIpoInfo to initModeTabs, then
 * to initHkSubscribeMode (stock info, charge choice, capital account) or to checkUsOrder (order
 * info, capital account, international view). View tags carry shared state: subscribeMoneyTv holds
 * the chosen quantity-and-charge item, cashEditText holds the computed financed amount, and
 * subscribeFeeTv holds the item last used for the total. Every input change reruns the same chain:
 * financed amount, rate, interest, total fee, validation, then the submit button.
 */
package com.fentalor.stock.module.quote.market;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StrikethroughSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import kotlin.Unit;

import com.afollestad.materialdialogs.MaterialDialog;
import com.fentalor.stock.R;
import com.fentalor.stock.module.quote.api.IPOLoader;
import com.fentalor.stock.module.quote.api.bean.ApplyIpoResult;
import com.fentalor.stock.module.quote.api.bean.BannerData;
import com.fentalor.stock.module.quote.api.bean.CaptitalAccountInfo;
import com.fentalor.stock.module.quote.api.bean.ECMRecordInfo;
import com.fentalor.stock.module.quote.api.bean.EcmInfo;
import com.fentalor.stock.module.quote.api.bean.IpoInfo;
import com.fentalor.stock.module.quote.api.bean.IpoRecordInfo;
import com.fentalor.stock.module.quote.api.bean.ModifyIpoResult;
import com.fentalor.stock.module.quote.api.response.BannerResponse;
import com.fentalor.stock.module.quote.market.view.GapLayout;
import com.fentalor.stock.module.quote.market.view.UsInternationalSubView;
import com.fentalor.stock.module.quote.market.view.SubscribeQtyPopup;
import com.fentalor.stock.module.trade.api.response.ConfigListResponse;
import com.fentalor.stock.module.trade.api.response.SystemConfigResponse;
import com.fentalor.stock.module.user.MessageCenterActivity;
import com.fentalor.stock.module.web.CommonWebViewActivity;
import com.fentalor.stock.utils.UserUtil;
import com.fentalor.stock.utils.ImageLoader;
import com.fentalor.stock.utils.YXUtils;
import com.fentalor.stock.utils.DensityUtils;
import com.fentalor.stock.utils.tip.Tip;
import com.fentalor.stock.utils.ResourceUtils;
import com.fentalor.stock.views.TitleBar;
import com.fentalor.stock.views.banner.CustomBanner;
import com.fentalor.stock.views.DecimalInputWatcher;
import com.fentalor.stock.views.dialog.YXDialog;
import com.yx.basic.base.BaseActivity;
import com.yx.basic.common.HttpDomainPath;
import com.yx.basic.common.SingleManager;
import com.yx.basic.common.rx.NextObserver;
import com.yx.basic.common.rx.WithLoading;
import com.yx.basic.model.http.api.user.bean.MessageStrategy;
import com.yx.basic.model.http.api.user.response.MessageResponse;
import com.yx.basic.model.http.engine.base.BaseResponse;
import com.yx.basic.model.optstock.OptStockManager;
import com.yx.basic.utils.DoubleArithUtil;
import com.yx.basic.utils.UIUtil;
import com.yx.basic.utils.Utils;
import com.yx.basic.utils.log.YXLog;
import com.yx.quote.domainmodel.model.Stock;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import observer.ApiObserver;

import badge.MessageBadgeManager;

import com.jakewharton.rxbinding4.view.RxView;

public class NewStockSubscribeActivity extends BaseActivity implements View.OnClickListener, RadioGroup.OnCheckedChangeListener, UsInternationalSubView.IEcmSubView {
    private EcmInfo ecmInfo;
    /**
     * An existing international record passed in at start; when present, the international
     * submission modifies it instead of applying anew, and its total counts towards available
     * cash.
     */
    private ECMRecordInfo ecmRecord;
    private TitleBar titleBar;
    private String ipoId;
    private View publicModeLayout;
    private RelativeLayout subModeLayout;
    private RadioGroup modeRadioGroup;
    private RadioButton publicRb, internationalRb;
    private TextView subModeTipsTv, crashNotEnoughTipsTv;
    private ImageView fqaImage1, fqaImage2, fqaImage3, fqaImage4;
    /**
     * An existing public record passed in at start; when present, the public form preselects its
     * quantity and locks to its apply type, and submission calls modifyIpo2.
     */
    private IpoRecordInfo ipoRecord;
    private TextView stockNameTv;
    private TextView stockCodeTv;
    private TextView subAmountKeyTv;
    private TextView subscribeMoneyTv;
    private TextView originalCommissionTv;
    private TextView discountCommissionTv;
    private TextView availableMoneyTv;
    private TextView subscribeNowTv;
    private TextView goRechargeTv;
    /**
     * Set only by fetchCapitalAccount or refreshCapitalInfo, both of which run after ipoInfo is
     * loaded; while it is null the public submit button stays disabled.
     */
    private CaptitalAccountInfo accountInfo;
    private CheckBox agreementCheckBox;
    private TextView agreementTv;
    private IpoInfo ipoInfo;
    private RadioGroup subscriptRadioGroup;
    private TextView financeAmountTv, financeRateTv, financeDayTv, financeInterestTv;
    private RadioButton crashRb, financeRb;
    private TextView financeRateHintTv;
    /**
     * Currency label used in every formatted amount; it is set from the offering or from the
     * international order before any amount text is built.
     */
    private String moneyUnit;
    private TextView crashUnitTv, financeAmountUnitTv;
    private View crashUseLayout, financePropertyLayout, crashTipsLayout, financeTipsLayout;
    private CustomBanner bannerView;
    private UsInternationalSubView internationalView;
    private LinearLayout availLayout;
    private TextView tipsTv;
    private TextView getMoreAboutTv;

    private void showBalanceNotEnoughDialog(IpoInfo.QtyAndCharge charget) {
        MaterialDialog dialog = Tip.showMaterialDialog(this, R.layout.ipo_balance_not_enough_dialog,
                false, false);
        GapLayout gap_subscribe_total_money = (GapLayout) dialog.findViewById(R.id.gap_subscribe_total_money);
        GapLayout gap_finance_interest = (GapLayout) dialog.findViewById(R.id.gap_finance_interest);
        GapLayout gap_available_money = (GapLayout) dialog.findViewById(R.id.gap_available_money);
        GapLayout gap_margin_money = (GapLayout) dialog.findViewById(R.id.gap_margin_money);

        TextView cancel_btn = (TextView) dialog.findViewById(R.id.cancel_btn);
        TextView confirm_btn = (TextView) dialog.findViewById(R.id.confirm_btn);

        // Returns before any row is filled when the offering, the chosen charge or the account is
        // still unknown.
        if (ipoInfo == null || charget == null || accountInfo == null) return;
        double totalAmount;
        // In financed mode the total is the cash the user typed, not the full application amount,
        // because the rest is financed; non-numeric input counts as 0.
        if (financeRb.isChecked()) {
            String subMoney = cashEditText.getText().toString().trim();
            if (Utils.isDouble(subMoney)) {
                totalAmount = Double.valueOf(subMoney);
            } else {
                totalAmount = 0;
            }
        } else {
            // In cash mode the user must fund the whole applied amount plus the cash booking fee.
            totalAmount = charget.getApplied_amount() + ipoInfo.getBookingFee();
        }
        double availableCash = getAvailableCash();
        // Interest is computed on the financed amount kept in cashEditText's tag, so that tag must
        // already hold a Double at this point.
        double interestAmount = calcFinanceInterest(((double) cashEditText.getTag()), ipoInfo.getInterestRate());
        if (crashRb.isChecked()) {
            gap_subscribe_total_money.setKey(getResources().getString(R.string.subscribe_total_money));
            gap_finance_interest.setVisibility(View.GONE);
            gap_subscribe_total_money.setValue1(String.format(getResources().getString(R.string.num_unit), Utils.reBuildNum(2, totalAmount), moneyUnit));
            gap_available_money.setValue1(String.format(getResources().getString(R.string.num_unit), Utils.reBuildNum(2, availableCash), moneyUnit));
            // The cash-mode shortfall is total minus available cash, e.g. 100,100 needed with
            // 25,000 available shows 75,100.
            gap_margin_money.setValue1(String.format(getResources().getString(R.string.num_unit), Utils.reBuildNum(2, (totalAmount - availableCash)), moneyUnit));
        } else {
            gap_subscribe_total_money.setKey(getResources().getString(R.string.sub_cash));
            gap_finance_interest.setVisibility(View.VISIBLE);
            gap_subscribe_total_money.setValue1(String.format(getResources().getString(R.string.num_unit), Utils.reBuildNum(2, totalAmount), moneyUnit));
            gap_finance_interest.setValue1(String.format(getResources().getString(R.string.num_unit), Utils.reBuildNum(2, interestAmount), moneyUnit));
            gap_available_money.setValue1(String.format(getResources().getString(R.string.num_unit), Utils.reBuildNum(2, availableCash), moneyUnit));
            // In financed mode the interest is added before the available cash is subtracted:
            // 30,000 cash plus 60.41 interest against 25,000 available shows 5,060.41.
            gap_margin_money.setValue1(String.format(getResources().getString(R.string.num_unit), Utils.reBuildNum(2, (totalAmount + interestAmount - availableCash)), moneyUnit));
        }

        // Cancel only closes the dialog; confirm opens the deposit web page and then closes the
        // dialog.
        cancel_btn.setOnClickListener(v -> dismissDialog(dialog, v));
        confirm_btn.setOnClickListener(v -> openDepositPage(dialog, v));
    }

    /**
     * Besides holding the typed cash, its tag holds the financed amount as a Double.
     * fillStockInfo, onChargeSelected and the amount watcher write that tag, and every interest
     * and total calculation reads it.
     */
    private EditText cashEditText;
    /**
     * Returns the rate of the first financing tier whose half-open range [begin, end) contains the
     * amount, and falls back to the offering's base rate when no tier matches. For example, with
     * tiers 0–100,000 and 100,000–500,000, an amount of exactly 100,000 falls in the second tier.
     */
    private double calcInterestRate(double financeAmount) {
        if (ipoInfo == null) return 0;
        for (IpoInfo.IpoFinancingRatio financingRatio : ipoInfo.getIpoFinancingRatios()) {
            if (financeAmount >= financingRatio.getFinancing_amount_begin() && financeAmount < financingRatio.getFinancing_amount_end()) {
                return financingRatio.getInterest_rate();
            }
        }
        return ipoInfo.getInterestRate();
    }

    /**
     * Shows the total fee; its tag is the quantity-and-charge item that total was built from,
     * which the balance dialog and the quantity popup read back.
     */
    private TextView subscribeFeeTv;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_new_stock_subscribe;
    }

    /**
     * Resolves the offering id from the explicit extra first, then from an existing public record,
     * then from an international record. A record being present also puts the screen into modify
     * mode. With no id at all the activity finishes.
     */
    @Override
    protected void initBaseData() {
        super.initBaseData();
        Intent intent = getIntent();
        ipoId = intent.getStringExtra("ipoID");
        ipoRecord = (IpoRecordInfo) intent.getSerializableExtra("ipoRecordInfo");
        ecmRecord = (ECMRecordInfo) intent.getSerializableExtra("ecmRecordInfo");
        if (TextUtils.isEmpty(ipoId)) {
            if (ipoRecord != null) {
                ipoId = ipoRecord.getIpoId();
            }
        }
        if (TextUtils.isEmpty(ipoId)) {
            if (ecmRecord != null) {
                ipoId = ecmRecord.getIpoId();
            }
        }
        if (TextUtils.isEmpty(ipoId)) {
            finish();
        }
    }

    /**
     * Looks up the views and wires the listeners, then starts the banner and offering requests;
     * fetchIpoInfo begins the chain that fills the form.
     */
    @Override
    protected void initBaseView() {
        super.initBaseView();
        initTitleBar();
        subscribeFeeTv = findViewById(R.id.tv_1);
        subscribeNowTv = findViewById(R.id.tv_subscribe_now);
        bannerView = findViewById(R.id.banner);
        subModeLayout = findViewById(R.id.mSubModeLayout);
        modeRadioGroup = findViewById(R.id.mModeRadioGroup);
        publicRb = findViewById(R.id.mPublicRb);
        internationalRb = findViewById(R.id.mInternationalRb);
        subModeTipsTv = findViewById(R.id.mSubModeTipsTv);
        publicModeLayout = findViewById(R.id.mPublicModeLayout);
        internationalView = findViewById(R.id.mInternationalModeLayout);
        // The international view reports fee text and button state back through the IEcmSubView
        // callbacks implemented below.
        internationalView.setmIEcmSubView(this);

        stockNameTv = publicModeLayout.findViewById(R.id.stock_name_tv);
        stockCodeTv = publicModeLayout.findViewById(R.id.stock_code_tv);
        subscribeMoneyTv = publicModeLayout.findViewById(R.id.tv_subscribe_money_value);
        subAmountKeyTv = publicModeLayout.findViewById(R.id.mSubAmountKeyTv);
        originalCommissionTv = publicModeLayout.findViewById(R.id.tv_commission_charge_original);
        discountCommissionTv = publicModeLayout.findViewById(R.id.tv_commission_charge_discount);
        availableMoneyTv = publicModeLayout.findViewById(R.id.tv_avail_value);
        availLayout = publicModeLayout.findViewById(R.id.ll_avail);
        goRechargeTv = publicModeLayout.findViewById(R.id.tv_go_recharge);
        agreementCheckBox = publicModeLayout.findViewById(R.id.checkbox_agreement);
        agreementTv = publicModeLayout.findViewById(R.id.tv_agreement);

        tipsTv = publicModeLayout.findViewById(R.id.mTipsTv);
        financeTipsLayout = publicModeLayout.findViewById(R.id.mTipsLayout);
        // The agreement box starts ticked; the public form refuses to submit while it is unticked.
        agreementCheckBox.setChecked(true);
        financeAmountTv = publicModeLayout.findViewById(R.id.mFinanceAmountValueTv);
        financeAmountUnitTv = publicModeLayout.findViewById(R.id.mFinanceAmountUnitTv);
        financeRateHintTv = publicModeLayout.findViewById(R.id.mFinanceRateTv);
        financeRateTv = publicModeLayout.findViewById(R.id.mFinanceInterestRateValueTv);
        financeDayTv = publicModeLayout.findViewById(R.id.mFinanceDayValueTv);
        financeInterestTv = publicModeLayout.findViewById(R.id.mFinanceInterestValueTv);
        fqaImage1 = publicModeLayout.findViewById(R.id.mFQAImage_1);
        fqaImage2 = publicModeLayout.findViewById(R.id.mFQAImage_2);
        fqaImage3 = publicModeLayout.findViewById(R.id.mFQAImage_3);
        fqaImage4 = publicModeLayout.findViewById(R.id.mFQAImage_4);
        crashTipsLayout = publicModeLayout.findViewById(R.id.tips_layout);
        crashNotEnoughTipsTv = publicModeLayout.findViewById(R.id.mTipsCrashNotEnoughTv);

        crashUnitTv = publicModeLayout.findViewById(R.id.tv_crash_use_unit);
        cashEditText = publicModeLayout.findViewById(R.id.et_crash_use);
        subscriptRadioGroup = publicModeLayout.findViewById(R.id.mSubscriptRadioGroup);
        crashRb = publicModeLayout.findViewById(R.id.mCrashRb);
        financeRb = publicModeLayout.findViewById(R.id.mFinanceRb);
        financePropertyLayout = publicModeLayout.findViewById(R.id.finance_property_layout);
        crashUseLayout = publicModeLayout.findViewById(R.id.mCrashUseLayout);
        getMoreAboutTv = publicModeLayout.findViewById(R.id.mGetMoreAboutTv);

        // Both amount fields share the same filter, which allows at most nine integer digits and
        // two decimals.
        cashEditText.setFilters(new InputFilter[]{amountFilter});
        ((EditText)internationalView.findViewById(R.id.ecm_sub_money)).setFilters(new InputFilter[]{amountFilter});

        adjustBannerHeight();
        // Listeners are bound before the fetches below because applying the results calls
        // setChecked and setText. Their callbacks (switchMode, switchSubscribeMode and the amount
        // watcher) do part of the form setup.
        bindListeners();
        setupBanner();
        fetchBanner();
        fetchIpoInfo();
    }

    /**
     * Caps amount input at nine integer digits and two decimal places by looking at the current
     * text (dest) and where the change lands (dstart). Returning "" drops the typed characters and
     * null accepts them. Deletions still go through, since their source is already empty.
     */
    private InputFilter amountFilter = new InputFilter() {
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            // A leading dot on an empty field is turned into "0.", so typing "." into "" gives
            // "0.".
            if (dest.length() == 0 && source.equals(".")) {
                return "0.";
            }
            String dValue = dest.toString();
            if (dValue.contains(".")) {
                String[] splitArray = dValue.split("\\.");
                // Two parts mean digits already follow the dot.
                if (splitArray.length > 1) {
                    String dotValue = splitArray[1];
                    //说明小数点后已经有两位小数
                    if (dotValue.length() >= 2 && dstart > dValue.indexOf(".")) {
                        // Example: with "12.34", typing at the end (dstart 5, dot at index 2) is
                        // refused, while an insertion before the dot is judged by the integer rule
                        // below.
                        return "";
                    }
                    //之前的整数位最多输入9位
                    if (splitArray[0].length() >= 9 && dstart <= dValue.indexOf(".")) {
                        // With "123456789.5", any insertion at or before the dot (index 9) is
                        // refused, but decimals may still be edited.
                        return "";
                    }
                } else {
                    //此时dValue = "数字."  这种情况
                    if (splitArray.length == 1 && splitArray[0].length() >= 9 && dstart <= dValue.indexOf(".")) {
                        // split drops the empty trailing part, so "123456789." yields one element;
                        // the same nine-digit limit then applies in front of the dot.
                        return "";
                    }
                }
            } else {

                //大于9位数 不让输入
                // 第一个条件 代表此时是"数字" 而不是 "数字." 这种情况
                //如果是点 让录入
                if (dValue.length() >= 9 && !source.equals(".")) {
                    // Without a dot, a tenth digit is refused, e.g. adding "5" to "123456789". A
                    // dot is still accepted so that decimals can follow.
                    return "";
                }
            }

            return null;
        }
    };

    /**
     * The same list instance is handed to the banner adapter in setupBanner; updateBanner refills
     * it in place so the adapter sees the new pages.
     */
    private List bannerList = new ArrayList();

    /**
     * Registers the page adapter and click handling once, while the list is still empty, and
     * starts turning pages every 5000 ms; pages appear when updateBanner fills the list.
     */
    private void setupBanner() {
        bannerView.setPages(new CustomBanner.BannerPageAdapter() {
            @Override
            public void bindView(Context context, View view, int position, Object data) {
                BannerData newsResponse = (BannerData) data;
                ImageView mImage = (ImageView) view.findViewById(R.id.banner_image_iv);
                // The item layout's description area is always hidden here; only the image is
                // loaded, with 4 dp rounded corners and a placeholder drawable.
                view.findViewById(R.id.mBannerDesLayout).setVisibility(View.GONE);

                if (newsResponse != null) {
                    ImageLoader.loadRounded(NewStockSubscribeActivity.this, newsResponse.getPictureUrl(), UIUtil.dip2px(4.0F), R.drawable.banner_placeholder_4_1, mImage);
                }
            }

            @Override
            public View createView(Context context, int position) {
                return LayoutInflater.from(context).inflate(R.layout.item_info_banner, null);
            }
        }, bannerList);
        bannerView.setOnPageStateChangeListener(new CustomBanner.BannerPageStateListener() {
            @Override
            public void onPageClick(int position, Object data) {
                // A click hands the item's jump type, target url and news id to
                // YXUtils.openBanner, which decides where to go.
                BannerData newsBean = (BannerData) data;
                YXUtils.openBanner(NewStockSubscribeActivity.this, newsBean.getNewsJumpType(), newsBean.getStepUrl()
                        , newsBean.getNewsId());
            }

            @Override
            public void onPageSelected(int position, Object data) {

            }
        });
        bannerView.startTurning(5000);
    }

    /**
     * A single activity-level listener serves both radio groups and all clickable views, told
     * apart by view id in onCheckedChanged and onClick. The submit button is not bound here; it
     * gets its click listener only after the capital account has loaded.
     */
    private void bindListeners() {
        modeRadioGroup.setOnCheckedChangeListener(this);
        goRechargeTv.setOnClickListener(this);
        agreementTv.setOnClickListener(this);
        fqaImage1.setOnClickListener(this);
        fqaImage2.setOnClickListener(this);
        fqaImage3.setOnClickListener(this);
        fqaImage4.setOnClickListener(this);
        subscriptRadioGroup.setOnCheckedChangeListener(this);
        // Every edit of the cash field starts the recalculation chain through this watcher.
        cashEditText.addTextChangedListener(new SubscribeAmountWatcher(0, Integer.MAX_VALUE, cashEditText));
        // This watcher only updates the hint that shows what share of the application is financed.
        financeAmountTv.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (Utils.isDouble(s.toString().trim())) {
                    double financeAmount = Double.valueOf(s.toString().trim());
                    if (financeAmount > 0) {
                        financeRateHintTv.setVisibility(View.VISIBLE);
                        // The hint needs a chosen charge item; until fillStockInfo sets one, the
                        // hint is made visible but its text is left unchanged.
                        if (subscribeMoneyTv.getTag() == null) {
                            return;
                        }
                        // The ratio is financed amount × 100 / applied amount, e.g. 80,100
                        // financed on a 100,000 application shows 80.10%.
                        double subAmount = ((IpoInfo.QtyAndCharge) subscribeMoneyTv.getTag()).getApplied_amount();
                        financeRateHintTv.setText(String.format(getResources().getString(R.string.finance_real_rate),
                                Utils.reBuildNum(2, financeAmount * 100 / subAmount) + "%"));
                    } else {
                        financeRateHintTv.setVisibility(View.GONE);
                    }

                }
            }
        });
        getMoreAboutTv.setOnClickListener(this);
    }

    /**
     * Extends the shared decimal watcher with the full recalculation for the cash field, using a
     * range from 0 to Integer.MAX_VALUE.
     */
    private class SubscribeAmountWatcher extends DecimalInputWatcher {

        public SubscribeAmountWatcher(int start, int end, EditText amountEt) {
            super(start, end, amountEt);
        }

        @Override
        public void afterTextChanged(Editable s) {
            super.afterTextChanged(s);
            // Nothing is computed until the offering has loaded, so setText calls made earlier
            // during setup only reach the base watcher.
            if (ipoInfo == null) return;

            // Empty input counts as 0. That is below any positive minimum cash, so
            // calcAvailableFinance returns a financed amount of 0.
            cashEditText.setTag(calcAvailableFinance(((IpoInfo.QtyAndCharge) subscribeMoneyTv.getTag()), TextUtils.isEmpty(s.toString().trim()) ? 0 : Double.valueOf(s.toString().trim())));
            financeRateTv.setText(Utils.reBuildNum(2, calcInterestRate(((double) cashEditText.getTag())) * 100) + "%");
            financeAmountTv.setText(Utils.reBuildNum(2, ((double) cashEditText.getTag())));
            financeInterestTv.setText(String.format(getResources().getString(R.string.num_unit),
                    Utils.reBuildNum(2, calcFinanceInterest(((double) cashEditText.getTag()), ipoInfo.getInterestRate())), moneyUnit));
            // Type "2" means financed and "1" means cash, the same codes used by
            // switchSubscribeMode, updateCommissionText and the apply request.
            updateTotalFeeText(financeRb.isChecked() ? "2" : "1", (IpoInfo.QtyAndCharge) subscribeMoneyTv.getTag(), (double) cashEditText.getTag());
            // Validation must come before updateSubmitButton, which disables submission while the
            // warning layout set here is visible.
            validateInputAmount(s.toString().trim(), ipoInfo.getFinancingMultiple());
            updateSubmitButton();
        }
    }

    /**
     * Applies a quantity chosen in the popup. The item is stored on subscribeMoneyTv first,
     * because every later step reads the charge back from that tag. The financed amount, rate,
     * interest, total, validation and button are then recomputed for the cash already typed.
     */
    private void onChargeSelected(IpoInfo.QtyAndCharge chargeInfo) {
        if (chargeInfo != null) {
            subscribeMoneyTv.setText(buildSubscribeMoneyText(chargeInfo));
            subscribeMoneyTv.setTag(chargeInfo);
            String userInputMoney = cashEditText.getText().toString().trim();
            // The hint shows the new item's minimum cash, rounded up to two decimals.
            cashEditText.setHint(String.format(getResources().getString(R.string.least_input_number), "" + Utils.up(getLeastCash(chargeInfo), 2)));
            cashEditText.setTag(calcAvailableFinance(chargeInfo,
                    TextUtils.isEmpty(userInputMoney) ? 0 : Double.valueOf(userInputMoney)));
            financeRateTv.setText(Utils.reBuildNum(2, calcInterestRate(((double) cashEditText.getTag())) * 100) + "%");
            financeAmountTv.setText(Utils.reBuildNum(2, ((double) cashEditText.getTag())));
            financeInterestTv.setText(String.format(getResources().getString(R.string.num_unit),
                    Utils.reBuildNum(2, calcFinanceInterest(((double) cashEditText.getTag()), ipoInfo.getInterestRate())), moneyUnit));
            updateTotalFeeText(financeRb.isChecked() ? "2" : "1", chargeInfo, (double) cashEditText.getTag());
            validateInputAmount(cashEditText.getText().toString().trim(), ipoInfo.getFinancingMultiple());
            updateSubmitButton();
        }
    }

    /**
     * Shows the public form (mode 1) or the international view (mode 2) and redraws the shared
     * total-fee text for whichever is visible. The button is refreshed first; by then the radio
     * state has already changed.
     */
    private void switchMode(int mode) {
        updateSubmitButton();
        switch (mode) {
            case 1:
                publicModeLayout.setVisibility(View.VISIBLE);
                internationalView.setVisibility(View.GONE);
                if (ipoInfo == null) return;
                if (crashRb.isChecked()) {
                    // Cash mode finances nothing, so 0 is passed and no interest is added.
                    updateTotalFeeText("1", (IpoInfo.QtyAndCharge) subscribeMoneyTv.getTag(), 0);
                } else if (financeRb.isChecked()) {
                    updateTotalFeeText("2", (IpoInfo.QtyAndCharge) subscribeMoneyTv.getTag(), ((double) cashEditText.getTag()));
                }
                break;
            case 2:
                publicModeLayout.setVisibility(View.GONE);
                internationalView.setVisibility(View.VISIBLE);
                // Until the order info arrives there is nothing to price; refreshCapitalInfo fills
                // the view later.
                if (ecmInfo == null) return;
                EditText et = internationalView.findViewById(R.id.ecm_sub_money);
                // The international view formats the fee text from its own amount field and the
                // order's fee, and the result comes back through setSubMoneyText.
                setSubMoneyText(internationalView.getMoneySpannableString(et.getText().toString().trim(), ecmInfo.getEcmFee()));
                break;
        }
    }

    /**
     * Writes to the shared fee view only while the international tab is checked, so updates from
     * the hidden view cannot overwrite the public total.
     */
    @Override
    public void setSubMoneyText(SpannableString ss) {
        if (internationalRb.isChecked()) {
            subscribeFeeTv.setText(ss);
        }
    }

    @Override
    public void setSubBtnEnable(boolean enable) {
        subscribeNowTv.setEnabled(enable);
    }

    /**
     * Both radio groups report here. The cash/financed pair switches the subscribe type and
     * refreshes the balance text; the public/international pair switches the whole form.
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        if (checkedId == R.id.mCrashRb) {
            switchSubscribeMode("1");
            updateAvailableHint();
        } else if (checkedId == R.id.mFinanceRb) {
            switchSubscribeMode("2");
            updateAvailableHint();
        } else if (checkedId == R.id.mPublicRb) {
            switchMode(1);
        } else if (checkedId == R.id.mInternationalRb) {
            switchMode(2);
        }
    }

    /**
     * Reconfigures the public form for cash ("1") or financed ("2") subscription.
     */
    private void switchSubscribeMode(String type) {
        // accountInfo is only loaded after ipoInfo, so the offering is available inside this
        // branch.
        if (accountInfo != null) {
            validateInputAmount(cashEditText.getText().toString().trim(), ipoInfo.getFinancingMultiple());
            updateSubmitButton();
        }
        if (ipoInfo != null) {
            updateTips();
            // Clearing the cash field makes the amount watcher recompute the financed amount as 0
            // before the layout code below reads the tag.
            cashEditText.setText("");
        }

        switch (type) {
            case "1":
                fqaImage1.setVisibility(View.GONE);
                crashUseLayout.setVisibility(View.GONE);
                financePropertyLayout.setVisibility(View.GONE);
                // Cash mode shows the two dividers that financed mode makes invisible.
                publicModeLayout.findViewById(R.id.divider_2).setVisibility(View.VISIBLE);
                publicModeLayout.findViewById(R.id.divider_3).setVisibility(View.VISIBLE);
                if (ipoInfo != null) {
                    updateCommissionText("1");
                    updateTotalFeeText("1", ((IpoInfo.QtyAndCharge) subscribeMoneyTv.getTag()), 0);
                }
                getMoreAboutTv.setVisibility(View.GONE);
                break;
            case "2":
                fqaImage1.setVisibility(View.VISIBLE);
                crashUseLayout.setVisibility(View.VISIBLE);
                financePropertyLayout.setVisibility(View.VISIBLE);
                publicModeLayout.findViewById(R.id.divider_2).setVisibility(View.INVISIBLE);
                publicModeLayout.findViewById(R.id.divider_3).setVisibility(View.INVISIBLE);
                if (ipoInfo != null) {
                    updateCommissionText("2");
                    updateTotalFeeText("2", ((IpoInfo.QtyAndCharge) subscribeMoneyTv.getTag()), ((double) cashEditText.getTag()));
                }
                getMoreAboutTv.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The deposit and agreement links open in the in-app web view.
        if (id == R.id.tv_go_recharge) {
            CommonWebViewActivity.start(this, getString(R.string.op_deposit),
                    HttpDomainPath.buildWebUrl("/transaction/open-account-sg/deposit.html#/"));
        } else if (id == R.id.tv_agreement) {
            CommonWebViewActivity.start(this, "",
                    HttpDomainPath.buildWebUrl("/webapp/market/generator.html?key=AGR0101"));
        } else if (id == R.id.mFQAImage_1 || id == R.id.mFQAImage_2
                || id == R.id.mFQAImage_3 || id == R.id.mFQAImage_4) {
            // All four FAQ icons open the same financing explanation dialog, which its confirm
            // button closes.
            YXDialog financeSpecificationDialog = Tip.createDialog(this, R.layout.finance_specification_dialog_layout,
                    false);
            TextView confirmTv = financeSpecificationDialog.findViewById(R.id.mConfirmTv);
            confirmTv.setOnClickListener(v1 -> dismissFinanceDialog(financeSpecificationDialog, v1));
        } else if (id == R.id.mGetMoreAboutTv) {
            // The further-info link opens a different page for cash mode and for financed mode.
            if (crashRb.isChecked()) {
                CommonWebViewActivity.start(this, "",
                        HttpDomainPath.buildWebUrl("/webapp/market/generator.html?key=XY020"));
            } else if (financeRb.isChecked()) {
                CommonWebViewActivity.start(this, "",
                        HttpDomainPath.buildWebUrl("/webapp/market/generator.html?key=XY019"));
            }
        } else if (id == R.id.tv_subscribe_now) {
            if (internationalRb.isChecked()) {
                // The international view validates its own input first; when it returns false
                // nothing else happens here.
                if (internationalView.onSubNowTvClick(subscribeNowTv)) {
                    EditText et = internationalView.findViewById(R.id.ecm_sub_money);
                    if (ecmInfo != null) {
                        // The entered amount is copied onto the order and onto any existing record
                        // before either is submitted.
                        ecmInfo.setSubMoney(et.getText().toString().trim());
                    }
                    if (ecmRecord != null){
                        ecmRecord.setSubMoney(et.getText().toString().trim());
                    }
                    if (internationalView != null ) {
                        if(ecmInfo == null){
                            return;
                        }else if(ecmInfo.getExchangeType() == 5){
                            Tip.buildConfirmDialog(this, getString(R.string.usStock_subs_risk_tip),
                                    getString(R.string.usStock_subs_risk_message),
                                    getString(R.string.continue_subscribe), new Tip.ConfirmListener() {
                                        @Override
                                        public void onConfirm() {
                                            // Without a trade password, the user sets one with
                                            // identity verification, and the same submission
                                            // continues in onVerified; onFailed does nothing.
                                            if (SingleManager.getUserInfo().isTradePassword()) {
                                                if (ipoInfo.getApplied() && ecmRecord != null){
                                                    internationalView.postEcmModify(ecmRecord.getApplyId(),ecmInfo.getDefineName(), true);
                                                }else {
                                                    internationalView.postEcmApply(ecmInfo.getEcmId(),ecmInfo.getDefineName(), true);
                                                }
                                            } else {
                                                UserUtil.showSetTradePwdWithIdVerify(NewStockSubscribeActivity.this, new UserUtil.TradePwdCallback() {
                                                    @Override
                                                    public void onFailed(int code, String msg) {
                                                    }

                                                    @Override
                                                    public void onVerified() {
                                                        if (ipoInfo.getApplied() && ecmRecord != null){
                                                            internationalView.postEcmModify(ecmRecord.getApplyId(),ecmInfo.getDefineName(), true);
                                                        }else {
                                                            internationalView.postEcmApply(ecmInfo.getEcmId(),ecmInfo.getDefineName(), true);
                                                        }
                                                    }

                                                    @Override
                                                    public boolean needIdVerify() {
                                                        return true;
                                                    }
                                                });
                                            }
                                        }
                                    }, getString(R.string.cancel), new Tip.CancelListener() {
                                        @Override
                                        public void onCancel() {

                                        }
                                    }, false);
                        }
                    }
                }
            } else {
                // The public form needs the ticked agreement and a selected quantity-and-charge
                // item before it submits.
                if (!agreementCheckBox.isChecked()) {
                    Tip.showToastById2(R.string.apply_statement);
                    return;
                }
                if (subscribeMoneyTv.getTag() == null) return;

                if (SingleManager.getUserInfo().isTradePassword()) {
                    // A record passed in at start means the existing application is modified
                    // rather than a new one created.
                    if (ipoRecord == null) {
                        applyIpo2();
                    } else {
                        modifyIpo2();
                    }
                } else {
                    UserUtil.showSetTradePwdWithIdVerify(this, new UserUtil.TradePwdCallback() {
                        @Override
                        public void onFailed(int code, String msg) {
                        }

                        @Override
                        public void onVerified() {
                            if (ipoRecord == null) {
                                applyIpo2();
                            } else {
                                modifyIpo2();
                            }

                        }

                        @Override
                        public boolean needIdVerify() {
                            return true;
                        }
                    });
                }
            }
        }
    }

    private void openDepositPage(MaterialDialog dialog, View view) {
        CommonWebViewActivity.start(this, getString(R.string.op_deposit), HttpDomainPath.buildWebUrl("/transaction/open-account-sg/deposit.html#/"));
        dialog.dismiss();
    }

    private static void dismissFinanceDialog(YXDialog dialog, View v) {
        dialog.dismiss();
    }

    private static void dismissDialog(MaterialDialog dialog, View view) {
        dialog.dismiss();
    }

    /**
     * Upper bound for cash in financed mode: the applied amount plus the financing fee, e.g.
     * 100,000 + 100 = 100,100; a missing offering or item gives 0.
     */
    private double calcMaxApplyAmount(IpoInfo.QtyAndCharge chargeItem) {
        if (ipoInfo == null) return 0;
        if (chargeItem == null) return 0;
        return DoubleArithUtil.add(chargeItem.getApplied_amount(), ipoInfo.getFinancingFee());
    }

    /**
     * Financed amount for a given cash input: the maximum minus the cash, clamped at 0, and 0
     * whenever the cash is below the item's minimum.
     */
    private double calcAvailableFinance(IpoInfo.QtyAndCharge qtyAndCharge, double subAmount) {
        if (ipoInfo == null) return 0;
        if (qtyAndCharge == null) return 0;
        // Example: with a minimum of 10,000 and 5,000 typed, nothing is financed.
        if (subAmount < getLeastCash(qtyAndCharge)) return 0;
        double maxApplyAmount = calcMaxApplyAmount(qtyAndCharge);
        // With a maximum of 100,100 and 20,000 cash, 80,100 is financed; 120,000 cash would go
        // negative and is clamped to 0 below.
        double availableAmount = DoubleArithUtil.sub(maxApplyAmount, subAmount);
        if (availableAmount < 0) {
            return 0;
        }
        return availableAmount;
    }

    /**
     * Simple interest on the financed amount over the offering's interest days, on a 365-day year;
     * an amount of zero or less gives 0.
     */
    private double calcFinanceInterest(double financeAmount, double rate) {
        if (ipoInfo == null) return 0;
        if (financeAmount <= 0) return 0;

        // A matching tier rate replaces the rate argument, so the argument only applies when no
        // tier covers the amount.
        for (IpoInfo.IpoFinancingRatio financingRatio : ipoInfo.getIpoFinancingRatios()) {
            if (financeAmount >= financingRatio.getFinancing_amount_begin() &&
                    financeAmount < financingRatio.getFinancing_amount_end()) {
                rate = financingRatio.getInterest_rate();
                break;
            }
        }
        // Example: 90,000 at 0.035 for 7 days is 90,000 × 0.035 × 7 / 365 ≈ 60.41.
        double interestAmount = financeAmount * rate * ipoInfo.getInterestDay();
        return interestAmount / 365;
    }

    /**
     * Adds the offering's stock to the watchlist unless it is already there or the list is full,
     * and returns true only when it added the stock.
     */
    private boolean addStockToOptIfNeeded() {
        Stock stock = Stock.newStock(ipoInfo.getMarket(), ipoInfo.getStockCode());
        int market = 0;
        OptStockManager optStockManager = SingleManager.getOptStockManager();
        boolean hasAdded = optStockManager.isOptStock(stock);
        if (!hasAdded && !optStockManager.optStockisFull()) {
            // The market strings map to type codes 1, 2 and 3; any other market keeps 0.
            switch (ipoInfo.getMarket()) {
                case "hk":
                    market = 1;
                    break;
                case "us":
                    market = 2;
                    break;
                case "hs":
                    market = 3;
                    break;
            }
            int type = market;
            optStockManager.addStock(type, stock);
            return true;
        }
        return false;
    }

    /**
     * Sends a change to the existing public application with the selected share quantity; cash is
     * sent only in financed mode and stays null otherwise.
     */
    private void modifyIpo2() {
        IPOLoader mIPOLoader = new IPOLoader();
        String cash =null;
        if (financeRb.isChecked()) {
            cash = cashEditText.getText().toString().trim();
        }
        // The request is tied to the activity lifecycle and shows a loading indicator while it
        // runs.
        mIPOLoader.modifyIpo(0, ipoRecord.getApplyId(), ((IpoInfo.QtyAndCharge) subscribeMoneyTv.getTag())
                .getShared_applied(),cash)
                .compose(bindToLifecycle())
                .compose(new WithLoading<BaseResponse>(this))
                .subscribe(new ApiObserver<BaseResponse>() {
                    @Override
                    public void onNext(BaseResponse response) {
                        super.onNext(response);
                        // On response code 100058 the trade password dialog is shown and, once
                        // verified, the same request is sent again; nothing else runs for that
                        // response.
                        if (response.getCode() == 100058) {
                            UserUtil.showDefaultTradePwdDialog(NewStockSubscribeActivity.this, new UserUtil.TradePwdCallback() {
                                @Override
                                public void onVerified() {
                                    modifyIpo2();
                                }
                            });
                            return;
                        }
                        if (response.isSuccess()) {
                            // A result with status 20 waits for the user to confirm a titled
                            // dialog before it opens the subscription record page and finishes.
                            // Any other success opens that page at once, shows a toast and
                            // finishes.
                            if (response.getData() != null && ((ModifyIpoResult) response.getData()).getStatus() == 20) {
                                Tip.showTitledConfirmDialog(NewStockSubscribeActivity.this, response.getMsg(), () -> llf(), ResourceUtils.getString(R.string.i_know));
                            } else {
                                CommonWebViewActivity.start(NewStockSubscribeActivity.this, "",
                                        HttpDomainPath.buildWebUrl(String.format("/acct/ecm/index.html#/subscription-record?exchangeType=%s", 0)));
                                Tip.showToastText(getResources().getString(R.string.subscribe_commited));
                                finish();
                            }
                        } else if (response.getCode() == 406593 || response.getCode() == 409919) {
                            // For these two codes the shortfall dialog is built from the item that
                            // the last updateTotalFeeText stored on subscribeFeeTv.
                            showBalanceNotEnoughDialog(((IpoInfo.QtyAndCharge) subscribeFeeTv.getTag()));
                        } else {
                            Tip.showToastText(response.getMsg());
                        }
                    }

                    // Called from the confirm action above: opens the record page and closes this
                    // screen.
                    private void llf() {
                        CommonWebViewActivity.start(NewStockSubscribeActivity.this, "",
                                HttpDomainPath.buildWebUrl(String.format("/acct/ecm/index.html#/subscription-record?exchangeType=%s", 0)));
                        finish();
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                    }
                });
    }

    /**
     * Submits a new public application as a form map: quantity, type "1" for cash or "2" for
     * financed, cash only when financed, and the offering id.
     */
    private void applyIpo2() {
        IPOLoader mIPOLoader = new IPOLoader();
        Map<String, String> map = new HashMap<>();
        map.put("applyQuantity", "" + ((IpoInfo.QtyAndCharge) subscribeMoneyTv.getTag()).getShared_applied());
        map.put("applyType", crashRb.isChecked() ? "1" : "2");
        if (financeRb.isChecked()) {
            map.put("cash", cashEditText.getText().toString().trim());
        }
        map.put("ipoId", ipoInfo.getIpoId());
        mIPOLoader.applyIpo(map)
                .compose(bindToLifecycle())
                .compose(new WithLoading<BaseResponse>(this))
                .subscribe(new ApiObserver<BaseResponse>() {
                    @Override
                    public void onNext(BaseResponse response) {
                        super.onNext(response);
                        // Same handling as in modifyIpo2: the password dialog resends this request
                        // once verified.
                        if (response.getCode() == 100058) {
                            UserUtil.showDefaultTradePwdDialog(NewStockSubscribeActivity.this, new UserUtil.TradePwdCallback() {
                                @Override
                                public void onVerified() {
                                    applyIpo2();
                                }
                            });
                            return;
                        }
                        // The watchlist is updated for every response that reaches this point,
                        // whether it succeeded or not, and again in onError.
                        boolean hasAdded = addStockToOptIfNeeded();
                        if (response.isSuccess()) {
                            if (response.getData() != null && ((ApplyIpoResult) response.getData()).getStatus() == 20) {
                                Tip.showTitledConfirmDialog(NewStockSubscribeActivity.this, response.getMsg(), () -> llf(), ResourceUtils.getString(R.string.i_know));
                            } else {
                                CommonWebViewActivity.start(NewStockSubscribeActivity.this, "",
                                        HttpDomainPath.buildWebUrl(String.format("/acct/ecm/index.html#/subscription-record?exchangeType=%s", 0)));
                                // The success toast adds a second line when the stock was just
                                // added to the watchlist.
                                if (hasAdded) {
                                    Tip.showToastText(String.format("%s\n%s",
                                            getResources().getString(R.string.subscribe_commited),
                                            getResources().getString(R.string.subscribe_add_opt)));
                                } else {
                                    Tip.showToastText(getResources().getString(R.string.subscribe_commited));
                                }
                                finish();
                            }
                        } else if (response.getCode() == 409919 || response.getCode() == 406593) {
                            showBalanceNotEnoughDialog(((IpoInfo.QtyAndCharge) subscribeFeeTv.getTag()));
                        } else {
                            Tip.showToastText(response.getMsg());
                        }
                    }

                    private void llf() {
                        CommonWebViewActivity.start(NewStockSubscribeActivity.this, "",
                                HttpDomainPath.buildWebUrl(String.format("/acct/ecm/index.html#/subscription-record?exchangeType=%s", 0)));
                        finish();
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        addStockToOptIfNeeded();
                    }

                });
    }

    // When an existing record is modified, the amount it already holds counts as available again
    private double getAvailableCash() {
        if (accountInfo == null) return 0;
        if (ipoRecord == null && ecmRecord ==null) {
            return Double.valueOf(accountInfo.getYxIpoBalance());
        } else {
            if(ipoRecord!= null){
                switch (ipoRecord.getApplyType() + "") {
                    case "1":
                        // Cash record example: a balance of 5,000 plus a 20,000 application gives
                        // 25,000.
                        return Double.valueOf(accountInfo.getYxIpoBalance()) + ipoRecord.getApplyAmount();
                    case "2":
                        // A financed record adds back both its own cash and its financing amount;
                        // any other apply type adds nothing.
                        return Double.valueOf(accountInfo.getYxIpoBalance()) + ipoRecord.getCash() + ipoRecord.getFinancingAmount();
                    default:
                        return Double.valueOf(accountInfo.getYxIpoBalance());
                }
            }else {
                // An international record adds back its total amount.
                return DoubleArithUtil.add(Double.parseDouble(accountInfo.getYxIpoBalance()) , ecmRecord.getTotalAmount() );
            }
        }
    }

    /**
     * Minimum cash for the item, or 0 when the offering or item is missing, in which case every
     * comparison against it passes.
     */
    private double getLeastCash(IpoInfo.QtyAndCharge chargeItem) {
        if (ipoInfo == null) return 0;
        if (chargeItem == null) return 0;
        return chargeItem.getLeastCash();
    }

    /**
     * Builds the styled total-fee line for cash ("1") or financed ("2") and stores the item it
     * used on subscribeFeeTv's tag.
     */
    private void updateTotalFeeText(String subscribeType, IpoInfo.QtyAndCharge chargeItem, double financeAmount) {
        if (ipoInfo == null) return;
        if (chargeItem == null) return;

        double bookFee = subscribeType.equals("1") ? ipoInfo.getBookingFee() : ipoInfo.getFinancingFee();
        double financeInterest = subscribeType.equals("1") ? 0 : calcFinanceInterest(financeAmount, ipoInfo.getInterestRate());
        // Cash: applied amount + booking fee. Financed: applied amount + financing fee + interest
        // on financeAmount, e.g. 100,000 + 100 + 60.41 = 100,160.41.
        double totalFee = chargeItem.getApplied_amount() + bookFee + financeInterest;

        String totalFeeStr = Utils.addCommaForNumStr(2, totalFee);
        String totalFeeText = String.format(getResources().getString(R.string.total_subscribe_fee), totalFeeStr, moneyUnit);
        // The spans rely on the formatted string having a space before the number and two digits
        // after the first dot; with no dot at all, no styling is applied.
        int dotIndex = totalFeeText.indexOf(".");
        SpannableString spTotalFee = new SpannableString(totalFeeText);
        if (dotIndex != -1) {
            spTotalFee.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.dark_default_text_color)), 0, totalFeeText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // Sizes: label up to the first space 12, integer part 20, the dot and two decimals 16,
            // the trailing unit 12.
            spTotalFee.setSpan(new AbsoluteSizeSpan((int) getResources().getDimension(R.dimen.sp_12)), 0, totalFeeText.indexOf(" "), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spTotalFee.setSpan(new AbsoluteSizeSpan((int) getResources().getDimension(R.dimen.sp_20)), totalFeeText.indexOf(" "), dotIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spTotalFee.setSpan(new AbsoluteSizeSpan((int) getResources().getDimension(R.dimen.sp_16)), dotIndex, dotIndex + 3, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spTotalFee.setSpan(new AbsoluteSizeSpan((int) getResources().getDimension(R.dimen.sp_12)), dotIndex + 3, totalFeeText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        subscribeFeeTv.setText(spTotalFee);
        subscribeFeeTv.setTag(chargeItem);
    }

    /**
     * Shows the commission for cash ("1") or financed (any other value). When a different original
     * fee exists, the original is struck through in the cancel colour and the charged fee is shown
     * beside it.
     */
    private void updateCommissionText(String type) {
        if (ipoInfo == null) return;
        String feeOriginal;
        double totalFee;
        if ("1".equals(type)) {
            originalCommissionTv.setVisibility(View.VISIBLE);
            feeOriginal = ipoInfo.getBookFeeOriginal();
            totalFee = ipoInfo.getBookingFee();
        } else {
            feeOriginal = ipoInfo.getBookFeeOriginalFinancing();
            totalFee = ipoInfo.getFinancingFee();
        }

        originalCommissionTv.setTextColor(getResources().getColor(R.color.dark_default_text_color));
        originalCommissionTv.setText(String.format(getResources().getString(R.string.num_unit),
                Utils.reBuildNum(2, totalFee), moneyUnit));
        // An empty original fee, or one equal to the charged fee, hides the discount view and
        // leaves the charged fee in the normal colour.
        if (TextUtils.isEmpty(feeOriginal) || Double.valueOf(feeOriginal) == totalFee) {
            discountCommissionTv.setVisibility(View.GONE);
        } else {
            discountCommissionTv.setVisibility(View.VISIBLE);
            discountCommissionTv.setText(String.format(getResources().getString(R.string.num_unit),
                    Utils.reBuildNum(2, totalFee), moneyUnit));
            originalCommissionTv.setTextColor(getResources().getColor(R.color.textColorCancel));
            SpannableString spantotalFee = new SpannableString(String.format(getResources().getString(R.string.num_unit),
                    Utils.reBuildNum(2, feeOriginal), moneyUnit));
            spantotalFee.setSpan(new StrikethroughSpan(), 0, spantotalFee.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            originalCommissionTv.setText(spantotalFee);
        }
    }

    /**
     * Formats quantity, amount and currency with an English locale, then sizes three parts: up to
     * and including the closing bracket 10, from there to the currency 18, and the currency onward
     * 12.
     */
    private SpannableString buildSubscribeMoneyText(IpoInfo.QtyAndCharge item) {
        String feesStr = String.format(Locale.ENGLISH, getResources().getString(R.string.subscribe_money_text),
                item.getShared_applied(),
                Utils.reBuildNum(2, item.getApplied_amount()),
                moneyUnit);
        // The closing bracket may be full-width or ASCII depending on the translation, so both are
        // tried; the +1 keeps the bracket itself in the first span.
        int paddingIndex = feesStr.indexOf(feesStr.contains("）") ? "）" : ")") + 1;
        // This requires moneyUnit to be set and to appear in the formatted text.
        int unitIndex = feesStr.indexOf(moneyUnit);
        SpannableString spantotalFee = new SpannableString(feesStr);
        spantotalFee.setSpan(new AbsoluteSizeSpan((int) getResources().getDimension(R.dimen.sp_10))
                , 0, paddingIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spantotalFee.setSpan(new AbsoluteSizeSpan((int) getResources().getDimension(R.dimen.sp_18))
                , paddingIndex, unitIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spantotalFee.setSpan(new AbsoluteSizeSpan((int) getResources().getDimension(R.dimen.sp_12))
                , unitIndex, spantotalFee.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spantotalFee;
    }

    /**
     * Picks the cash or financing tips according to the checked mode and hides the tips layout
     * when they are empty.
     */
    private void updateTips() {
        String tips;
        if (crashRb.isChecked()) {
            tips = ipoInfo.getTips();
        } else {
            tips = ipoInfo.getFinancingTips();
        }
        if (TextUtils.isEmpty(tips)) {
            financeTipsLayout.setVisibility(View.GONE);
        } else {
            financeTipsLayout.setVisibility(View.VISIBLE);
            // Tips arrive as HTML markup and are rendered through Html.fromHtml.
            tipsTv.setText(Html.fromHtml(tips));
        }
    }

    /**
     * Loads the account balance in the offering's currency. On success it stores accountInfo,
     * refreshes the balance text, binds the submit button, enables the quantity picker and
     * revalidates. It runs from initHkSubscribeMode and again on every onResume once the offering
     * is loaded.
     */
    private void fetchCapitalAccount() {
        Map<String, String> params = new HashMap<>();
        params.put("moneyType", "" + ipoInfo.getMoneyType());
        new IPOLoader().fetchCapitalAccountInfo(params)
                .compose(bindToLifecycle())
                .subscribe(new ApiObserver<BaseResponse>() {
                    @Override
                    public void onNext(BaseResponse response) {
                        super.onNext(response);
                        if (response.isSuccess()) {
                            accountInfo = (CaptitalAccountInfo) response.getData();
                            updateAvailableHint();
                            subscribeNowTv.setOnClickListener(NewStockSubscribeActivity.this);
                            // Taps on the amount open the quantity popup at most once per 500 ms,
                            // and only when the offering has quantity options.
                            RxView.clicks(subscribeMoneyTv).throttleFirst(500,
                                    TimeUnit.MILLISECONDS).subscribe(new NextObserver<Unit>() {
                                @Override
                                public void onNext(Unit o) {
                                    if (ipoInfo.getQtyAndCharges() != null && ipoInfo.getQtyAndCharges().size() > 0) {
                                        openFinanceDialog();
                                    }
                                }
                            });
                            // Validation runs before updateSubmitButton because the button reads
                            // the warning layout's visibility.
                            validateInputAmount(cashEditText.getText().toString().trim(), ipoInfo.getFinancingMultiple());
                            updateSubmitButton();
                            // When an international order is loaded, its available money is
                            // refreshed from the same account data.
                            if (ecmInfo != null) {
                                ecmInfo.setAvaiableUseMoney(getAvailableCash());
                                internationalView.updateAvailableMoneyText(ecmInfo.getAvaiableUseMoney());
                            }
                        } else {
                            Tip.showToastText(response.getMsg());
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                    }
                });
    }

    /**
     * Decides whether the financed-mode warning shows and which message it carries. Checks run in
     * a fixed order and the first hit wins: not financed, or no account, hides it; available cash
     * below the minimum warns whatever was typed; empty input hides it; then cash below the
     * minimum, above the maximum or above the available cash each warn.
     */
    private void validateInputAmount(String financeAmount, int financingMultiple) {
        if (!financeRb.isChecked()) { //没有使用贷款策略时隐藏
            crashTipsLayout.setVisibility(View.GONE);
            return;
        }
        if (accountInfo == null) {
            crashTipsLayout.setVisibility(View.GONE);
            return;
        }
        double financeAmountLimit = TextUtils.isEmpty(financeAmount) ? 0 : Double.valueOf(financeAmount);
        double leastAmount = getLeastCash(((IpoInfo.QtyAndCharge) subscribeMoneyTv.getTag()));
        double maxAmount = calcMaxApplyAmount(((IpoInfo.QtyAndCharge) subscribeMoneyTv.getTag()));
        double availableCash = getAvailableCash();
        // Example: a minimum of 10,000 with 8,000 available shows this tip before anything is
        // typed.
        if (availableCash < leastAmount) {
            crashNotEnoughTipsTv.setText(String.format(getResources().getString(R.string.crash_not_enough_tips),
                    "" + Utils.up(leastAmount, 2), financingMultiple));
            crashTipsLayout.setVisibility(View.VISIBLE);
            return;
        }

        if (TextUtils.isEmpty(financeAmount)) {
            crashTipsLayout.setVisibility(View.GONE);
            return;
        }

        if (financeAmountLimit < leastAmount) {
            crashTipsLayout.setVisibility(View.VISIBLE);
            crashNotEnoughTipsTv.setText(String.format(getString(R.string.least_input_num_tips), "" + Utils.up(leastAmount, 2), moneyUnit));
            return;
        }
        // The maximum comes from calcMaxApplyAmount (applied amount plus financing fee) and is
        // printed without rounding.
        if (financeAmountLimit > maxAmount) {
            crashTipsLayout.setVisibility(View.VISIBLE);
            crashNotEnoughTipsTv.setText(String.format(getResources().getString(R.string.input_num_over_need), String.valueOf(maxAmount)));
            return;
        }
        // Cash within range but above the available cash, which includes any amount an existing
        // record gives back, still blocks submission.
        if (financeAmountLimit > availableCash) {
            crashTipsLayout.setVisibility(View.VISIBLE);
            crashNotEnoughTipsTv.setText(getResources().getString(R.string.input_num_over_avaiable_cash_tips));
            return;
        }
        crashTipsLayout.setVisibility(View.GONE);
    }

    /**
     * Loads the offering and branches on its exchange type: "hk" goes to the public form, "us" to
     * the international order, and anything else hides the root layout. Errors are only logged.
     */
    private void fetchIpoInfo() {
        Map<String, String> params = new HashMap<>();
        params.put("ipoId",ipoId);
        new IPOLoader().getIPOInfo(params).compose(bindToLifecycle()).subscribe(new ApiObserver<BaseResponse>() {
            @Override
            public void onError(Throwable e) {
                YXLog.e(NewStockSubscribeActivity.this.TAG, e.toString());
                super.onError(e);
            }

            @Override
            public void onNext(BaseResponse response) {
                super.onNext(response);
                if (response.isSuccess()) {
                    ipoInfo = (IpoInfo) response.getData();
                    // initModeTabs may finish the activity, but the branches below still run for
                    // this response.
                    initModeTabs();
                    if ("hk".equalsIgnoreCase(ipoInfo.getExchangeType())) {
                        initHkSubscribeMode();
                    } else if ("us".equalsIgnoreCase(ipoInfo.getExchangeType())) {
                        checkUsOrder();
                    } else{
                        findViewById(R.id.activity_stock_subscribe_root_layout).setVisibility(View.GONE);
                    }

                    // With this financing account flag and a user who is not a pro user, the
                    // content of the first returned system config entry is shown as a marquee
                    // message.
                    if (ipoInfo.getFinancingAccountDiff() == 1
                            && !SingleManager.getUserInfo().isProUser()) {
                        List<String> configKeys = new ArrayList<>();
                        configKeys.add("PRO-IPO3");
                        fetchSystemConfigs(configKeys);
                    }
                }
            }
        });
    }

    /**
     * Refreshes the balance each time the screen returns, for example after the deposit page. It
     * is skipped until the offering has loaded, because the first account load comes from the
     * exchange-specific setup.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (ipoInfo != null) {
            fetchCapitalAccount();
        }
    }

    /**
     * International counterpart of fetchCapitalAccount, using the order's currency; on success it
     * fills the international view, binds the submit button and refreshes its state.
     */
    private void refreshCapitalInfo() {
        if (ecmInfo == null) return;
        Map<String, String> params = new HashMap<>();
        params.put("moneyType", "" + ecmInfo.getMoneyType());
        new IPOLoader().fetchCapitalAccountInfo(params).compose(bindToLifecycle())
                .subscribe(new ApiObserver<BaseResponse>() {
                    @Override
                    public void onNext(BaseResponse response) {
                        super.onNext(response);
                        if (response.isSuccess()) {
                            accountInfo = (CaptitalAccountInfo) response.getData();
                            // Available money must be set on the order before fillEcmInfo passes
                            // the order to the view.
                            ecmInfo.setAvaiableUseMoney(getAvailableCash());
                            fillEcmInfo();
                            subscribeNowTv.setOnClickListener(NewStockSubscribeActivity.this);
                            updateSubmitButton();
                        } else {
                            Tip.showToastText(response.getMsg());
                        }
                    }
                });
    }

    /**
     * Shows the available cash on one line. In financed mode, when the offering's enable-enough
     * flag is false, it switches to a stacked layout with a deposit tip that includes the
     * financing multiple.
     */
    private void updateAvailableHint() {
        if (ipoInfo == null) return;
        double availableCash = getAvailableCash();
        String balanceText = String.format("" + getResources().getString(R.string.available_cash) + " %s %s",
                Utils.addCommaForNumStr(2, availableCash, "0"), moneyUnit);
        if (!ipoInfo.isEnableEnough() && financeRb.isChecked()) {
            //贷款不够用
            availLayout.setOrientation(LinearLayout.VERTICAL);
            availLayout.setGravity(Gravity.END);
            availableMoneyTv.setText(String.format(getResources().getString(R.string.deposit_tips2),
                    Utils.addCommaForNumStr(2, availableCash, "0"), moneyUnit, "" + ipoInfo.getFinancingMultiple()));
            goRechargeTv.setText(getResources().getString(R.string.deposit_tips1));
        } else {
            availLayout.setOrientation(LinearLayout.HORIZONTAL);
            availLayout.setGravity(Gravity.CENTER_VERTICAL);
            availableMoneyTv.setText(balanceText);
            goRechargeTv.setText(getResources().getString(R.string.deposit_money));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the attach call in initTitleBar.
        MessageBadgeManager.getInstance().detach(titleBar.getRightView());
    }

    /**
     * Opens the quantity popup with the current item from subscribeFeeTv, the available cash and
     * the mode code; a choice is applied through onChargeSelected.
     */
    private void openFinanceDialog() {
        SubscribeQtyPopup popup = new SubscribeQtyPopup(this, ipoInfo, accountInfo,
                ((IpoInfo.QtyAndCharge) subscribeFeeTv.getTag()), getAvailableCash(),
                financeRb.isChecked() ? "2" : "1");
        popup.setOnChargeSelectedListener(chargeItem -> onChargeSelected(chargeItem));
        popup.showAtLocation(findViewById(R.id.activity_stock_subscribe_root_layout), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    private void openMessageCenter(View view) {
        MessageCenterActivity.openMessageCenter(NewStockSubscribeActivity.this);
    }

    /**
     * An empty or missing list hides the banner. A single page stops turning and scrolling and
     * drops the indicator; several pages turn every 5000 ms.
     */
    private void updateBanner(List<BannerData> msgList) {
        if (msgList == null || msgList.isEmpty()) {
            bannerView.setVisibility(View.GONE);
            return;
        }
        bannerView.setVisibility(View.VISIBLE);
        // Refilling in place keeps the list instance the adapter already holds.
        bannerList.clear();
        bannerList.addAll(msgList);
        if (msgList.size() == 1) {
            bannerView.stopTurning();
            bannerView.setScroll(false);
            bannerView.setIndicatorStyle(CustomBanner.IndicatorStyle.NONE);
        } else {
            bannerView.startTurning(5000);
            bannerView.setScroll(true);
            bannerView.setIndicatorStyle(CustomBanner.IndicatorStyle.ORDINARY);
        }

        bannerView.notifyDataSetChanged();
    }

    private void fetchBanner() {
        //banner 目前使用固定值18
        new IPOLoader().getBanner(18).compose(bindToLifecycle())
                .subscribe(new ApiObserver<BaseResponse>() {
                    // A failed request hides the banner area.
                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        bannerView.setVisibility(View.GONE);
                    }

                    @Override
                    public void onNext(BaseResponse response) {
                        super.onNext(response);
                        if (response.isSuccess()) {
                            // This local list shadows the field; updateBanner copies its items
                            // into the field.
                            List<BannerData> bannerList = ((BannerResponse) response.getData()).getBannerList();
                            updateBanner(bannerList);
                        }
                    }
                });
    }

    /**
     * Sets the banner height to a quarter of the width left after the two side margins, e.g. (1080
     * − 2 × 48) / 4 = 246 px.
     */
    private void adjustBannerHeight() {
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) bannerView.getLayoutParams();
        params.height = (int) ((UIUtil.getWindowScreenWidth(this) -
                getResources().getDimension(R.dimen.common_margin) * 2) / 4);
        bannerView.setLayoutParams(params);
    }

    /**
     * Builds one marquee message whose click target is the pro-account web page and adds it to the
     * title bar's notification bar; empty messages are ignored.
     */
    private void showMarqueeMessage(String message) {
        if (TextUtils.isEmpty(message)) return;
        MessageStrategy messageStrategy = new MessageStrategy();
        messageStrategy.setClickClose(0);
        messageStrategy.setClickResult(3);
        messageStrategy.setJumpPageUrl("fentaLor-goto://webview?url=" +
                HttpDomainPath.buildWebUrl(String.format("/hqzx/market/pro-account-center.html?source=%s", "ipo")));
        List<MessageResponse.ResponseMessage> list = new ArrayList<>();

        MessageResponse.ResponseMessage responseMessage = new MessageResponse.ResponseMessage();
        responseMessage.setContent(message);
        responseMessage.setMessageStrategy(messageStrategy);
        list.add(responseMessage);
        titleBar.getNotificationBar().addMarqueeDatasList(list, 0);
    }

    private void fetchSystemConfigs(List<String> configKeys) {
        new IPOLoader().getSystemConfigList(configKeys).compose(bindToLifecycle())
                .subscribe(new ApiObserver<BaseResponse>() {
                    @Override
                    public void onNext(BaseResponse response) {
                        super.onNext(response);
                        if (response.isSuccess() && response.getData() != null) {
                            List<SystemConfigResponse> configList = ((ConfigListResponse) response.getData()).getList();
                            if (configList != null && !configList.isEmpty()){
                                // Only the first entry's content is used.
                                SystemConfigResponse configResponse = configList.get(0);
                                String message =  configResponse.getContent();
                                showMarqueeMessage(message);
                            }
                        }
                    }
                });
    }

    /**
     * The message icon gets an unread badge and opens the message center when tapped.
     */
    private void initTitleBar() {
        titleBar = findViewById(R.id.title_bar);
        titleBar.setRightImg(R.drawable.ic_message_black);
        MessageBadgeManager.getInstance().attach(titleBar.getRightView());
        titleBar.getRightView().setOnClickListener(this::openMessageCenter);
    }

    /**
     * Fills the public form from the offering: name and code, commission, the preselected quantity
     * item, financing figures, total fee, tips and currency labels.
     */
    private void fillStockInfo() {
        stockNameTv.setText(Utils.rebuildStringWithNoneEmpty(ipoInfo.getStockName()));
        stockCodeTv.setText(String.format("(%s)", Utils.rebuildStringWithNoneEmpty(ipoInfo.getStockCode())));
        updateCommissionText(crashRb.isChecked() ? "1" : "2");
        List<IpoInfo.QtyAndCharge> shared_qty_options = ipoInfo.getQtyAndCharges();

        if (shared_qty_options.size() > 0) {
            IpoInfo.QtyAndCharge chargeInfo = null;
            if (ipoRecord == null) { //第一次订阅
                chargeInfo = shared_qty_options.get(0);
            } else {
                // When modifying, the option with the record's quantity is selected. For a
                // financed record, options smaller than that quantity are removed from the
                // offering's own list, so the popup no longer offers them.
                Iterator<IpoInfo.QtyAndCharge> iterator = shared_qty_options.iterator();
                while (iterator.hasNext()) {
                    IpoInfo.QtyAndCharge openChargeObj = iterator.next();
                    if (ipoRecord.getApplyQuantity() == openChargeObj.getShared_applied()) {
                        chargeInfo = openChargeObj;
                    } else if (ipoRecord.getApplyQuantity() > openChargeObj.getShared_applied() && ipoRecord.getApplyType() == Integer.valueOf("2")) {
                        openChargeObj.setSelectable(false);
                        iterator.remove();
                    }
                }
            }

            // With no matching option the form has no item, and the tips and currency labels below
            // are skipped as well.
            if (chargeInfo == null) return;

            // Modifying on an offering that supports financing restores the record's cash,
            // financed balance, interest, rate and days. Otherwise the financing figures start at
            // zero with the offering's base rate and days.
            if (ipoInfo.isSupportFinance() && ipoRecord != null) {
                // setText fires the amount watcher first; the tag set two lines later replaces the
                // watcher's result with the record's financed balance.
                cashEditText.setText(Utils.reBuildNum(2, ipoRecord.getCash()));
                cashEditText.setSelection(cashEditText.getText().length());
                cashEditText.setTag(ipoRecord.getFinancingBalance());
                financeAmountTv.setText(Utils.reBuildNum(2, ipoRecord.getFinancingBalance()));
                financeInterestTv.setText(String.format(getResources().getString(R.string.num_unit),
                        Utils.reBuildNum(2, ipoRecord.getFinancingAmount()), moneyUnit));
                financeRateTv.setText(Utils.reBuildNum(2, ipoRecord.getInterestRate() * 100) + "%");
                financeDayTv.setText("" + ipoRecord.getInterestDay());
            } else {
                cashEditText.setTag(Double.valueOf(0));
                financeAmountTv.setText("0.00");
                financeInterestTv.setText(String.format(getResources().getString(R.string.num_unit), "0.00", moneyUnit));
                financeRateTv.setText(Utils.reBuildNum(2, ipoInfo.getInterestRate() * 100) + "%");
                financeDayTv.setText("" + ipoInfo.getInterestDay());
            }

            // Caps the amount text at the screen width minus both margins, the label's measured
            // width and two fixed gaps, e.g. 1080 − 96 − 180 − 18 − 54 = 732 px.
            float textSize = subAmountKeyTv.getPaint().measureText(getResources().getString(R.string.subscribe_money));
            subscribeMoneyTv.setMaxWidth((int) (DensityUtils.getScreenWidth(this) -
                    getResources().getDimension(R.dimen.common_margin) * 2 -
                    textSize - getResources().getDimension(R.dimen.dp_6) -
                    getResources().getDimension(R.dimen.dp_18)));
            subscribeMoneyTv.setText(buildSubscribeMoneyText(chargeInfo));
            subscribeMoneyTv.setTag(chargeInfo);
            cashEditText.setHint(String.format(getResources().getString(R.string.least_input_number),
                    "" + Utils.up(getLeastCash(chargeInfo), 2)));
            // A new subscription starts with nothing financed; a modification uses the record's
            // financed balance for the first total.
            double userInputMoney = ipoRecord == null ? 0 : ipoRecord.getFinancingBalance();
            updateTotalFeeText(crashRb.isChecked() ? "1" : "2", chargeInfo, userInputMoney);
        }
        updateTips();
        crashUnitTv.setText(moneyUnit);
        financeAmountUnitTv.setText(moneyUnit);
    }

    /**
     * Loads the international order only when the international tab is visible and the offering's
     * exchange type is "us".
     */
    private void checkUsOrder() {
        if (internationalRb.getVisibility() != View.VISIBLE) return;
        if (ipoInfo != null && "us".equalsIgnoreCase(ipoInfo.getExchangeType())) {
            fetchEcmOrderInfo();
        }
    }

    /**
     * Stores the order and chains to refreshCapitalInfo; failures are only logged.
     */
    private void fetchEcmOrderInfo(){
        if (TextUtils.isEmpty(ipoId)) return;

        new IPOLoader().getEcmOrderInfo(ipoId).compose(bindToLifecycle())
                .subscribe(new ApiObserver<BaseResponse>() {
                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        YXLog.e(NewStockSubscribeActivity.this.TAG, e.toString());
                    }

                    @Override
                    public void onNext(BaseResponse response) {
                        super.onNext(response);
                        if (response.isSuccess()) {
                            ecmInfo = (EcmInfo) response.getData();
                            refreshCapitalInfo();
                        }
                    }
                });
    }

    /**
     * Switches the shared currency label to the order's currency before handing the order, record
     * and account to the international view.
     */
    private void fillEcmInfo() {
        if(ecmInfo == null)  return;
        moneyUnit = YXUtils.getCurrencyName(this, ecmInfo.getMoneyType());
        internationalView.fillDataFromEcmInfo(ecmInfo, ecmRecord , accountInfo);
    }

    /**
     * International mode leaves the decision to the view. Public mode needs a loaded account;
     * financed mode also needs no visible warning and typed cash at or above the minimum, while
     * cash mode needs nothing more.
     */
    private void updateSubmitButton() {
        if (internationalRb.isChecked()) {
            subscribeNowTv.setEnabled(internationalView.initSubBtnEnable());
            return;
        } else {
            if (accountInfo == null) {
                subscribeNowTv.setEnabled(false);
                return;
            }
            if (financeRb.isChecked()) {
                double leastAmount = getLeastCash(((IpoInfo.QtyAndCharge) subscribeMoneyTv.getTag()));
                // This reads the result of validateInputAmount, so that method must run first.
                if (crashTipsLayout.getVisibility() == View.VISIBLE) {
                    subscribeNowTv.setEnabled(false);
                    return;
                }
                String inputAmount = cashEditText.getText().toString();
                if (TextUtils.isEmpty(inputAmount) || leastAmount > Double.valueOf(inputAmount)) {
                    subscribeNowTv.setEnabled(false);
                    return;
                }
            }
            subscribeNowTv.setEnabled(true);
        }
    }



    /**
     * Sets up the cash and financed options for a public subscription, sets the currency, fills
     * the form and loads the account; it does nothing unless the public tab is visible and the
     * offering is "hk".
     */
    private void initHkSubscribeMode() {
        if(publicRb.getVisibility() != View.VISIBLE) return;
        if (ipoInfo == null || (!"hk".equalsIgnoreCase(ipoInfo.getExchangeType()))) return;
        if (ipoRecord == null) {
            // If this changes the checked state, the group listener runs switchSubscribeMode right
            // away, before the currency and charge item below are set.
            crashRb.setChecked(true);
            if (!ipoInfo.isSupportFinance() || isFinancingEnded(ipoInfo.getFinancingEndTime(), ipoInfo.getServerTime())) {
                financeRb.setVisibility(View.GONE);
                // Removing the background and button drawable turns the single remaining option
                // into a plain label.
                crashRb.setBackground(null);
                crashRb.setButtonDrawable(null);
            }
        } else {
            // Modifying keeps only the record's own apply type, so an existing application cannot
            // switch between cash and financed.
            if (ipoRecord.getApplyType() == Integer.valueOf("1")) {
                crashRb.setChecked(true);
                financeRb.setVisibility(View.GONE);
                crashRb.setBackground(null);
                crashRb.setButtonDrawable(null);
            } else if (ipoRecord.getApplyType() == Integer.valueOf("2")) {
                financeRb.setBackground(null);
                financeRb.setButtonDrawable(null);
                financeRb.setChecked(true);
                crashRb.setVisibility(View.GONE);
            }
        }
        //根据 ipoRecord/ipoInfo 更新 crashRb/financeRb
        moneyUnit = YXUtils.getCurrencyName(this, ipoInfo.getMoneyType());

        // The currency is set just above because fillStockInfo formats every amount with it;
        // fillStockInfo also relies on the mode chosen above.
        fillStockInfo();
        fetchCapitalAccount();
    }

    /**
     * Parses both times as "yyyy-MM-dd HH:mm:ss". Financing counts as open only when the server
     * time is strictly before the end time; equal times, a missing end time or any parse failure
     * count as ended.
     */
    private boolean isFinancingEnded(String financingEndTime, String targetTime) {
        if (TextUtils.isEmpty(financingEndTime)) return true;
        try {
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
            Date target = dateFormat.parse(targetTime);//目标时间
            Date end = dateFormat.parse(financingEndTime);//结束时间
            if (target.getTime() < end.getTime()) return false;
            return true;
        } catch (Exception e) {
            YXLog.e(TAG, e);
            return true;
        }
    }

    private void initModeTabs() { //检测是否支持港股 or 美股
        if (ipoInfo == null) return;
        // Offerings with exchange type "us" use the international tab (mode 1). Anything else must
        // be "hk" with cash or financing support and remaining time above zero, or the activity
        // finishes.
        if ("us".equalsIgnoreCase(ipoInfo.getExchangeType())) {
            mode = 1;
        } else {
            if (!"hk".equalsIgnoreCase(ipoInfo.getExchangeType())
                    || !ipoInfo.isSupportCash() && !ipoInfo.isSupportFinance() || ipoInfo.getIpoRemainingTime() <= 0) {
                finish();
                return;
            }
            mode = 0;
        }
        // Each case shows only one tab, checks it (which can fire switchMode through the group
        // listener) and sets the matching title.
        switch (mode) {
            case 0:
                publicRb.setChecked(true);
                publicRb.setVisibility(View.VISIBLE);
                publicRb.setBackground(null);
                publicRb.setPadding(0, 0, 0, 0);
                internationalRb.setVisibility(View.GONE);
                titleBar.setTitle(getString(R.string.open_subscribe));
                break;
            case 1:
                internationalRb.setChecked(true);
                publicRb.setVisibility(View.GONE);
                internationalRb.setVisibility(View.VISIBLE);
                internationalRb.setBackground(null);
                titleBar.setTitle(getString(R.string.international_ration));
                break;
        }
    }

    /**
     * 0 selects the public tab and 1 the international tab in initModeTabs; switchMode uses its
     * own codes, 1 and 2.
     */
    private int mode = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
