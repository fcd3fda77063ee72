/*
 * Handles named commands that web pages send through a YXWebView and answers each one through
 * notifySuccessToJs or notifyErrorToJs. handlerAction is the single entry point: it matches the
 * action string, reads the JSON payload, and does the native work or passes unknown actions to the
 * parent handler. Some commands answer at once, while login, phone binding, trade-password checks
 * and sharing answer later from activity-result, dialog or network callbacks that keep the action
 * name to route the reply. The dialog and popupWindow fields hold the one open trade-password
 * dialog and share popup, and activity ON_DESTROY observers dismiss them.
 */
package com.fentalor.stock.common.jshandler;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import com.google.gson.JsonObject;
import com.fentalor.stock.R;
import com.fentalor.stock.module.share.base.ShareBaseDialogFragment;
import com.fentalor.stock.module.share.base.ShareSnapshotDialogFragment;
import com.fentalor.stock.module.user.BindPhoneActivity;
import com.fentalor.stock.module.user.LoginActivity;
import com.fentalor.stock.utils.ResourceUtils;
import com.fentalor.stock.utils.UserActionHelper;
import com.fentalor.stock.utils.UserUtil;
import com.fentalor.stock.utils.YXUtils;
import com.fentalor.stock.utils.tip.Tip;
import com.fentalor.stock.views.dialog.YXDialog;
import com.yx.basic.base.BaseActivity;
import com.yx.basic.base.BaseApplication;
import com.yx.basic.common.Global;
import com.yx.basic.common.SingleManager;
import com.yx.basic.common.UserInfo;
import com.yx.basic.common.rx.NetworkObserver;
import com.yx.basic.common.rx.NextObserver;
import com.yx.basic.common.webview.JSActionUtil;
import com.yx.basic.common.webview.YXWebView;
import com.yx.basic.common.webview.handler.CommandJSActionHandler;
import com.yx.basic.model.http.api.user.UserLoader;
import com.yx.basic.model.http.api.user.response.UserInfoResponse;
import com.yx.basic.model.http.engine.base.BaseResponse;
import com.yx.basic.utils.AppUtils;
import com.yx.basic.utils.FileUtils;
import com.yx.basic.utils.ImageUtils;
import com.yx.basic.utils.NetUtil;
import com.yx.basic.utils.SharedPrefsUtils;
import com.yx.basic.utils.Utils;
import com.yx.basic.utils.log.ElkLog;
import com.yx.basic.utils.log.ElkLogDao;
import com.yx.basic.utils.log.YXLog;

import io.reactivex.rxjava3.core.Observable;

import java.io.File;
import java.io.FileOutputStream;

import sharepanel.ShareContent;
import sharepanel.ShareItem;
import sharepanel.ShareItemListener;
import sharepanel.SharePopup;
import sharepanel.SharePopupBuilder;

import org.json.JSONException;
import org.json.JSONObject;

import badge.MessageBadgeManager;
import com.trello.rxlifecycle4.android.ActivityEvent;

public class YXCommandJSActionHandler extends CommandJSActionHandler {

    /**
     * Trade-password dialog now open, or null when none is. checkTradePasswordAndNotify uses it as
     * a guard, and every dialog callback sets it back to null on success or failure so the next
     * command_trade_login can open a new one.
     */
    private Dialog dialog;


    @Keep
    public YXCommandJSActionHandler(YXWebView webView) {
        super(webView);
    }

