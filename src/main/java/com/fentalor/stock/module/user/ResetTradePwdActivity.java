/*
 * Collects the new trade password twice in numeric password fields. The button is enabled only
 * while both fields are non-empty. submit checks the format and the match locally before calling
 * resetTradePassword with the phone code from the intent and the encrypted password. A success
 * marks the cached user as having a trade password. A 403 finishes with RESULT_VERIFY_AGAIN; any
 * other failure shows the message and keeps the form.
 */
package com.fentalor.stock.module.user;

import android.text.TextUtils;
import android.text.InputType;
import android.widget.Button;

import com.fentalor.stock.R;
import com.fentalor.stock.utils.PasswordEncryptor;
import com.fentalor.stock.utils.tip.Tip;
import com.fentalor.stock.views.AuthInputView;
import com.yx.basic.base.BaseActivity;
import com.yx.basic.common.SingleManager;
import com.yx.basic.common.rx.WithLoading;
import com.yx.basic.model.http.api.user.UserLoader;
import com.yx.basic.model.http.engine.base.BaseResponse;

import observer.ApiObserver;

/**
 * Sets a new trade password after the ID check and the phone code ("key_phone_captcha") were
 * passed. RESULT_OK when it is set; 301 when the server wants the identity checked again (the
 * ID step then starts over).
 */
public class ResetTradePwdActivity extends BaseActivity {

    /**
     * Returned as the result code when the server answers 403.
     */
    public static final int RESULT_VERIFY_AGAIN = 301;

    private AuthInputView newPwdInput;
    private AuthInputView confirmPwdInput;
    private Button confirmButton;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_reset_trade_pwd;
    }

    @Override
    protected void initBaseView() {
        newPwdInput = findViewById(R.id.new_pwd_et);
        confirmPwdInput = findViewById(R.id.confirm_pwd_et);
        confirmButton = findViewById(R.id.confirm_btn);
        for (AuthInputView input : new AuthInputView[]{newPwdInput, confirmPwdInput}) {
            // Number keypad with masked input, matching the six-digit rule checked in submit.
            input.getEditText().setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
            // Each field's listener checks both fields, so editing either updates the button.
            input.setAfterTextChangeListener(s -> confirmButton.setEnabled(
                    !TextUtils.isEmpty(newPwdInput.getInputString()) && !TextUtils.isEmpty(confirmPwdInput.getInputString())));
        }
        newPwdInput.getEditText().setHint(R.string.new_trade_pwd_hint);
        confirmPwdInput.getEditText().setHint(R.string.confirm_trade_pwd_hint);
        confirmButton.setOnClickListener(v -> submit());
    }

    private void submit() {
        String password = newPwdInput.getInputString();
        // The regex must match the whole input: "123456" passes, while "12345" or "12a456" get the
        // six-digits message.
        if (!password.matches("\\d{6}")) {
            Tip.showToastText(getString(R.string.trade_pwd_six_digits));
            return;
        }
        // Compared only after the format check, so a mismatch message always refers to a valid
        // six-digit password.
        if (!password.equals(confirmPwdInput.getInputString())) {
            Tip.showToastText(getString(R.string.trade_pwd_not_same));
            return;
        }
        // The code extra is null if the intent lacks it; only the password is encrypted.
        new UserLoader().resetTradePassword(getIntent().getStringExtra("key_phone_captcha"), PasswordEncryptor.encrypt(password))
                .compose(bindToLifecycle())
                .compose(new WithLoading<>(this))
                .subscribe(new ApiObserver<BaseResponse<Object>>() {
                    @Override
                    public void onNext(BaseResponse<Object> response) {
                        if (response.isSuccess()) {
                            // The cached user info is marked as having a trade password.
                            SingleManager.getUserInfo().setTradePassword(true);
                            Tip.showToastText(getString(R.string.trade_pwd_reset_success));
                            setResult(RESULT_OK);
                            finish();
                        } else if (response.getCode() == 403) {
                            Tip.showToastQuiet(response.getMsg());
                            setResult(RESULT_VERIFY_AGAIN);
                            finish();
                        } else {
                            // Any other failure keeps the screen open, so the user can retry.
                            Tip.showToastQuiet(response.getMsg());
                        }
                    }
                });
    }
}
