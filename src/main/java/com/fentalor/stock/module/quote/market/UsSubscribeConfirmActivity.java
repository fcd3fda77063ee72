/*
 * Collects eight agreement confirmations and a typed signature, sends them to the server as a
 * signature request, and on success opens the subscription screen. The eight checkboxes and the
 * signature field together decide whether the subscribe button is enabled: both the check-change
 * listener and the text watcher re-run the same all-checked-and-non-blank test. A tap on subscribe
 * repeats that test before building a request from the intent extras, resource strings and the
 * trimmed signature, then posts it through the user loader. The subscription screen gets this
 * screen's intent data and extras, and a RESULT_OK from it closes this screen as well.
 */
package com.fentalor.stock.module.quote.market;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;

import kotlin.Unit;

import com.fentalor.stock.R;
import com.fentalor.stock.module.user.MessageCenterActivity;
import com.fentalor.stock.module.web.CommonWebViewActivity;
import com.fentalor.stock.utils.tip.Tip;
import com.fentalor.stock.views.TitleBar;
import com.yx.basic.base.BaseActivity;
import com.yx.basic.common.SingleManager;
import com.yx.basic.common.rx.NextObserver;
import com.yx.basic.model.http.api.user.UserLoader;
import com.yx.basic.model.http.api.user.request.SigntureRequest;
import com.yx.basic.model.http.engine.base.BaseResponse;

import java.util.concurrent.TimeUnit;

import com.jakewharton.rxbinding4.view.RxView;

import badge.MessageBadgeManager;

/**
 * The activity is its own listener for all eight checkboxes and for the signature field, so
 * onCheckedChanged and afterTextChanged cannot tell which view fired and always re-check the whole
 * form.
 */
