/*
 * Static helpers for the signed-in user's session, built around the shared user state returned by
 * SingleManager.getUserInfo(). After login, the flow runs in this order: loginWithSettingCheck,
 * then loginWithoutCheck or saveUserConfigAndLogin, then loadUserInfoThen, then
 * handleLoginFlowResult (optionally through the client picker), and finally
 * onLoginSuccessCallback. Logout helpers clear the cached user and can sign in a guest in its
 * place. Trade-password dialogs feed their input to UserLoader requests and report back through
 * TradePwdCallback, with a biometric path that reuses a stored encrypted password. Other helpers
 * cover captcha sending, account labels, quote tokens and coupons, the advert popup and the
 * open-account guide; the only static mutable state is the BMP request flag.
 */
package com.fentalor.stock.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.Pair;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.util.Consumer;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fentalor.stock.R;
import com.fentalor.stock.common.secure.SecureManager;
import com.fentalor.stock.enter.MainActivity;
import com.fentalor.stock.model.storage.sharedpreferences.SettingsStorage;
import com.fentalor.stock.module.user.LoginActivity;
import com.fentalor.stock.module.user.TradePwdIdentifyActivity;
import com.fentalor.stock.module.user.login.LoginUserItem;
import com.fentalor.stock.module.web.CommonWebViewActivity;
import com.fentalor.stock.utils.tip.Tip;
import com.fentalor.stock.views.DialogAuthInputView;
import com.fentalor.stock.views.GridPasswordView;
import com.fentalor.stock.views.NotificationBar;
import com.fentalor.stock.views.dialog.YXDialog;
import com.fentalor.stock.views.recycler.SlimAdapter;
import com.fentalor.stock.views.recycler.SlimInjector;
import com.fentalor.stock.views.recycler.inject.IViewInjector;
import com.yx.basic.Organization;
import com.yx.basic.base.BaseActivity;
import com.yx.basic.base.BaseApplication;
import com.yx.basic.bean.KeyValue;
import com.yx.basic.common.Global;
import com.yx.basic.common.HttpDomainPath;
import com.yx.basic.common.SingleManager;
import com.yx.basic.common.UserInfo;
import com.yx.basic.common.feature.Feature;
import com.yx.basic.common.rx.NextObserver;
import com.yx.basic.common.rx.WithLoading;
import com.yx.basic.model.http.api.strategy.StrategyLoader;
import com.yx.basic.model.http.api.user.UserLoader;
import com.yx.basic.model.http.api.user.bean.MessageStrategy;
import com.yx.basic.model.http.api.user.request.CaptchaRequestBody;
import com.yx.basic.model.http.api.user.request.GuestRequestBody;
import com.yx.basic.model.http.api.user.request.SetTradePwdRequestBody;
import com.yx.basic.model.http.api.user.request.SwitchClientIdReq;
import com.yx.basic.model.http.api.user.request.UserConfigRequest;
import com.yx.basic.model.http.api.user.response.AdvertisingPopResponse;
import com.yx.basic.model.http.api.user.response.BMPTokenResp;
import com.yx.basic.model.http.api.user.response.CaptchaResponse;
import com.yx.basic.model.http.api.user.response.GuestLoginResponse;
import com.yx.basic.model.http.api.user.response.LoginResponse;
import com.yx.basic.model.http.api.user.response.PublicIPResponse;
import com.yx.basic.model.http.api.user.response.QuoteCouponResponse;
import com.yx.basic.model.http.api.user.response.UserInfoResponse;
import com.yx.basic.model.http.engine.base.BaseResponse;
import com.yx.basic.model.quote.QuoteModelHelper;
import com.yx.basic.model.setting.GlobalSettingManager;
import com.yx.basic.utils.SharedPrefsUtils;
import com.yx.basic.utils.UIUtil;
import com.yx.basic.utils.log.YXLog;
import com.yx.quote.conduct.http.api.response.QuoteHttpResponse;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableEmitter;
import io.reactivex.rxjava3.core.ObservableSource;
import io.reactivex.rxjava3.functions.Function;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import badge.MessageBadgeManager;
import callback.TradeLoginResultCallback;
import feature.FeatureSwitch;
import observer.ApiObserver;
import com.fentalor.stock.utils.SchemeRouter.SchemeNavigator;
import com.trello.rxlifecycle4.LifecycleTransformer;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * Declared abstract so it cannot be instantiated; every member is static and callers use it only
 * through the class name.
 */
public abstract class UserUtil {

    /**
     * Stays false from the moment fetchBmpQuoteToken starts a request until that request's
     * doFinally runs, so repeated calls in the meantime return early instead of starting duplicate
     * token requests.
     */
    private static boolean bmpQuoteRequestIdle = true;

    /**
     * Shared "contact broker" action for the failure dialogs below: it builds the fund-service
     * dialog and shows it straight away.
     */
    private static void showTipForContact(Activity topActivity) {
        Tip.showFundServiceDialog(topActivity).show();
    }

    /**
     * Shows a retry prompt after a rejected trade password. When 2FA is supported, the first
     * button (input again) runs cancelListener and the second opens trade-password identity
     * verification; otherwise a single "input again" button runs cancelListener. The callback
     * hears onFailed only when the dialog itself is cancelled, or when the identify screen is
     * opened.
     */
    public static void showTradeLoginRetry(@Nullable Activity topActivity, @NonNull BaseResponse response, @Nullable TradePwdCallback tradePwdCallback, Tip.CancelListener cancelListener) {
        Dialog dialog;
        if (SingleManager.getFeatureStrategy().isSupportFeature(Feature.SETTING_2FA)) {
            dialog = Tip.showConfirmCancelDialog(topActivity, response.getMsg(), ResourceUtils.getString(R.string.trade_pwd_input_again), cancelListener != null ? cancelListener::onCancel : null,
                    ResourceUtils.getString(R.string.find_password), () -> UserUtil.openTradePwdIdentify(topActivity, tradePwdCallback, response));
        } else {
            dialog = Tip.showConfirmDialogNoCancel(topActivity, "", response.getMsg(), cancelListener != null ? cancelListener::onCancel : null, ResourceUtils.getString(R.string.trade_pwd_input_again));
        }
        // Tip can return no dialog; in that case no cancel hook is attached, so this path never
        // reports the failure to tradePwdCallback.
        if (dialog == null) {
            return;
        }
        // An Android OnCancelListener fires on cancel(), for example back or an outside touch, and
        // not on a plain dismiss(). The server's code and message are forwarded so the waiting
        // flow can end.
        dialog.setOnCancelListener(dialog1 -> {
            if (tradePwdCallback != null) {
                tradePwdCallback.onFailed(response.getCode(), response.getMsg());
            }
        });
    }

    /**
     * Opens the identity screen and then reports the original failure, so a caller waiting on the
     * callback is released rather than left pending while the user resets the password.
     */
    private static void openTradePwdIdentify(Activity activity, @Nullable TradePwdCallback tradePwdCallback, BaseResponse response) {
        TradePwdIdentifyActivity.launchDefault(activity);
        if (tradePwdCallback != null) {
            tradePwdCallback.onFailed(response.getCode(), response.getMsg());
        }
    }

    /**
     * Used by showTradeLoginError as its "find password" action; unlike openTradePwdIdentify, it
     * does not notify any callback.
     */
    private static void openFindTradePassword(Activity activity) {
        TradePwdIdentifyActivity.launchDefault(activity);
    }

    /**
     * Reports the failure to the callback before the dialog appears, so the callback runs even if
     * Tip shows nothing. The dialog pairs a confirm button that has no action with "contact
     * broker".
     */
    private static void showTradeLoginFailure(@Nullable Activity topActivity, @NonNull BaseResponse response, @Nullable TradePwdCallback tradePwdCallback) {
        if (tradePwdCallback != null) {
            tradePwdCallback.onFailed(response.getCode(), response.getMsg());
        }

        Tip.showConfirmCancelDialog(topActivity, response.getMsg(), ResourceUtils.getString(R.string.determine), null,
                ResourceUtils.getString(R.string.contact_broker), () -> showTipForContact(topActivity));
    }

    /**
     * Package-level entry point that shares the exact behaviour of showTradeLoginFailure.
     */
    static void showLoginFailure(@Nullable Activity topActivity, @NonNull BaseResponse response, @Nullable TradePwdCallback tradePwdCallback) {
        showTradeLoginFailure(topActivity, response, tradePwdCallback);
    }

    /**
     * The callback is told about the failure first. With 2FA the dialog offers "find password"
     * (the identity screen) and "contact broker"; without 2FA it shows a single "contact broker"
     * button, and no cancel option is offered.
     */
    public static void showTradeLoginError(@Nullable Activity topActivity, @NonNull BaseResponse response, @Nullable TradePwdCallback tradePwdCallback) {
        if (tradePwdCallback != null) {
            tradePwdCallback.onFailed(response.getCode(), response.getMsg());
        }

        if (SingleManager.getFeatureStrategy().isSupportFeature(Feature.SETTING_2FA)) {
            Tip.showConfirmCancelDialog(topActivity, response.getMsg(), ResourceUtils.getString(R.string.find_password), () -> openFindTradePassword(topActivity),
                    ResourceUtils.getString(R.string.contact_broker), () -> showTipForContact(topActivity));
            return;
        }
        Tip.showConfirmDialogNoCancel(topActivity, "", response.getMsg(), () -> showTipForContact(topActivity), ResourceUtils.getString(R.string.contact_broker));
    }


    // 游客登录
    public static void guestLoginIfNeeded() {
        // A non-zero XUid means a guest or user id is already known, so no request is made. On
        // success the new uuid is saved under "key_user_x_uid" and copied into the cached user
        // only while that user is still a visitor, so a user who logged in meanwhile keeps their
        // own uuid. Errors are dropped silently.
        if (SingleManager.getUserInfo().getXUid() != 0){
            return;
        }
        new UserLoader().guestLogin(new GuestRequestBody())
                .filter(baseResponse -> logGuestLoginResult(baseResponse))
                .subscribe(new ApiObserver<BaseResponse<GuestLoginResponse>>() {

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(BaseResponse<GuestLoginResponse> guestLoginResponseBaseResponse) {
                        long guestUuid = guestLoginResponseBaseResponse.getData().getUuid();
                        SharedPrefsUtils.getTools().saveLong("key_user_x_uid", guestUuid);
                        UserInfo userInfo = SingleManager.getUserInfo();
                        if (userInfo.isVisitor()) {
                            userInfo.setUuid(guestUuid);
                        }
                        MessageBadgeManager.getInstance().refreshBadge();
                        YXLog.d("UserUtil", "游客登陆成功, uuid=" + guestUuid);
                    }
                });
    }

    /**
     * Filter predicate that also logs: it returns true only for a successful response with
     * non-null data, so onNext never has to null-check getData(). Every rejected response is
     * logged with its code and message.
     */
    private static boolean logGuestLoginResult(BaseResponse<GuestLoginResponse> response) {
        if (!response.isSuccess() || response.getData() == null) {
            YXLog.e("UserUtil", "游客登陆失败，code=" + response.getCode() + "  msg=" + response.getMsg());
        }
        return response.isSuccess() && response.getData() != null;
    }

