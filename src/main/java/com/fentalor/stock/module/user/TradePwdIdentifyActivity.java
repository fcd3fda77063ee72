/*
 * Collects and checks an identity document number before a trade password flow goes on. Callers go
 * through checkAndLaunch, which first fetches the user's identify type from the server and passes
 * it, with the setting-password flag, as intent extras. onCreate reads both back, picks one of two
 * layouts and wires the views. Next sends the typed number to UserLoader.verifyIdentifyId. On
 * success, the setting flow opens UserUtil.showTradePwdSetup, while the other flow opens
 * TradePwdPhoneActivity and relays its result. Errors go to the inline message view in the setting
 * flow and to a toast otherwise.
 */
package com.fentalor.stock.module.user;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.fentalor.stock.R;
import com.fentalor.stock.utils.ResourceUtils;
import com.fentalor.stock.utils.UserActionHelper;
import com.fentalor.stock.utils.UserUtil;
import com.fentalor.stock.utils.tip.Tip;
import com.fentalor.stock.views.NumberFormatView;
import com.fentalor.stock.views.TitleBar;
import com.fentalor.stock.views.dialog.YXDialog;
import com.yx.basic.base.BaseActivity;
import com.yx.basic.base.OnActivityResultListener;
import com.yx.basic.common.rx.WithLoading;
import com.yx.basic.model.http.api.user.UserLoader;
import com.yx.basic.model.http.api.user.response.IdentifyTypeResponse;
import com.yx.basic.model.http.engine.base.BaseResponse;

import observer.ApiObserver;

public class TradePwdIdentifyActivity extends BaseActivity {

    private UserLoader userLoader = new UserLoader();
    private TextView identifyTypeView, remarkView;
    private NumberFormatView idInputView;
    private Button nextButton;
    /**
     * Document type from the "key_identify_type" extra, falling back to 1 when absent; it selects
     * the prompt, remark and input content type in updateIdentifyHints.
     */
    private int identifyType;

    private TextView messageView;
    /**
     * Read once in onCreate; it chooses the layout, whether type-specific prompts are shown, how
     * verify failures are reported and what happens after a successful verify.
     */
    private boolean isSettingTradePassword;


    private void initViews() {
        TitleBar titleBar = findViewById(R.id.title_bar);
        identifyTypeView = findViewById(R.id.identify_type_tv);
        idInputView =  findViewById(R.id.identify_et);
        remarkView = findViewById(R.id.tvRemark);
        // In the setting flow the input gets an empty hint and updateIdentifyHints is skipped.
        // Otherwise the input keeps this generic hint while the type-specific prompt goes to
        // identifyTypeView.
        if(isSettingTradePassword){
            idInputView.getEditText().setHint("");
        }else {
            idInputView.getEditText().setHint(ResourceUtils.getString(R.string.input_identify_id));
        }
        idInputView.setTitleVisibility(View.GONE);
        nextButton = findViewById(R.id.next_btn);
        messageView = findViewById(R.id.tv_message);
        titleBar.getLeftView().setOnClickListener(this::onBackClick);
        idInputView.setAfterTextChangeListener(this::onInputChanged);
        findViewById(R.id.service_layout).setOnClickListener(this::onServiceClick);
        // Must run after every view above is found, because updateIdentifyHints writes to
        // identifyTypeView, remarkView and idInputView.
        setupNextButton();
    }

    private void setupNextButton() {
        if (!isSettingTradePassword) {
            updateIdentifyHints();
        }

        nextButton.setOnClickListener(this::onNextClick);
    }

