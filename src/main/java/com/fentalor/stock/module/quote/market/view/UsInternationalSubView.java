/*
 * Drives an amount-entry form inflated from view_us_international_sub. fillDataFromEcmInfo must
 * run first: it stores the EcmInfo that the other methods read for fee, limits and currency, fills
 * the labels, sets the available cash and, for a changed order, seeds the amount field. Each edit
 * of the amount pushes a new total and button state to the IEcmSubView host. onSubNowTvClick vets
 * the amount, and postEcmApply or postEcmModify sends it through submit, which retries after
 * trade-password verification and, on success, opens the record page and finishes the activity.
 */
package com.fentalor.stock.module.quote.market.view;

import android.app.Activity;
import android.content.Context;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fentalor.stock.R;
import com.fentalor.stock.module.quote.api.IPOLoader;
import com.fentalor.stock.module.quote.api.bean.CaptitalAccountInfo;
import com.fentalor.stock.module.quote.api.bean.ECMRecordInfo;
import com.fentalor.stock.module.quote.api.bean.EcmInfo;
import com.fentalor.stock.module.web.CommonWebViewActivity;
import com.fentalor.stock.utils.UserUtil;
import com.fentalor.stock.utils.YXUtils;
import com.fentalor.stock.utils.tip.Tip;
import com.fentalor.stock.views.TextWatcherAdapter;
import com.yx.basic.common.HttpDomainPath;
import com.yx.basic.common.rx.WithLoading;
import com.yx.basic.model.http.engine.base.BaseResponse;
import com.yx.basic.utils.Utils;

import io.reactivex.rxjava3.core.Observable;
import observer.ApiObserver;

/**
 * The international (US ECM) part of the subscribe screen: the amount typed (ecm_sub_money), the
 * fee, the limits and the cash the user can use. It tells the screen the total and whether submit
 * is possible, checks the amount on submit, and posts the order or its change; on success it opens
 * the US record page and closes the screen with RESULT_OK.
 */
public class UsInternationalSubView extends LinearLayout {

    /** The screen's parts this view drives: the total text and the submit button. */
    public interface IEcmSubView {
        void setSubMoneyText(SpannableString text);

        void setSubBtnEnable(boolean enable);
    }

    private final EditText moneyEt;
    private final TextView nameTv;
    private final TextView feeTv;
    private final TextView limitTv;
    private final TextView availableTv;
    /**
     * The host of the total text and the submit button; every push to it is skipped while this is
     * null.
     */
    private IEcmSubView mIEcmSubView;
    /**
     * Null until fillDataFromEcmInfo runs; while it is null, the watcher does nothing and
     * initSubBtnEnable answers false.
     */
    private EcmInfo ecmInfo;
    /**
     * Set only by updateAvailableMoneyText; onSubNowTvClick compares the amount plus the fee
     * against it.
     */
    private double availableMoney;

    public UsInternationalSubView(Context context) {
        this(context, null);
    }