    //查询公网ip
    public static void queryPublicIp() {
        // Runs only for the two Organization app types named here; every other app type returns at
        // once without a request. The IP is stored only when the response carries a non-empty
        // value, so an empty reply leaves the last saved IP in place.
        if (Global.getAppType() != Organization.FUCHANG.getAppType() && Global.getAppType() != Organization.FUCHANG_HS.getAppType()) {
            return;
        }
        new UserLoader().queryPublicIP()
                .filter(response -> isResponseWithData(response))
                .subscribe(new ApiObserver<BaseResponse<PublicIPResponse>>() {
                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(BaseResponse<PublicIPResponse> response) {
                        super.onNext(response);
                        if (!TextUtils.isEmpty(response.getData().getIp())) {
                            SharedPrefsUtils.getTools().saveString("key_public_network_ip", response.getData().getIp());
                        }
                    }
                });
    }

    /**
     * Filter for queryPublicIp: success with data present, so onNext can dereference getData()
     * without a null check.
     */
    private static boolean isResponseWithData(BaseResponse<PublicIPResponse> response) {
        return response.isSuccess() && response.getData() != null;
    }

    /**
     * Click-listener adapter that dismisses the dialog, whatever view was clicked.
     */
    private static void dismissDialog(YXDialog dialog, View view) {
        dialog.dismiss();
    }

    /**
     * Picks the first client flagged as selected; if none is flagged, the callback receives null.
     * The dialog is passed on and not dismissed here, so the callback decides when to close it.
     */
    private static void confirmClientSelection(List<LoginResponse.Client> clients, @Nullable ClientSelectCallback callback, YXDialog dialog, View view) {
        LoginResponse.Client selectedClient = null;
        for (LoginResponse.Client client : clients) {
            if (client.isSelect()) {
                selectedClient = client;
                break;
            }
        }
        if (callback != null) {
            callback.onClientSelected(dialog, selectedClient);
        }
    }

