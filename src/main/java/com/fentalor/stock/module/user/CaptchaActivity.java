/*
 * Runs the code-and-login step for one phone number. getBundleData fills the fields that
 * initBaseView needs, so it must run first. initBaseView wires the views, subscribes to
 * CaptchaResponse on the bus and then sends the first code. login passes the typed code, the
 * service type and the org and register flags to loginBySms, and a successful response goes on to
 * LoginHelper.onLoggedIn.
 */
package com.fentalor.stock.module.user;

import android.os.CountDownTimer;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.TextView;

import com.fentalor.stock.R;
import com.fentalor.stock.bean.LoginParams;
import com.fentalor.stock.module.user.login.LoginHelper;
import com.fentalor.stock.utils.PasswordEncryptor;
import com.fentalor.stock.utils.UserUtil;
import com.fentalor.stock.utils.tip.Tip;
import com.fentalor.stock.views.AuthInputView;
import com.yx.basic.base.BaseActivity;
import com.yx.basic.common.SingleManager;
import com.yx.basic.common.rx.WithLoading;
import com.yx.basic.model.http.api.user.UserLoader;
import com.yx.basic.model.http.api.user.response.CaptchaResponse;
import com.yx.basic.model.http.api.user.response.LoginResponse;
import com.yx.basic.model.http.engine.base.BaseResponse;

import java.util.Collections;

import observer.ApiObserver;

/**
 * The SMS code step of the phone login: sends the code of the service type ("key_service_type",
 * 3, or 9 for a new device) to the phone on opening, then logs in with it (registering the phone
 * when "KEY_IS_REGISTER"). Ends with RESULT_OK once logged in.
 */
public class CaptchaActivity extends BaseActivity {

    /**
     * The area code and phone stay null when their extras are absent, and so does privacy.
     */
    private String areaCode;
    private String phone;
    private int serviceType;
    private boolean isOrg;
    private boolean isRegister;
    private LoginParams privacy;
    private AuthInputView captchaInput;
    private TextView resendView;
    private Button loginButton;

    /**
     * Counts 60 s in 1 s steps: with 15 s left the resend view shows reget_captcha_s with 15 and
     * stays disabled; at the end it is enabled again with the plain label.
     */
    private final CountDownTimer countDownTimer = new CountDownTimer(60 * 1000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            resendView.setEnabled(false);
            resendView.setText(getString(R.string.reget_captcha_s, millisUntilFinished / 1000));
        }

        @Override
        public void onFinish() {
            resendView.setEnabled(true);
            resendView.setText(R.string.reget_captcha);
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.activity_captcha;
    }

    @Override
    protected void getBundleData() {
        areaCode = getIntent().getStringExtra("key_area_code");
        phone = getIntent().getStringExtra("key_phone");
        // Without the extra the type is 3.
        serviceType = getIntent().getIntExtra("key_service_type", 3);
        isOrg = getIntent().getBooleanExtra("key_is_org", false);
        isRegister = getIntent().getBooleanExtra("KEY_IS_REGISTER", false);
        privacy = (LoginParams) getIntent().getSerializableExtra("key_privacy_code");
    }

    @Override
    protected void initBaseView() {
        ((TextView) findViewById(R.id.tv_phone)).setText(getString(R.string.sms_sent_to, areaCode, phone));
        captchaInput = findViewById(R.id.captcha_et);
        resendView = findViewById(R.id.resend_tv);
        loginButton = findViewById(R.id.btn_login);
        captchaInput.getEditText().setHint(R.string.sms_code_hint);
        // The login button is enabled only while the code field is non-empty.
        captchaInput.setAfterTextChangeListener(s -> loginButton.setEnabled(!TextUtils.isEmpty(captchaInput.getInputString())));
        resendView.setOnClickListener(v -> sendCode());
        loginButton.setOnClickListener(v -> login());
        // Outside release builds the code sent comes back on the bus and is filled in.
        SingleManager.getRxBus().toAutoLifecycleObservable(this, CaptchaResponse.class)
                .subscribe(new ApiObserver<CaptchaResponse>() {
                    @Override
                    public void onNext(CaptchaResponse response) {
                        runOnUiThread(() -> captchaInput.getEditText().setText(response.getCaptcha()));
                    }
                });
        // The first code goes out on opening, without a tap.
        sendCode();
    }

    private void sendCode() {
        // Disabled before the request so repeated taps cannot send twice.
        resendView.setEnabled(false);
        // The org flag is passed so the send is made for the same kind of login that login then
        // performs.
        UserUtil.sendPhoneCaptchaDefault(areaCode, phone, serviceType, countDownTimer, this, resendView, isOrg);
    }

    private void login() {
        // Only the phone is encrypted. Missing privacy params become an empty map, so the call
        // always receives a map.
        new UserLoader().loginBySms(areaCode, PasswordEncryptor.encrypt(phone), captchaInput.getInputString(),
                        serviceType, isOrg, isRegister, privacy == null ? Collections.emptyMap() : privacy.getParams())
                .compose(bindToLifecycle())
                .compose(new WithLoading<>(this))
                .subscribe(new ApiObserver<BaseResponse<LoginResponse>>() {
                    @Override
                    public void onNext(BaseResponse<LoginResponse> response) {
                        // On failure the message is shown and the screen stays open for another
                        // code.
                        if (response.isSuccess()) {
                            LoginHelper.onLoggedIn(CaptchaActivity.this, response);
                        } else {
                            Tip.showToastQuiet(response.getMsg());
                        }
                    }
                });
    }

    @Override
    protected void onDestroy() {
        // Cancelled so the timer stops updating views after destroy.
        countDownTimer.cancel();
        super.onDestroy();
    }
}