    @Override
    public void handlerAction(String action, final String jsonObject) {
        String errorMsg = "";
        boolean isSuccess = false;
        switch (action) {
            case "command_logout_user_account":
                isSuccess = true;
                UserUtil.logoutSilently();
                break;
            case "command_goto_beerich":
                // 跳转到资讯，原生Native控制
                YXUtils.openBerichMain(mWebView.getActivity());
                return;
            // An already logged-in user gets the user-info JSON at once. Otherwise the login
            // screen opens, and the reply comes from onLoginResult.
            case "command_user_login":
                if (SingleManager.getUserInfo().isLogin()) {
                    notifySuccessToJs(action, JSActionUtil.getUserInfoJson());
                } else {
                    gotoLogin(action);
                }
                return;
            case "command_close_webview":
                // Sets RESULT_OK before closing so the activity that opened this page sees a
                // positive result.
                mWebView.getActivity().setResult(Activity.RESULT_OK);
                mWebView.closeWebView();
                isSuccess = true;
                break;
            case "command_refresh_data":
                try {
                    // A missing refresh_page key makes getString throw, and the page gets an
                    // error. A parsed request answers nothing, and it only marks RESULT_OK when
                    // the value is ask_stock_list.
                    JSONObject json = new JSONObject(jsonObject);
                    String refreshPage = json.getString("refresh_page");
                    if ("ask_stock_list".equals(refreshPage)) {
                        mWebView.getActivity().setResult(Activity.RESULT_OK);
                    }

                } catch (JSONException e) {
                    notifyErrorToJs(action, e.getMessage());
                }
                return;
            case "command_open_notification":
                isSuccess = true;
                AppUtils.gotoNotificationSetting(mWebView.getActivity());
                break;
            case "command_trade_login":
                // Replies later, from the trade-password dialog callbacks.
                checkTradePasswordAndNotify(action, jsonObject);
                return;
            case "command_open_system_settings":
                isSuccess = true;
                Intent intent = new Intent(Settings.ACTION_SETTINGS);
                mWebView.getActivity().startActivity(intent);
                break;
            case "command_is_support_google_pay":
                JsonObject jo = new JsonObject();
                // The reported supportGooglePay value is whatever YXUtils.isFeatureDisabled
                // returns.
                jo.addProperty("supportGooglePay",YXUtils.isFeatureDisabled());
                notifySuccessToJs(action,jo.toString());
                return;
            case "command_command_upload_firebase_event":
                isSuccess = true;
                break;
            case "command_screenshot_share_save":
                shareSnapshot(action);
                return;
            case "command_contact_service":
                UserUtil.showLoginTipBase(mWebView.getActivity());
                isSuccess = true;
                break;
            case "command_copy_to_pasteboard":
                try {
                    // An empty content string is refused with "content is empty!". A missing key
                    // or a bad payload is caught, and its toString becomes the error text for the
                    // shared reply.
                    JSONObject json = new JSONObject(jsonObject);
                    String content = json.getString("content");
                    if (!TextUtils.isEmpty(content)) {
                        ClipboardManager cm = (ClipboardManager) mWebView.getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                        // The clip has no label. Only the plain text is put on the clipboard.
                        ClipData mClipData = ClipData.newPlainText(null, content);
                        cm.setPrimaryClip(mClipData);
                        isSuccess = true;
                    } else {
                        errorMsg = "content is empty!";
                    }
                } catch (Exception e) {
                    errorMsg = e.toString();
                }
                break;
            case "command_refresh_user_token":
                refreshUserInfo(action, jsonObject);
                return;
            case "command_share":
                handleShare(action, jsonObject);
                return;
            case "command_all_msg_read":
                YXLog.d(TAG, jsonObject);
                try {
                    JSONObject json = new JSONObject(jsonObject);
                    // An absent read key counts as true, so an empty object {} marks every message
                    // read. A payload that fails to parse is logged and still reported as success.
                    boolean read = json.optBoolean("read", true);
                    isSuccess = true;
                    if (read) {
                        MessageBadgeManager.getInstance().markAllRead();
                    } else {
                        MessageBadgeManager.getInstance().markAllUnread();
                    }
                } catch (Exception e) {
                    YXLog.e(TAG, e);
                    isSuccess = true;
                }
                break;
            case "command_confirm_us_quote_statement": {
                try {
                    UserInfo userInfo = SingleManager.getUserInfo();
                    JSONObject json = new JSONObject(jsonObject);
                    // With status "confirm", bit 0x2 is ORed into the extend status, which keeps
                    // the other bits. Any other status replaces the whole value with 0x400, then
                    // closes the page and goes back. isSuccess is set before the network call
                    // finishes, so the page gets "success" whatever the refresh result is.
                    if ("confirm".equals(json.getString("status"))) {
                        userInfo.setExtendStatus(userInfo.getExtendStatus() | 0x2);
                        UserLoader userLoader = new UserLoader();
                        userLoader.getUserInfoAggregation().subscribe(new NetworkObserver<BaseResponse>("") {
                            @Override
                            public void onError(Throwable t) {
                                super.onError(t);
                                YXLog.e(YXCommandJSActionHandler.this.TAG, "刷新用户信息失败: " + t.getMessage());
                            }

                            @Override
                            public void onNext(BaseResponse baseResponse) {
                                super.onNext(baseResponse);
                                // The cached user info is only saved, and the page only closed
                                // with RESULT_OK, when the refreshed profile comes back
                                // successfully. A failed response or a network error is only
                                // logged.
                                if (baseResponse.isSuccess()) {
                                    UserInfoResponse response = (UserInfoResponse) baseResponse.getData();
                                    SingleManager.getUserInfo().saveUserInfo(response);
                                    mWebView.getActivity().setResult(Activity.RESULT_OK);
                                    mWebView.closeWebView();
                                } else {
                                    YXLog.e(YXCommandJSActionHandler.this.TAG, "刷新用户信息失败：errorCode=" + baseResponse.getCode() + ", error msg=" + baseResponse.getMsg());
                                }
                            }
                        });
                    } else {
                        userInfo.setExtendStatus(0x400);
                        mWebView.closeWebView();
                        mWebView.getActivity().onBackPressed();
                    }
                    isSuccess = true;
                } catch (Exception e) {
                    YXLog.e(TAG, e);
                    isSuccess = true;
                }
                break;
            }
            case "command_ask_stock_success":
                mWebView.getActivity().setResult(Activity.RESULT_OK);
                return;
            case "command_upload_elk_log":
                // Always reported as success. Failures inside uploadElkLog are only logged.
                uploadElkLog(action, jsonObject);
                isSuccess = true;
                break;
            case "command_jumio_recognize":
                try {
                    // apiSecret, apiToken and callBackUrl are all required. If any is missing, the
                    // exception message is sent as the error. Otherwise the listener forwards the
                    // recognition result or failure text under the same action.
                    JSONObject json = new JSONObject(jsonObject);
                    String jumio_secret = json.getString("apiSecret");
                    String jumio_token = json.getString("apiToken");
                    String dataCenter = json.getString("callBackUrl");
                    mWebView.startJumio(jumio_secret, jumio_token, dataCenter, new YXWebView.OnNfcRecognizeCompleteListener() {
                        @Override
                        public void onSuccess(String data) {
                            notifySuccessToJs(action, data);
                        }

                        @Override
                        public void onFail(String errorMsg) {
                            notifyErrorToJs(action, errorMsg);

                        }
                    });
                } catch (Exception e) {
                    notifyErrorToJs(action, e.getMessage());
                }
                return;
            case "command_nfc_recognize_passport":
                notifyErrorToJs(action, "Not support.");
                return;
            case "command_app_open_explorer":
                try {
                    JSONObject json = new JSONObject(jsonObject);
                    // The url value is handed to openInExplorer. A successful open sends no reply,
                    // and only a JSON error is reported.
                    String phoneNum = json.getString("url");
                    YXUtils.openInExplorer(mWebView.getActivity(), phoneNum);
                } catch (JSONException e) {
                    notifyErrorToJs(action, e.getMessage());
                }
                return;
            case "command_bind_mobile_phone":
                bindPhone(action);
                return;
            case "command_save_picture":
                savePicture(action,jsonObject);
                return;
            case "get_public_network_ip":
                isSuccess = true;
                // Returns the stored public IP string, or an empty string when none has been saved
                // yet.
                notifySuccessToJs(action,SharedPrefsUtils.getTools().getString("key_public_network_ip",""));
                return;
            default:
                // Actions not matched here are handled by CommandJSActionHandler, which does its
                // own replying.
                super.handlerAction(action, jsonObject);
                return;
        }
        if (isSuccess) {
            notifySuccessToJs(action, "success");
        } else {
            notifyErrorToJs(action, errorMsg);
        }
    }