    /**
     * 根据身份类型更新提示文字
     */
    private void updateIdentifyHints() {
        // The prompt and remark are chosen together and applied at the end.
        String identifyHint;
        String remarkText;

        // Maps identifyType to a prompt and a remark; for example, type 4 gets its own prompt but
        // shares the remark of type 2. Every branch except type 5 sets content type 3, so for type
        // 5 the input keeps the content type it already had. Values with no branch fall to the
        // generic prompt and default remark.
        if (identifyType == 1) {
            identifyHint = ResourceUtils.getString(R.string.input_mainland_id_card);
            remarkText = ResourceUtils.getString(R.string.remark_mainland_id_card);
            idInputView.setContentType(3);

        } else if (identifyType == 2) {
            identifyHint = ResourceUtils.getString(R.string.input_hk_id_card);
            remarkText = ResourceUtils.getString(R.string.remark_hk_id_card);
            idInputView.setContentType(3);

        } else if (identifyType == 4) {
            identifyHint = ResourceUtils.getString(R.string.input_hk_permanent_id_card);
            remarkText = ResourceUtils.getString(R.string.remark_hk_id_card);
            idInputView.setContentType(3);

        } else if (identifyType == 3) {
            identifyHint = ResourceUtils.getString(R.string.input_passport);
            remarkText = ResourceUtils.getString(R.string.remark_passport_id_card);
            idInputView.setContentType(3);

        } else if (identifyType == 6) {
            identifyHint = ResourceUtils.getString(R.string.input_taiwan_id_card);
            remarkText = ResourceUtils.getString(R.string.remark_tw_id_card);
            idInputView.setContentType(3);

        } else if (identifyType == 7) {
            identifyHint = ResourceUtils.getString(R.string.input_aomen_id_card);
            remarkText = ResourceUtils.getString(R.string.remark_aomen_id_card);
            idInputView.setContentType(3);

        } else if (identifyType == 5) {
            identifyHint = ResourceUtils.getString(R.string.input_org_id_card);
            remarkText = ResourceUtils.getString(R.string.remark_org_id_card);

        } else {
            identifyHint = ResourceUtils.getString(R.string.input_identify_id);
            remarkText = ResourceUtils.getString(R.string.remark_default_id_card);
            idInputView.setContentType(3);
        }

        identifyTypeView.setText(identifyHint);
        // The type label is made visible only here; in the setting flow this method never runs, so
        // the label keeps the visibility its layout gives it.
        identifyTypeView.setVisibility(View.VISIBLE);
        remarkView.setText(remarkText);
    }


    private void onNextClick(View view) {
        //验证证件号
        verifyIdentifyId();

    }

    /**
     * 验证证件号
     */
    private void verifyIdentifyId() {
        // The request is tied to the activity lifecycle and wrapped with a loading indicator while
        // it runs.
        userLoader.verifyIdentifyId(idInputView.getInputString())
                .compose(bindToLifecycle())
                .compose(new WithLoading<BaseResponse<Object>>(this))
                .subscribe(new ApiObserver<BaseResponse<Object>>() {
                    @Override
                    public void onNext(BaseResponse<Object> response) {
                        super.onNext(response);
                        if (response.isSuccess()) {
                            //成功后
                            if (isSettingTradePassword) {
                                //设置交易密码
                                proceedAfterVerify();
                            } else {
                                //跳转填写手机号
                                Intent intent = new Intent(TradePwdIdentifyActivity.this,
                                        TradePwdPhoneActivity.class);
                                // The phone step's result decides this screen's next state.
                                // RESULT_OK is passed up and this activity finishes, while 301
                                // only clears the typed number so it can be entered again. Any
                                // other code leaves the screen unchanged.
                                startActivityForResult(intent, (activity, requestCode, resultCode, data) -> {
                                    if (resultCode == RESULT_OK) {
                                        activity.setResult(resultCode);
                                        activity.finish();
                                    } else if (resultCode == 301) {
                                        idInputView.getEditText().setText("");
                                    }
                                });
                            }
                        } else {
                            // messageView is null when the inflated layout has no tv_message view,
                            // so the inline message is used only in the setting flow and only when
                            // the view exists; every other failure becomes a toast.
                            if (isSettingTradePassword && messageView != null) {
                                messageView.setText(response.getMsg());
                            } else {
                                Tip.showToastQuiet(response.getMsg());
                            }
                        }
                    }
                });
    }