public class UsSubscribeConfirmActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener, TextWatcher {
    private TitleBar titleBar;
    private TextView subscribeButton;
    private TextView declareTopText;
    private EditText signatureEdit;
    /**
     * Each checkbox is paired with the agreement text of the same number, and tapping that text
     * toggles it.
     */
    private CheckBox agreementCheckBox1, agreementCheckBox2, agreementCheckBox3, agreementCheckBox4, agreementCheckBox5;
    private CheckBox agreementCheckBox6, agreementCheckBox7, agreementCheckBox8;
    private TextView agreementText1, agreementText2, agreementText3, agreementText4, agreementText5;
    private TextView agreementText6, agreementText7, agreementText8;
    /**
     * Read once from the launching intent and sent in the signature request as the stock id and
     * stock name.
     */
    private String ipoId, stockCode;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_sub_confirm;
    }

    @Override
    protected void initBaseData() {
        Intent intent = getIntent();
        ipoId = intent.getStringExtra("ipoID");
        stockCode = intent.getStringExtra("stockCode");
    }

    @Override
    protected void initBaseView() {
        super.initBaseView();
        initTitleBar();
        subscribeButton = findViewById(R.id.tv_subscribe_now);
        declareTopText = findViewById(R.id.mEcmDeclareTopTv);
        signatureEdit = findViewById(R.id.mSignatureEt);

        agreementCheckBox1 = findViewById(R.id.mCheckboxImage_1);
        agreementText1 = findViewById(R.id.mCheckboxAgreement_1);
        agreementCheckBox2 = findViewById(R.id.mCheckboxImage_2);
        agreementText2 = findViewById(R.id.mCheckboxAgreement_2);
        agreementCheckBox3 = findViewById(R.id.mCheckboxImage_3);
        agreementText3 = findViewById(R.id.mCheckboxAgreement_3);
        agreementCheckBox4 = findViewById(R.id.mCheckboxImage_4);
        agreementText4 = findViewById(R.id.mCheckboxAgreement_4);
        agreementCheckBox5 = findViewById(R.id.mCheckboxImage_5);
        agreementText5 = findViewById(R.id.mCheckboxAgreement_5);
        agreementCheckBox6 = findViewById(R.id.mCheckboxImage_6);
        agreementText6 = findViewById(R.id.mCheckboxAgreement_6);
        agreementCheckBox7 = findViewById(R.id.mCheckboxImage_7);
        agreementText7 = findViewById(R.id.mCheckboxAgreement_7);
        agreementCheckBox8 = findViewById(R.id.mCheckboxImage_8);
        agreementText8 = findViewById(R.id.mCheckboxAgreement_8);
        registerListeners();
        // All eight agreements start checked, so by default the user only has to type a signature.
        agreementCheckBox1.setChecked(true);
        agreementCheckBox2.setChecked(true);
        agreementCheckBox3.setChecked(true);
        agreementCheckBox4.setChecked(true);
        agreementCheckBox5.setChecked(true);
        agreementCheckBox6.setChecked(true);
        agreementCheckBox7.setChecked(true);
        agreementCheckBox8.setChecked(true);

        initSignatureHint();
    }

    /**
     * The right-hand icon is attached to the shared badge manager here, and onDestroy detaches the
     * same view.
     */
    private void initTitleBar() {
        titleBar = findViewById(R.id.title_bar);
        titleBar.setRightImg(R.drawable.ic_message_black);
        MessageBadgeManager.getInstance().attach(titleBar.getRightView());
        titleBar.getRightView().setOnClickListener(v -> openMessageCenter(v));
    }

    private void openMessageCenter(View v) {
        MessageCenterActivity.openMessageCenter(this);
    }

    private void initSignatureHint() {
        // String.format puts the stored user signature into the hint text, so the hint shows the
        // expected name but does not fill the field, which still counts as empty.
        initDeclareText();
        signatureEdit.setHint(String.format(getResources().getString(R.string.please_input_your_name_here), SingleManager.getUserInfo().getUserAutograph()));
    }

    /**
     * Wires every input: the eight checkboxes and the signature field feed the enable test, the
     * subscribe button submits, and each agreement text toggles its checkbox.
     */
    private void registerListeners() {
        agreementCheckBox1.setOnCheckedChangeListener(this);
        agreementCheckBox2.setOnCheckedChangeListener(this);
        agreementCheckBox3.setOnCheckedChangeListener(this);
        agreementCheckBox4.setOnCheckedChangeListener(this);
        agreementCheckBox5.setOnCheckedChangeListener(this);
        agreementCheckBox6.setOnCheckedChangeListener(this);
        agreementCheckBox7.setOnCheckedChangeListener(this);
        agreementCheckBox8.setOnCheckedChangeListener(this);
        signatureEdit.addTextChangedListener(this);
        // throttleFirst passes only the first click in each 500 ms window. For example, taps at 0
        // ms and 300 ms submit once, and a tap at 600 ms goes through again.
        RxView.clicks(subscribeButton).throttleFirst(500, TimeUnit.MILLISECONDS).subscribe(new NextObserver<Unit>() {
            @Override
            public void onNext(Unit clickEvent) {
                super.onNext(clickEvent);
                // The trimmed signature is checked first, so a field holding only spaces shows the
                // same toast as an unchecked box.
                if (TextUtils.isEmpty(signatureEdit.getText().toString().trim())) {
                    Tip.showToastById2(R.string.ecm_risk_check);
                    return;
                }

                // Even if the button is enabled, the click repeats the all-eight test before
                // anything is sent.
                if (agreementCheckBox1.isChecked() && agreementCheckBox2.isChecked() && agreementCheckBox3.isChecked()
                        && agreementCheckBox4.isChecked() && agreementCheckBox5.isChecked() && agreementCheckBox6.isChecked()
                        && agreementCheckBox7.isChecked() && agreementCheckBox8.isChecked()) {

                    submitSignature(buildSignatureRequest());
                    return;
                }
                // Reached when the signature is present but at least one box is unchecked.
                Tip.showToastById2(R.string.ecm_risk_check);
            }
        });
        // Tapping the agreement text flips its checkbox. Because setChecked goes through
        // onCheckedChanged, the button state is re-evaluated, and the same 500 ms throttle drops a
        // second tap that follows too quickly.
        RxView.clicks(agreementText1).throttleFirst(500, TimeUnit.MILLISECONDS).subscribe(new NextObserver<Unit>() {
            @Override
            public void onNext(Unit clickEvent) {
                super.onNext(clickEvent);
                if (agreementCheckBox1.isChecked()) {
                    agreementCheckBox1.setChecked(false);
                } else {
                    agreementCheckBox1.setChecked(true);
                }
            }
        });
        RxView.clicks(agreementText2).throttleFirst(500, TimeUnit.MILLISECONDS).subscribe(new NextObserver<Unit>() {
            @Override
            public void onNext(Unit clickEvent) {
                super.onNext(clickEvent);
                if (agreementCheckBox2.isChecked()) {
                    agreementCheckBox2.setChecked(false);
                } else {
                    agreementCheckBox2.setChecked(true);
                }
            }
        });
        RxView.clicks(agreementText3).throttleFirst(500, TimeUnit.MILLISECONDS).subscribe(new NextObserver<Unit>() {
            @Override
            public void onNext(Unit clickEvent) {
                super.onNext(clickEvent);
                if (agreementCheckBox3.isChecked()) {
                    agreementCheckBox3.setChecked(false);
                } else {
                    agreementCheckBox3.setChecked(true);
                }
            }
        });
        RxView.clicks(agreementText4).throttleFirst(500, TimeUnit.MILLISECONDS).subscribe(new NextObserver<Unit>() {
            @Override
            public void onNext(Unit clickEvent) {
                super.onNext(clickEvent);
                if (agreementCheckBox4.isChecked()) {
                    agreementCheckBox4.setChecked(false);
                } else {
                    agreementCheckBox4.setChecked(true);
                }
            }
        });

        RxView.clicks(agreementText5).throttleFirst(500, TimeUnit.MILLISECONDS).subscribe(new NextObserver<Unit>() {
            @Override
            public void onNext(Unit clickEvent) {
                super.onNext(clickEvent);
                if (agreementCheckBox5.isChecked()) {
                    agreementCheckBox5.setChecked(false);
                } else {
                    agreementCheckBox5.setChecked(true);
                }
            }
        });

        RxView.clicks(agreementText6).throttleFirst(500, TimeUnit.MILLISECONDS).subscribe(new NextObserver<Unit>() {
            @Override
            public void onNext(Unit clickEvent) {
                super.onNext(clickEvent);
                if (agreementCheckBox6.isChecked()) {
                    agreementCheckBox6.setChecked(false);
                } else {
                    agreementCheckBox6.setChecked(true);
                }
            }
        });

        RxView.clicks(agreementText7).throttleFirst(500, TimeUnit.MILLISECONDS).subscribe(new NextObserver<Unit>() {
            @Override
            public void onNext(Unit clickEvent) {
                super.onNext(clickEvent);
                if (agreementCheckBox7.isChecked()) {
                    agreementCheckBox7.setChecked(false);
                } else {
                    agreementCheckBox7.setChecked(true);
                }
            }
        });

        RxView.clicks(agreementText8).throttleFirst(500, TimeUnit.MILLISECONDS).subscribe(new NextObserver<Unit>() {
            @Override
            public void onNext(Unit clickEvent) {
                super.onNext(clickEvent);
                if (agreementCheckBox8.isChecked()) {
                    agreementCheckBox8.setChecked(false);
                } else {
                    agreementCheckBox8.setChecked(true);
                }
            }
        });
    }

    /**
     * Builds the request from the intent extras, resource strings, the two rule page addresses and
     * the current signature. It is called only after the click handler has confirmed a non-empty
     * signature.
     */
    private SigntureRequest buildSignatureRequest() {
        SigntureRequest request = new SigntureRequest();
        request.setStockId(ipoId);
        // The uppercase %S converts both rule names to upper case before they are joined with a
        // comma, so the server gets upper-cased names that may differ from the displayed text.
        request.setAgreementName(String.format("%S,%S", this.getResources().getString(R.string.ecm_rule_5130), this.getResources().getString(R.string.ecm_rule_5131)));
        request.setStockName(stockCode);
        // The two page addresses are joined with a comma in the same order as the names above, so
        // the server can pair them by position.
        request.setAgreementUrl(String.format("%s,%s", "https://www.finra.org/rules-guidance/rulebooks/finra-rules/5130", "https://www.finra.org/rules-guidance/rulebooks/finra-rules/5131"));
        // The signature is trimmed again here, so leading or trailing spaces typed by the user are
        // never sent.
        request.setAutograph(signatureEdit.getText().toString().trim());
        // The risk tips are the eight declaration strings, one per line in checkbox order,
        // matching the eight boxes the user confirmed.
        request.setRiskTips(String.format("%s\n%s\n%s\n%s\n%s\n%s\n%s\n%s", getString(R.string.ecm_declare_text_1), getString(R.string.ecm_declare_text_2)
                , getString(R.string.ecm_declare_text_3), getString(R.string.ecm_declare_text_4), getString(R.string.ecm_declare_text_5), getString(R.string.ecm_declare_text_6)
                , getString(R.string.ecm_declare_text_7), getString(R.string.ecm_declare_text_8)));
        return request;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        MessageBadgeManager.getInstance().detach(titleBar.getRightView());
    }

    private void submitSignature(SigntureRequest request) {
        // bindToLifecycle ties the response to this activity's lifecycle, so a reply that arrives
        // after the screen is destroyed is not delivered to onNext.
        new UserLoader().postSignture(request).compose(bindToLifecycle()).subscribe(new NextObserver<BaseResponse>() {
            @Override
            public void onNext(BaseResponse baseResponse) {
                super.onNext(baseResponse);
                // Only a successful response moves on. A server-side failure shows a toast and
                // leaves the form as it is, so the user can tap again.
                if (baseResponse.isSuccess()) {
                    UsSubscribeConfirmActivity.this.openSubscribeActivity();
                } else {
                    Tip.showToastById2(R.string.ecm_signature_error);
                }
            }
        });

    }

    /**
     * Forwards this screen's URI and every extra, including ipoID and stockCode, so the next
     * screen is started with the same input this one received.
     */
    private void openSubscribeActivity() {
        Intent intent = new Intent(this, NewStockSubscribeActivity.class);
        Intent oldIntent = this.getIntent();
        if (null != oldIntent) {
            intent.setData(oldIntent.getData());
            Bundle bundle = oldIntent.getExtras();
            if (null != bundle) {
                intent.putExtras(bundle);
            }
        }
        // The request code only has to match the check in onActivityResult, so changing one means
        // changing the other.
        this.startActivityForResult(intent, 4660);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 4660 && resultCode == Activity.RESULT_OK) {
            finish();
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        if (agreementCheckBox1.isChecked() && agreementCheckBox2.isChecked() && agreementCheckBox3.isChecked()
                && agreementCheckBox4.isChecked() && agreementCheckBox5.isChecked() && agreementCheckBox6.isChecked()
                && agreementCheckBox7.isChecked() && agreementCheckBox8.isChecked()) {
            if (TextUtils.isEmpty(s.toString().trim())) {
                subscribeButton.setEnabled(false);
                return;
            }
            subscribeButton.setEnabled(true);
            return;
        }
        // Any unchecked box disables the button, whatever the signature holds.
        subscribeButton.setEnabled(false);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (agreementCheckBox1.isChecked() && agreementCheckBox2.isChecked() && agreementCheckBox3.isChecked()
                && agreementCheckBox4.isChecked() && agreementCheckBox5.isChecked() && agreementCheckBox6.isChecked()
                && agreementCheckBox7.isChecked() && agreementCheckBox8.isChecked()) {
            if (TextUtils.isEmpty(signatureEdit.getText().toString().trim())) {
                subscribeButton.setEnabled(false);
                return;
            }
            subscribeButton.setEnabled(true);
            return;
        }
        subscribeButton.setEnabled(false);
    }

    /**
     * Formats the top text with both rule names, colours each name and makes it open its rule
     * page. It runs before the signature hint is set.
     */
    private void initDeclareText() {
        String declareTopTextStr = String.format(getResources().getString(R.string.ecm_declare_top_text), this.getResources().getString(R.string.ecm_rule_5130), getResources().getString(R.string.ecm_rule_5131));
        SpannableString declareTopTextSpan = new SpannableString(declareTopTextStr);

        // Each range starts at the first indexOf match of the rule name and covers its length. The
        // formatted text must contain both names, because a missing name gives -1 and setSpan does
        // not accept a negative start.
        declareTopTextSpan.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.textColorPrimary)), declareTopTextStr.indexOf(getResources().getString(R.string.ecm_rule_5130)),
                declareTopTextStr.indexOf(getResources().getString(R.string.ecm_rule_5130)) + getResources().getString(R.string.ecm_rule_5130).length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        declareTopTextSpan.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.textColorPrimary)), declareTopTextStr.indexOf(getResources().getString(R.string.ecm_rule_5131)),
                declareTopTextStr.indexOf(getResources().getString(R.string.ecm_rule_5131)) + getResources().getString(R.string.ecm_rule_5131).length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        // Each clickable span opens the web screen with an empty title and its fixed rule page
        // address.
        ClickableSpan clickableSpan1 = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                CommonWebViewActivity.start(UsSubscribeConfirmActivity.this, "", "https://www.finra.org/rules-guidance/rulebooks/finra-rules/5130");
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                // Turning off the underline keeps only the colour span as the visual mark for the
                // link.
                ds.setUnderlineText(false);
            }
        };

        ClickableSpan clickableSpan2 = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                CommonWebViewActivity.start(UsSubscribeConfirmActivity.this, "", "https://www.finra.org/rules-guidance/rulebooks/finra-rules/5131");
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                ds.setUnderlineText(false);
            }
        };
        // The clickable span covers the same range as the colour span. With
        // SPAN_EXCLUSIVE_INCLUSIVE, text inserted at the end of the range would join the link.
        declareTopTextSpan.setSpan(clickableSpan1, declareTopTextStr.indexOf(getResources().getString(R.string.ecm_rule_5130)),
                declareTopTextStr.indexOf(getResources().getString(R.string.ecm_rule_5130)) + getResources().getString(R.string.ecm_rule_5130).length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

        declareTopTextSpan.setSpan(clickableSpan2, declareTopTextStr.indexOf(getResources().getString(R.string.ecm_rule_5131)),
                declareTopTextStr.indexOf(getResources().getString(R.string.ecm_rule_5131)) + getResources().getString(R.string.ecm_rule_5131).length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

        declareTopText.setText(declareTopTextSpan);
        // The movement method routes taps to the ClickableSpans. Without it the coloured names
        // would not respond to taps.
        declareTopText.setMovementMethod(LinkMovementMethod.getInstance());
    }
}