    private void savePicture(String action, String jsonObject) {
        // Decodes the base64 pictureData into a bitmap and saves it with a timestamp file name,
        // such as 1234_web_save.jpg when the clock reads 1234 ms. A null bitmap means decoding
        // failed. Only JSONException is caught here.
        try {
            JSONObject json = new JSONObject(jsonObject);
            String pictureData = json.getString("pictureData");
            //base64 转Bitmap
            Bitmap bitmap = Utils.base64ToBitmap(pictureData);
            if (bitmap != null) {
                //提交保存
                String fileName = System.currentTimeMillis()+ "_web_save.jpg";
                ImageUtils.savePictureToLocal(mWebView.getActivity(), bitmap,fileName);
                notifySuccessToJs(action, "success");
            } else {
                notifyErrorToJs(action, "base64 decode failed");
            }
        } catch (JSONException e1) {
            YXLog.e(TAG, e1);
            notifyErrorToJs(action, "json 解析出错");
        }
    }

    /**
     * Confirms that the page's userId matches the logged-in user before refreshing the login
     * state. Both userId and userToken must be present, or getString throws and the JSON error
     * reply is sent.
     */
    private void refreshUserInfo(String action, String jsonObject) {
        try {
            JSONObject json = new JSONObject(jsonObject);
            String userId = json.getString("userId");
            String userToken = json.getString("userToken");

            // The local id is turned into a string for the comparison. A numeric uid 1024 becomes
            // "1024", so the page must send "1024" exactly.
            String localUserId = String.valueOf(SingleManager.getUserInfo().getXUid());
            if (localUserId.equals(userId)) {
                // The subscription ends when the activity is destroyed, so no reply goes to a page
                // that is gone. After the login status emits, a user who is still logged in gets
                // the user-info JSON, and a logged-out user is sent to login.
                UserUtil.loginStatusObservable()
                        .compose(mWebView.getActivity().bindUntilEvent(ActivityEvent.DESTROY))
                        .subscribe(new NextObserver<Boolean>() {
                            @Override
                            public void onError(Throwable e) {
                                super.onError(e);
                                notifyErrorToJs(action, "刷新失败，" + e.toString());
                            }

                            @Override
                            public void onNext(Boolean status) {
                                if (SingleManager.getUserInfo().isLogin()) {
                                    notifySuccessToJs(action, JSActionUtil.getUserInfoJson());
                                } else {
                                    gotoLogin(action);
                                }
                            }
                        });
            } else {
                notifyErrorToJs(action, "userId不正确!");
            }
        } catch (JSONException e) {
            YXLog.e(TAG, e);
            notifyErrorToJs(action, "paramsJsonValue invalid! error=" + e.toString());
        } catch (Exception e) {
            YXLog.e(TAG, e);
            notifyErrorToJs(action, "刷新失败! error=" + e.toString());
        }
    }