    /**
     * 显示client选择Dialog
     */
    public static void showClientSelectDialog(Activity activity, List<LoginResponse.Client> clientList, @Nullable ClientSelectCallback callback) {
        // Returns without showing anything when the list is null or has fewer than two entries;
        // for example, a single-client list produces no dialog and no callback at all, so callers
        // must handle that case themselves.
        int clientListSize = clientList == null ? 0 : clientList.size();
        if (clientListSize < 2) {
            return;
        }
        // The dialog is not cancelable, so the user can leave it only through the confirm button
        // and the callback that follows.
        YXDialog bottomDialog = YXDialog.newBuilder(activity)
                .layout(R.layout.bottom_client_dialog)
                .cancelable(false)
                .build();
        Window dialogWindow = bottomDialog.getWindow();
        // Window tweaks apply only when a window exists: the dialog slides from the bottom with a
        // 30% dim behind it.
        if (dialogWindow != null) {
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            lp.windowAnimations = R.style.bottom_dialog_anim_style;
            lp.dimAmount = 0.3f;
            dialogWindow.setGravity(Gravity.BOTTOM);
        }

        // The confirm button's enabled state comes from the layout; a row tap below enables it.
        View yesBtn = bottomDialog.getView(R.id.login_btn);
        RecyclerView recyclerView = (RecyclerView) bottomDialog.getView(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        SlimAdapter adapter = SlimAdapter.create();
        adapter.register(R.layout.bottom_dialog_client_item, new SlimInjector<LoginResponse.Client>() {
            @Override
            public void onInject(LoginResponse.Client data, IViewInjector injector) {
                injector.text(R.id.text_tv, data.getClientId());
                injector.text(R.id.text_tv_desc, data.getClientName());
                injector.itemView().setSelected(data.isSelect());
                //选择当前选择
                injector.itemView().setOnClickListener(v -> {
                    for (LoginResponse.Client tmp : clientList) {
                        tmp.setSelect(false);
                    }
                    yesBtn.setEnabled(true);
                    data.setSelect(true);
                    adapter.notifyDataSetChanged();
                });
            }
        }).attachTo(recyclerView);
        // The adapter shows the caller's list in its own order; the rows keep referring to the
        // same client objects, so the selection flags stay shared.
        adapter.updateData(clientList);

        yesBtn.setOnClickListener(view -> confirmClientSelection(clientList, callback, bottomDialog, view));

        bottomDialog.show();
    }

    /**
     * selectedClient can be null when the user confirms with nothing flagged, and the dialog is
     * handed over so the implementer controls dismissal.
     */
    public interface ClientSelectCallback {
        void onClientSelected(YXDialog dialog, LoginResponse.Client selectedClient);
    }

    // 需要跳转开户时打开开户页面并返回 true
    public static boolean openOpenAccountPageIfNeeded(Context context) {
        // When the cached user is flagged for the account-opening jump, this opens the web
        // application page with openAccount=1 and returns true so the caller can stop its own
        // flow; otherwise it does nothing and returns false.
        if (SingleManager.getUserInfo().isJumpOpenAccount()) {
            CommonWebViewActivity.start(context, "", HttpDomainPath.buildWebUrl("/webapp/open-account-hk/apply.html#/", KeyValue.create("openAccount", "1")));
            return true;
        }
        return false;
    }

    /**
     * A user who is logged out or has no bound fund account never needs trade auth.
     */
    public static boolean needsTradeAuth() {
        UserInfo cachedUserInfo = SingleManager.getUserInfo();
        if (!cachedUserInfo.isLogin()) {
            return false;
        }
        if (!cachedUserInfo.isHasBindFundAccount()) {
            return false;
        }
        // With 2FA only the auth-status flag counts. Without it, auth status or an auth mode of
        // "client" (compared ignoring case) is enough; for example, 2FA off, status false and mode
        // "CLIENT" gives true.
        if (SingleManager.getFeatureStrategy().isSupportFeature(Feature.SETTING_2FA)) { // 交易密码+2fa
            return cachedUserInfo.isAuthStatus();
        }
        // 普通交易密码
        return cachedUserInfo.isAuthStatus() || "client".equalsIgnoreCase(cachedUserInfo.getAuthMode());
    }

    /**
     * Ready means logged in, with a fund account bound, and no pending trade auth; the first two
     * checks repeat the ones needsTradeAuth makes, so the result comes down to !needsTradeAuth()
     * plus those guards.
     */
    public static boolean isReadyForTrade() {
        UserInfo cachedUserInfo = SingleManager.getUserInfo();
        if (!cachedUserInfo.isLogin()) {
            return false;
        }
        if (!cachedUserInfo.isHasBindFundAccount()) {
            return false;
        }
        return !needsTradeAuth();
    }

    public static void refreshUserInfo() {
        // Silent background refresh that skips logged-out users. Only a successful response
        // overwrites the cached user info, so a rejected response keeps the previous values.
        final UserInfo cachedUserInfo = SingleManager.getUserInfo();
        if (!cachedUserInfo.isLogin()) {
            return;
        }
        new UserLoader().getUserInfoAggregation()
                .subscribe(new ApiObserver<BaseResponse<UserInfoResponse>>() {
                    @Override
                    public void onNext(BaseResponse<UserInfoResponse> response) {
                        if (response.isSuccess()) {
                            cachedUserInfo.saveUserInfo(response.getData());
                        }
                    }
                });
    }

    /**
     * Callback for trade-password dialogs and requests. Every default except needIdVerify forwards
     * to UserActionHelper with this callback as the first argument, so implementers override only
     * the steps they care about; needIdVerify defaults to false.
     */
    public interface TradePwdCallback {
        default void onFailed(int code, String message) {
            UserActionHelper.onFailed(this, code, message);
        }

        default boolean shouldShowFailureToast() {
            return UserActionHelper.shouldShowFailureToast(this);
        }

        default boolean shouldShowBiometric() {
            return UserActionHelper.shouldShowBiometric(this);
        }

        default boolean shouldShowForgetPwd() {
            return UserActionHelper.shouldShowForgetPwd(this);
        }

        default void onBiometricClicked(YXDialog dialog) {
            UserActionHelper.onBiometricClicked(this, dialog);
        }

        default void onVerified() {
            UserActionHelper.onVerified(this);
        }

        default void onTradeLoginSuccess(BaseResponse<LoginResponse> tradeResponse) {
            UserActionHelper.onTradeLoginSuccess(this, tradeResponse);
        }

        default boolean needIdVerify() {
            return false;
        }
    }

    /**
     * Result contract for refreshUserInfoWithCallback; onFailed carries either a server code or
     * the fixed 500 used for stream errors.
     */
    public interface UserInfoCallback {
        void onSucceeded();

        void onFailed(int code, String message);
    }

    /**
     * Shows a loading indicator and is bound to the activity lifecycle, so if the activity is
     * destroyed first the stream ends and neither callback method may run. A successful response
     * is saved before onSucceeded runs.
     */
    public static void refreshUserInfoWithCallback(BaseActivity activity, @Nullable UserInfoCallback callback) {
        new UserLoader().getUserInfoAggregation()
                .compose(new WithLoading<>(activity))
                .compose(activity.bindToLifecycle())
                .subscribe(new ApiObserver<BaseResponse<UserInfoResponse>>() {
                    @Override
                    public void onNext(BaseResponse<UserInfoResponse> userInfoResponseBaseResponse) {
                        if (userInfoResponseBaseResponse.isSuccess()){
                            SingleManager.getUserInfo().saveUserInfo(userInfoResponseBaseResponse.getData());
                            if (callback != null) {
                                callback.onSucceeded();
                            }
                            return;
                        }
                        if (callback != null) {
                            callback.onFailed(userInfoResponseBaseResponse.getCode(), userInfoResponseBaseResponse.getMsg());
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        if (callback != null) {
                            // Transport errors have no server code, so 500 and the exception
                            // message stand in for them.
                            callback.onFailed(500, e.getMessage());
                        }
                    }
                });
    }

    /**
     * 获取当前历史登录区号
     */
    public static String getHistoryAreaCode() {
        // The default depends on app type: the three types checked here start at "86" and all
        // others at "852". A code saved under "key_user_history_area_code" by loadUserInfoThen
        // after a login takes precedence over either default.
        boolean isHKStyle = Global.getAppType() == Organization.FUCE.getAppType()
                || Global.getAppType() == Organization.BETA.getAppType()
                || Global.getAppType() == Organization.YUANYU.getAppType();

        String defaultAreaCode = isHKStyle ? "86" : "852";

        String historyAreaCode = defaultAreaCode;
        historyAreaCode = SettingsStorage.getTools().getString("key_user_history_area_code", historyAreaCode);
        return historyAreaCode;
    }

    // 处理登录结果，跳过登录时回到首页
    public static void handleLoginResponseWithFlow(BaseActivity currentActivity, boolean showLoginSucTip, boolean isLogin, BaseResponse response, final Function0 callback) {
        // Same as handleLoginWithCallbacks, with navigateToHome as the skip path, which finishes
        // the current activity with RESULT_OK (after restarting the main screen if the environment
        // changed).
        handleLoginWithCallbacks(currentActivity, showLoginSucTip, isLogin, response, callback, () -> navigateToHome(currentActivity));
    }

    // 校验本地设置后处理登录结果
    public static void handleLoginWithCallbacks(BaseActivity currentActivity,
                                                boolean showLoginSucTip, boolean isLogin, BaseResponse response,
                                                final Function0 callback,
                                                final Function0 skipToHomeCallback) {
        // response.getData() must be a LoginResponse, or the cast throws. The consumer chain runs
        // only after the settings check, the login and the user-info load have finished; callback
        // runs last, through onLoginSuccessCallback, once the client step has passed.
        loginWithSettingCheck(currentActivity, (LoginResponse) response.getData(),
                (Consumer<LoginResponse>) loginResponse -> handleLoginFlowResult(showLoginSucTip, response, isLogin,
                        currentActivity, skipToHomeCallback, callback, (success) -> {
                            onLoginSuccessCallback(callback, success);
                        }));
    }

    /**
     * When no login password is set during a login, the skip callback runs and the consumer is not
     * called, so neither the success toast nor callback appears.
     */
    private static void handleLoginFlowResult(boolean showLoginSucTip,
                                              BaseResponse response, boolean isLogin, BaseActivity currentActivity,
                                              Function0 skipToHomeCallback, Function0 callback, Consumer<Boolean> consumer) {
        // 未设置登录密码且为登录流程
        if (!SingleManager.getUserInfo().isSetLoginPwd() && isLogin) {
            if (skipToHomeCallback != null) {
                skipToHomeCallback.invoke();
            }
            return;
        }
        // 多客户端选择
        List<LoginResponse.Client> clientList = ((LoginResponse) response.getData()).getUserClientInfolist();
        if (clientList != null
                && clientList.size() > 1 && showLoginSucTip) {
            showClientSelectOrSkip(currentActivity, ((LoginResponse) response.getData()).getClientId(), clientList, consumer);
            return;
        }
        consumer.accept(true);
    }

    /**
     * Only a non-null TRUE shows the success toast and invokes callback; null or false does
     * nothing, and callback must be non-null when TRUE arrives.
     */
    private static void onLoginSuccessCallback(Function0 callback,Boolean aBoolean) {
        if (aBoolean != null && aBoolean) {
            Tip.showToastText(ResourceUtils.getString(R.string.login_success));
            // 登陆成功 处理回调
            callback.invoke();
        }
    }

    /**
     * Returns null as the Unit a Kotlin Function0 lambda expects. The environment check decides
     * whether the main screen is restarted before the activity finishes.
     */
    private static Unit navigateToHome(BaseActivity activity) {
        // 检测环境 是否需要重新获取配置
        checkEnvThenRun(activity, () -> finishActivityWithOk(activity));
        return null;
    }

    public static void checkEnvThenRun(BaseActivity activity, Function0 startMain) {
        // When the environment is unchanged, startMain runs immediately and synchronously.
        // Otherwise the central configs are fetched first, and MainActivity is started before
        // startMain runs.
        if (!GlobalSettingManager.isChangedEnv()) {
            startMain.invoke();
            return;
        }
        CenterConfigHolder.INSTANCE.fetchInitialConfigs(() -> {
            // 启动主页
            gotoMainActivity(activity, startMain);
        });
    }

    private static void gotoMainActivity(BaseActivity activity, Function0 startMain) {
        Intent intent = new Intent(activity, MainActivity.class);
        // FLAG_ACTIVITY_CLEAR_TOP removes activities above an existing MainActivity in the task,
        // and NEW_TASK allows the start from a non-task context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
        startMain.invoke();
    }

    /**
     * Reports RESULT_OK to whoever launched this activity for a result, then finishes it.
     */
    private static Unit finishActivityWithOk(BaseActivity activity) {
        activity.setResult(Activity.RESULT_OK);
        activity.finish();
        return null;
    }

    public static void showClientSelectOrSkip(Activity activity, String clientId,
                                              List<LoginResponse.Client> clientList, Consumer<Boolean> callback) {
        // This repeats the two-client threshold of showClientSelectDialog; with fewer than two
        // clients the step is skipped and reported as success.
        int clientListSize = clientList == null ? 0 : clientList.size();
        if (clientListSize >= 2) {
            showClientSelectDialog(activity, clientList, (dialog, selectedClient) -> {
                switchToClient(clientId,callback, activity, dialog, selectedClient);
            });
        } else {
            callback.accept(true);
        }
    }

    // 切换到所选的 client，已是当前 client 时直接回调
    private static void switchToClient(String clientId,Consumer consumer, Activity activity, YXDialog dialog, LoginResponse.Client selectedClient) {
        // A null selection returns with the dialog still open, and the dialog is not cancelable,
        // so the user must pick again. clientId must be non-null because equals is called on it.
        if (selectedClient == null) return;
        // Picking the client already in use skips the switch request, closes the dialog and
        // reports success at once.
        if (clientId.equals(selectedClient.getClientId())) {
            dialog.dismiss();
            consumer.accept(true);
            return;
        }
        // A different client triggers a switch request with the new id and name under a loading
        // indicator; SwitchClientObserver receives the dialog and consumer and finishes the step.
        new UserLoader().switchClientId(new SwitchClientIdReq(selectedClient.getClientId(), selectedClient.getClientName()))
                .compose(new WithLoading<>(activity))
                .subscribe(new SwitchClientObserver(dialog, consumer));
    }

    // 登录后把本地设置推送到服务端
    private static void saveUserConfigAndLogin(LoginResponse body,BaseActivity activity,Consumer consumer) {
        // The session is stored first; the config request is then built from the local language,
        // line colour and chart type read back from the cached user, so the server takes on the
        // device's settings. Unlike loginWithoutCheck, this path does not record the account in
        // the local login history.
        SingleManager.getUserManager().login(body, true);
        UserConfigRequest requestBody = new UserConfigRequest();
        requestBody.setLanguageHk(SingleManager.getUserInfo().getLanguageHk());
        requestBody.setLineColorHk(SingleManager.getUserInfo().getLineColorHk());
        requestBody.setQuoteChartHk(SingleManager.getUserInfo().getChartType());
        new UserLoader().modifyUserConfig(requestBody)
                .compose(activity.bindToLifecycle())
                .compose(new WithLoading<>(activity))
                .subscribe(new ModifyConfigObserver(loginResponse -> loadUserInfoThen(body, consumer), body));
    }

    private static void loginWithoutCheck(LoginResponse body, Consumer consumer) {
        // Stores the session with the single-argument login, keeps the server's settings, and
        // records the account before the user info is loaded.
        SingleManager.getUserManager().login(body);
        // 维护本地登录过的账号信息
        saveLoginAccountInfo(body);
        loadUserInfoThen(body, consumer);
    }

    // 登录后先取用户信息并记下区号，再处理登录结果（取不到时照常继续）
    private static void loadUserInfoThen(LoginResponse body, Consumer consumer) {
        // The area code is saved only when present, so a response without one keeps the previous
        // history value used by getHistoryAreaCode.
        if (!TextUtils.isEmpty(body.getAreaCode())) {
            SettingsStorage.getTools().saveString("key_user_history_area_code", body.getAreaCode());
        }
        new UserLoader().getUserInfoAggregation()
                .subscribe(new ApiObserver<BaseResponse<UserInfoResponse>>() {
                    @Override
                    public void onNext(BaseResponse<UserInfoResponse> response) {
                        if (response.isSuccess()) {
                            SingleManager.getUserInfo().saveUserInfo(response.getData());
                        }
                        // The consumer receives the original login body whether or not the
                        // user-info call succeeded, so a failed refresh never blocks the login
                        // flow.
                        consumer.accept(body);
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        // Transport errors also continue the flow with the original body after the
                        // base class has handled the error.
                        consumer.accept(body);
                    }
                });
    }

    // 保存本地登录过的账号信息
    private static void saveLoginAccountInfo(LoginResponse data) {
        // A null body records nothing. The entry keeps login mode, area code, phone number and the
        // account string chosen just below.
        if (data == null) {
            return;
        }
        // 优先使用登录输入的账号，否则使用 clientId
        String inputAccount = !TextUtils.isEmpty(data.getLoginInputAccount())
                ? data.getLoginInputAccount()
                : data.getClientId();
        LoginUserItem info = new LoginUserItem(data.getLoginMode(), data.getAreaCode(), data.getPhoneNumber(), inputAccount);
        com.fentalor.stock.module.user.login.LoginRepository.save(info);
    }

    public static void loginWithSettingCheck(BaseActivity currentActivity, LoginResponse body, Consumer consumer) {
        // When the local settings differ from the account's, a non-cancelable dialog asks which to
        // keep. The first button pushes the local settings (saveUserConfigAndLogin) and the second
        // keeps the account's (loginWithoutCheck); both end in the same consumer.
        if (!SingleManager.getUserInfo().compareSetting(body)) {
            Tip.showConfirmCancelDialog(currentActivity, ResourceUtils.getString(R.string.settings_unmatch_message),
                    ResourceUtils.getString(R.string.settings_unmatch_local),
                     () -> {saveUserConfigAndLogin(body,currentActivity,consumer);},
                    ResourceUtils.getString(R.string.settings_unmatch_account),
                    () -> loginWithoutCheck(body,consumer)
            ).setCancelable(false);
        } else {
            loginWithoutCheck(body,consumer);
        }
    }

    public static void logout2(Context context) {
        // Does nothing for logged-out users. The logout request is fire-and-forget: the cached
        // user is cleared immediately without waiting for the server, and LoginActivity opens only
        // when a context is given.
        if (SingleManager.getUserInfo().isLogin()) {
            new UserLoader().logout()
                    .subscribe(response -> ignoreLogoutResponse(response),e -> ignoreLogoutError(e));
            SingleManager.getUserInfo().clearUserInfo();
            if (context != null) {
                LoginActivity.start(context);
            }
        }
    }

    private static Boolean handleLoginResponse(BaseResponse result) {
        // A successful refresh stores the new token and expiration, notifies observers of the user
        // info, starts a background refresh, and emits false.
        if (result.isSuccess()) {
            String token = ((LoginResponse) result.getData()).getToken();
            long timeStamp = ((LoginResponse) result.getData()).getExpiration();
            UserInfo instance = SingleManager.getUserInfo();
            instance.setToken(token);
            instance.setExpiration(timeStamp);
            instance.notifyChange();
            refreshUserInfo();
            return false;
        }
        // This code clears the cached user and emits true; any other failure throws, and map turns
        // that into onError carrying the server message.
        if (result.getCode() == 300101) {
            SingleManager.getUserInfo().clearUserInfo();
            return true;
        }
        throw new RuntimeException(result.getMsg());
    }

    private static ObservableSource refreshLoginToken(Boolean useExpiredToken) {
        // The emitted flag is not used; every upstream value triggers one refresh-token request.
        return new UserLoader().refreshToken();
    }

    /**
     * 返回登录状态的统一接口
     */
    public static Observable loginStatusObservable() {
        // Each subscription checks the login state, refreshes the token and emits the outcome of
        // handleLoginResponse: false after a refresh, true after the session was cleared, or an
        // error. A logged-out user gets an immediate error instead of a request.
        return Observable.<Boolean>create(UserUtil::emitLoginStatus)
                .flatMap(UserUtil::refreshLoginToken)
                .map(response -> handleLoginResponse((BaseResponse) response));
    }

    /**
     * Paired with ignoreLogoutResponse as the logout2 handlers, so that a failed logout has no
     * effect.
     */
    private static void ignoreLogoutError(Throwable e) {

    }

    private static void ignoreLogoutResponse(BaseResponse response) {

    }

    /**
     * Emits the login flag (always true on this branch) when logged in; otherwise it signals an
     * error, so no token refresh is attempted.
     */
    private static void emitLoginStatus(ObservableEmitter emitter) {
        if (SingleManager.getUserInfo().isLogin()) {
            emitter.onNext(SingleManager.getUserInfo().isLogin());
        } else {
            emitter.onError(new RuntimeException("用户未登录"));
        }
    }


    //交易：登出
    public static void tradeLogoutIfOpened() {
        // Trade logout only for a logged-in user with an opened account; the response is received
        // and discarded.
        UserInfo userInfo = SingleManager.getUserInfo();
        if(userInfo.isOpenedAccount() && userInfo.isLogin()){
            new UserLoader().tradeLogout()
                    .subscribe(new NextObserver<BaseResponse>() {
                        @Override
                        public void onNext(BaseResponse response) {

                        }
                    });
        }
    }

    //登出
    public static void logoutSilently() {
        // Logout with no loading indicator and no callback; the cached user is still cleared
        // immediately.
        logoutAndNotify(false, null);
    }

    // 登出，结束后回调
    public static void logoutAndNotify(boolean showLoading, @Nullable Function0 onSuccess) {
        // The cached user is cleared before the logout request is subscribed, so the local session
        // ends whatever the server answers.
        UserInfo cachedUserInfo = SingleManager.getUserInfo();
        Observable logoutObs = new UserLoader().logout();
        cachedUserInfo.clearUserInfo();
        Activity topActivity = BaseApplication.getTopActivity();
        Observable withLoading = logoutObs;
        // The loading indicator is used only when requested and the top activity exists and is
        // neither destroyed nor finishing; otherwise the request runs with no UI.
        if (showLoading && topActivity != null && !topActivity.isDestroyed() && !topActivity.isFinishing()) {
            withLoading = logoutObs.compose(new WithLoading<>(BaseApplication.getTopActivity()));
        }
        withLoading.subscribe(new NextObserver<BaseResponse>() {
            @Override
            public void onError(Throwable e) {
                // Errors also invoke onSuccess, so callers continue their flow even when the
                // server logout fails.
                if (onSuccess != null) {
                    onSuccess.invoke();
                }
            }

            @Override
            public void onNext(BaseResponse response) {
                //不管登出成功还是失败，都回调
                if (onSuccess != null) {
                    onSuccess.invoke();
                }
            }
        });
    }

    //用户登出，游客登录
    public static void logoutAndGuestLogin(BaseActivity context, Tip.ConfirmListener logoutCallback, boolean showLoading) {
        // Logout and guest login run together and zip waits for both. If either fails, zip errors
        // and onError still clears the user and confirms. The loading text is passed only when
        // showLoading is set, and results are handled on the main thread while the activity is
        // alive.
        UserLoader userLoader = new UserLoader();

        Observable.zip(
                        userLoader.logout(),
                        userLoader.guestLogin(new GuestRequestBody()),
                        (logout, guest) -> new Pair<>(logout, guest)
                ).compose(new WithLoading<>(context,
                        showLoading ? ResourceUtils.getString(R.string.logouting) : null))
                .compose(context.bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ApiObserver<Pair<BaseResponse, BaseResponse<GuestLoginResponse>>>() {
                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        SingleManager.getUserInfo().clearUserInfo();
                        if (logoutCallback != null) {
                            logoutCallback.onConfirm();
                        }
                    }

                    @Override
                    public void onNext(Pair<BaseResponse, BaseResponse<GuestLoginResponse>> pair) {
                        //游客登录
                        SingleManager.getUserInfo().clearUserInfo();
                        BaseResponse<GuestLoginResponse> response = pair.second;
                        if (response.isSuccess() && response.getData() != null) {
                            long guestUuid = response.getData().getUuid();
                            SharedPrefsUtils.getTools().saveLong("key_user_x_uid", guestUuid);
                            UserInfo cachedUserInfo = SingleManager.getUserInfo();
                            if (cachedUserInfo.isVisitor()) {
                                cachedUserInfo.setUuid(guestUuid);
                            }
                            MessageBadgeManager.getInstance().refreshBadge();
                            YXLog.d("UserUtil", "游客登陆成功, uuid=" + guestUuid);
                        }else{
                            YXLog.e("UserUtil", "游客登陆失败，code=" + response.getCode() + "  msg=" + response.getMsg());
                        }
                        // The logout callback runs whether or not the guest login succeeded; a
                        // failure is only logged.
                        if (logoutCallback != null) {
                            logoutCallback.onConfirm();
                        }
                    }

                });
    }

    public static boolean hasMultipleFundAccounts() {
        // Because && binds tighter than ||, this reads as (more than one available account) OR
        // (day-margin feature on). For example, one account with the feature enabled gives true;
        // the account list must be non-null.
        return !SingleManager.getUserInfo().getAvailableFundAccountList().isEmpty()
                && SingleManager.getUserInfo().getAvailableFundAccountList().size() > 1 ||
                (SingleManager.getFeatureStrategy().isSupportFeature(Feature.ORDER_DAYMARGIN_HK));
    }

    public static void sendCaptchaWithToken(int type, CountDownTimer timer,
                                            BaseActivity context, View view) {

        // Requests a captcha for the logged-in user by type. The response handling here is
        // repeated in each captcha sender below.
        UserLoader userLoader = new UserLoader();

        Observable<BaseResponse<CaptchaResponse>> baseResponseObservable = userLoader.getCaptchaWithToken(type);

        baseResponseObservable.compose(context.bindToLifecycle())
                .compose(new WithLoading<>(context))
                .subscribe(new ApiObserver<BaseResponse<CaptchaResponse>>() {
                    @Override
                    public void onNext(BaseResponse<CaptchaResponse> response) {

                        // On success the countdown starts. In non-release builds, when the
                        // response carries the captcha text and "key_fill_captcha" is on (default
                        // true), the CaptchaResponse is posted on the RxBus so subscribers can
                        // fill it in.
                        if (response.isSuccess()) {
                            if (timer != null) {
                                timer.start();
                            }

                            CaptchaResponse captcha = response.getData();
                            if (!Global.isReleaseBuildMode() && captcha != null && !TextUtils.isEmpty(captcha.getCaptcha())) {
                                boolean enableAutoFill = SettingsStorage.getTools()
                                        .getBoolean("key_fill_captcha", true);
                                if (enableAutoFill) {
                                    SingleManager.getRxBus().post(captcha);
                                }
                            }

                        } else {
                            // For this code the countdown still starts and the message is shown as
                            // a toast, so the button stays under the timer; any other failure
                            // shows the message and re-enables view at once.
                            if (response.getCode() == 300302) {
                                //请求太过频繁
                                if (timer != null) {
                                    timer.start();
                                }
                                Tip.showToastText(response.getMsg());
                            } else {
                                Tip.showToastText(response.getMsg());
                                if (view != null) {
                                    view.setEnabled(true);
                                }
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        // Only the failure paths re-enable view; after success it stays as the
                        // caller left it while the timer runs.
                        if (view != null) {
                            view.setEnabled(true);
                        }
                    }
                });
    }

    public static void sendEmailCaptcha(String email, int type,
                                        CountDownTimer timer,
                                        BaseActivity context, View view) {

        // Email variant: the body carries the type and email address, and success, rate-limit and
        // failure handling match sendCaptchaWithToken.
        UserLoader userLoader = new UserLoader();
        CaptchaRequestBody requestBody = new CaptchaRequestBody();
        requestBody.setType(type);
        requestBody.setEmail(email);

        userLoader.getEmailCaptcha(requestBody)
                .compose(context.bindToLifecycle())
                .compose(new WithLoading<>(context))
                .subscribe(new ApiObserver<BaseResponse<CaptchaResponse>>() {
                    @Override
                    public void onNext(BaseResponse<CaptchaResponse> response) {

                        if (response.isSuccess()) {
                            if (timer != null) {
                                timer.start();
                            }

                            CaptchaResponse captcha = response.getData();
                            if (!Global.isReleaseBuildMode() && captcha != null && !TextUtils.isEmpty(captcha.getCaptcha())) {
                                boolean enableAutoFill = SettingsStorage.getTools()
                                        .getBoolean("key_fill_captcha", true);
                                if (enableAutoFill) {
                                    SingleManager.getRxBus().post(captcha);
                                }
                            }
                        } else {
                            if (response.getCode() == 300302) {
                                //请求太过频繁
                                if (timer != null) {
                                    timer.start();
                                }
                                Tip.showToastText(response.getMsg());
                            } else {
                                Tip.showToastText(response.getMsg());
                                if (view != null) {
                                    view.setEnabled(true);
                                }
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        if (view != null) {
                            view.setEnabled(true);
                        }
                    }
                });
    }

    public static void sendEmailCaptchaForSelected(String clientId, String email, int type,
                                                   CountDownTimer timer,
                                                   BaseActivity context, View view) {

        // Same as sendEmailCaptcha but with the selected clientId added and sent to the
        // selected-account email endpoint.
        UserLoader userLoader = new UserLoader();
        CaptchaRequestBody requestBody = new CaptchaRequestBody();
        requestBody.setClientId(clientId);
        requestBody.setType(type);
        requestBody.setEmail(email);

        userLoader.getSelectedEmailCaptcha(requestBody)
                .compose(context.bindToLifecycle())
                .compose(new WithLoading<>(context))
                .subscribe(new ApiObserver<BaseResponse<CaptchaResponse>>() {
                    @Override
                    public void onNext(BaseResponse<CaptchaResponse> response) {

                        if (response.isSuccess()) {
                            if (timer != null) {
                                timer.start();
                            }

                            CaptchaResponse captcha = response.getData();
                            if (!Global.isReleaseBuildMode() && captcha != null && !TextUtils.isEmpty(captcha.getCaptcha())) {
                                boolean enableAutoFill = SettingsStorage.getTools()
                                        .getBoolean("key_fill_captcha", true);
                                if (enableAutoFill) {
                                    SingleManager.getRxBus().post(captcha);
                                }
                            }

                        } else {
                            if (response.getCode() == 300302) {
                                //请求太过频繁
                                if (timer != null) {
                                    timer.start();
                                }
                                Tip.showToastText(response.getMsg());
                            } else {
                                Tip.showToastText(response.getMsg());
                                if (view != null) {
                                    view.setEnabled(true);
                                }
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        if (view != null) {
                            view.setEnabled(true);
                        }
                    }
                });
    }

    /**
     * @param areaCode
     * @param phone
     * @param type     参照captcha type
     */
    public static void sendPhoneCaptcha(String areaCode, String phone, int type, CountDownTimer timer,
                                        BaseActivity context, View view, boolean isSwitchAccount, String ticket, String randStr) {

        // The phone number is encrypted with PasswordEncryptor before sending, while the area code
        // is sent as given; userType is 1 when switching accounts and 0 otherwise.
        UserLoader userLoader = new UserLoader();
        CaptchaRequestBody requestBody = new CaptchaRequestBody();
        requestBody.setAreaCode(areaCode);
        requestBody.setType(type);
        requestBody.setPhoneNumber(PasswordEncryptor.encrypt(phone));
        requestBody.setUserType(isSwitchAccount ? 1 : 0);

        Observable<BaseResponse<CaptchaResponse>> observable = null;
        // A non-empty ticket sends ticket and randStr to the ticket endpoint; a null or empty
        // ticket, as from sendPhoneCaptchaDefault, uses the plain captcha endpoint and leaves both
        // fields unset.
        if (ticket != null && !ticket.isEmpty()) {
            requestBody.setTicket(ticket);
            requestBody.setRandStr(randStr);
            observable = userLoader.getCaptchaWithTicket(requestBody);
        } else {
            observable = userLoader.getCaptcha(requestBody);
        }

        observable.compose(context.bindToLifecycle())
                .compose(new WithLoading<>(context))
                .subscribe(new ApiObserver<BaseResponse<CaptchaResponse>>() {
                    @Override
                    public void onNext(BaseResponse<CaptchaResponse> response) {

                        if (response.isSuccess()) {
                            if (timer != null) {
                                timer.start();
                            }

                            CaptchaResponse captcha = response.getData();
                            if (!Global.isReleaseBuildMode() && captcha != null && !TextUtils.isEmpty(captcha.getCaptcha())) {
                                boolean enableAutoFill = SettingsStorage.getTools()
                                        .getBoolean("key_fill_captcha", true);
                                if (enableAutoFill) {
                                    SingleManager.getRxBus().post(captcha);
                                }
                            }

                        } else {
                            if (response.getCode() == 300302) {
                                //请求太过频繁
                                if (timer != null) {
                                    timer.start();
                                }
                                Tip.showToastText(response.getMsg());
                            } else {
                                Tip.showToastText(response.getMsg());
                                if (view != null) {
                                    view.setEnabled(true);
                                }
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        if (view != null) {
                            view.setEnabled(true);
                        }
                    }
                });
    }

    public static void sendPhoneCaptchaDefault(String areaCode, String phone, int type, CountDownTimer timer,
                                               BaseActivity context, View view, boolean isSwitchAccount) {
        // Passes empty ticket and randStr, which selects the plain captcha endpoint.
        sendPhoneCaptcha(areaCode, phone, type, timer, context, view, isSwitchAccount, "", "");
    }

    /**
     * 交易密码验证，支持生物识别和交易密码两种方式
     */
    public static void startBiometricOrPasswordVerify(final FragmentActivity tipDialog, final TradePwdCallback callback) {
        // The password dialog is used when neither the face/fingerprint nor the 2FA feature is on,
        // or biometrics are disabled. Only face mode takes the biometric path; every other mode
        // falls back to the password dialog. Note that isFaceFingerprintSupported requires both
        // features, while this check needs only one.
        if (!SingleManager.getFeatureStrategy().isSupportFeaturesOr(Feature.ORDER_FACEFINGERPRINT, Feature.SETTING_2FA)) {
            showDefaultTradePwdDialog(tipDialog, callback);
            return;
        }
        if (!SecureManager.INSTANCE.isBiometricEnabled()) {
            showDefaultTradePwdDialog(tipDialog, callback);
            return;
        }
        if (SecureManager.INSTANCE.isFaceMode()) { //face
            verifyWithBiometric(tipDialog, callback);
        } else { //还是显示以前的密码
            showDefaultTradePwdDialog(tipDialog, callback);
        }
    }

    /**
     * Used as the confirm action after biometric unlock expires; it reopens the default password
     * dialog.
     */
    private static void reopenTradePwdInput(@NonNull FragmentActivity tipDialog, TradePwdCallback callback) {
        showDefaultTradePwdDialog(tipDialog, callback);
    }

    /**
     * Maps a biometric error to the next step; returns null as the Unit the Kotlin callback
     * expects.
     */
    private static Unit handleFaceTouchError(FragmentActivity tipDialog, TradePwdCallback callback, Integer errno, String text) {
        if (errno == -12) {//表示用户改变了所有指纹和人脸，需要重新进行设置
            // Biometrics are switched off before the dialog, so the next verification goes
            // straight to the password dialog.
            SecureManager.INSTANCE.setBiometricEnabled(false);
            Tip.showConfirmDialog(tipDialog,
                    ResourceUtils.getString(R.string.tips_title),
                    ResourceUtils.getString(R.string.face_touch_id_have_change_tips_1),
                    () -> reopenTradePwdPrompt(tipDialog, callback));
        } else if (errno == -11 || errno == 5 || errno == 10 || errno == 13) { // 取消
        } else {
            // Any other error shows its text and falls back to the password dialog.
            Tip.showToastText(text);
            showDefaultTradePwdDialog(tipDialog, callback);
        }
        return null;
    }

    /**
     * Confirm action for the changed-biometrics and unavailable-biometrics dialogs.
     */
    private static void reopenTradePwdPrompt(@NonNull FragmentActivity tipDialog, TradePwdCallback callback) {
        showDefaultTradePwdDialog(tipDialog, callback);
    }

    private static void verifyWithBiometric(FragmentActivity tipDialog, TradePwdCallback callback) {
        // If system biometrics cannot be used, a dialog explains this and its confirm button opens
        // the password dialog. Otherwise authentication runs, and success continues with the
        // stored-password trade login.
        if (SecureManager.INSTANCE.isBiometricUnavailable()) {
            Tip.showConfirmDialog(tipDialog, ResourceUtils.getString(R.string.fail_to_get_system_touch_or_face), () -> reopenTradePwdPrompt(tipDialog, callback));
        } else {
            SecureManager.authenticate(tipDialog,
                    1, 1,
                    () -> startTradeLogin2FA(tipDialog, callback),
                    (errno, text) -> handleFaceTouchError(tipDialog, callback, (Integer) errno, (String) text)
            );
        }
    }

    /**
     * The stored password is passed to tradeLogin2FA as SecureManager returns it;
     * bindTradePwdSetResult stores it already encrypted, which is the form this request receives
     * elsewhere.
     */
    private static Unit startTradeLogin2FA(@NonNull FragmentActivity tipDialog, TradePwdCallback callback) {
        loginTrade2FA(tipDialog, SecureManager.INSTANCE.getStoredTradePwd(),
                (success, errno, msg) -> handleBiometricResult(callback, tipDialog, (Boolean) success, (Integer) errno, (String) msg));
        return null;
    }

    /**
     * Runs the 2FA trade login under a loading indicator and converts both outcomes into one
     * TradeLoginResultCallback call.
     */
    private static void loginTrade2FA(Activity activity, String tradePwd, TradeLoginResultCallback resultCallback) {
        new UserLoader().tradeLogin2FA(tradePwd)
                .compose(new WithLoading<>(activity))
                .subscribe(response -> onTradeLogin2FAResult(resultCallback, response), e -> onTradeLogin2FAError(resultCallback, e));
    }

    private static void onTradeLogin2FAResult(TradeLoginResultCallback resultCallback, BaseResponse response) {
        // The trade-login flags in SecureManager and the cached user are set only on success,
        // before the callback sees the result.
        if (response.isSuccess()) {
            SecureManager.INSTANCE.markTradeLogin();
            SingleManager.getUserInfo().setTradeLogin(true);
        }
        resultCallback.onResult(response.isSuccess(), response.getCode(), response.getMsg());
    }

    private static void onTradeLogin2FAError(TradeLoginResultCallback resultCallback, Throwable e) {
        // Transport errors are reported as failure with code -1 and a localized network message,
        // and the exception is dropped; handleBiometricResult then toasts that message.
        resultCallback.onResult(Boolean.FALSE, -1, ResourceUtils.getString(R.string.network_error_try_again));
    }

    private static void submitTradePassword(DialogAuthInputView et, YXDialog word, FragmentActivity activity, boolean isFirst2fa, UserLoader userLoader, TradePwdCallback callback, View it) {
        // Empty input is ignored and the dialog stays open. Otherwise the dialog closes, loading
        // shows, and the encrypted password goes to verifyTradePassword on a first 2FA or to
        // tradeLogin otherwise; this method does not dismiss the loading indicator.
        String tradePsw = et.getInputString();
        if (TextUtils.isEmpty(tradePsw)) {
            return;
        }
        word.dismiss();
        Tip.showLoading(activity);
        String encryptPwd = PasswordEncryptor.encrypt(tradePsw);
        Observable observable;
        if (isFirst2fa) {
            observable = userLoader.verifyTradePassword(encryptPwd);
        } else {
            observable = userLoader.tradeLogin(encryptPwd);
        }
        // The observer gets the plain password as typed, next to the encrypted one already sent.
        observable.subscribe(new TradePwdVerifyObserver(tradePsw, isFirst2fa, callback, activity));
    }

    public static boolean isFaceFingerprintSupported() { //是否支持 人脸或指纹验证
        // Both features must be on (compare startBiometricOrPasswordVerify, which needs only one),
        // and biometrics must be enabled in SecureManager.
        if (!SingleManager.getFeatureStrategy().isSupportFeaturesAnd(Feature.ORDER_FACEFINGERPRINT, Feature.SETTING_2FA)) { //feature关闭
            return false;
        }
        return SecureManager.INSTANCE.isBiometricEnabled();
    }

    //切换账号时的交易密码输入框
    public static YXDialog showSwitchAccountPwdDialog(Activity activity, String label, Function<String, Object> function) {
        // Builds and returns the dialog without showing it, so the caller must call show(); it
        // returns null when Tip cannot create the dialog. The window is full width and
        // bottom-aligned with a slide animation.
        int layoutId = R.layout.dialog_switch_trade_account_password_input;
        YXDialog dialog = Tip.createDialog(activity, layoutId, false);
        if (dialog == null) {
            return null;
        }
        Window window = dialog.getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.windowAnimations = R.style.bottom_dialog_anim_style;
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialog.getWindow().setGravity(Gravity.BOTTOM);

        View closeIv = dialog.findViewById(R.id.iv_close);
        View submitBtn = dialog.findViewById(R.id.submit_btn);
        TextView accountTv = dialog.findViewById(R.id.tv_account);
        DialogAuthInputView passwordEt = dialog.findViewById(R.id.password_et);
        // Submit is enabled only while the input is non-empty, and applyAccountPassword checks for
        // emptiness again.
        passwordEt.setAfterTextChangeListener(s -> submitBtn.setEnabled(s.length() > 0));
        accountTv.setText(label);
        closeIv.setOnClickListener(it -> dismissDialog(dialog, it));
        submitBtn.setOnClickListener(it -> applyAccountPassword(passwordEt, dialog, function, it));
        passwordEt.postDelayed(() -> {
            passwordEt.forceInputViewGetFocus();
        }, 100);
        return dialog;
    }

    private static void applyAccountPassword(DialogAuthInputView inputEt, YXDialog dialog,
                                             Function function, View it) {
        // Empty input leaves the dialog open. Otherwise the dialog closes before function runs,
        // and any exception from function is rethrown wrapped in a RuntimeException inside the
        // click handler.
        String password = inputEt.getInputString();
        if (TextUtils.isEmpty(password)) {
            return;
        }
        dialog.dismiss();
        try {
            function.apply(password);
        } catch (Throwable e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * 刷新用户信息后重置行情权限
     */
    public static void refreshQuoteAuth(Activity activity, boolean withLoading, LifecycleTransformer transformer, Consumer<Object> callback) {
        // The user info is reloaded; on success it is saved and the quote authorization is reset.
        // The callback receives either the QuoteHttpResponse or the Throwable, so callers must
        // check the type. The loading indicator shown here is dismissed on both paths.
        if (withLoading) {
            Tip.showLoading(activity);
        }
        new UserLoader().getUserInfoAggregation(withLoading)
                .flatMap(UserUtil::resetQuoteAuthIfSuccess)
                .compose(transformer)
                .subscribe(new ApiObserver<QuoteHttpResponse>() {
                    @Override
                    public void onNext(QuoteHttpResponse quoteHttpResponse) {
                        if (withLoading) {
                            Tip.dismissLoading();
                        }
                        if (callback != null) {
                            callback.accept(quoteHttpResponse);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        if (withLoading) {
                            Tip.dismissLoading();
                        }
                        if (callback != null) {
                            callback.accept(e);
                        }
                    }
                });
    }

    /**
     * A failed user-info response becomes a stream error, so the quote reset is skipped and the
     * callback receives that exception.
     */
    private static ObservableSource resetQuoteAuthIfSuccess(BaseResponse<UserInfoResponse> response) {
        if (response.isSuccess()) {
            SingleManager.getUserInfo().saveUserInfo(response.getData());
            return QuoteModelHelper.getQuoteHttpLoader().resetQuoteAuth();
        }
        return Observable.error(new Exception("刷新用户权限失败"));
    }

    public static YXDialog showAdvertDialog(Activity activity, AdvertisingPopResponse response) {
        // Returns null with no dialog for a null or empty list. Only the first entry is displayed,
        // and unlike most dialogs here this one is shown before it is returned.
        if (response.getList() == null || response.getList().isEmpty()) {
            return null;
        }
        YXDialog dialog = Tip.createDialog(activity, R.layout.dialog_advertising, true);
        // Zero horizontal margin and MATCH_PARENT width stretch the advert across the screen; the
        // attributes are written back explicitly.
        if (dialog.getWindow() != null) {
            WindowManager.LayoutParams attributes = dialog.getWindow().getAttributes();
            attributes.horizontalMargin = 0;
            attributes.width = (int) WindowManager.LayoutParams.MATCH_PARENT;
            dialog.getWindow().setAttributes(attributes);
        }
        ImageView advertIv = dialog.findViewById(R.id.iv_advert);
        View closeIv = dialog.findViewById(R.id.iv_advert_close);
        AdvertisingPopResponse.Data data = (AdvertisingPopResponse.Data) response.getList().get(0);
        ImageLoader.load(activity, data.getImageUrl(), R.drawable.icon_advert_place_holder, advertIv);
        closeIv.setOnClickListener(view -> dismissDialog(dialog, view));
        advertIv.setOnClickListener(view -> jumpFromAdvert(activity, data, dialog, view));
        dialog.show();
        return dialog;
    }

    private static void jumpFromAdvert(Activity activity, AdvertisingPopResponse.Data data, YXDialog dialog, View it) {
        // Opens the advert's jump target first, then closes the popup.
        YXUtils.openJumpTarget(activity, data.getJumpType(), data.getJumpUrl());
        dialog.dismiss();
    }

    public static void fetchBmpQuoteToken() {
        // Runs only with the feature on, the user logged out, no quota info cached, and no request
        // in flight; all four must hold before the flag is claimed.
        if (!SingleManager.getFeatureStrategy().isSupportFeature(Feature.BMP_QUOTE_HK)) {
            return;
        }
        if (SingleManager.getUserInfo().isLogin()) {
            return;
        }
        if (!TextUtils.isEmpty(SingleManager.getUserInfo().getUserQuotaInfo())) {
            return;
        }
        if (!bmpQuoteRequestIdle) {
            return;
        }
        bmpQuoteRequestIdle = false;
        // Failed responses are filtered out, and doFinally resets the flag on completion, error or
        // disposal, so one failure cannot block later calls.
        new UserLoader().queryBMPQuoteToken()
                .filter(BaseResponse::isSuccess)
                .doFinally(UserUtil::resetBmpQuoteRequest)
                .subscribe(new ApiObserver<BaseResponse<BMPTokenResp>>() {
                    @Override
                    public void onNext(BaseResponse<BMPTokenResp> response) {
                        // The login state is checked again because the user may have logged in
                        // while the request ran; quota info is stored only for a user who is still
                        // logged out.
                        if (!SingleManager.getUserInfo().isLogin()) {
                            SingleManager.getUserInfo().setUserQuotaInfo(response.getData().getUserQuotaInfo());
                        }
                    }
                });
    }

    /**
     * doFinally action that lets the next fetchBmpQuoteToken call proceed.
     */
    private static void resetBmpQuoteRequest() {
        bmpQuoteRequestIdle = true;
    }

    /**
     * 检查报价券
     */
    public static void checkQuoteCoupon(String access, Activity activity, boolean showProgress, Consumer<Boolean> consumer) {
        // An empty access value answers false synchronously, with no request. With no activity
        // given, the top activity is used, and loading appears only when an activity is available
        // and showProgress is true.
        if (TextUtils.isEmpty(access)) {
            consumer.accept(false);
            return;
        }
        if (activity == null) {
            activity = BaseApplication.getTopActivity();
        }
        UserLoader userLoader = new UserLoader();
        Observable<BaseResponse<QuoteCouponResponse>> observable = userLoader.getUnusedQuoteCoupon(CouponRequestFactory.create(access));
        if (activity != null && showProgress) {
            observable = observable.compose(new WithLoading<>(activity));
        }
        observable.subscribe(new NextObserver<BaseResponse<QuoteCouponResponse>>() {
            @Override
            public void onError(Throwable e) {
                super.onError(e);
                if (consumer != null) {
                    consumer.accept(false);
                }
            }

            @Override
            public void onNext(BaseResponse<QuoteCouponResponse> response) {
                super.onNext(response);
                // True only for a successful response whose data says a coupon is available; every
                // other response, and any error, answers false.
                if (response.isSuccess() && response.getData() != null && response.getData().hasQuoteCoupon()) {
                    if (consumer != null) {
                        consumer.accept(true);
                    }
                } else {
                    if (consumer != null) {
                        consumer.accept(false);
                    }
                }
            }
        });
    }

    public static void mergeSubscribeStrategy2(String clientId) {
        // An empty clientId or "0" skips the merge request entirely. A rejected response is only
        // logged.
        if (TextUtils.isEmpty(clientId) || "0".equals(clientId)) {
            return;
        }
        new StrategyLoader().mergeSubscribeStrategy(clientId)
                .subscribe(new ApiObserver<BaseResponse<Object>>() {
                    @Override
                    public void onNext(BaseResponse<Object> objectBaseResponse) {
                        super.onNext(objectBaseResponse);
                        if (!objectBaseResponse.isSuccess()) {
                            YXLog.e("UserUtil", objectBaseResponse.getMsg());
                        }
                    }
                });
    }

    public static void showLoginTipBase(BaseActivity topActivity) {
        // Shows the same fund-service dialog as showTipForContact, for callers holding a
        // BaseActivity.
        Tip.showFundServiceDialog(topActivity).show();
    }

    static YXDialog showFragmentTradePwdDialog(FragmentActivity activity, boolean isFirst2fa, TradePwdCallback callback) {
        // Package-level wrapper for the grid-style password dialog; the returned dialog is not yet
        // shown.
        return createTradePwdLoginDialog(activity, isFirst2fa, callback);
    }

    private static YXDialog createTradePwdLoginDialog(FragmentActivity activity, boolean isFirst2fa, TradePwdCallback callback) {
        // Builds the grid password dialog without showing it; it returns null if Tip cannot create
        // it. TradePwdLoginListener handles completed input, with isFirst2fa choosing between
        // verification and login.
        UserLoader userLoader = new UserLoader();
        YXDialog dialog = Tip.createDialog(activity, R.layout.dialog_trade_pwd_2fa_login, false);
        if (dialog == null) {
            return null;
        }
        View closeIv = dialog.findViewById(R.id.close_iv);
        // Closing with the X reports failure code -1 with an empty message before dismissing, so
        // callers can tell a user abort apart from a server failure.
        closeIv.setOnClickListener(view -> closeAsFailed(callback, dialog, view));
        final GridPasswordView passwordEt = dialog.findViewById(R.id.grid_password_view);
        passwordEt.setFocusBg(R.drawable.dialog_password_focus_bg);
        passwordEt.setNormalBg(R.drawable.dialog_password_normal_bg);
        passwordEt.postDelayed(() -> {
            passwordEt.forceInputViewGetFocus();
        }, 100);
        passwordEt.setOnPasswordChangedListener(new TradePwdLoginListener(dialog, activity, isFirst2fa, userLoader, callback));
        View biometricLayout = dialog.findViewById(R.id.tvBioUnlock);
        // The biometric entry appears only for a non-null callback that asks for it; a tap hands
        // the dialog to the callback.
        boolean isShowFingerLayout = callback != null && callback.shouldShowBiometric();
        biometricLayout.setVisibility(isShowFingerLayout ? View.VISIBLE : View.GONE);
        biometricLayout.setOnClickListener(view -> onBiometricClicked(callback, dialog, view));
        // The forgot-password entry appears only for a non-null callback that asks for it. A tap
        // opens the identity screen but leaves this dialog open and does not notify the callback.
        boolean isShowForgetPassword = callback != null && callback.shouldShowForgetPwd() ? true : false;
        View forgetPasswordTv = dialog.findViewById(R.id.tvForgetPassword);
        forgetPasswordTv.setVisibility(isShowForgetPassword ? View.VISIBLE : View.GONE);
        forgetPasswordTv.setOnClickListener(view -> openForgetTradePwd(activity, view));
        return dialog;
    }

    /**
     * Used by the grid dialog's close button: callback first, then dismiss.
     */
    private static void closeAsFailed(@Nullable TradePwdCallback callback, YXDialog dialog, View it) {
        if (callback != null) {
            callback.onFailed(-1, "");
        }
        dialog.dismiss();
    }

    /**
     * Guards against a null callback, even though the row is hidden in that case.
     */
    private static void onBiometricClicked(TradePwdCallback callback, YXDialog dialog, View it) {
        if (callback != null) {
            callback.onBiometricClicked(dialog);
        }
    }

    /**
     * Launches trade-password identity verification from the forgot-password entry.
     */
    private static void openForgetTradePwd(FragmentActivity activity, View it) {
        TradePwdIdentifyActivity.launchDefault(activity);
    }

    public static YXDialog showFundAllocatePwdDialog(FragmentActivity activity, String fundAccount,
                                                     @Nullable TradePwdCallback callback) {
        // 如果是2FA
        if (SingleManager.getFeatureStrategy().isSupportFeature(Feature.SETTING_2FA)) {
            return createTradePwdLoginDialog(activity, true, callback);
        }
        UserLoader userLoader = new UserLoader();
        YXDialog dialog = Tip.createDialog(activity, R.layout.dialog_fund_allocate_trade_password_input, false);
        // Without 2FA, a null fundAccount returns null as well as a missing dialog, because the
        // tip text needs the account to format and highlight.
        if (dialog == null || fundAccount == null) {
            return null;
        }
        WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
        layoutParams.windowAnimations = R.style.bottom_dialog_anim_style;
        layoutParams.dimAmount = 0.3f;
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        TextView titleTv = dialog.findViewById(R.id.title_tv);
        View closeIv = dialog.findViewById(R.id.iv_close);
        View submitBtn = dialog.findViewById(R.id.submit_btn);
        TextView tipTv = dialog.findViewById(R.id.tv_input_tip);
        DialogAuthInputView passwordEt = dialog.findViewById(R.id.password_et);
        // The tip text includes the fund account, and that substring is then highlighted in the
        // primary colour.
        tipTv.setText(ResourceUtils.formatString(R.string.fund_allocate_trade_psw_input_pattern, fundAccount));
        ViewClickUtils.highlight(tipTv, fundAccount, ResourceUtils.getColor(R.color.colorPrimary), false, null);

        if(SingleManager.getFeatureStrategy().isSupportFeature(Feature.SETTING_2FA)){
            titleTv.setText(R.string.input_trade_password);
            passwordEt.setHintText(R.string.input_trade_password);
        }else {
            titleTv.setText(R.string.please_enter_the_securities_account_password);
            passwordEt.setHintText(R.string.please_enter_the_securities_account_password);
        }

        // Cancel reports code -1 with an empty message; submit verifies the password against this
        // specific fund account.
        closeIv.setOnClickListener(view -> closeInputDialog(callback, dialog, view));
        submitBtn.setOnClickListener(view -> submitFundAccountPassword(passwordEt, dialog, activity, userLoader, fundAccount, callback, view));
        passwordEt.postDelayed(() -> {
            passwordEt.forceInputViewGetFocus();
        }, 100);
        return dialog;
    }

    /**
     * Reports a user cancel (-1, empty message) before closing the fund-allocation dialog.
     */
    private static void closeInputDialog(@Nullable TradePwdCallback callback, YXDialog dialog, View it) {
        if (callback != null) {
            callback.onFailed(-1, "");
        }
        dialog.dismiss();
    }

    private static void submitFundAccountPassword(DialogAuthInputView et, YXDialog word, FragmentActivity activity, UserLoader userLoader, String fundAccount, TradePwdCallback callback, View it) {
        // Empty input leaves the dialog open. Otherwise the dialog closes, loading shows, and the
        // encrypted password is checked against the fund account; FundAccountPwdObserver reports
        // the result to the callback.
        String tradePsw = et.getInputString();
        if (TextUtils.isEmpty(tradePsw)) {
            return;
        }
        word.dismiss();
        Tip.showLoading(activity);
        userLoader.verifyFundAccountWithPsw(fundAccount, PasswordEncryptor.encrypt(tradePsw))
                .subscribe(new FundAccountPwdObserver(callback));
    }

    public static YXDialog showNoTradePwdDialog(Activity topActivity, Tip.ConfirmListener confirmListener) {
        // Yes runs confirmListener; No only closes the dialog through doNothing.
        return Tip.showConfirmCancelDialog(topActivity,
                ResourceUtils.getString(R.string.no_trade_password),
                ResourceUtils.getString(R.string.yes), confirmListener,
                ResourceUtils.getString(R.string.no),
                () -> doNothing());
    }

    /**
     * Explicit no-op action for the No button.
     */
    private static void doNothing() {
        //默认什么也不需要进行处理
    }

    static void setTradePwdWithConfirm(Activity activity, String password, final boolean showSuccessDialog,
                                       final TradePwdCallback callback) {
        // showSuccessDialog selects the follow-up after setting the password: true requests a
        // trade token, false runs a 2FA trade login.
        setTradePwd2FA(activity, password, showSuccessDialog, callback);
    }

    public static YXDialog showDefaultTradePwdDialog(final Activity tipDialog,
                                                     final TradePwdCallback callback) {
        // The activity must be a FragmentActivity, or the cast throws; isFirst2fa is false, so the
        // password goes to trade login rather than first verification.
        return showTradePwdInputDialog((FragmentActivity) tipDialog, false, callback);
    }

    public static YXDialog showSetTradePwdWithIdVerify(Activity activity, final TradePwdCallback callback) {
        // Requests identity verification first; with that feature on, this returns null and
        // launches the identify screen instead of a dialog.
        return showSetTradePwdDialog(activity, false, true, callback);
    }

    public static YXDialog showSetTradePwd2faDialog(Activity activity, final TradePwdCallback callback) {
        // Builds the 2FA set-password dialog without showing it. Its width is the screen width
        // minus 15 dp on each side; for a 1080-pixel-wide screen where 15 dp converts to 45 px,
        // that gives 990.
        UserLoader userLoader = new UserLoader();
        YXDialog dialog = Tip.createDialog(activity, R.layout.dialog_set_trade_pwd_2fa, false);
        if (dialog == null) {
            return null;
        }
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.width = UIUtil.getWindowScreenWidth(activity) - UIUtil.dip2px(15) * 2;
        dialog.getWindow().setAttributes(lp);

        TextView titleTv = dialog.findViewById(R.id.title_tv);
        TextView tipTv = dialog.findViewById(R.id.tip_tv);
        ImageView closeIv = dialog.findViewById(R.id.close_iv);

        titleTv.setText(R.string.input_trade_password);
        tipTv.setVisibility(View.GONE);
        closeIv.setOnClickListener(v -> closeGridPwdDialog(callback, dialog, v));

        final GridPasswordView passwordView = dialog.findViewById(R.id.grid_password_view);
        passwordView.setFocusBg(R.drawable.dialog_password_focus_bg);
        passwordView.setNormalBg(R.drawable.dialog_password_normal_bg);
        // SetTradePwdPasswordListener owns the entry and confirmation logic for this dialog; the
        // close button reports code -1 to the callback.
        passwordView.setOnPasswordChangedListener(new SetTradePwdPasswordListener(dialog, userLoader, activity, callback));
        passwordView.postDelayed(() -> {
            passwordView.forceInputViewGetFocus();
        }, 100);
        return dialog;
    }

    /**
     * Reports failure (-1, empty message) before closing the 2FA set-password dialog.
     */
    private static void closeGridPwdDialog(@Nullable TradePwdCallback callback, YXDialog dialog, View it) {
        if (callback != null) {
            callback.onFailed(-1, "");
        }
        dialog.dismiss();
    }

    public static YXDialog showTradePwdSetup(Activity activity, TradePwdCallback callback) {
        // Plain setup: no identity verification, and isLogin false, so the follow-up is the 2FA
        // trade login rather than a trade-token request.
        return showSetTradePwdDialog(activity, false, false, callback);
    }

    public static YXDialog showSetTradePwdDialog(Activity activity, boolean isLogin, boolean needIdentityVerify, TradePwdCallback callback) {
        // Identity verification happens only when requested and the feature is on; the identify
        // screen is launched and null is returned, so the callback is not called from here.
        boolean allowVerify = SingleManager.getFeatureStrategy().isSupportFeature(Feature.SETTING_PASSWORD_ID_VERIFICATION);
        if (needIdentityVerify && allowVerify) {
            TradePwdIdentifyActivity.launch(activity, true);
            return null;
        }
        YXDialog dialog = Tip.createDialog(activity, R.layout.dialog_set_trade_pwd_2fa, false);
        if (dialog == null) {
            return null;
        }
        WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
        layoutParams.windowAnimations = R.style.bottom_dialog_anim_style;
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        TextView titleTv = dialog.findViewById(R.id.title_tv);
        View closeIv = dialog.findViewById(R.id.close_iv);
        closeIv.setOnClickListener(it -> closeSetTradePwdDialog(dialog, callback, it));

        final GridPasswordView passwordEt = dialog.findViewById(R.id.grid_password_view);
        passwordEt.setFocusBg(R.drawable.dialog_password_focus_bg);
        passwordEt.setNormalBg(R.drawable.dialog_password_normal_bg);
        // Two-pass entry: the first complete password is held and the grid cleared with the title
        // changed to "confirm"; the second is compared. For example, 123456 then 123456 goes on to
        // set the password, while 123456 then 654321 closes the dialog and offers a retry.
        passwordEt.setOnPasswordChangedListener(new GridPasswordView.OnPasswordChangedListener() {
            // Per-dialog state for the two-pass entry; a new dialog starts again at the first
            // pass.
            private String firstPwd;
            private boolean isFirstTime = true;

            @Override
            public void onPasswordChanged(String psw) {

            }

            @Override
            public void onPasswordComplete(String psw) {
                if (isFirstTime) {
                    isFirstTime = false;
                    firstPwd = psw;
                    titleTv.setText(R.string.confirm_trade_password);

                    //清除界面,让用户再次填写一次密码
                    passwordEt.clearPassword();
                } else {
                    //认为是第二次填写密码
                    if (!TextUtils.equals(firstPwd, psw)) {
                        //两次密码不一致，提示后重新设置
                        dialog.dismiss();
                        Tip.showTitledConfirmDialog(activity,
                                ResourceUtils.getString(R.string.twise_password_no_match),
                                () -> retry(activity, callback),
                                ResourceUtils.getString(R.string.trade_pwd_input_again));
                    } else {
                        dialog.dismiss();
                        // isLogin is passed as showSuccessDialog, which chooses between the
                        // trade-token follow-up and the 2FA login follow-up.
                        setTradePwdWithConfirm(activity, firstPwd, isLogin, callback);
                    }
                }
            }

            // The retry goes through showSetTradePwdWithIdVerify, so when identity verification is
            // enabled, the user is taken to the identify screen rather than a fresh entry dialog.
            private void retry(Activity activity, TradePwdCallback callback) {
                showSetTradePwdWithIdVerify(activity, callback);
            }
        });
        passwordEt.postDelayed(() -> {
            passwordEt.forceInputViewGetFocus();
        }, 100);
        return dialog;
    }

    /**
     * Here the dialog is dismissed before the callback is told, the reverse of the other close
     * handlers.
     */
    private static void closeSetTradePwdDialog(YXDialog dialog, TradePwdCallback callback, View it) {
        dialog.dismiss();
        if (callback != null) {
            callback.onFailed(-1, "");
        }
    }

    private static void setTradePwd2FA(Activity activity, String tradePsw, boolean showSuccessDialog, TradePwdCallback callback) {
        // The encrypted password is sent under a loading indicator; the plain password is passed
        // on so that later steps can encrypt it again for their own requests.
        UserLoader userLoader = new UserLoader();
        SetTradePwdRequestBody requestBody = new SetTradePwdRequestBody();
        requestBody.setAppTraderPwd(PasswordEncryptor.encrypt(tradePsw));
        Observable observable = userLoader
                .setTradePwd2FA(requestBody)
                .compose(new WithLoading<>(activity));
        if (showSuccessDialog) {
            bindTradePwdSetFlow(observable, tradePsw, callback);
        } else {
            bindTradePwdSetResult(observable, tradePsw, callback);
        }
    }

    private static void bindTradePwdSetResult(Observable observable,
                                              final String tradePsw, final TradePwdCallback callback) {
        // After a successful set, the stream switches to the 2FA trade login. A failed set is
        // reported inside the handler, which returns a source that never emits, so this observer
        // does not report it a second time.
        observable.flatMap((Function<BaseResponse, ObservableSource>)
                        response -> handleTradePwd2FASetResponse(tradePsw, callback, response))
                .subscribe(new ApiObserver<BaseResponse<LoginResponse>>() {
                    @Override
                    public void onNext(BaseResponse<LoginResponse> response) {
                        // A successful login stores the password in encrypted form (the same form
                        // startTradeLogin2FA later sends), marks trade login in both places and
                        // calls onVerified.
                        if (response.isSuccess()) {
                            SecureManager secureManager = SecureManager.INSTANCE;
                            secureManager.saveTradePassword(PasswordEncryptor.encrypt(tradePsw));
                            secureManager.markTradeLogin();
                            SingleManager.getUserInfo().setTradeLogin(true);
                            if (callback != null) {
                                callback.onVerified();
                            }
                        } else {
                            if (callback != null) {
                                callback.onFailed(response.getCode(), response.getMsg());
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        if (callback != null) {
                            callback.onFailed(-1, e.getMessage());
                        }
                    }
                });
    }

    private static void bindTradePwdSetFlow(Observable observable,
                                            final String tradePsw, final TradePwdCallback callback) {
        // Same shape as bindTradePwdSetResult, but the follow-up is a trade-token request and
        // success calls onTradeLoginSuccess with the response.
        observable.flatMap((Function<BaseResponse, ObservableSource>)
                        response -> handleTradePwdSetResponse(tradePsw, callback, response))
                .subscribe(new ApiObserver<BaseResponse<LoginResponse>>() {
                    @Override
                    public void onNext(BaseResponse<LoginResponse> response) {
                        super.onNext(response);
                        if (response.isSuccess()) {
                            // On success the encrypted password is stored and trade login is
                            // marked, then the callback receives the full login response.
                            SecureManager secureManager = SecureManager.INSTANCE;
                            secureManager.saveTradePassword(PasswordEncryptor.encrypt(tradePsw));
                            secureManager.markTradeLogin();
                            SingleManager.getUserInfo().setTradeLogin(true);
                            if (callback != null) {
                                callback.onTradeLoginSuccess(response);
                            }
                        } else {
                            if (callback != null) {
                                callback.onFailed(response.getCode(), response.getMsg());
                            }
                        }
                    }

                    // As in bindTradePwdSetResult, a stream error here reaches the
                    // callback.
                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        if (callback != null) {
                            callback.onFailed(-1, e.getMessage());
                        }
                    }
                });
    }

    private static ObservableSource handleTradePwdSetResponse(String tradePsw, TradePwdCallback callback, BaseResponse response) {
        // On success the cached user is marked as having a trade password before the token request
        // starts.
        if (response.isSuccess()) {
            SingleManager.getUserInfo().setTradePassword(true);
            return new UserLoader().getTradeToken(PasswordEncryptor.encrypt(tradePsw));
        } else {
            if (callback != null) {
                callback.onFailed(response.getCode(), response.getMsg());
            }
            // The toast shows when there is no callback, or when the callback asks for failure
            // toasts.
            if (callback == null || callback.shouldShowFailureToast()) {
                Tip.showToastText(response.getMsg());
            }
            // Observable.never() emits nothing and never terminates, so the downstream observer
            // stays silent after the failure has been reported here.
            return Observable.never();
        }
    }

    private static ObservableSource handleTradePwd2FASetResponse(String tradePsw, TradePwdCallback callback, BaseResponse response) {
        // Twin of handleTradePwdSetResponse whose success path is a 2FA trade login with the
        // encrypted password; failure handling is identical.
        if (response.isSuccess()) {
            SingleManager.getUserInfo().setTradePassword(true);
            return new UserLoader().tradeLogin2FA(PasswordEncryptor.encrypt(tradePsw));
        } else {
            if (callback != null) {
                callback.onFailed(response.getCode(), response.getMsg());
            }
            if (callback == null || callback.shouldShowFailureToast()) {
                Tip.showToastText(response.getMsg());
            }
            return Observable.never();
        }
    }

    public static YXDialog showTradePwdInputDialog(final FragmentActivity activity, boolean isFirst2fa, final TradePwdCallback callback) {

        // With 2FA the grid dialog is used. Otherwise a text-input dialog with cancel and confirm
        // is built, and in both cases it is returned unshown, or as null if creation fails.
        boolean enabled2FA = SingleManager.getFeatureStrategy().isSupportFeature(Feature.SETTING_2FA);
        //正常2FA的方式
        if (enabled2FA) {
            return createTradePwdLoginDialog(activity, isFirst2fa, callback);
        }

        UserLoader userLoader = new UserLoader();

        YXDialog dialog = Tip.createDialog(activity, R.layout.dialog_trade_pwd_login, false);
        if (dialog == null) {
            return null;
        }

        final TextView cancelTv = dialog.findViewById(R.id.tv_cancel);
        final TextView confirmTv = dialog.findViewById(R.id.tv_confirm);

        final DialogAuthInputView et = dialog.findViewById(R.id.password_et);

        cancelTv.setOnClickListener(it -> cancelLoginDialog(callback, dialog, it));
        confirmTv.setOnClickListener(it -> submitTradePassword(et, dialog, activity, isFirst2fa, userLoader, callback, it));
        // The method reference asks the input to take focus 100 ms after this call, through the
        // view's message queue.
        et.postDelayed(et::forceInputViewGetFocus, 100);
        return dialog;

    }

    /**
     * Cancel on the non-2FA dialog: code -1 with an empty message, then dismiss.
     */
    private static void cancelLoginDialog(@Nullable TradePwdCallback callback, YXDialog dialog, View it) {
        if (callback != null) {
            callback.onFailed(-1, "");
        }
        dialog.dismiss();
    }

    /**
     * Returns null as the Unit the Kotlin result callback expects; success calls onVerified, so
     * callback must be non-null on that path.
     */
    private static Unit handleBiometricResult(final TradePwdCallback callback, FragmentActivity activity,
                                                    Boolean success, Integer errno, String msg) {

        if (!success) {
            // For these codes, biometric and face unlock are switched off and the stored password
            // is replaced with an empty string, so the next attempt cannot reuse it; the user is
            // sent to the password dialog.
            if (errno == 600003
                    || errno == 600007
                    || errno == 50002) { // 需要重新登陆交易
                // 清空了交易密码
                SecureManager secureManager = SecureManager.INSTANCE;
                secureManager.setBiometricEnabled(false);
                secureManager.setFaceEnabled(false);
                secureManager.saveTradePassword("");
                Tip.showConfirmDialog(activity,
                        ResourceUtils.getString(R.string.biometric_unlocking_for_transactions_has_expired),
                        () -> reopenTradePwdInput(activity, callback));
            } else {
                // Other failures, including the -1 network error from onTradeLogin2FAError, only
                // show the message, and the callback is not notified.
                Tip.showToastText(msg);
            }
        } else {
            callback.onVerified();
        }
        return null;
    }


    public static String getFundAccountTypeLabel(LoginResponse.FundAccount it) {
        // The first matching rule wins, in this order: business type "302", business type "600",
        // daily margin, margin, crypto (the literal "B"), and cash otherwise. An account that is
        // both daily margin and margin gets the daily-margin label.
        if (it.containBusinessType("302")) {
            return ResourceUtils.getString(R.string.option_account_label);
        }
        if (it.containBusinessType("600")) {
            return ResourceUtils.getString(R.string.stock_label_short_self);
        }
        if (it.isDailyMargin()) {
            return ResourceUtils.getString(R.string.daily_margin_account_label);
        }
        if (it.isMargin()) {
            return ResourceUtils.getString(R.string.margin_account_label);
        }
        if (it.isCrypto()) {
            return "B";
        }
        return ResourceUtils.getString(R.string.cash_account_label);
    }

    // 获取账号的label
    public static String findAccountLabel(String fundAccount) {
        // A null list or no matching account gives "". Objects.equals lets a null fundAccount
        // match an entry whose account is also null.
        List<LoginResponse.FundAccount> accounts = SingleManager.getUserInfo().getAccountStatusInfoList();
        if (accounts == null) {
            return "";
        }
        for (LoginResponse.FundAccount account : accounts) {
            if (Objects.equals(account.getFundAccount(), fundAccount)) {
                return getFundAccountTypeLabel(account);
            }
        }
        return "";
    }

    // 获取当前账号的label
    public static String getCurrentAccountLabel() {
        // Label for the cached user's current fund account, or "" when it is not in the status
        // list.
        return findAccountLabel(SingleManager.getUserInfo().getFundAccount());
    }

    public static String getFundAccountDisplayName(LoginResponse.FundAccount it) {
        // Same first-match order as getFundAccountTypeLabel, except that daily margin is detected
        // by business type "700" rather than isDailyMargin, and crypto maps to a localized name.
        if (it.containBusinessType("302")) {
            return ResourceUtils.getString(R.string.account_type_us_option);
        }
        if (it.containBusinessType("600")) {
            return ResourceUtils.formatString(R.string.fund_allot_short_sell, ResourceUtils.getString(R.string.us_account));
        }
        if (it.containBusinessType("700")) {
            return ResourceUtils.getString(R.string.account_type_daily_margin);
        }
        if (it.isMargin()) {
            return ResourceUtils.getString(R.string.account_type_margin);
        }
        if (it.isCrypto()) {
            return ResourceUtils.getString(R.string.virtual_asset_account);
        }
        return ResourceUtils.getString(R.string.account_type_cash);
    }

    // 获取当前账号的名称
    public static String getCurrentAccountDisplayName() {
        // Display name for the current fund account, or "" when it cannot be found.
        return findAccountDisplayName(SingleManager.getUserInfo().getFundAccount());
    }

    // 获取账号的名称
    public static String findAccountDisplayName(String fundAccount) {
        // Linear search of the status list with the same rules as findAccountLabel: null list or
        // no match gives "".
        List<LoginResponse.FundAccount> accounts = SingleManager.getUserInfo().getAccountStatusInfoList();
        if (accounts == null) {
            return "";
        }
        for (LoginResponse.FundAccount account : accounts) {
            if (Objects.equals(account.getFundAccount(), fundAccount)) {
                return getFundAccountDisplayName(account);
            }
        }
        return "";
    }

    public static boolean canSwitchAvailableAccount() {
        // Needs more than one available crypto fund account and the feature switch on; the list
        // must be non-null.
        return SingleManager.getUserInfo().getAvailableCryptosFundAccountList().size() > 1 &&
                FeatureSwitch.isEnabled(Feature.VA_SWITCH_ACCOUNT);
    }

    /**
     * 跳转到交易页面
     */
    private static void gotoMainTrade() {
        // Routes to the trade tab through the scheme navigator, using whichever activity is on
        // top.
        Activity topActivity = BaseApplication.getTopActivity();
        SchemeNavigator.navigate(topActivity, "fentaLor-goto://main_trade");
    }

    /**
     * 开户引导
     */
    private static void showOpenAccountGuide() {
        // Shows the open-account guide image; its action moves to the trade tab.
        Activity m = BaseApplication.getTopActivity();
        Tip.showNotifyDialog(m, R.drawable.bg_open_account_guide, () -> gotoMainTrade());
    }

    /**
     * 开户引导
     */
    public static boolean shouldShowOpenAccountPop() {
        // Only logged-in users who are neither pro users nor account holders are eligible.
        if (!SingleManager.getUserInfo().isLogin()) {
            return false;
        }
        if (SingleManager.getUserInfo().isProUser() || SingleManager.getUserInfo().isOpenedAccount()) {
            return false;
        }
        // The key is per uuid, so each user moves through the stored states independently: 0
        // (unset), then 1, then a timestamp, then -1 (done).
        String key = "key_open_account_pop_" + SingleManager.getUserInfo().getUuid();
        long value = SettingsStorage.getTools().getLong(key, 0L);
        if (value == -1) { //已显示
            return false;
        }
        Runnable runnable = UserUtil::showOpenAccountGuide;
        // The first eligible call only writes 1, so the guide is not shown on the first visit.
        if (value == 0) { //首次记录，不显示
            SettingsStorage.getTools().saveLong(key, 1L);
        } else if (value == 1) { //第一次显示
            // The second call stores the current time and schedules the guide 2 seconds later on
            // the UI thread.
            SettingsStorage.getTools().saveLong(key, System.currentTimeMillis());
            SingleManager
                    .getHandlerTools()
                    .postDelayToUi(runnable, 2000);
            return true;
        } else { //第二次显示
            // 86,400,000 ms per day. Integer division means more than 3 whole days: at 3.5 days 3
            // > 3 is false; at 4 days 4 > 3 is true, so -1 is stored and the guide shows a final
            // time.
            long day = 24 * 60 * 60 * 1000;//时间
            long fromTime = System.currentTimeMillis() - value;
            if (fromTime / day > 3) {
                SettingsStorage.getTools().saveLong(key, -1L);
                SingleManager
                        .getHandlerTools()
                        .postDelayToUi(runnable, 2000);
                return true;
            }
        }
        return false;
    }

    //更新不可交易的提示
    public static void updateMarqueeNotice(NotificationBar mNotificationBar, boolean show) {
        // With show, one notice is built from the permission text, with at most two lines and
        // fixed type and click settings, then set and displayed. Without show, the list is cleared
        // and the bar dismissed, since the message list stays empty.
        NotificationBar.NoticeBean message = null;
        if (show) {
            message = new NotificationBar.NoticeBean();
            message.setContent(ResourceUtils.getString(R.string.permission_out_tip));
            message.setType(3);
            MessageStrategy messageStrategy = new MessageStrategy();
            messageStrategy.setClickClose(0);
            messageStrategy.setClickResult(0);
            messageStrategy.setMaxLine(2);
            message.setCustomContent(messageStrategy);
        } else {
            mNotificationBar.clearMarqueeList();
        }
        List<NotificationBar.NoticeBean> msgList = new ArrayList<>();
        if (message != null) {
            msgList.add(message);
        }
        if (!msgList.isEmpty()) {
            mNotificationBar.setMarqueeDataList(msgList);
            mNotificationBar.showMarqueeNotification();
        } else {
            mNotificationBar.dismissMarqueeNotification();
        }
    }
}