    public UsInternationalSubView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.view_us_international_sub, this, true);
        moneyEt = findViewById(R.id.ecm_sub_money);
        nameTv = findViewById(R.id.tv_ecm_name);
        feeTv = findViewById(R.id.tv_ecm_fee);
        limitTv = findViewById(R.id.tv_ecm_limit);
        availableTv = findViewById(R.id.tv_ecm_available);
        moneyEt.addTextChangedListener(new TextWatcherAdapter() {
            @Override
            public void afterTextChanged(Editable s) {
                // Edits made before both the host and the offer are known change nothing on the
                // screen.
                if (mIEcmSubView != null && ecmInfo != null) {
                    mIEcmSubView.setSubMoneyText(getMoneySpannableString(s.toString().trim(), ecmInfo.getEcmFee()));
                    mIEcmSubView.setSubBtnEnable(initSubBtnEnable());
                }
            }
        });
    }

    public void setmIEcmSubView(IEcmSubView view) {
        this.mIEcmSubView = view;
    }

    /** "Total <amount + fee> <currency>", the amount large; an empty or bad amount counts as 0. */
    public SpannableString getMoneySpannableString(String money, double fee) {
        double amount = Utils.isDouble(money) ? Double.parseDouble(money) : 0;
        // Before fillDataFromEcmInfo there is no currency to name, so the unit is left blank.
        String unit = ecmInfo == null ? "" : YXUtils.getCurrencyName(getContext(), ecmInfo.getMoneyType());
        String total = Utils.addCommaForNumStr(2, amount + fee);
        String text = getResources().getString(R.string.total_subscribe_fee, total, unit);
        SpannableString span = new SpannableString(text);
        // The larger size goes on the first place the total occurs in the formatted text; if it is
        // not found, the whole text keeps one size.
        int start = text.indexOf(total);
        if (start >= 0) {
            span.setSpan(new AbsoluteSizeSpan((int) getResources().getDimension(R.dimen.sp_20)), start, start + total.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return span;
    }

    /** Checks the amount against the limits and the cash; shows why not and answers false when it fails. */
    public boolean onSubNowTvClick(TextView submit) {
        String money = moneyEt.getText().toString().trim();
        // The checks run in order: missing offer or non-numeric amount, then the range, then the
        // cash. The first failure shows its message and stops the rest.
        if (ecmInfo == null || !Utils.isDouble(money)) {
            Tip.showToastById2(R.string.ecm_input_amount);
            return false;
        }
        double amount = Double.parseDouble(money);
        // Both bounds are inclusive: with min 1000 and max 5000, both 1000 and 5000 pass and
        // 999.99 fails.
        if (amount < ecmInfo.getMinAmount() || amount > ecmInfo.getMaxAmount()) {
            Tip.showToastText(getResources().getString(R.string.ecm_amount_range, Utils.reBuildNum(2, ecmInfo.getMinAmount()),
                    Utils.reBuildNum(2, ecmInfo.getMaxAmount())));
            return false;
        }
        // The fee counts against the cash: with fee 10 and 500 available, 490 passes and 490.01
        // fails.
        if (amount + ecmInfo.getEcmFee() > availableMoney) {
            Tip.showToastById2(R.string.input_num_over_avaiable_cash_tips);
            return false;
        }
        return true;
    }

    /** Posts a new order of the typed amount for the offer. */
    public void postEcmApply(String ecmId, String defineName, boolean withLoading) {
        // The lambda reads the amount each time it runs, so the retry after password verification
        // sends the field's current text.
        submit(() -> new IPOLoader().applyEcm(ecmId, moneyEt.getText().toString().trim()), withLoading);
    }

    /** Posts the changed amount of the order. */
    public void postEcmModify(String applyId, String defineName, boolean withLoading) {
        submit(() -> new IPOLoader().modifyEcm(applyId, moneyEt.getText().toString().trim()), withLoading);
    }

    private interface Call {
        Observable<BaseResponse> make();
    }

    private void submit(Call call, boolean withLoading) {
        // The view's context must be an Activity, or this cast throws.
        Activity activity = (Activity) getContext();
        // make() is called on each submit, so a retry builds a new request rather than
        // resubscribing to the old one.
        Observable<BaseResponse> request = call.make();
        if (withLoading) {
            // The loading transformer wraps this request only when the caller asks for it.
            request = request.compose(new WithLoading<>(activity));
        }
        request.subscribe(new ApiObserver<BaseResponse>() {
            @Override
            public void onNext(BaseResponse response) {
                // A response with code 100058 opens the default trade-password dialog; once it is
                // verified, submit runs again with the same call and the same loading choice.
                if (response.getCode() == 100058) {
                    UserUtil.showDefaultTradePwdDialog(activity, new UserUtil.TradePwdCallback() {
                        @Override
                        public void onVerified() {
                            submit(call, withLoading);
                        }
                    });
                    return;
                }
                // Any other failure shows the server's message and keeps the screen open for
                // another try.
                if (!response.isSuccess()) {
                    Tip.showToastText(response.getMsg());
                    return;
                }
                Tip.showToastText(getResources().getString(R.string.subscribe_commited));
                // On success the record page opens first, then the activity closes with RESULT_OK
                // so its caller learns an order was placed.
                CommonWebViewActivity.start(activity, "", HttpDomainPath.buildWebUrl("/acct/ecm/index.html#/subscription-record?exchangeType=5"));
                activity.setResult(Activity.RESULT_OK);
                activity.finish();
            }
        });
    }

    public void updateAvailableMoneyText(double money) {
        // Only the submit check reads this cash; the button state from initSubBtnEnable ignores
        // it.
        availableMoney = money;
        String unit = ecmInfo == null ? "" : YXUtils.getCurrencyName(getContext(), ecmInfo.getMoneyType());
        availableTv.setText(getResources().getString(R.string.available_cash) + " " + Utils.addCommaForNumStr(2, money) + " " + unit);
        if (mIEcmSubView != null) {
            mIEcmSubView.setSubBtnEnable(initSubBtnEnable());
        }
    }

    /** Shows the offer; a changed order starts from the amount it holds less the fee. */
    public void fillDataFromEcmInfo(EcmInfo ecmInfo, ECMRecordInfo record, CaptitalAccountInfo accountInfo) {
        // Stored first, because updateAvailableMoneyText and the text watcher read it for the
        // currency and the fee.
        this.ecmInfo = ecmInfo;
        // ecmInfo must not be null; its getters are called at once.
        String unit = YXUtils.getCurrencyName(getContext(), ecmInfo.getMoneyType());
        nameTv.setText(ecmInfo.getDefineName());
        feeTv.setText(getResources().getString(R.string.ecm_fee, Utils.reBuildNum(2, ecmInfo.getEcmFee()), unit));
        limitTv.setText(getResources().getString(R.string.ecm_amount_range, Utils.reBuildNum(2, ecmInfo.getMinAmount()),
                Utils.reBuildNum(2, ecmInfo.getMaxAmount())));
        updateAvailableMoneyText(ecmInfo.getAvaiableUseMoney());
        if (record != null) {
            // A stored sub money string wins; otherwise the amount is the record's total less the
            // fee, so a total of 1010 with a fee of 10 gives 1000.
            String held = !TextUtils.isEmpty(record.getSubMoney()) ? record.getSubMoney()
                    : Utils.reBuildNum(2, record.getTotalAmount() - ecmInfo.getEcmFee());
            // setText fires the text watcher, which also pushes the total and the button state
            // when the host is already set.
            moneyEt.setText(held);
        }
        // The total is pushed again here so that it also appears when no record filled the field.
        if (mIEcmSubView != null) {
            mIEcmSubView.setSubMoneyText(getMoneySpannableString(moneyEt.getText().toString().trim(), ecmInfo.getEcmFee()));
            mIEcmSubView.setSubBtnEnable(initSubBtnEnable());
        }
    }

    /** Submit is possible once the offer is known and a positive amount is typed. */
    public boolean initSubBtnEnable() {
        String money = moneyEt.getText().toString().trim();
        // A zero or negative amount keeps submit disabled; the range and the cash are checked only
        // on click.
        return ecmInfo != null && Utils.isDouble(money) && Double.parseDouble(money) > 0;
    }
}