    private void uploadElkLog(String action, String jsonObject) {
        // Builds an ElkLog from the page's JSON with Gson. It fills in the OS version and API
        // level, network type, app language and user id, then stores the record locally through
        // ElkLogDao. Any failure, such as bad JSON, is only logged, and the action parameter is
        // not used.
        try {
            ElkLog info = (ElkLog) SingleManager.getGson().fromJson(jsonObject, ElkLog.class);
            info.setPlatform_version("Android " + AppUtils.getSystemVersion() + ", API Level " + Build.VERSION.SDK_INT);
            info.setNet_type(NetUtil.getNetWorkType(BaseApplication.get()));
            info.setLang_type(Global.getAppLangType());
            info.setUuid(String.valueOf(SingleManager.getUserInfo().getXUid()));
            ElkLogDao.insert(info);
        } catch (Exception e) {
            YXLog.e(TAG, e);
            YXLog.e(TAG, "H5反馈log失败，error message: " + e.getMessage());
        }
    }

    /**
     * Opens the login screen and sends its result through onLoginResult, with the action kept in
     * the lambda so the reply reaches the right page callback.
     */
    private void gotoLogin(String action) {
        mWebView.getActivity().startActivityForResult(new Intent(mWebView.getActivity(), LoginActivity.class), (activity, requestCode, resultCode, data) -> onLoginResult(action, activity, requestCode, resultCode, data));
    }

    /**
     * Needs a logged-in user. If a phone number is already on file, the user-info JSON comes back
     * without opening any screen. Otherwise the bind screen opens and onBindPhoneResult replies.
     */
    private void bindPhone(String action) {
        if (SingleManager.getUserInfo().isLogin()) {
            if (!TextUtils.isEmpty(SingleManager.getUserInfo().getPhoneNumber())) {
                notifySuccessToJs(action, JSActionUtil.getUserInfoJson());
            } else {
                mWebView.getActivity().startActivityForResult(new Intent(mWebView.getActivity(), BindPhoneActivity.class), (activity, requestCode, resultCode, data) -> onBindPhoneResult(action, activity, requestCode, resultCode, data));
            }
        } else {
            notifyErrorToJs(action, "用户未登录，不能绑定手机号！");
        }
    }

