/*
 * Runs the account security settings screen. Each onResume, refreshSettings rebuilds every row's
 * visibility, text and switch state from SingleManager user info, feature flags, and the
 * SecureManager and BiometricLogin stores. onClick sends taps either to sub-screens or to
 * verification flows. For the three switches, the click branches run the checks and call
 * setChecked only once they pass. The check-change listeners that refreshSettings installs then
 * write the new value to storage. A RESULT_OK arriving in onActivityResult re-fetches user info
 * and refreshes again, and some launches carry their own result callbacks that log out or finish
 * this screen.
 */
package com.fentalor.stock.module.user;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import biometric.BiometricLogin;

import kotlin.Unit;

import com.fentalor.stock.R;
import com.fentalor.stock.common.secure.SecureManager;
import com.fentalor.stock.module.user.fund.ModifyFundPasswordActivity;
import com.fentalor.stock.utils.UserUtil;
import com.fentalor.stock.utils.UserActionHelper;
import com.fentalor.stock.utils.tip.Tip;
import com.fentalor.stock.utils.ResourceUtils;
import com.fentalor.stock.views.CommonNextItemView;
import com.fentalor.stock.views.CommonSettingItemSwitchView;
import com.fentalor.stock.views.TitleBar;
import com.fentalor.stock.views.dialog.YXDialog;
import com.yx.basic.Organization;
import com.yx.basic.base.BaseActivity;
import com.yx.basic.common.Global;
import com.yx.basic.common.SingleManager;
import com.yx.basic.common.UserInfo;
import com.yx.basic.common.feature.Feature;
import com.yx.basic.common.rx.WithLoading;
import com.yx.basic.model.http.api.user.UserLoader;
import com.yx.basic.model.http.api.user.response.UserInfoResponse;
import com.yx.basic.model.http.engine.base.BaseResponse;

import dec.ToastHelper;

import observer.ApiObserver;

public class AccountSafeActivity extends BaseActivity {

    private CommonNextItemView phoneNumberItem;
    private CommonNextItemView modifyLoginPasswordItem;
    private CommonNextItemView securityCodeItem;
    private CommonNextItemView tokenAppItem;
    private CommonNextItemView setTradePasswordItem;
    private CommonNextItemView modifyTradePasswordItem;
    private CommonNextItemView modifyAccountPasswordItem;
    /**
     * Mirrors BiometricLogin's enabled flag; its change listener writes the flag back, so any
     * setChecked call while the listener is attached persists the value.
     */
    private CommonSettingItemSwitchView biometricLoginSwitch;
    /**
     * Mirrors SecureManager's lock-enabled flag and decides whether lockIntervalItem is shown,
     * both in refreshSettings and in onLockSwitchChanged.
     */
    private CommonSettingItemSwitchView lockSwitch;
    private CommonNextItemView assetProtectItem;
    private CommonNextItemView lockIntervalItem;
    private CommonNextItemView tradeLockIntervalItem;
    private CommonNextItemView addLoginAccountItem;
    private CommonNextItemView unRegisterItem;
    private View tradeSettingLayout;
    /**
     * Mirrors SecureManager's trade-lock flag; TradeLockCallback reaches it through
     * getTradeLockSwitch to re-run its click path.
     */
    private CommonSettingItemSwitchView tradeLockSwitch;
    private CommonNextItemView loginDeviceItem;
    private CommonNextItemView emailItem;
    private View tradeSettingItem;

    private TitleBar titleBar;

