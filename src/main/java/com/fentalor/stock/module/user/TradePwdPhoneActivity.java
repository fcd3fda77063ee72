/*
 * Checks a text captcha sent to the user's registered phone as one step of resetting the trade
 * password. onCreate wires the views, listens on the RxBus for a CaptchaResponse to fill the code
 * field, and sends the first captcha at once. The resend link sends another captcha to the stored
 * area code and number. Both sends and the verify call use the same code 201, and both sends get
 * the one countdown timer that controls the resend link. A verified captcha is passed in an extra
 * to ResetTradePwdActivity, whose RESULT_OK or 301 result this screen passes back before
 * finishing.
 */
package com.fentalor.stock.module.user;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;


import com.fentalor.stock.R;
import com.fentalor.stock.utils.UserUtil;
import com.fentalor.stock.utils.tip.Tip;
import com.fentalor.stock.views.AuthInputView;
import com.fentalor.stock.views.TitleBar;
import com.yx.basic.base.BaseActivity;
import com.yx.basic.common.SingleManager;
import com.yx.basic.common.rx.NextObserver;
import com.yx.basic.common.rx.WithLoading;
import com.yx.basic.model.http.api.user.UserLoader;
import com.yx.basic.model.http.api.user.response.CaptchaResponse;
import com.yx.basic.model.http.engine.base.BaseResponse;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;

import java.util.concurrent.TimeUnit;

import com.jakewharton.rxbinding4.view.RxView;

import kotlin.Unit;
import observer.ApiObserver;

public class TradePwdPhoneActivity extends BaseActivity {

    private UserLoader userLoader = new UserLoader();
    private TextView phoneNumberView;
    private TextView resendView;
    private AuthInputView captchaInput;
    private Button nextButton;

    //重新获取验证码倒计时器
    private CountDownTimer countDownTimer = new CountDownTimer(60 * 1000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            resendView.setEnabled(false);
            resendView.setTextColor(getResources().getColor(R.color.colorTipHint));
            resendView.setText(String.format(getString(R.string.reget_captcha_s), millisUntilFinished / 1000));

        }

