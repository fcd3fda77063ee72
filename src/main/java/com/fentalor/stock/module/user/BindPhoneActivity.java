/*
 * Drives the phone-binding form. A tap on the send view with a non-empty number asks UserUtil to
 * send a code of CAPTCHA_TYPE, handing it the countdown timer and the view. The bind button is
 * enabled by the code field alone and calls bindPhone. After a successful bind the screen closes
 * only once the user info has been reloaded. A bus subscription fills the code field when a
 * CaptchaResponse arrives.
 */
package com.fentalor.stock.module.user;

import android.os.CountDownTimer;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.TextView;

import com.fentalor.stock.R;
import com.fentalor.stock.utils.PasswordEncryptor;
import com.fentalor.stock.utils.UserUtil;
import com.fentalor.stock.utils.tip.Tip;
import com.fentalor.stock.views.AuthInputView;
import com.fentalor.stock.views.PhoneInputView;
import com.yx.basic.base.BaseActivity;
import com.yx.basic.common.SingleManager;
import com.yx.basic.common.rx.WithLoading;
import com.yx.basic.model.http.api.user.UserLoader;
import com.yx.basic.model.http.api.user.response.CaptchaResponse;
import com.yx.basic.model.http.engine.base.BaseResponse;

import observer.ApiObserver;

/**
 * Binds a phone number to the account: the number, the SMS code sent to it, the bind call; ends
 * with RESULT_OK once the user info (with the phone) is loaded again.
 */
public class BindPhoneActivity extends BaseActivity {

    /** The service type of the code sent for binding a phone. */
    static final int CAPTCHA_TYPE = 102;

    private PhoneInputView phoneInput;
    private AuthInputView captchaInput;
    private TextView sendView;

    /**
     * Counts 60 s in 1 s steps: with 42 s left the view shows reget_captcha_s with 42 and stays
     * disabled; at the end it is enabled again with the plain label.
     */
    private final CountDownTimer countDownTimer = new CountDownTimer(60 * 1000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            sendView.setEnabled(false);
            sendView.setText(getString(R.string.reget_captcha_s, millisUntilFinished / 1000));
        }

        @Override
        public void onFinish() {
            sendView.setEnabled(true);
            sendView.setText(R.string.reget_captcha);
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.activity_bind_phone;
    }

    @Override
    protected void initBaseView() {
        phoneInput = findViewById(R.id.et_phone_number);
        captchaInput = findViewById(R.id.captcha_et);
        sendView = findViewById(R.id.send_tv);
        Button bindButton = findViewById(R.id.btn_bind);
        captchaInput.getEditText().setHint(R.string.sms_code_hint);
        // Only the code field is checked here; an empty phone number does not disable the button.
        captchaInput.setAfterTextChangeListener(s -> bindButton.setEnabled(!TextUtils.isEmpty(captchaInput.getInputString())));
        sendView.setOnClickListener(v -> {
            // An empty number does nothing. Otherwise the send view is disabled before the
            // request, so repeated taps cannot start another send.
            if (!TextUtils.isEmpty(phoneInput.getInputString())) {
                sendView.setEnabled(false);
                UserUtil.sendPhoneCaptchaDefault(phoneInput.getAreaCode(), phoneInput.getInputString(), CAPTCHA_TYPE,
                        countDownTimer, this, sendView, false);
            }
        });
        bindButton.setOnClickListener(v -> bind());
        // Outside release builds the code sent comes back on the bus and is filled in.
        SingleManager.getRxBus().toAutoLifecycleObservable(this, CaptchaResponse.class)
                .subscribe(new ApiObserver<CaptchaResponse>() {
                    @Override
                    public void onNext(CaptchaResponse response) {
                        // The text is set on the UI thread because it changes a view.
                        runOnUiThread(() -> captchaInput.getEditText().setText(response.getCaptcha()));
                    }
                });
    }

    private void bind() {
        // Only the number is encrypted; the area code and the code go as typed, with the same type
        // used for sending.
        new UserLoader().bindPhone(phoneInput.getAreaCode(), PasswordEncryptor.encrypt(phoneInput.getInputString()),
                        captchaInput.getInputString(), CAPTCHA_TYPE)
                .compose(bindToLifecycle())
                .compose(new WithLoading<>(this))
                .subscribe(new ApiObserver<BaseResponse<Object>>() {
                    @Override
                    public void onNext(BaseResponse<Object> response) {
                        // On failure the server's message is shown and the form stays open for
                        // another try.
                        if (!response.isSuccess()) {
                            Tip.showToastQuiet(response.getMsg());
                            return;
                        }
                        // RESULT_OK is set only after the refresh succeeds. If the refresh fails,
                        // a toast is shown and the screen stays open even though the bind went
                        // through.
                        UserUtil.refreshUserInfoWithCallback(BindPhoneActivity.this, new UserUtil.UserInfoCallback() {
                            @Override
                            public void onSucceeded() {
                                setResult(RESULT_OK);
                                finish();
                            }

                            @Override
                            public void onFailed(int code, String message) {
                                Tip.showToastQuiet(message);
                            }
                        });
                    }
                });
    }

    @Override
    protected void onDestroy() {
        // Cancelled so the timer stops updating the views of a destroyed screen.
        countDownTimer.cancel();
        super.onDestroy();
    }
}