    /**
     * Shared by the unregister request and the user-info refetch; each call returns a fresh
     * observable.
     */
    private UserLoader userLoader = new UserLoader();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_safe);
        initView();
    }

    /**
     * Refreshing here rather than only in onCreate means changes made in sub-screens, such as
     * binding an email or setting a password, show up as soon as the user comes back.
     */
    @Override
    protected void onResume() {
        super.onResume();
        refreshSettings();
    }

    private void initView() {
        phoneNumberItem = findViewById(R.id.phone_number);
        modifyLoginPasswordItem  = findViewById(R.id.modify_login_password);
        securityCodeItem = findViewById(R.id.security_code);
        tokenAppItem = findViewById(R.id.token_app);
        setTradePasswordItem = findViewById(R.id.set_trade_password);
        modifyTradePasswordItem = findViewById(R.id.modify_trade_password);
        modifyAccountPasswordItem = findViewById(R.id.modify_account_password);
        biometricLoginSwitch= findViewById(R.id.biometric_login_switch);
        lockSwitch = findViewById(R.id.lock_switch);
        assetProtectItem = findViewById(R.id.asset_protect);
        lockIntervalItem = findViewById(R.id.lock_interval);
        tradeLockIntervalItem = findViewById(R.id.trade_lock_interval);
        addLoginAccountItem = findViewById(R.id.add_login_account);
        unRegisterItem = findViewById(R.id.un_register_account);
        tradeSettingLayout = findViewById(R.id.layout_trade_setting);
        emailItem = findViewById(R.id.modify_email);
        tradeLockSwitch = findViewById(R.id.trade_lock_switch);
        tradeSettingItem = findViewById(R.id.trade_setting);
        titleBar = findViewById(R.id.title_bar);
        addLoginAccountItem.setOnClickListener(this::onAddLoginAccountClick);
        biometricLoginSwitch.setOnClickListener(this::onClick);
        lockSwitch.setOnClickListener(this::onClick);
        assetProtectItem.setOnClickListener(this::onClick);
        tradeLockSwitch.setOnClickListener(this::onClick);
        loginDeviceItem = findViewById(R.id.login_device_management);
        // With this feature the phone and email rows become read-only: the arrow is hidden and the
        // rows are disabled, so they take no taps.
        if (SingleManager.getFeatureStrategy().isSupportFeature(Feature.SETTING_NOT_EDIT_PHONE_MAIL)) {
            phoneNumberItem.getRightIcon().setVisibility(View.GONE);
            emailItem.getRightIcon().setVisibility(View.GONE);
            phoneNumberItem.setEnabled(false);
            emailItem.setEnabled(false);
        }

        // A caller can ask for the trade-lock prompt on arrival; posting to the switch defers the
        // dialog until the view's message queue runs, after the layout is attached.
        if (getIntent().getBooleanExtra("SET_TRADE_BIOMETRIC_SWITCH", false)) {
          tradeLockSwitch.post(
              () ->
                 showFaceTouchTip()
          );
        }
    }

    /**
     * Confirming clicks the trade lock switch, which runs the full trade_lock_switch branch of
     * onClick; cancelling does nothing.
     */
    private void showFaceTouchTip() {
        Tip.showConfirmCancelDialogNoTitle(this, "",
                getString(R.string.enable_face_touch_id_for_transaction_orders),
                this::toggleTradeLockFromFaceTouch,
                () -> {
                });
    }

    private void toggleTradeLockFromFaceTouch() {
        tradeLockSwitch.performClick();
    }

    /**
     * Package-private so TradeLockCallback can click the switch once a trade password has been
     * set.
     */
    CommonSettingItemSwitchView getTradeLockSwitch() {
        return tradeLockSwitch;
    }

    /**
     * Each branch acts on the tapped view's id. For the three switches, isChecked() is treated as
     * the state before the tap, so "not checked" means the user wants to turn the feature on.
     */
    public void onClick(View v) {
        if(v.getId() == R.id.phone_number) {
            // Changing the phone number needs an existing login password; without one the user is
            // offered the set-password screen instead.
            if (SingleManager.getUserInfo().isSetLoginPwd()) {
                ModifyPhoneActivity.startForResult(this, 101);
            } else {
                showSetLoginPasswordTip();
            }
        } else if(v.getId() == R.id.modify_login_password) {
            if (SingleManager.getUserInfo().isSetLoginPwd()) {
                // forwardResult closes this screen too when the password change returns RESULT_OK
                // or -100.
                startActivityForResult(new Intent(this, ModifyLoginPasswordActivity.class), AccountSafeActivity::forwardResult);
            } else {
                showSetLoginPasswordTip();
            }
        }  else if(v.getId() == R.id.security_code) {
            FlowSecurityCodeActivity.Companion.start(this);
        } else if(v.getId() == R.id.set_trade_password) {
            // With the identity-verification feature, setting a trade password first goes through
            // an ID check; otherwise it opens the set screen directly.
            if (SingleManager.getFeatureStrategy().isSupportFeature(Feature.SETTING_PASSWORD_ID_VERIFICATION)) {
                TradePwdIdentifyActivity.launch(this, true);
            } else {
                SetTradePwdActivity.start(this);
            }
        } else if(v.getId() == R.id.modify_trade_password) {
            // Without two-factor support the fund password screen stands in, and refreshSettings
            // retitles this row to match.
            if (isTwoFactorSupported()) {
                startActivityForResult(new Intent(this, ModifyTradePwdActivity.class), this::onTradePasswordResult);
            } else {
                startActivityForResult(ModifyFundPasswordActivity.createIntent(this), this::onFundPasswordResult);
            }
        } else if(v.getId() == R.id.modify_account_password) {
            startActivityForResult(ModifyFundPasswordActivity.createIntent(this), this::onAccountPasswordResult);
        } else if(v.getId() == R.id.un_register_account) {
              onUnRegisterClick();
        } else if(v.getId() == R.id.biometric_login_switch) {
            // On devices without biometric support the switch is forced off after the notice, so
            // it can never show an enabled state there.
            if (!SecureManager.isBiometricSupported()) {
                Tip.showConfirmDialogById(this, R.string.devices_not_support_for_biometric_identification, ()->{
                });
                biometricLoginSwitch.setChecked(false);
                return;
            }
            //系统指纹没有设置，弹窗提醒
            if (SecureManager.isBiometricNotEnrolled() && !biometricLoginSwitch.isChecked()) {
                Tip.buildConfirmDialog(this, "", getString(R.string.enable_biometric_setting_tip), getString(com.fentalor.stock.R.string.go_to_set_biometric),
                    this::verifyLoginBiometric,
                    getString(com.fentalor.stock.R.string.cancel),()->{
                    },true);
            } else if (!biometricLoginSwitch.isChecked()) {
                // Biometric login needs a cached login to replay. With none, the user is sent
                // through logout and a fresh login first.
                if (BiometricLogin.INSTANCE.getCachedLogin() == null) {
                    Tip.buildConfirmDialog(this,"", getString(R.string.open_biometric_login_need_login_again),
                        getString(R.string.confirm),
                        this::logoutToLogin,
                        getString(R.string.cancel), ()->{
                        }, true);
                } else {
                    // On success this chains into enableBiometricLogin, then a system prompt, then
                    // onBiometricLoginEnabled, which checks the switch and thereby persists the
                    // flag.
                    BiometricLogin.INSTANCE.enableWithVerify(this, (this::enableBiometricLogin));
                }
            } else {
                // Turning off needs no verification: flipping the switch fires
                // onBiometricLoginChanged, which clears the stored flag.
                Tip.showToastText(getString(R.string.turn_off_biometric_login_tip));
                biometricLoginSwitch.setChecked(!biometricLoginSwitch.isChecked());
            }
        } else if(v.getId() == R.id.lock_switch) {
            if (!SecureManager.isBiometricSupported()) {
                Tip.showConfirmDialogById(this, R.string.devices_not_support_for_biometric_identification, ()->{
                });
                lockSwitch.setChecked(false);
                return;
            }
            //系统指纹没有设置，弹窗提醒
            if (SecureManager.isBiometricNotEnrolled() && !lockSwitch.isChecked()) {
                Tip.buildConfirmDialog(this, "", getString(R.string.enable_biometric_setting_tip), getString(com.fentalor.stock.R.string.go_to_set_biometric),
                    this::verifyLockSwitchBiometric,
                    getString(com.fentalor.stock.R.string.cancel),()->{
                    },true);
            } else if (!lockSwitch.isChecked()) {
                // The switch is only checked in the success callback; failures just toast the
                // message, leaving the lock off.
                SecureManager.authenticate(this,4,0,this::onLockSwitchVerified,
                        (i,s)-> {
                            Tip.showToastText(s);
                            return null;
                        });
            } else {
                // Turning off is immediate; the change listener stores false and hides the
                // interval row.
                lockSwitch.setChecked(!lockSwitch.isChecked());
            }
        } else if(v.getId()==R.id.trade_lock_switch) {
            // Enabling the trade lock checks, in order, biometric enrollment, then whether a trade
            // password exists, then verifies that password and a biometric prompt before checking
            // the switch.
            if (SecureManager.INSTANCE.isTradeBiometricNotEnrolled() && !tradeLockSwitch.isChecked()) {
                Tip.buildConfirmDialog(this, "", getString(R.string.enable_biometric_setting_tip), getString(com.fentalor.stock.R.string.go_to_set_biometric),
                        this::verifyTradeLockBiometric,
                        getString(com.fentalor.stock.R.string.cancel),()->{
                        },true);
            } else if (!SingleManager.getUserInfo().isTradePassword() && !tradeLockSwitch.isChecked()) {
                // After the user sets a password, TradeLockCallback.onVerified clicks this switch
                // again, re-entering this branch with a password now present.
                UserUtil.showNoTradePwdDialog(this, this::onTradePasswordSetForTradeLock);
            } else if (!tradeLockSwitch.isChecked()){
                // The password dialog is the first factor; onVerified asks for a biometric as the
                // second, and only then is the lock turned on.
                UserUtil.showTradePwdInputDialog(this, true, new UserUtil.TradePwdCallback() {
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
                      // The method reference binds to this anonymous callback's own
                      // turnOnTradeBiometric, not to a method of the activity.
                      SecureManager.authenticate(AccountSafeActivity.this,
                          1,0,this::turnOnTradeBiometric,
                          (i,s)->{
                                Tip.showToastText(s);
                                return null;
                          }
                      );
                    }

                    // Checking the switch fires onTradeLockChanged, which saves the enabled flag;
                    // it returns null because the authenticate callback is a Kotlin Unit-returning
                    // function.
                    private Unit turnOnTradeBiometric() {
                        Tip.showToastText(getString(R.string.turn_on_biometric_trade_tip));
                        tradeLockSwitch.setChecked(true);
                        return null;
                    }

                    @Override
                    public void onFailed(int errorCode, String errorMsg) {
                        UserActionHelper.onFailed(this, errorCode, errorMsg);
                    }

                    @Override
                    public void onTradeLoginSuccess(BaseResponse baseResponse) {
                        UserActionHelper.onTradeLoginSuccess(this, baseResponse);
                    }

                    @Override
                    public void onBiometricClicked(YXDialog dialog) {
                        UserActionHelper.onBiometricClicked(this, dialog);
                    }
                });
            } else {
                // Unchecking fires onTradeLockChanged, so the stored trade-lock flag is cleared
                // with no verification.
                Tip.showToastText(getString(R.string.turn_off_biometric_trade_tip));
                tradeLockSwitch.setChecked(false);
            }
        } else if(v.getId() == R.id.lock_interval) {
            // The picker value is in milliseconds despite its name: 300000 gives "5" followed by
            // the minutes string. Integer division truncates, so 90000 shows 1.
            Tip.showLockTimeSettingNoOff(this, SecureManager.INSTANCE.getLockInterval(), (minute)->{
                // The value is stored before the row text is rebuilt, so the row always shows what
                // was saved.
                SecureManager.INSTANCE.setLockInterval((minute));
                String message = String.format("%s %s",(minute) / 60/1000, getString(R.string.minutes));
                lockIntervalItem.setMessage(message);
                return null;
            });
        } else if(v.getId() == R.id.asset_protect) {
            startActivity(new Intent(this, AssetProtectActivity.class));
        } else if(v.getId() == R.id.trade_setting) {
            TradeSettingsActivity.start(this);
        } else if(v.getId() == R.id.trade_lock_interval) {
            startActivity(new Intent(this, TradeLockSettingActivity.class));
        } else if(v.getId() == R.id.login_device_management) {
            startActivity(new Intent(this, LoginDeviceManagementActivity.class));
        } else if (v.getId() == R.id.modify_email) {
            // An existing email leads to the modify screen; a null or empty one leads to binding
            // instead.
            String email = SingleManager.getUserInfo().getEmail();
            Intent intent;
            if (email != null && !email.isEmpty()) {
                intent = new Intent(this, ModifyEmailActivity.class);
            } else {
                intent = new Intent(this, BindEmailActivity.class);
            }
            startActivity(intent);
        } else if(v.getId()==R.id.token_app) {
            TokenAppConnectActivity.Companion.start(this);
        }
    }

    /**
     * The confirm button opens SetLoginPwdActivity; cancel passes a null listener.
     */
    private void showSetLoginPasswordTip() {
        Tip.buildConfirmDialog(this, "", getString(R.string.no_login_password), getString(
            R.string.go_set), new Tip.ConfirmListener() {
            @Override
            public void onConfirm() {
                SetLoginPwdActivity.start(AccountSafeActivity.this);
            }
        }, getString(R.string.cancel), null, true);
    }

    /**
     * 更新设置项信息
     */
    private void refreshSettings() {
        // The number is shown as "+areaCode maskedNumber" in the default text color; an unbound
        // phone shows the "not bound" text in the dimmer third color.
        if (SingleManager.getUserInfo().isBindPhone()) {
            UserInfo userInfo = SingleManager.getUserInfo();
            phoneNumberItem.setMessage(String.format("+%s %s", userInfo.getAreaCode(), userInfo.getEncryptPhoneNumber()));
            phoneNumberItem.setMessageTextColor(ResourceUtils.getColor(R.color.dark_default_text_color));
        } else {
            phoneNumberItem.setMessage(getString(R.string.no_bind));
            phoneNumberItem.setMessageTextColor(ResourceUtils.getColor(R.color.dark_third_text_color));
        }
        String email = SingleManager.getUserInfo().getEmail();
        if (email != null && !email.isEmpty()) {
            emailItem.setMessage(SingleManager.getUserInfo().getEmail());
        } else {
            emailItem.setMessage(getString(R.string.no_bind));
        }

        // The whole trade block is hidden when trade authentication isn't needed, and its rows are
        // then left untouched.
        if (UserUtil.needsTradeAuth()) {
            tradeSettingLayout.setVisibility(View.VISIBLE);
            boolean isTwoFactorSupported = isTwoFactorSupported();
            boolean isFaceTouchSupported = SingleManager.getFeatureStrategy().isSupportFeature(Feature.SETTING_ACCOUNT_FACEFINGERPRINT);
            // 检查证券账号体系
            boolean isLoginCode = SingleManager.getFeatureStrategy().isSupportFeature(Feature.ACCOUNT_HIDE_LOGIN);
            // With two-factor support exactly one of set and modify is shown, based on whether a
            // trade password exists. For example, with a password set, "set" is GONE and "modify"
            // is VISIBLE.
            if (isTwoFactorSupported) {
                boolean isSetTradePassword = SingleManager.getUserInfo().isTradePassword();
                setTradePasswordItem.setVisibility(isSetTradePassword ? View.GONE : View.VISIBLE);
                modifyTradePasswordItem.setVisibility(isSetTradePassword ? View.VISIBLE : View.GONE);
            } else {
                setTradePasswordItem.setVisibility(View.GONE);
                modifyTradePasswordItem.setVisibility(View.VISIBLE);
                modifyTradePasswordItem.setTitle(getString(R.string.modify_account_password));
            }

            // The account-password row needs two-factor support and must not be hidden by the
            // login-code account setting.
            modifyAccountPasswordItem.setVisibility(isTwoFactorSupported && !isLoginCode ? View.VISIBLE : View.GONE);
            assetProtectItem.setVisibility(isFaceTouchSupported ? View.VISIBLE : View.GONE);
        } else {
            tradeSettingLayout.setVisibility(View.GONE);
        }

        // 修改交易密码 -> 修改登录密码
        if (Global.getAppType() == Organization.SHIFU.getAppType()) {
            // This runs after the trade block, so for this app type it overrides the
            // account-password title set above.
            modifyTradePasswordItem.setTitle(getString(R.string.modify_login_password));
        }

        // 生物识别
        biometricLoginSwitch.setOnCheckChangeListener(null);
        // The listener was detached just above so that restoring the saved state doesn't write it
        // back. When the row is hidden, the stored flag is cleared directly.
        if (SingleManager.getFeatureStrategy().isSupportFeature(Feature.SETTING_LOGIN_BIOMETRICLOGIN) && SecureManager.INSTANCE.isBiometricAvailable()) {
            biometricLoginSwitch.setVisibility(View.VISIBLE);
            biometricLoginSwitch.setChecked(BiometricLogin.INSTANCE.isEnabled());
        } else {
            biometricLoginSwitch.setVisibility(View.GONE);
            BiometricLogin.INSTANCE.setEnabled(false);
        }
        biometricLoginSwitch.setOnCheckChangeListener((compoundButton, checked)->onBiometricLoginChanged(compoundButton,checked));

        lockSwitch.setOnCheckChangeListener(null);
        // Direct or account login hides both the app-lock rows and the modify-login-password row
        // below.
        boolean isDirectLogin = SingleManager.getFeatureStrategy().isSupportFeaturesOr(Feature.DIRECT_LOGIN, Feature.ACCOUNT_LOGIN);

        // 生物识别锁屏
        if (SingleManager.getFeatureStrategy().isSupportFeature(Feature.SETTING_LOGIN_FACEFINGERPRINT) && SecureManager.INSTANCE.isBiometricAvailable() && !isDirectLogin) {
            // The lock interval is in milliseconds: 600000 is shown as "10" plus the minutes
            // string.
            long interval = SecureManager.INSTANCE.getLockInterval();
            boolean isSetPressurePwd = SecureManager.INSTANCE.isLockEnabled();
            String message = String.format("%s %s", interval/ 60 / 1000, getString(R.string.minutes));
            lockIntervalItem.setMessage(message);
            // The interval row appears only while the lock is on; onLockSwitchChanged keeps it in
            // step after later toggles.
            lockIntervalItem.setVisibility(isSetPressurePwd ? View.VISIBLE : View.GONE);
            lockSwitch.setChecked(isSetPressurePwd);
            lockSwitch.setVisibility(View.VISIBLE);
        } else {
            lockSwitch.setVisibility(View.GONE);
            lockIntervalItem.setVisibility(View.GONE);
        }
        // The listener is attached again only after setChecked, so only user-driven changes
        // persist through it.
        lockSwitch.setOnCheckChangeListener((compoundButton, checked)->onLockSwitchChanged(compoundButton,checked));

        // 生物识别交易页锁定
        if (UserUtil.isFaceFingerprintSupported()) {
            // The trade lock switch reflects the saved trade-lock flag whenever face or
            // fingerprint is supported, and is hidden otherwise.
            tradeLockSwitch.setVisibility(View.VISIBLE);
            boolean tradeLock = SecureManager.INSTANCE.isTradeLockEnabled();
            tradeLockSwitch.setChecked(tradeLock);
        } else {
            tradeLockSwitch.setVisibility(View.GONE);
        }
        tradeLockSwitch.setOnCheckChangeListener((compoundButton,  checked)->onTradeLockChanged(compoundButton,checked));

        // 交易页手势锁定时长
        long interval = SecureManager.INSTANCE.getTradeLockInterval();
        // The trade lock interval is scaled the same way as the app lock interval: 120000 gives
        // "2" in the formatted string.
        String intervalDesc = getString(R.string.trade_page_unlock_pattern_mins, String.valueOf(interval / 60 / 1000));
        tradeLockIntervalItem.setMessage(intervalDesc);
        tradeLockIntervalItem.setVisibility(Global.getAppType() == Organization.SHIFU.getAppType() ? View.GONE : View.VISIBLE);

        loginDeviceItem.setVisibility(SingleManager.getFeatureStrategy().isSupportFeature(Feature.SETTING_LOGIN_MANAGEMENT) ? View.VISIBLE : View.GONE);

        modifyLoginPasswordItem.setVisibility(isDirectLogin ? View.GONE : View.VISIBLE);

        // Token App绑定
        boolean isTokenSupported = SingleManager.getFeatureStrategy().isSupportFeaturesOr(Feature.SETTING_LOGIN_TOKEN, Feature.SETTING_OLD_TOKEN);
        tokenAppItem.setVisibility(isTokenSupported ? View.VISIBLE : View.GONE);

        // The account section heading shows only while at least one of the four rows it groups is
        // visible, so it never heads an empty group.
        if (modifyLoginPasswordItem.getVisibility() == View.VISIBLE || lockSwitch.getVisibility() == View.VISIBLE || lockIntervalItem.getVisibility() == View.VISIBLE || tokenAppItem.getVisibility() == View.VISIBLE) {
            findViewById(R.id.tv_account_title).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.tv_account_title).setVisibility(View.GONE);
        }

        // 获取安全码
        boolean isSecurityCodeSupported = SingleManager.getFeatureStrategy().isSupportFeature(Feature.SETTING_EMBEDDED_OLDTOKEN);
        boolean isAccountOpened = SingleManager.getUserInfo().isOpenedAccount();
        // The security-code row needs both the embedded-token feature and an opened account.
        securityCodeItem.setVisibility(isSecurityCodeSupported && isAccountOpened ? View.VISIBLE : View.GONE);

        // 更新分割线
        try {
            // Dividers are recomputed last, after every visibility above is settled. Any exception
            // is swallowed, so the refresh still completes and the dividers keep their previous
            // state.
            ViewGroup viewGroup = (ViewGroup) findViewById(R.id.layout_root);
            updateDividers(viewGroup);
        } catch (Exception ignored) {  }
    }

    /**
     * Opens the system biometric enrollment settings without changing the switch; onResume
     * re-evaluates it on return. The trade and login variants below do the same.
     */
    private void verifyLockSwitchBiometric() {
        SecureManager.INSTANCE.openBiometricSettings(this);
    }

    private void verifyTradeLockBiometric() {
        SecureManager.INSTANCE.openBiometricSettings(this);
    }

    private void verifyLoginBiometric() {
        SecureManager.INSTANCE.openBiometricSettings(this);
    }

    /**
     * Used when biometric login has no cached login. It logs out, starts a guest session if one is
     * needed, opens login and closes this screen.
     */
    private void logoutToLogin() {
        UserUtil.logoutSilently();
        UserUtil.guestLoginIfNeeded();
       LoginActivity.start(this);
        finish();
    }

    /**
     * Sets a trade password with ID verification; its callback clicks the trade lock switch again
     * after success.
     */
    private void onTradePasswordSetForTradeLock() { UserUtil.showSetTradePwdWithIdVerify(this, new TradeLockCallback(this)); }

    /**
     * The result is passed on to this screen's own caller and the screen closes only for RESULT_OK
     * or -100; any other result leaves it open.
     */
    private static void forwardResult(BaseActivity activity, int requestCode, int resultCode, Intent data) {
        if (resultCode == -100 || resultCode == Activity.RESULT_OK) {
            activity.setResult(resultCode);
            activity.finish();
        }
    }

    /**
     * Two-factor support decides which trade password rows and screens are used, both in onClick
     * and in refreshSettings.
     */
    private boolean isTwoFactorSupported() {
        return SingleManager.getFeatureStrategy().isSupportFeature(Feature.SETTING_2FA);
    }

    /**
     * For the SHIFU app type a successful change ends in logout. Otherwise an enabled trade lock is
     * switched off in storage, and the user is offered the chance to turn it on again through the
     * switch.
     */
    private void onTradePasswordResult(BaseActivity activity, int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            if (Global.getAppType() == Organization.SHIFU.getAppType()) {
                Tip.showConfirmDialog(this, "", getString(R.string.modify_login_password_success), this::logoutAndFinish);
            } else {
                SecureManager secureManager = SecureManager.INSTANCE;
                // Only a lock that is currently enabled is reset, so users who never enabled it
                // see no prompt.
                if (secureManager.isTradeLockEnabled()) {
                    secureManager.setTradeLockEnabled(false);
                    Tip.showConfirmCancelDialog(this, getString(R.string.need_to_reset_trade_biometric_lock_setting), getString(com.fentalor.stock.R.string.go_to_open), this::openTradeLock, getString(com.fentalor.stock.R.string.cancel),()->{
                    });
                }
            }
        }
    }

    /**
     * Clicking rather than setting the state makes re-enabling go through the same password and
     * biometric checks as a manual tap.
     */
    private void openTradeLock() {
        tradeLockSwitch.performClick();
    }

    /**
     * Only this app type reacts: it confirms the change, logs out and finishes. Other types ignore
     * the result here, though onActivityResult still refreshes on RESULT_OK.
     */
    private void onFundPasswordResult(BaseActivity activity, int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK && Global.getAppType() == Organization.SHIFU.getAppType()) {
            Tip.showConfirmDialog(this, "", getString(R.string.modify_login_password_success), this::logoutAndFinishSecond);
        }
    }

    private void onAccountPasswordResult(BaseActivity activity, int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK && Global.getAppType() == Organization.SHIFU.getAppType()) {
            Tip.showConfirmDialog(this, "", getString(R.string.modify_login_password_success), this::logoutAndFinishAlt);
        }
    }

    /**
     * Opens the account switcher in its add-account mode.
     */
    private void onAddLoginAccountClick(View v) {
        ChangeUserActivity.start(this, true);
    }

    private void onUnRegisterClick() {
        // A user with a bound fund account only gets an informational dialog whose confirm does
        // nothing, so no unregister request is sent.
        if (SingleManager.getUserInfo().isHasBindFundAccount()) {
            String title = ResourceUtils.getString(
                    R.string.un_register_binded_account_tip);
            String okBtn = getString(R.string.i_know);
            Tip.showTitledConfirmDialog(this, title, new Tip.ConfirmListener() {
                @Override
                public void onConfirm() {
                }
            }, okBtn);
        } else {
            String message = ResourceUtils.getString(
                    R.string.un_register_account_tip);
            String okBtn = ResourceUtils.getString(
                    R.string.confirm_un_register);
            String cancelBtn = ResourceUtils.getString(
                    R.string.let_me_think);
            Tip.buildConfirmDialog(this, "", message, okBtn, new Tip.ConfirmListener() {
                @Override
                public void onConfirm() {
                    // WithLoading shows a loading indicator while the request runs.
                    userLoader.unRegister().compose(new WithLoading<>(AccountSafeActivity.this)).subscribe(new ApiObserver < BaseResponse < UserInfoResponse > > () {
                        @Override
                        public void onNext(BaseResponse < UserInfoResponse > baseResponse) {
                            super.onNext(baseResponse);
                            if (baseResponse.isSuccess()) {

                                // On success the local user data is cleared and RESULT_OK is
                                // returned before finishing, so the caller can react to the
                                // logged-out state.
                                SingleManager.getUserInfo().clearUserInfo();
                                Tip.showToastById2(R.string.un_register_success);
                                AccountSafeActivity.this.setResult(Activity.RESULT_OK);
                                AccountSafeActivity.this.finish();
                            } else {
                                // A failure shows the server's message in a dialog that has no
                                // action.
                                Tip.buildConfirmDialog(AccountSafeActivity.this, "", baseResponse.getMsg(), getString(
                                    R.string.i_know), null, null, null, true);
                            }
                        }

                    });
                }
            }, cancelBtn, null, false);
        }
    }

    /**
     * Checking the switch fires onLockSwitchChanged, which persists the lock and shows the
     * interval row; it returns null for the Kotlin callback type.
     */
    private Unit onLockSwitchVerified() {
        lockSwitch.setChecked(true);
        return null;
    }

    /**
     * Runs for both user-driven and verified changes while attached. It persists the lock flag,
     * toasts the new state and keeps the interval row in step.
     */
    private void onLockSwitchChanged(CompoundButton v, boolean checked) {
        SecureManager.INSTANCE.setLockEnabled((checked));
        ToastHelper.show(this,getString(checked ? R.string.turn_on_biometric_login_tip : R.string.turn_off_biometric_login_tip),true,false,0,0);
        lockIntervalItem.setVisibility(checked ? View.VISIBLE : View.GONE);
    }

    /**
     * Checking the switch persists BiometricLogin's enabled flag through onBiometricLoginChanged
     * before the toast.
     */
    private Unit onBiometricLoginEnabled() {
        biometricLoginSwitch.setChecked(true);
        Tip.showToastText(getString(R.string.turn_on_biometric_login_tip));
        return null;
    }

    /**
     * The switch value is the single source written to BiometricLogin; detaching this listener is
     * the only way the screen shows a state without storing it.
     */
    private static void onBiometricLoginChanged(CompoundButton v, boolean checked) {
        BiometricLogin.INSTANCE.setEnabled(checked);
    }

    /**
     * Stores the trade-lock flag whenever the attached listener sees a change, including the
     * unchecking after a trade password change.
     */
    private static void onTradeLockChanged(CompoundButton v, boolean checked) {
        SecureManager.INSTANCE.setTradeLockEnabled((checked));
    }

    /**
     * Called after enableWithVerify succeeds; the extra system prompt must pass before the switch
     * turns on.
     */
    private Unit enableBiometricLogin() {
       SecureManager.authenticate(this, 3, 0, this::onBiometricLoginEnabled);
        return null;
    }

    //更新UI
    private void refreshUserInfo() {
        // bindToLifecycle ties the request to this screen's lifecycle. On success the fresh user
        // info is saved before refreshSettings reads it.
        userLoader.getUserInfoAggregation().compose(bindToLifecycle()).subscribe(new ApiObserver < BaseResponse < UserInfoResponse > > () {
            @Override
            public void onNext(BaseResponse < UserInfoResponse > baseResponse) {
                super.onNext(baseResponse);
                if (baseResponse.isSuccess()) {
                    SingleManager.getUserInfo().saveUserInfo(baseResponse.getData());
                    refreshSettings();
                }
            }
        });
    }

    //更新分割线
    private void updateDividers(ViewGroup v) {
        // Shows a row's divider only when the next visible sibling is also a divider-capable row.
        // For example, with items A (visible), B (gone), C (visible) and then a plain view D, A's
        // divider is shown because the next visible sibling is C, and C's divider is hidden
        // because D follows.
        int childCount = v.getChildCount();
        if (childCount < 2) return;
        // The last child is never given a divider decision, because nothing follows it.
        for (int i = 0; i < childCount - 1; i++) {
            View child = v.getChildAt(i);
            if (child.getVisibility() != View.VISIBLE) continue;
            // Plain containers are searched recursively, so rows are paired only within the same
            // parent.
            if (child instanceof ViewGroup && !(child instanceof CommonNextItemView) && !(child instanceof CommonSettingItemSwitchView)) {
                updateDividers((ViewGroup)child);
                continue;
            }
            //  下一个显示的控件
            for (int j = i + 1 ; j < childCount; j++) {
                // If every later sibling is hidden, the inner loop ends without reaching the break
                // and the row's divider is left as it was.
                View nextChild = v.getChildAt(j);
                if (nextChild.getVisibility() != View.VISIBLE) continue; //  下一个是隐藏的就忽略
                if ((nextChild instanceof CommonNextItemView) || (nextChild instanceof CommonSettingItemSwitchView)) {
                    //  下一个也是支持分割线的，就显示分割线
                    if (child instanceof CommonNextItemView) {
                        ((CommonNextItemView) child).setDividerVisibility(View.VISIBLE);
                    }
                    if (child instanceof CommonSettingItemSwitchView) {
                        ((CommonSettingItemSwitchView) child).showDivider(true);
                    }
                } else {
                    if (child instanceof CommonNextItemView) {
                        ((CommonNextItemView) child).setDividerVisibility(View.GONE);
                    } else if (child instanceof CommonSettingItemSwitchView) {
                        ((CommonSettingItemSwitchView) child).showDivider(false);
                    }
                }
                break;
            }
        }
    }

    /**
     * Logs out without opening the login screen, unlike logoutToLogin; the two variants below
     * behave the same way.
     */
    private void logoutAndFinish() {
        UserUtil.logoutSilently();
        finish();
    }

    private void logoutAndFinishAlt() {
        UserUtil.logoutSilently();
        finish();
    }

    private void logoutAndFinishSecond() {
        UserUtil.logoutSilently();
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK triggers the server refetch; other results keep the state that onResume
        // already rebuilt.
        if (resultCode == Activity.RESULT_OK) {
            //操作成功刷新UI
            refreshUserInfo();
        }
    }

}