        @Override
        public void onFinish() {
            resendView.setEnabled(true);
            resendView.setTextColor(getResources().getColor(R.color.textColorPrimary));
            resendView.setText(getString(R.string.reget_captcha));
        }
    };

    private void initViews() {
        TitleBar titleBar = findViewById(R.id.title_bar);
        phoneNumberView = findViewById(R.id.phone_number_tv);
        // Shows the area code with the number from getEncryptPhoneNumber, while the resend handler
        // below sends to the getPhoneNumber value.
        phoneNumberView.setText(String.format("+%s %s", SingleManager.getUserInfo().getAreaCode(), SingleManager.getUserInfo().getEncryptPhoneNumber()));
        resendView = findViewById(R.id.resend_sms_tv);
        captchaInput = findViewById(R.id.captcha_et);
        nextButton = findViewById(R.id.next_btn);

        titleBar.getLeftView().setOnClickListener(this::onBackClick);
        findViewById(R.id.phone_no_use).setOnClickListener(this::onNoUseClick);
        findViewById(R.id.service_layout).setOnClickListener(this::onServiceClick);
        // throttleFirst passes the first click in each 500 ms window and drops the rest. Disabling
        // the link straight away blocks more taps until it is enabled again, for example by the
        // countdown's onFinish.
        RxView.clicks(resendView).throttleFirst(500, TimeUnit.MILLISECONDS).subscribe(new NextObserver<Unit>() {
            @Override
            public void onNext(Unit event) {
                //阻断多次点击
                resendView.setEnabled(false);

                String areaCode = SingleManager.getUserInfo().getAreaCode();
                String phoneNumber = SingleManager.getUserInfo().getPhoneNumber();

                UserUtil.sendPhoneCaptchaDefault(areaCode, phoneNumber,
                        201, countDownTimer, TradePwdPhoneActivity.this,
                        resendView, SingleManager.getUserInfo().isOrg());

            }
        });
        nextButton.setOnClickListener(this::onNextClick);
        captchaInput.setAfterTextChangeListener(this::onCaptchaChanged);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trade_pwd_phone);
        initViews();

        //流程1：默认发送验证码
        SingleManager.getRxBus().toAutoLifecycleObservable(this, CaptchaResponse.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new NextObserver<CaptchaResponse>() {
                    @Override
                    public void onNext(CaptchaResponse captchaResponse) {
                        captchaInput.getEditText().setText(captchaResponse.getCaptcha());
                        //让光标定位到最后
                        captchaInput.getEditText().setSelection(captchaInput.getEditText().length());
                    }
                });
        // Sends the first captcha as soon as the screen opens, with the same code 201 that
        // submitCaptcha verifies against.
        UserUtil.sendCaptchaWithToken(201, countDownTimer, this, resendView);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops onTick and onFinish from touching resendView after the activity is
        // gone.
        countDownTimer.cancel();
    }

    private void onCaptchaChanged(Editable editable) {
        // Next is enabled only while the captcha field holds text.
        nextButton.setEnabled(!TextUtils.isEmpty(editable));
    }

    private void onNextClick(View view) {
        //验证验证码
        submitCaptcha();
    }

    /**
     * The title bar back arrow asks for confirmation and, on yes, calls finish directly. The
     * system back key goes through onBackPressed below, which shows the same question.
     */
    private void onBackClick(View view) {
        //返回
        Tip.showConfirmCancelDialog(this, getString(R.string.give_up_reset_trade_password), getString(R.string.yes),
                this::finish, getString(R.string.no),
                null);
    }

    private void onNoUseClick(View view) {
        Tip.showConfirmCancelDialog(this, getString(R.string.if_phone_no_use), getString(R.string.customer_service),
                this::contactService, getString(R.string.cancel),
                null);
    }

    private void contactService() {
        UserUtil.showLoginTipBase(this);
    }

    private void onServiceClick(View view) {
        UserUtil.showLoginTipBase(this);
    }

    @Override
    public void onBackPressed() {
        // Because back is overridden to show this dialog, confirming goes to exitWithoutConfirm,
        // which calls super.onBackPressed so the dialog is not shown a second time.
        Tip.showConfirmCancelDialog(this, getString(R.string.give_up_reset_trade_password), getString(R.string.yes),
                this::exitWithoutConfirm, getString(R.string.no),
                null);
    }

    private void exitWithoutConfirm() {
        super.onBackPressed();
    }

    private void submitCaptcha() {
        // Kept in a final local so the exact value that passed verification is forwarded to
        // ResetTradePwdActivity.
        final String captcha = captchaInput.getInputString();
        userLoader.verifyCaptcha(captcha, 201)
                .compose(bindToLifecycle())
                .compose(new WithLoading<BaseResponse<Object>>(this))
                .subscribe(new ApiObserver<BaseResponse<Object>>() {
                    @Override
                    public void onNext(BaseResponse<Object> response) {
                        super.onNext(response);
                        if (response.isSuccess()) {

                            //跳转重设交易密码
                            Intent intent = new Intent(TradePwdPhoneActivity.this,
                                    ResetTradePwdActivity.class);
                            intent.putExtra("key_phone_captcha", captcha);
                            startActivityForResult(intent, (activity, requestCode, resultCode, data) -> {
                                // Both RESULT_OK and 301 are handed to the caller and close this
                                // screen. In TradePwdIdentifyActivity, RESULT_OK ends that step
                                // too and 301 clears its number field. Any other code keeps the
                                // user here.
                                if (resultCode == RESULT_OK || resultCode == 301) {
                                    activity.setResult(resultCode);
                                    activity.finish();
                                }
                            });
                        } else {
                            Tip.showToastQuiet(response.getMsg());
                        }
                    }
                });
    }
}