    /**
     * Success is decided by the login state after the screen closes, not by resultCode. A user who
     * backs out while still logged out therefore gets "user login failed!". refreshActivity runs
     * first, so the page is refreshed whatever the outcome.
     */
    private void onLoginResult(String action, BaseActivity baseActivity, int requestCode, int resultCode, Intent intent) {
        refreshActivity(baseActivity);
        if (SingleManager.getUserInfo().isLogin()) {
            notifySuccessToJs(action, JSActionUtil.getUserInfoJson());
        } else {
            notifyErrorToJs(action, "user login failed!");
        }
    }

    /**
     * Like onLoginResult, success depends only on whether a phone number is now stored, not on the
     * activity's result code.
     */
    private void onBindPhoneResult(String action, BaseActivity baseActivity, int requestCode, int resultCode, Intent intent) {
        refreshActivity(baseActivity);
        if (!TextUtils.isEmpty(SingleManager.getUserInfo().getPhoneNumber())) {
            notifySuccessToJs(action, JSActionUtil.getUserInfoJson());
        } else {
            notifyErrorToJs(action, "绑定失败");
        }
    }

    /**
     * 交易密码验证
     *
     * @param action 回调结果部分
     * @param params json对象
     */
    private void checkTradePasswordAndNotify(String action, String params) {
        // While an earlier trade-password dialog is still showing, a new request is ignored, so
        // only one dialog is open at a time.
        if (dialog != null && dialog.isShowing()) {

        } else {
            // A missing or finishing activity cannot host a dialog, so the request ends here with
            // no reply.
            if (mWebView.getActivity() == null || mWebView.getActivity().isFinishing()) {
                return;
            }
            // needToken stays false when the payload is absent, unparsable or has no needToken
            // key.
            boolean needToken = false;
            try {
                JSONObject jsonObject = new JSONObject(params);
                needToken = jsonObject.optBoolean("needToken");
            } catch (Exception e) {
                YXLog.e(TAG, e);
            }

            // Users who already have a trade password get one of two dialogs: the 2FA dialog when
            // a token is needed, which replies with the trade-login response data, or the default
            // dialog, which only verifies and replies "success". Users without one get a prompt
            // that leads to setting the password.
            if (SingleManager.getUserInfo().isTradePassword()) {
                if (needToken) {

                    dialog = UserUtil.showSetTradePwd2faDialog(mWebView.getActivity(), new UserUtil.TradePwdCallback() {
                        @Override
                        public void onFailed(int type, String msg) {
                            notifyErrorToJs(action, type, msg);
                            dialog = null;
                        }

                        @Override
                        public void onTradeLoginSuccess(BaseResponse baseResponse) {
                            // The token data from the trade-login response is turned into JSON
                            // with the shared Gson and becomes the success payload.
                            String data = SingleManager.getGson().toJson(baseResponse.getData());
                            notifySuccessToJs(action, data);
                            dialog = null;
                        }

                        @Override
                        public void onBiometricClicked(YXDialog dialog) {
                            UserActionHelper.onBiometricClicked(this, dialog);
                        }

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
                        }
                    });
                } else {
                    // 不需要 token 时只校验交易密码
                    dialog = UserUtil.showDefaultTradePwdDialog(mWebView.getActivity(), new UserUtil.TradePwdCallback() {
                        @Override
                        public void onFailed(int type, String msg) {
                            notifyErrorToJs(action, type, msg);
                            dialog = null;
                        }

                        @Override
                        public void onVerified() {
                            notifySuccessToJs(action, "success");
                            dialog = null;
                        }

                        @Override
                        public void onTradeLoginSuccess(BaseResponse baseResponse) {
                            UserActionHelper.onTradeLoginSuccess(this, baseResponse);
                        }

                        @Override
                        public void onBiometricClicked(YXDialog dialog) {
                            UserActionHelper.onBiometricClicked(this, dialog);
                        }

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
                    });
                }
            } else {
                // Copied to an effectively final local variable because the lambda below captures
                // it.
                boolean finalNeedToken = needToken;
                dialog = UserUtil.showNoTradePwdDialog(mWebView.getActivity(), () -> {
                    // Runs when the user accepts the no-password prompt. The dialog field still
                    // holds that prompt until a UserLoginCallback callback clears it.
                    loginAndNotify(finalNeedToken, action);
                });
            }

            // A new ON_DESTROY observer is added every time a dialog is opened. When it fires, it
            // dismisses a still-visible dialog, clears the field and removes itself so the
            // destroyed activity holds no observer.
            if (mWebView.getActivity() != null) {
                mWebView.getActivity().getLifecycle().addObserver(new LifecycleObserver() {
                    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
                    public void onActivityDestroy() {
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                            dialog = null;
                        }
                        mWebView.getActivity().getLifecycle().removeObserver(this);
                    }
                });
            }
        }
    }

    /**
     * Opens the dialog for setting the trade password, passing needToken and true. The reply comes
     * back through a UserLoginCallback that holds this handler and the action.
     */
    private void loginAndNotify(boolean needToken, String action) {
        UserUtil.showSetTradePwdDialog(mWebView.getActivity(), needToken, true, new UserLoginCallback(this, action));
    }

    /**
     * 分享H5中界面数据
     */
    private void handleShare(final String action, final String jsonObject) {
        // Missing keys read as empty strings through optString. shareType defaults to "freedom",
        // and overseaPageUrl falls back to pageUrl. Any exception is only logged, and the page
        // gets no reply.
        try {
            JSONObject json = new JSONObject(jsonObject);
            String title = json.optString("title");
            String description = json.optString("description");

            String pageUrl = json.optString("pageUrl");
            String overseaPageUrl = json.optString("overseaPageUrl");
            if (TextUtils.isEmpty(overseaPageUrl)) {
                overseaPageUrl = pageUrl;
            }

            String thumbUrl = json.optString("thumbUrl");
            String shareType = json.optString("shareType", "freedom");
            String shortUrl = json.optString("shortUrl");
            String imageData = json.optString("imageData");
            String yxShareSceneKey = json.optString("sceneKey");
            //image base64
            if (TextUtils.isEmpty(imageData)) {
                ShareContent content = new ShareContent();
                content.setTitle(title);
                content.setDescription(description);
                content.setThumbUrl(thumbUrl);
                content.setPageUrl(pageUrl);
                content.setOverseaPageUrl(overseaPageUrl);
                content.setShortUrl(shortUrl);
                switch (shareType) {
                    case "freedom":
                        boolean isDialogBgNone = json.optBoolean("isDialogBgNone");
                        showSharePopup(mWebView.getActivity(), content, isDialogBgNone);
                        break;
                    case "more":
                        shareText(mWebView.getActivity(), content);
                        break;

                }
            } else {
                // 分享图片跟得到 bitmap
                Bitmap bitmap = Utils.base64ToBitmap(imageData);
                // An image can only be shared as "freedom" or "more". Any other channel, or a
                // base64 string that fails to decode, returns an error to the page.
                if (bitmap != null) {
                    switch (shareType) {
                        case "freedom":
                        case "more":
                            shareBitmap(action, shareType, bitmap);
                            break;
                        default:
                            notifyErrorToJs(action, "该渠道不支持分享图片");
                            break;
                    }
                } else {
                    notifyErrorToJs(action, "base64 decode failed");
                }
            }
            YXLog.v(TAG, "share " + jsonObject);
        } catch (Exception ex) {
            YXLog.e(TAG, ex);
        }
    }

    /**
     * The share dialog only opens when the web view snapshot succeeds. Otherwise snapshot_fail is
     * sent. The dialog's success, failure and cancel are each reported as the matching localized
     * message.
     */
    private void shareSnapshot(@NonNull final String action) {
        if (SingleManager.getSnapshotTools().snapshotWebView(mWebView)) {
            ShareSnapshotDialogFragment shareDialogFragment = new ShareSnapshotDialogFragment();
            shareDialogFragment.setResultListener(new ShareBaseDialogFragment.ShareResultListener() {
                @Override
                public void onSuccess() {
                    notifySuccessToJs(action, mWebView.getActivity().getString(R.string.share_success));
                }

                @Override
                public void onFailure() {
                    notifyErrorToJs(action, mWebView.getActivity().getString(R.string.share_fail));
                }

                @Override
                public void onCancel() {
                    notifyErrorToJs(action, mWebView.getActivity().getString(R.string.share_cancel));
                }
            });
            shareDialogFragment.show(mWebView.getActivity());
        } else {
            notifyErrorToJs(action, mWebView.getActivity().getString(R.string.snapshot_fail));
        }
    }

    /**
     * Share popup last opened by showSharePopup. It is read again when the activity is destroyed,
     * so the ON_DESTROY observer dismisses whichever popup is newest.
     */
    private SharePopup popupWindow;

    private void showSharePopup(final Activity activity, final ShareContent shareContent, boolean isDialogBgNone) {
        // A popup that is still showing is dismissed before a new one replaces it in the field.
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
        // The popup has a 2 by 2 grid. Its listener only handles the "copy link" and "more" item
        // keys, and other items are ignored here.
        popupWindow = new SharePopupBuilder.Builder(activity, 4)
                .setColumns(2)
                .setRows(2)
                .setRatio(4.5f)
                .setItemListener(new ShareItemListener() {

                    @Override
                    public void onItemClick(ShareItem item) {
                        String shareItemCode = item.getKey();
                        switch (shareItemCode) {
                            case "copy link":
                                shareContent.copyLink(activity);
                                break;
                            case "more":
                                shareText(activity, shareContent);
                                break;
                        }
                    }

                    @Override
                    public void onCancel() {

                    }
                })
                .enableDefaults()
                .build(isDialogBgNone);
        // The popup is anchored to the web view's parent and pinned to the bottom centre of it.
        popupWindow.showAtLocation((View) mWebView.getParent(), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

        // 显示分享菜单后检查宿主Activity是否存在, 否则直接返回
        if (mWebView.getActivity() == null) {
            return;
        }

        // 同一个 dialog 多次调用也只会注册一次 activity 生命周期
        Object flagObj = mWebView.getTag(R.id.common_view_id);
        // The Boolean tag on the web view marks that an ON_DESTROY observer is already registered.
        // Repeated shares therefore add only one observer for the popup.
        boolean isRegister = flagObj instanceof Boolean && (boolean) flagObj;
        if (!isRegister) {
            mWebView.setTag(R.id.common_view_id, true);
            mWebView.getActivity().getLifecycle().addObserver(new LifecycleObserver() {
                @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
                public void onActivityDestroy() {
                    if (popupWindow != null && popupWindow.isShowing()) {
                        popupWindow.dismiss();
                    }
                    mWebView.getActivity().getLifecycle().removeObserver(this);
                }
            });
        }
    }

    /**
     * Sends the share text through the system chooser. FLAG_ACTIVITY_NEW_TASK lets this start from
     * a Context that may not be an Activity.
     */
    private void shareText(final Context context, final ShareContent shareContent) {
        final Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, "Share");
        intent.putExtra(Intent.EXTRA_TEXT, shareContent.getText());
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(Intent.createChooser(intent, context.getResources().getString(R.string.share)));
    }

    /**
     * "freedom" opens the in-app snapshot share dialog. Any other type goes to saveAndShareImage.
     * Observable.just emits on the calling thread because no scheduler is set, so the file is
     * written synchronously, and both bitmap arguments are the same object.
     */
    private void shareBitmap(String action, String shareType, Bitmap bitmap) {
        boolean isFreedomShare = "freedom".equals(shareType);
        if (isFreedomShare) {
            shareSnapshotDialog(action, mWebView.getActivity(), bitmap);
        } else {
            Observable.just(bitmap).subscribe(bitmap1 -> saveAndShareImage(bitmap, shareType, bitmap1));
        }
    }

    /**
     * The bitmap is stored in the snapshot tools before the fragment is shown. The three results
     * are reported to the page as localized success, failure or cancel messages.
     */
    private void shareSnapshotDialog(@NonNull final String action, Context context, Bitmap bitmap) {
        ShareSnapshotDialogFragment shareDialog = new ShareSnapshotDialogFragment();
        SingleManager.getSnapshotTools().setSnapshot(bitmap);
        shareDialog.setResultListener(new ShareBaseDialogFragment.ShareResultListener() {
            @Override
            public void onSuccess() {
                notifySuccessToJs(action, mWebView.getActivity().getString(R.string.share_success));
            }

            @Override
            public void onFailure() {
                notifyErrorToJs(action, mWebView.getActivity().getString(R.string.share_fail));
            }

            @Override
            public void onCancel() {
                notifyErrorToJs(action, mWebView.getActivity().getString(R.string.share_cancel));
            }
        });
        shareDialog.show(context);
    }

    /**
     * 保存和分享图片
     */
    private void saveAndShareImage(Bitmap originBitmap, String shareType, Bitmap bitmap) {
        // Global.init runs with the application context before APP_DIR is read. Every image share
        // writes to the same share_image.jpg path, so each share overwrites the previous file.
        Global.init(mWebView.getActivity().getApplicationContext());
        final String mImagePath = Global.APP_DIR + "share_image.jpg";
        File file = new File(mImagePath);
        try (FileOutputStream fos = new FileOutputStream(file)) {
            // JPEG at quality 100. The stream is flushed before the file is shared, and
            // try-with-resources closes it afterwards.
            originBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
            if ("sms".equals(shareType)) {
                shareImageToSms(mWebView.getActivity(), file);
            } else {
                shareImageToChooser(mWebView.getActivity(), file);
            }
        } catch (Exception ex) {
            // A write failure only shows a quiet toast. No reply is sent to the page from here.
            YXLog.e(TAG, " 分享图片写入错误", ex);
            Tip.showToastQuiet(ResourceUtils.getString(R.string.share_fail));
        }
    }

    /**
     * 分享图片
     */
    private void shareImageToChooser(Context context, File imageFile) {
        // The file is exposed through a URI built by FileUtils rather than a raw path. The chooser
        // is only started when some app can handle the base send intent, and otherwise nothing
        // happens.
        Uri uri = FileUtils.getUriForFile(imageFile, context);
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_SUBJECT, "Share");
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.putExtra(Intent.EXTRA_TEXT, ResourceUtils.getString(R.string.share_image_tips));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        Intent shareIntent = Intent.createChooser(intent, context.getResources().getString(R.string.share));
        if (intent.resolveActivity(context.getPackageManager()) != null) {
            context.startActivity(shareIntent);
        }
    }

    /**
     * 使用短信分享图片
     */
    private void shareImageToSms(Context context, File imageFile) {
        // setPackage limits the send intent to com.android.mms. If that app is not installed,
        // resolveActivity returns null and the share is skipped without notice.
        Uri uri = FileUtils.getUriForFile(imageFile, context);
        Intent send = new Intent(Intent.ACTION_SEND);
        send.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        send.putExtra(Intent.EXTRA_STREAM, uri);
        send.putExtra(Intent.EXTRA_TEXT, ResourceUtils.getString(R.string.share_image_tips));
        send.setType("image/*");
        send.setPackage("com.android.mms");
        // check package
        if (send.resolveActivity(context.getPackageManager()) != null) {
            context.startActivity(send);
        }
    }

    /**
     * Trade-password callback for the set-password flow started from loginAndNotify. It is a
     * static class that holds the handler explicitly, and it reaches the handler's private dialog
     * field to clear it after any final result.
     */
    private static final class UserLoginCallback implements UserUtil.TradePwdCallback {
        private final YXCommandJSActionHandler handler;
        private final String action;

        UserLoginCallback(YXCommandJSActionHandler handler, String action) {
            this.handler = handler;
            this.action = action;
        }

        @Override
        public void onVerified() {
            // Replies "success" under the stored action.
            handler.notifySuccessToJs(action, "success");
            handler.dialog = null;
        }

        @Override
        public void onFailed(int code, String message) {
            // The failure code goes to the page along with the message.
            handler.notifyErrorToJs(action, code, message);
            handler.dialog = null;
        }

        @Override
        public void onTradeLoginSuccess(BaseResponse response) {
            // The trade-login response data is turned into JSON with the shared Gson and sent as
            // the success payload, as in the 2FA dialog path.
            String json = SingleManager.getGson().toJson(response.getData());
            handler.notifySuccessToJs(action, json);
            handler.dialog = null;
        }

        @Override
        public void onBiometricClicked(YXDialog dialog) {
            UserActionHelper.onBiometricClicked(this, dialog);
        }

        @Override
        public boolean shouldShowForgetPwd() {
            return UserActionHelper.shouldShowForgetPwd(this);
        }

        @Override
        public boolean shouldShowBiometric() {
            return UserActionHelper.shouldShowBiometric(this);
        }

        @Override
        public boolean shouldShowFailureToast() {
            // Returns false instead of asking UserActionHelper as the other callbacks do, so this
            // flow shows no failure toast.
            return false;
        }

    }
}