    private void proceedAfterVerify() {
        // Each callback method delegates to UserActionHelper; inside the anonymous class, this is
        // the callback object, not the activity, so that object is what the helper receives.
        // onVerified also sets RESULT_OK and finishes the activity, which is how a caller of the
        // setting flow learns it completed.
        UserUtil.showTradePwdSetup(this, new UserUtil.TradePwdCallback() {
            @Override
            public boolean shouldShowBiometric() {
                return UserActionHelper.shouldShowBiometric(this);
            }

            @Override
            public boolean shouldShowFailureToast() {
                return UserActionHelper.shouldShowFailureToast(this);
            }

            @Override
            public boolean shouldShowForgetPwd() {
                return UserActionHelper.shouldShowForgetPwd(this);
            }

            @Override
            public void onVerified() {
                UserActionHelper.onVerified(this);
                setResult(RESULT_OK);
                finish();
            }

            @Override
            public void onFailed(int remainCount, String message) {
                UserActionHelper.onFailed(this, remainCount, message);
            }

            @Override
            public void onTradeLoginSuccess(BaseResponse response) {
                UserActionHelper.onTradeLoginSuccess(this, response);
            }

            @Override
            public void onBiometricClicked(YXDialog dialog) {
                UserActionHelper.onBiometricClicked(this, dialog);
            }
        });

    }

    private void onBackClick(View view) {
        onBackPressed();
    }

    private void onInputChanged(Editable editable) {
        // Clears any earlier server error as soon as the input is edited.
        if(messageView != null){
            messageView.setText("");
        }
        // Next is enabled only while the input string is non-empty.
        nextButton.setEnabled(!TextUtils.isEmpty(idInputView.getInputString()));
    }

    public static void launchDefault(Activity activity) {
        TradePwdIdentifyActivity.launch(activity, false);
    }

    public static void launch(Activity activity, boolean isSettingTradePassword) {
        TradePwdIdentifyActivity.checkAndLaunch(activity, isSettingTradePassword, null);
    }

    /**
     * Returns without doing anything unless the caller is a BaseActivity, because the lifecycle
     * binding and the result-listener overload of startActivityForResult are both reached through
     * that type. The listener may be null, as launch passes it.
     */
    public static void checkAndLaunch(Activity activity, boolean isSettingTradePassword, OnActivityResultListener onActivityResultListener) {
        if (!(activity instanceof BaseActivity)) {
            return;
        }

        new UserLoader().getIdentifyType()
                .compose(((BaseActivity) activity).bindToLifecycle())
                .compose(new WithLoading<BaseResponse<IdentifyTypeResponse>>(activity))
                .subscribe(new ApiObserver<BaseResponse<IdentifyTypeResponse>>() {
                    @Override
                    public void onNext(BaseResponse<IdentifyTypeResponse> response) {
                        if (response.isSuccess()) {
                            Intent intent = new Intent(activity, TradePwdIdentifyActivity.class);
                            // These extra keys must match the ones read in onCreate. A failed type
                            // lookup shows the server message and never opens the screen.
                            intent.putExtra("key_identify_type", response.getData().getIdentifyType());
                            intent.putExtra("KEY_IS_SETTING_TRADE_PASSWORD", isSettingTradePassword);
                            ((BaseActivity) activity).startActivityForResult(intent, onActivityResultListener);
                        } else {
                            Tip.showToastQuiet(response.getMsg());
                        }
                    }
                });


    }

    private void onServiceClick(View view) {
        UserUtil.showLoginTipBase(this);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing type extra falls back to 1, and a missing flag means the non-setting flow.
        identifyType = getIntent().getIntExtra("key_identify_type", 1);
        isSettingTradePassword = getIntent().getBooleanExtra("KEY_IS_SETTING_TRADE_PASSWORD", false);
        if (isSettingTradePassword) {
            setContentView(R.layout.activity_trade_pwd_identify_setting_trade_password);
        } else {
            setContentView(R.layout.activity_trade_pwd_identify);
        }
        initViews();
    }

}
