/*
 * Shows toasts, loading indicators and a family of dialogs and bottom sheets from static helpers.
 * Toast calls funnel into postToast or showToast, which show directly on the main thread and
 * otherwise post to the UI handler from SingleManager. Many dialog factories return null for a
 * null or finishing activity. They build through YXDialog or a shared themed MaterialDialog
 * builder and route button taps through small null-checking invoke helpers. List sheets bind rows
 * with SlimAdapter, and the account switch, invite code and grey risk flows call UserLoader and
 * write results into the shared UserInfo.
 */
package com.fentalor.stock.utils.tip;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CheckResult;
import androidx.annotation.Nullable;
import androidx.arch.core.util.Function;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;


import com.afollestad.materialdialogs.GravityEnum;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.fentalor.stock.R;
import com.fentalor.stock.bean.DialogItem;
import com.fentalor.stock.bean.NewsReadStore;
import com.fentalor.stock.module.config.dialog.DomainSwitchBottomDialog;
import com.fentalor.stock.module.user.OnlineServiceActivity;
import com.fentalor.stock.module.web.CommonWebViewActivity;
import com.fentalor.stock.module.web.OpenAccountActivity;
import com.fentalor.stock.utils.CenterConfigHolder;
import com.fentalor.stock.utils.ImageLoader;
import com.fentalor.stock.utils.PasswordEncryptor;
import com.fentalor.stock.utils.ResourceUtils;
import com.fentalor.stock.utils.UserUtil;
import com.fentalor.stock.utils.YXUtils;
import com.fentalor.stock.views.AuthInputView;
import com.fentalor.stock.views.dialog.YXDialog;
import com.fentalor.stock.views.itemdivider.CommonItemDivider;
import com.fentalor.stock.views.itemdivider.HorizontalDividerItemDecoration;
import com.fentalor.stock.views.recycler.SlimAdapter;
import com.fentalor.stock.views.recycler.SlimInjector;
import com.fentalor.stock.views.recycler.inject.IViewInjector;
import com.tencent.captcha.sdk.RetCode;
import com.tencent.captcha.sdk.TencentCaptcha;
import com.tencent.captcha.sdk.TencentCaptchaCallback;
import com.tencent.captcha.sdk.TencentCaptchaConfig;
import com.tencent.captcha.sdk.TencentCaptchaParam;
import com.yx.basic.base.BaseActivity;
import com.yx.basic.base.BaseApplication;
import com.yx.basic.common.SingleManager;
import com.yx.basic.common.UserInfo;
import com.yx.basic.common.feature.Feature;
import com.yx.basic.common.rx.NextObserver;
import com.yx.basic.common.rx.WithLoading;
import com.yx.basic.model.http.api.user.UserLoader;
import com.yx.basic.model.http.api.user.response.LoginResponse;
import com.yx.basic.model.http.api.user.response.UserInfoResponse;
import com.yx.basic.utils.AppUtils;
import com.yx.basic.utils.UIUtil;
import com.yx.basic.utils.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

import com.jakewharton.rxbinding4.view.RxView;

import dec.ToastHelper;
import oxu.TradeSettings;
import feature.FeatureSwitch;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

/**
 * 显示消息提示框 & Toast
 */
public abstract class Tip {

    /**
     * 显示Toast提示
     */
    public static void showToastQuiet(String msg) {
        // Goes through postToast with both flags false; unlike showToast, this path does no null
        // or empty check on msg.
        showShortToast(msg, false);
    }

    public static void showToastById3(int id) {
        // Resolves the string through the application context, so no Activity is needed; an
        // unknown id throws from getString.
        showToastQuiet(BaseApplication.get().getString(id));
    }

    /**
     * 显示Toast提示
     */
    public static void showToastText(String msg) {
        // Routes to showToast, which silently drops null or empty text before any thread switch.
        showToastWithFlag(msg, false);
    }

    public static void showToastById2(int id) {
        showToastText(BaseApplication.get().getString(id));
    }


    /**
     * 显示Toast提示
     */
    public static void showToastWithFlag(String msg, boolean flag) {
        // flag becomes showToast's shortTime argument; the third argument is always false on this
        // path.
        showToast(msg, flag, false);
    }

    public static void showToastByIdWithFlag(int id, boolean flag) {
        showToastWithFlag(BaseApplication.get().getString(id), flag);
    }


    /**
     * 显示Toast提示
     */
    public static void showLongToast(String msg) {
        // Same call as showShortToast(msg, true); the true flag is what separates it from
        // showToastQuiet.
        showShortToast(msg, true);
    }

    /**
     * Unlike showToastById2 and showToastById3, the text is resolved through ResourceUtils
     * rather than BaseApplication.
     */
    public static void showToastById(int id) {
        // Passes true as flag, so it behaves like showLongToast on the resolved string.
        showShortToast(ResourceUtils.getString(id), true);
    }

    /**
     * Posted form of postToast's main-thread call: same helper and the same trailing arguments,
     * run later on the UI thread.
     */
    private static void toastOnUi(String msg, boolean bottom, boolean ignoreTop) {
        ToastHelper.show(BaseApplication.get(), msg, bottom, ignoreTop, 0, 0);
    }

    /**
     * Posted form of showToast's main-thread call; its trailing arguments match that call, not
     * toastOnUi's.
     */
    private static void toastOnMainThread(String msg, boolean bottom, boolean focusable) {
        ToastHelper.show(BaseApplication.get(), msg, bottom, focusable, 1, 0);
    }

    /**
     * 显示Toast提示
     */
    public static void showShortToast(final String msg, final boolean flag) {
        postToast(msg, flag, false);
    }

    public static void postToast(final String msg, final boolean isShort, final boolean focusable) {
        // On the main thread the toast is shown at once; from any other thread the call is handed
        // to the shared handler, so the toast appears later on the UI thread.
        if (AppUtils.isMainThread()) {
            ToastHelper.show(BaseApplication.get(), msg, isShort, focusable, 0, 0);
        } else {
            SingleManager.getHandlerTools().postToUi(() -> toastOnUi(msg, isShort, focusable));
        }
    }

    /**
     * 显示Toast提示，不在主线程时切到主线程显示
     */
    public static void showToast(final String msg, final boolean shortTime, final boolean isOnUIPost) {
        // Null or empty messages return before any toast or thread hop, so callers may pass a
        // server message without checking it.
        if (msg == null || msg.isEmpty()) {
            return;
        }
        if (AppUtils.isMainThread()) {
            ToastHelper.show(BaseApplication.get(), msg, shortTime, isOnUIPost, 1, 0);
        } else {
            SingleManager.getHandlerTools().postToUi(() -> toastOnMainThread(msg, shortTime, isOnUIPost));
        }
    }

    /**
     * 创建并显示LoadingDialog
     */
    public static void showLoading(Activity activity) {
        // DefaultOptions supply the text, the dialog is cancellable, and the returned instance is
        // dropped; dismissLoading closes it later without needing a reference.
        showLoading(activity, new LoadingDialog.DefaultOptions(), true);
    }


    /**
     * 创建并显示LoadingDialog
     */
    public static LoadingDialog showLoading(Activity activity, LoadingDialog.Options options, boolean isCancel) {
        // The dialog is created with the default waiting text first, and options then overwrite
        // title and message; null options keep the default text.
        LoadingDialog dialog = createLoadingDialog(activity, isCancel);
        if (options != null && dialog != null) {
            // prepare is called before title and message are read, the same order used in
            // showLoadingWithMessage.
            options.prepare(activity);
            dialog.update(options.getTitle(), options.getMessage());
        }
        return dialog;
    }

    /**
     * 创建并显示带文字的LoadingDialog
     */
    public static LoadingDialog showLoadingWithMessage(Activity activity, CharSequence message, LoadingDialog.Options options) {
        // Created non-cancellable with the given message; options, when present, are prepared and
        // then applied as a whole.
        LoadingDialog dialog = LoadingDialog.create(activity, message, false);
        if (options != null) {
            options.prepare(activity);
            dialog.applyOptions(options);
        }
        return dialog;
    }

    /**
     * 创建并显示YXDialog
     *
     * @param dialogId    相应的对话框资源id
     * @param cancellable 是否可以取消
     * @return YXDialog
     */
    @CheckResult
    public static YXDialog createDialog(
            Activity activity, int dialogId, boolean cancellable) {
        // A null or finishing activity gives null instead of a dialog, so callers must check the
        // result, as @CheckResult asks.
        if (activity == null || activity.isFinishing()) {
            return null;
        }
        // Returned from the builder's show(), not build(), so callers such as
        // showGreyMarketRiskDialog do not call show() themselves.
        return YXDialog.newBuilder(activity)
                .layout(dialogId)
                .cancelable(cancellable)
                .show();
    }

    /**
     * 显示MaterialDialog
     *
     * @param dialogId         相应的对话框资源id
     * @param wrapInScrollView 是否包在ScrollView中
     * @param cancelOutter     是否可以外部取消
     * @return MaterialDialog
     */
    @CheckResult
    public static MaterialDialog showMaterialDialog(
            Activity activity, int dialogId, boolean wrapInScrollView, boolean cancelOutter) {
        if (activity == null || activity.isFinishing()) {
            return null;
        }
        return createMaterialBuilder(activity, cancelOutter)
                .customView(dialogId, wrapInScrollView)
                .show();
    }

    @CheckResult
    public static YXDialog showTipDialog(Activity ac, CharSequence message) {
        // Passes a null listener, which invokeConfirm2 ignores, so confirm only does what the
        // dialog itself does on a tap.
        return showConfirmDialog(ac, ResourceUtils.getString(R.string.tips), message, null);
    }

    @CheckResult
    protected static MaterialDialog.Builder createDefaultMaterialBuilder(Activity activity) {
        // Outside-touch cancelling is on for every dialog built from this default.
        return createMaterialBuilder(activity, true);
    }

    /**
     * Shared light theme, so each MaterialDialog made here gets the same colours for background,
     * buttons, title, content and widgets.
     */
    protected static MaterialDialog.Builder createMaterialBuilder(Activity ac, boolean canceledOnOutTouch) {
        return new MaterialDialog
                .Builder(ac)
                .theme(Theme.LIGHT)
                .canceledOnTouchOutside(canceledOnOutTouch)
                .backgroundColorRes(R.color.dialogBackground)
                .positiveColorRes(R.color.dialogOkBtnTextColor)
                .negativeColorRes(R.color.dialogCancelBtnTextColor)
                .titleColorRes(R.color.dialogTextColor)
                .contentColorRes(R.color.dialogTextColor)
                .widgetColorRes(R.color.dialogWidgetColor);
    }

    /**
     * 创建列表选择弹框
     */
    @CheckResult
    public static MaterialDialog showListDialog(
            Activity ac, CharSequence title, MaterialDialog.ListCallback callback, CharSequence... items) {
        // Returns null for a missing or finishing activity; the callback gets the tapped index and
        // text.
        if (ac == null || ac.isFinishing()) {
            return null;
        }

        return createDefaultMaterialBuilder(ac)
                .title(title)
                .items(items)
                .itemsCallback(callback)
                .show();
    }

    /**
     * 创建单项选择弹框
     */
    @CheckResult
    public static MaterialDialog showSingleChoiceDialog(
            Activity ac,
            CharSequence title,
            CharSequence[] items,
            int[] dividerCutIndex,
            MaterialDialog.ListCallback callback) {
        if (ac == null || ac.isFinishing()) {
            return null;
        }

        // build(), not show(), so the content view, list and window can be adjusted before the
        // dialog is shown at the end.
        MaterialDialog dialog = createDefaultMaterialBuilder(ac)
                .content(title)
                .contentGravity(GravityEnum.CENTER)
                .items(items)
                .itemsGravity(GravityEnum.CENTER)
                .itemsCallback(callback)
                .dividerColorRes(R.color.dividerColor)
                .build();

        // The title is set as content text and restyled into a header strip: 8dp vertical padding,
        // secondary colour, 14sp and a divider-coloured background.
        dialog.getContentView().setPadding(0, UIUtil.dip2px(8), 0, UIUtil.dip2px(8));
        dialog.getContentView().setTextColor(ac.getResources().getColor(R.color.dialogTextColorSecondary));
        dialog.getContentView().setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f);
        dialog.getContentView().setBackgroundColor(ac.getResources().getColor(R.color.dialogDividerColor));

        // With dividerCutIndex the divider is built from those indexes; with null the variant
        // taking a 1dp size is used, both in the dialog divider colour.
        dialog.getRecyclerView().addItemDecoration(
                dividerCutIndex != null ?
                        new CommonItemDivider(ac,
                                DividerItemDecoration.VERTICAL,
                                dividerCutIndex,
                                ac.getResources().getColor(R.color.dialogDividerColor))
                        : new CommonItemDivider(ac,
                        DividerItemDecoration.VERTICAL,
                        UIUtil.dip2px(1),
                        ac.getResources().getColor(R.color.dialogDividerColor)));

        // Zero padding lets the rows sit flush with the dialog edges.
        dialog.getRecyclerView().setPadding(0, 0, 0, 0);

        // Full width, bottom gravity and the bottom dialog animation style turn the dialog into a
        // panel along the bottom of the screen.
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.windowAnimations = R.style.bottom_dialog_anim_style;

        dialog.getWindow().setGravity(Gravity.BOTTOM);

        dialog.show();

        return dialog;
    }

    /**
     * 创建单项选择弹框
     */
    @CheckResult
    public static MaterialDialog showSimpleChoiceDialog(
            Activity ac,
            CharSequence title,
            CharSequence[] items,
            MaterialDialog.ListCallback callback) {

        // A null dividerCutIndex selects the uniform 1dp divider.
        return showSingleChoiceDialog(ac, title, items, null, callback);
    }

    /**
     * 两个按钮的对话框
     *
     * @param content  内容文字
     * @param listener 确认按钮点击回调监听
     * @param confirm  确认按钮文字
     * @param cancel   取消按钮点击回调监听
     */
    @CheckResult
    public static YXDialog showConfirmCancelDialog(Activity ac,
                                                   CharSequence title,
                                                   CharSequence content,
                                                   ConfirmListener listener,
                                                   CharSequence confirm,
                                                   CancelListener cancel) {
        return buildDialog(ac, "", title, content, listener, confirm, cancel, 0, true, Gravity.CENTER);
    }

    @CheckResult
    public static YXDialog showConfirmCancelDialogNoTitle(Activity ac, CharSequence title, CharSequence content, ConfirmListener confirmListener, CancelListener cancelListener) {

        // Cancel text is supplied only when a cancel listener is given; with null the text is
        // null, so buildDialog never registers a cancel handler. Outside touch cancels.
        return buildConfirmDialog(ac, title, content, ResourceUtils.getString(R.string.confirm), confirmListener, cancelListener != null ? ResourceUtils.getString(R.string.cancel) : null, cancelListener
                , true);
    }

    @CheckResult
    public static YXDialog showCancelableDialog(Activity ac, CharSequence content, ConfirmListener confirmListener, CancelListener cancelListener) {
        // Empty title; otherwise identical to showConfirmCancelDialogNoTitle.
        return showConfirmCancelDialogNoTitle(ac, "", content, confirmListener, cancelListener);
    }

    /**
     * 显示一个简单的仅有一个确认按钮的对话框
     *
     * @param content  内容文字
     * @param listener 确认按钮点击回调监听
     * @param confirm  确认按钮文字
     */
    @CheckResult
    public static YXDialog showConfirmDialogNoCancel(Activity ac,
                                                     CharSequence title,
                                                     CharSequence content,
                                                     ConfirmListener listener,
                                                     CharSequence confirm) {

        // Empty cancel text keeps buildDialog from registering a cancel handler, leaving only the
        // confirm action.
        return buildConfirmDialog(ac, title, content, confirm, listener, "", null, true);
    }

    @CheckResult
    public static YXDialog showConfirmDialogWithGravity(Activity ac, CharSequence title,
                                                        CharSequence content,
                                                        ConfirmListener listener,
                                                        int gravity) {
        // Empty cancel text, so only confirm is wired; gravity is applied to the content text
        // through contentGravity.
        return buildDialog(ac, title, content, ResourceUtils.getString(R.string.confirm),
                listener, "", null, 0, true, gravity);
    }


    @CheckResult
    public static YXDialog showConfirmDialog(Activity ac, CharSequence content, ConfirmListener listener) {
        // Delegates with an empty title.
        return showConfirmDialog(ac, "", content, listener);
    }

    @CheckResult
    public static YXDialog showTitledConfirmDialog(Activity ac, CharSequence content, ConfirmListener listener, String title) {
        // The title argument becomes the confirm button text here, the dialog title stays empty,
        // and outside touch does not cancel it.
        return buildConfirmDialog(ac, "", content, title, listener,
                "", null, false);
    }

    @CheckResult
    public static YXDialog showConfirmDialog(Activity ac,
                                             CharSequence title,
                                             CharSequence content,
                                             ConfirmListener listener) {

        // Confirm text comes from the confirm string resource, there is no cancel handler, and
        // outside touch cancels.
        return buildConfirmDialog(ac, title, content, ResourceUtils.getString(R.string.confirm), listener, "", null, true);
    }

    @CheckResult
    public static YXDialog buildDialog(Activity ac,
                                       CharSequence title,
                                       CharSequence content,
                                       CharSequence confirm,
                                       ConfirmListener confirmListener,
                                       CharSequence cancel,
                                       CancelListener cancelListener,
                                       int iconRid,
                                       boolean canceledOutTouch, int gravity) {
        // A finishing or null activity yields null, which the @CheckResult wrappers pass on to
        // their callers.
        if (ac == null || ac.isFinishing()) {
            return null;
        }

        // Confirm always routes through invokeConfirm2, so a null confirmListener is simply
        // skipped when the button is tapped.
        YXDialog.Builder builder = YXDialog
                .newBuilder(ac)
                .title(title)
                .content(content)
                .confirmText(confirm)
                .onConfirm(() -> invokeConfirm2(confirmListener))
                .cancelText(cancel)
                .icon(iconRid)
                .cancelable(canceledOutTouch)
                .contentGravity(gravity);

        // TextUtils.isEmpty treats null and "" alike: either leaves onCancel unset, so
        // cancelListener is never called then, even if given.
        if (!TextUtils.isEmpty(cancel)) {
            builder.onCancel(() -> invokeCancel4(cancelListener));
        }

        return builder.show();
    }

    @CheckResult
    public static YXDialog buildExtendedDialog(Activity ac, CharSequence title, CharSequence content,
                                               CharSequence confirm, ConfirmListener confirmListener, CharSequence cancel,
                                               CancelListener cancelListener, int iconRid, boolean canceledOutTouch, int gravity, boolean gridButtons) {
        if (ac == null || ac.isFinishing()) {
            return null;
        }

        // Same chain as buildDialog, with the gridButtons flag passed to gridMode and its own
        // null-checking helpers.
        YXDialog.Builder builder = YXDialog
                .newBuilder(ac)
                .title(title)
                .content(content)
                .confirmText(confirm)
                .gridMode(gridButtons)
                .onConfirm(() -> invokeConfirm4(confirmListener))
                .cancelText(cancel)
                .icon(iconRid)
                .cancelable(canceledOutTouch)
                .contentGravity(gravity);

        if (!TextUtils.isEmpty(cancel)) {
            builder.onCancel(() -> invokeCancel2(cancelListener));
        }
        return builder.show();
    }


    /**
     * 加载列表的对话框
     */
    public static YXDialog showAdapterDialog(
            Activity ac,
            String title,
            RecyclerView.Adapter adapter,
            int h,
            int gravity, boolean grid) {
        // An offset of 0 gives an offset ratio of 0.
        return showRecyclerDialog(ac, title, adapter, h, gravity, grid, 0);
    }

    /**
     * 获取列表的对话框
     */
    public static YXDialog showRecyclerDialog(
            Activity ac,
            String title,
            RecyclerView.Adapter adapter,
            int h,
            int gravity, boolean grid, int offset) {
        if (ac == null || ac.isFinishing()) {
            return null;
        }
        // offset becomes a fraction of the screen height: 200 px on a 2000 px window gives 0.1;
        // the double division avoids integer truncation to 0.
        return YXDialog.newBuilder(ac).title(
                title).adapter(adapter).height(h).gravity(gravity).offsetRatio(
                (float) (offset * 1.0 / UIUtil.getWindowScreenHeight(ac))).gridMode(grid).show();
    }

    public static YXDialog buildConfirmDialog(Activity ac,
                                              CharSequence title, CharSequence content,
                                              CharSequence confirm, ConfirmListener confirmListener, CharSequence cancel,
                                              CancelListener cancelListener, boolean canceledOutTouch) {
        // Fixed icon 0 and centred content; everything else passes through unchanged.
        return Tip.buildDialog(ac, title, content, confirm, confirmListener, cancel,
                cancelListener, 0, canceledOutTouch, Gravity.CENTER);
    }

    @CheckResult
    public static YXDialog showConfirmDialogById(Activity ac, int id, ConfirmListener listener) {
        // The text is resolved through the activity before buildDialog's null check, so ac must be
        // non-null here.
        return showConfirmDialog(ac, "", ac.getString(id), listener);
    }

    public static void showMessageById(Activity ac, int messageId) {
        // Needed because ac.getString runs before showTipDialog's own activity check; the returned
        // dialog is discarded.
        if (ac == null) {
            return;
        }
        showTipDialog(ac, ac.getString(messageId));
    }

    /**
     * 显示创建弹窗
     */
    @CheckResult
    public static YXDialog showNotifyDialog(Activity ac, int popId, @Nullable ConfirmListener confirmListener) {
        // No cancel listener, so the close icon only dismisses.
        return showPopDialog(ac, popId, confirmListener, null);
    }

    /**
     * 显示创建弹窗
     */
    @CheckResult
    public static YXDialog showPopDialog(Activity ac, int popId, @Nullable ConfirmListener confirmListener, @Nullable CancelListener cancelListener) {
        // Fixed 300dp width, converted to pixels, with outside-touch cancelling off.
        return showPopMessageDialog(ac, popId, UIUtil.dip2px(300), confirmListener, cancelListener, false);
    }

    @CheckResult
    public static YXDialog showCustomDialog(
            Activity ac,
            String title,
            String message,
            String okText,
            String cancelText,
            int layoutResId,
            YXDialog.Customizer customizer,
            ConfirmListener confrimListener,
            CancelListener cancelListener,
            boolean isCancel,
            String tips) {
        // A null or finishing activity gives null.
        if (ac == null || ac.isFinishing()) {
            return null;
        }
        // customMode with customLayout puts layoutResId into the dialog body, with the customizer
        // handed to the builder alongside it; isCancel is passed to closable.
        return YXDialog
                .newBuilder(ac)
                .title(title)
                .subtitle(null)
                .cancelText(cancelText)
                .message(message)
                .customMode(true)
                .customLayout(layoutResId)
                .closable(isCancel)
                .tips(tips)
                .onConfirm(() -> invokeConfirm3(confrimListener))
                .onCancel(() -> invokeCancel3(cancelListener))
                .customizer(customizer)
                .show();
    }

    @CheckResult
    public static YXDialog showTitledCustomDialog2(Activity ac,
                                                   String title,
                                                   String okText,
                                                   int layoutResId,
                                                   YXDialog.Customizer customizer,
                                                   ConfirmListener listener,
                                                   String cancel, CancelListener cancelListener) {
        // Null hint, so no message text is passed to the builder.
        return showTitledCustomDialog(ac, title, null, okText, layoutResId, customizer, listener, cancel, cancelListener);
    }

    @CheckResult
    public static YXDialog showTitledCustomDialog(
            Activity ac,
            String title,
            String hint,
            String okText,
            int layoutResId,
            YXDialog.Customizer customizer,
            ConfirmListener listener,
            String cancel,
            CancelListener cancelListener) {
        if (ac == null || ac.isFinishing()) {
            return null;
        }
        // Both callbacks go through null-checking helpers, so listener and cancelListener may be
        // null.
        return YXDialog
                .newBuilder(ac)
                .title(title)
                .subtitle(null)
                .cancelText(cancel)
                .message(hint)
                .customMode(true)
                .customLayout(layoutResId)
                .onConfirm(() -> invokeConfirm(listener))
                .confirmText(okText)
                .onCancel(() -> invokeCancel3(cancelListener))
                .customizer(customizer)
                .show();
    }

    /**
     * The invokeConfirm and invokeCancel helpers are all the same null-checked call; each builder
     * path uses its own one.
     */
    private static void invokeCancel4(CancelListener listener) {
        if (listener != null) {
            listener.onCancel();
        }
    }

    private static void invokeConfirm2(ConfirmListener listener) {
        if (listener != null) {
            listener.onConfirm();
        }
    }

    private static void invokeConfirm4(ConfirmListener listener) {
        if (listener != null) {
            listener.onConfirm();
        }
    }

    /**
     * Confirm callback used across these dialogs; many builders here accept null and skip the
     * call.
     */
    public interface ConfirmListener {
        void onConfirm();
    }

    public interface CancelListener {
        void onCancel();
    }

    private static void invokeCancel3(CancelListener listener) {
        if (listener != null) {
            listener.onCancel();
        }
    }

    private static void invokeCancel2(CancelListener listener) {
        if (listener != null) {
            listener.onCancel();
        }
    }


    private static void invokeConfirm3(ConfirmListener listener) {
        if (listener != null) {
            listener.onConfirm();
        }
    }

    private static void invokeConfirm(ConfirmListener listener) {
        if (listener != null) {
            listener.onConfirm();
        }
    }

    public static YXDialog showTradeAccountDialog(Activity ac, Function<Boolean, Void> callback) {
        // Built but not shown until the rows and click handlers are in place at the end.
        YXDialog dialog = YXDialog.newBuilder(ac)
                .layout(R.layout.dialog_switch_trade_account)
                .build();
        // Window attributes are edited in place: bottom dialog animation, 30% dim and bottom
        // gravity.
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.windowAnimations = R.style.bottom_dialog_anim_style;
        params.dimAmount = .3f;
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        UserInfo info = SingleManager.getUserInfo();
        View cancel = dialog.findViewById(R.id.tv_cancel);
        RecyclerView rv = dialog.findViewById(R.id.rv);
        rv.setLayoutManager(new LinearLayoutManager(ac));
        // A copy, so the placeholder below is added to this list only and not to the user info's
        // list.
        List<LoginResponse.FundAccount> mFundAccountList = new ArrayList<>(info.getAvailableFundAccountList());
        if (SingleManager.getFeatureStrategy().isSupportFeature(Feature.ORDER_DAYMARGIN_HK)
                && !info.isOpenedHKDailyMarginAccount()) {
            // 未开通港股日内融账户时，追加一个待开通的占位账户
            LoginResponse.FundAccount tempAccount = new LoginResponse.FundAccount();
            // The empty fund account is what the row binder below treats as an account not yet
            // opened.
            tempAccount.setFundAccount("");
            tempAccount.setAssetProp("M");
            tempAccount.setAccountBusinessType("700");
            mFundAccountList.add(tempAccount);
        }

        SlimAdapter.create()
                .register(R.layout.item_switch_trade_account, LoginResponse.FundAccount.class, (item, injector) -> {
                    String name = UserUtil.getFundAccountDisplayName(item);
                    // Example: fund account 12345 shows as (12345); the placeholder's empty
                    // account shows no number at all.
                    String number = "(" + item.getFundAccount() + ")";
                    String label = UserUtil.getFundAccountTypeLabel(item);
                    // Compared with the current fund account in the shared user info at bind time.
                    boolean isSelected = TextUtils.equals(item.getFundAccount(), SingleManager.getUserInfo().getFundAccount());
                    boolean needOpen = item.getFundAccount().isEmpty();
                    boolean isDormant = "D".equalsIgnoreCase(item.getFundAccountStatus());
                    String numberText = item.getFundAccount().isEmpty() ? "" : number;
                    boolean hasLabel = !TextUtils.isEmpty(label);
                    injector.text(R.id.tv_fund_account, name);
                    injector.text(R.id.tv_number, numberText);
                    injector.text(R.id.tv_label, label);
                    // The check mark shows only on the selected, opened account; INVISIBLE keeps
                    // the row layout stable.
                    injector.visibility(R.id.iv_checked, isSelected && !needOpen ? View.VISIBLE : View.INVISIBLE);
                    injector.visibility(R.id.tv_label, hasLabel ? View.VISIBLE : View.INVISIBLE);
                    injector.visibility(R.id.bt_open, needOpen ? View.VISIBLE : View.INVISIBLE);
                    injector.visibility(R.id.tv_dormant_label, isDormant ? View.VISIBLE : View.INVISIBLE);
                    injector.itemView().setSelected(isSelected);
                    // Tapping the current account does nothing; an unopened row opens the account
                    // flow only when it is a daily margin row; any other row starts the switch
                    // with this sheet.
                    injector.clicked(R.id.item_root, v -> {
                        if (isSelected) {
                            return;
                        }
                        if (needOpen) {
                            if (item.isDailyMargin()) {
                                OpenAccountActivity.start(ac);
                            }
                            return;
                        }
                        switchTradeAccount(ac, item, dialog, callback);
                    });
                })
                .attachTo(rv)
                .updateData(mFundAccountList);
        // Cancel only dismisses; callback is not invoked.
        cancel.setOnClickListener(v -> {
            dialog.dismiss();
        });
        dialog.show();
        return dialog;
    }

    /**
     * Switches to a trade account: authorized accounts with an empty password, others after the
     * password step with the encrypted password. On success it saves the returned user info, on
     * failure it toasts the message; in both cases it then closes loading and the sheet (if any)
     * and reports the result.
     */
    public static void switchTradeAccount(Activity ac, LoginResponse.FundAccount item, YXDialog sheet,
                                          Function<Boolean, Void> callback) {
        // f sends the switch request with a fund account and an already prepared password, both
        // cast from Object; it is shared by the two branches below.
        Function2 f = (fundAccount, password) -> {
            // showLoading here is paired with the dismissLoading calls in both result handlers.
            showLoading(ac);
            new UserLoader()
                    .switchTradeAccount((String) fundAccount, (String) password)
                    .subscribe(res -> {
                        if (res.isSuccess()) {
                            SingleManager.getUserInfo().saveUserInfo((UserInfoResponse) res.getData());
                        } else {
                            showToastText(res.getMsg());
                        }
                        // On any reply, success or not, loading and the sheet are closed before
                        // callback gets the success flag.
                        dismissLoading();
                        if (sheet != null) {
                            sheet.dismiss();
                        }
                        callback.apply(res.isSuccess());
                    }, throwable -> {
                        // On an error the sheet stays open and no toast is shown; callback
                        // receives false.
                        dismissLoading();
                        callback.apply(false);
                    });
            return null;
        };
        // Accounts with auth status skip the password prompt and send an empty password; others go
        // through the password dialog, and the typed password is encrypted before sending.
        if (item.isAuthStatus()) {
            f.invoke(item.getFundAccount(), "");
        } else {
            UserUtil.showSwitchAccountPwdDialog(ac, item.getFundAccount(), pwd -> {
                f.invoke(item.getFundAccount(), PasswordEncryptor.encrypt(pwd));
                return null;
            });
        }
    }

    public static YXDialog showSwitchAccountDialog(Activity ac, boolean cryptos, Function<Boolean, Void> callback) {
        // cryptos selects the crypto account sheet; otherwise the trade account sheet with its
        // password flow.
        if (cryptos) {
            return showSwitchCryptosAccountDialog(ac, callback);
        }
        return showTradeAccountDialog(ac, callback);
    }

    public static YXDialog showSwitchCryptosAccountDialog(Activity ac, Function<Boolean, Void> callback) {
        YXDialog dialog = YXDialog.newBuilder(ac)
                .layout(R.layout.dialog_switch_trade_account)
                .build();
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.windowAnimations = R.style.bottom_dialog_anim_style;
        params.dimAmount = .3f;
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        UserInfo info = SingleManager.getUserInfo();
        View cancel = dialog.findViewById(R.id.tv_cancel);
        RecyclerView rv = dialog.findViewById(R.id.rv);
        rv.setLayoutManager(new LinearLayoutManager(ac));
        // Crypto accounts are listed as they are, without the placeholder row used in
        // showTradeAccountDialog.
        List<LoginResponse.FundAccount> mFundAccountList = new ArrayList<>(info.getAvailableCryptosFundAccountList());
        // f switches by account alone, with no password; the dialog is dismissed on every reply,
        // failed or not, but not on an error.
        Function1 f = acc -> {
            showLoading(ac);
            new UserLoader()
                    .switchCryptosAccount((String) acc)
                    .subscribe(res -> {
                        if (res.isSuccess()) {
                            SingleManager.getUserInfo().saveUserInfo((UserInfoResponse) res.getData());
                        } else {
                            showToastText(res.getMsg());
                        }
                        dismissLoading();
                        dialog.dismiss();
                        callback.apply(res.isSuccess());
                    }, throwable -> {
                        dismissLoading();
                        callback.apply(false);
                    });
            return null;
        };
        SlimAdapter.create()
                .register(R.layout.item_switch_cryptos_account, LoginResponse.FundAccount.class, (item, injector) -> {
                    String name = UserUtil.getFundAccountDisplayName(item);
                    String number = "(" + item.getFundAccount() + ")";
                    // Compared with the crypto fund account, not the trade account, so the check
                    // mark follows the crypto selection.
                    boolean isSelected = TextUtils.equals(item.getFundAccount(), SingleManager.getUserInfo().getCryptoFundAccount());
                    injector.text(R.id.tv_fund_account, name);
                    injector.text(R.id.tv_number, number);
                    injector.visibility(R.id.iv_checked, isSelected ? View.VISIBLE : View.INVISIBLE);
                    injector.itemView().setSelected(isSelected);
                    injector.clicked(R.id.item_root, v -> {
                        if (isSelected) {
                            return;
                        }
                        f.invoke(item.getFundAccount());
                    });
                })
                .attachTo(rv)
                .updateData(mFundAccountList);
        cancel.setOnClickListener(v -> {
            dialog.dismiss();
        });
        dialog.show();
        return dialog;
    }

    public static void dismissLoading() {
        // Goes through LoadingDialog.dismissCurrent instead of a dialog reference, which is why
        // showLoading(Activity) can drop its result.
        LoadingDialog.dismissCurrent();
    }

    public static void showOpenAccountDialog(Activity ac, String openBiz, String message, ConfirmListener listener) {
        // Confirm dismisses and then calls listener without a null check, so listener must be
        // supplied; cancel only dismisses.
        YXDialog dialog = YXDialog.newBuilder(ac)
                .layout(R.layout.dialog_go_to_open_account)
                .build();
        TextView title = dialog.findViewById(R.id.tv_title);
        TextView hint = dialog.findViewById(R.id.tv_message);
        View cancel = dialog.findViewById(R.id.tv_cancel);
        View confirm = dialog.findViewById(R.id.tv_confirm);
        title.setText(openBiz);
        hint.setText(message);
        cancel.setOnClickListener(v -> dialog.dismiss());
        confirm.setOnClickListener(v -> {
            dialog.dismiss();
            listener.onConfirm();
        });
        dialog.show();
    }

    public static void showIntradayAccountDialog(Activity ac, ConfirmListener listener) {
        // This and the next two dialogs differ only in their title and message strings.
        showOpenAccountDialog(ac, ResourceUtils.getString(R.string.you_have_yet_to_open_intraday_trading),
                ResourceUtils.getString(R.string.not_daily_short_open_account_message), listener);
    }

    public static void showUsOptionAccountDialog(Activity ac, ConfirmListener listener) {
        showOpenAccountDialog(ac, ResourceUtils.getString(R.string.you_have_yet_to_open_the_u_s_stock_options),
                ResourceUtils.getString(R.string.not_us_option_account_message), listener);
    }

    public static void showUsShortAccountDialog(Activity ac, ConfirmListener listener) {
        showOpenAccountDialog(ac, ResourceUtils.getString(R.string.you_have_yet_to_open_the_u_s_stock_short_selling),
                ResourceUtils.getString(R.string.not_us_short_open_account_message), listener);
    }

    public static void showSecurityCodeTip(Activity ac, ConfirmListener listener) {
        // Confirm text is the go-set string; the cancel button has text but a null listener, so it
        // only closes the dialog.
        buildConfirmDialog(ac,
                ResourceUtils.getString(R.string.tips),
                ResourceUtils.getString(R.string.settings_security_code_tip),
                ResourceUtils.getString(R.string.go_set),
                listener,
                ResourceUtils.getString(R.string.cancel),
                null,
                true);
    }

    public static YXDialog showActivateDialog(Activity ac, String content, ConfirmListener activateListener, CancelListener cancelListener) {
        // Both buttons dismiss first and then call their listener if present; the re-activate
        // button reports through cancelListener.
        YXDialog dialog = YXDialog.newBuilder(ac)
                .layout(R.layout.dialog_activate)
                .cancelable(true)
                .build();
        TextView contentTv = (TextView) dialog.getView(R.id.tv_content);
        TextView activateTv = (TextView) dialog.getView(R.id.tv_activate);
        TextView reActivateTv = (TextView) dialog.getView(R.id.tv_re_activate);
        contentTv.setText(content);
        activateTv.setOnClickListener(v -> {
            dialog.dismiss();
            if (activateListener != null) {
                activateListener.onConfirm();
            }
        });
        reActivateTv.setOnClickListener(v -> {
            dialog.dismiss();
            if (cancelListener != null) {
                cancelListener.onCancel();
            }
        });
        dialog.show();
        return dialog;
    }

    public static void showDomainSwitchDialog(BaseActivity baseActivity) {
        DomainSwitchBottomDialog dialog = new DomainSwitchBottomDialog();
        // Shown on the activity's support fragment manager with no tag.
        dialog.show(baseActivity.getSupportFragmentManager(), null);
    }

    public static YXDialog showPopMessageDialog(Activity ac,
                                                int popId,
                                                int width,
                                                ConfirmListener confirmListener,
                                                CancelListener cancelListener, boolean canCanceledTouchOutside) {
        if (ac == null || ac.isFinishing()) {
            return null;
        }
        // Built, not shown, so the window size and image height can be set first.
        YXDialog dialog = YXDialog
                .newBuilder(ac)
                .layout(R.layout.layout_pop_message)
                .cancelable(canCanceledTouchOutside)
                .build();
        ImageView imageView = (ImageView) dialog.getView(R.id.image);
        ImageLoader.loadImage(ac, popId, 10, imageView);
        // throttleFirst keeps only the first tap in each 500 ms window, so a double tap calls
        // confirmListener once; the dialog is dismissed after the listener runs.
        RxView.clicks(imageView).throttleFirst(500, TimeUnit.MILLISECONDS).subscribe(new NextObserver<Unit>() {
            @Override
            public void onNext(Unit b) {
                super.onNext(b);
                if (confirmListener != null) {
                    confirmListener.onConfirm();
                }
                dialog.dismiss();
            }
        });
        View close = dialog.getView(R.id.ic_close);
        // The close icon reports cancel, then dismisses.
        close.setOnClickListener(v -> {
            if (cancelListener != null) {
                cancelListener.onCancel();
            }
            dialog.dismiss();
        });
        // Set again on the dialog after the builder's cancelable call, covering both the back key
        // and outside touch.
        dialog.setCancelable(canCanceledTouchOutside);
        dialog.setCanceledOnTouchOutside(canCanceledTouchOutside);
        //设置弹窗宽度
        dialog.getWindow().getAttributes().width = width;
        // The image height is 1.2 times the dialog width: the default 300dp is 900 px at density
        // 3, giving 1080 px, and the window height wraps around it.
        int height = (int) (width * 1.2);
        imageView.getLayoutParams().height = height;
        dialog.getWindow().getAttributes().height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialog.show();
        return dialog;
    }

    public static void showDailyMarginMoneyDescDialog(Activity ac) {
        YXDialog dialog = YXDialog.newBuilder(ac)
                .layout(R.layout.dialog_daily_margin_money_desc)
                .build();
        // The only button just dismisses.
        dialog.findViewById(R.id.tv_confirm).setOnClickListener(v -> dialog.dismiss());
        dialog.show();
    }

    public static void showCancelOrderDialog(Activity ac, Function<Boolean, Void> callback) {
        YXDialog dialog = YXDialog.newBuilder(ac)
                .layout(R.layout.dialog_cancel_order)
                .build();
        View cancelTv = dialog.findViewById(R.id.tv_cancel);
        View okTv = dialog.findViewById(R.id.tv_confirm);
        View checkIv = dialog.findViewById(R.id.iv_check);
        View contentTv = dialog.findViewById(R.id.tv_content);
        // The check view keeps its own selected state, which is read only when confirm is tapped.
        checkIv.setOnClickListener(v -> v.setSelected(!v.isSelected()));
        // 点击文字等同点击勾选框
        contentTv.setOnClickListener(v -> checkIv.performClick());
        cancelTv.setOnClickListener(v -> dialog.dismiss());
        // Dismisses, then passes the check state to callback; cancel passes nothing.
        okTv.setOnClickListener(v -> {
            dialog.dismiss();
            callback.apply(checkIv.isSelected());
        });
        dialog.show();
    }

    public static void showFundPwdLoginTipDialog(Activity ac, String content, ConfirmListener serviceListener) {
        YXDialog dialog = YXDialog.newBuilder(ac)
                .layout(R.layout.dialog_fun_pwd_login_tip)
                .build();
        TextView contentTv = dialog.findViewById(R.id.tv_content);
        View serviceTv = dialog.findViewById(R.id.tv_service);
        View okTv = dialog.findViewById(R.id.tv_confirm);
        contentTv.setText(content);
        serviceTv.setOnClickListener(v -> {
            dialog.dismiss();
            // serviceListener is called without a null check, so it must be supplied.
            serviceListener.onConfirm();
        });
        okTv.setOnClickListener(v -> dialog.dismiss());
        dialog.show();
    }

    public static YXDialog showBottomListDialog(Activity ac, List<DialogItem> list, String title, MaterialDialog.ListCallback listener) {
        // A null or finishing activity gives null.
        if (ac == null || ac.isFinishing()) {
            return null;
        }
        YXDialog dialog = YXDialog.newBuilder(ac)
                .layout(R.layout.bottom_tel_dialog)
                .cancelable(true)
                .build();
        // Full width, bottom gravity and the bottom dialog animation, all set before show().
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.windowAnimations = R.style.bottom_dialog_anim_style;

        dialog.getWindow().setGravity(Gravity.BOTTOM);

        BaseApplication.get().getResources();

        RecyclerView recyclerView = (RecyclerView) dialog.getView(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(ac));
        SlimAdapter.create()
                .register(R.layout.bottom_dialog_item, new SlimInjector<DialogItem>() {
                    @Override
                    public void onInject(final DialogItem item, IViewInjector injector) {
                        // The last row hides its divider with GONE; the size comes from list, the
                        // same list later given to updateData.
                        if (injector.getItemPosition() == list.size() - 1) {
                            injector.gone(R.id.divider_view);
                        } else {
                            injector.visible(R.id.divider_view);
                        }
                        injector.text(R.id.text_tv, item.getTitle());
                        TextView hintView = (TextView) injector.findViewById(R.id.hint_tv);
                        String hint = item.getHint();
                        // A null or empty hint hides the hint view so that row collapses to the
                        // title.
                        if (!TextUtils.isEmpty(hint)) {
                            hintView.setVisibility(View.VISIBLE);
                            hintView.setText(hint);
                        } else {
                            hintView.setVisibility(View.GONE);
                        }
                        View itemView = injector.itemView();
                        // Unlike DialogItemInjector, this passes the hint, not the title, as the
                        // selected text, then dismisses.
                        itemView.setOnClickListener(v -> {
                            if (listener != null) {
                                listener.onSelection(null, injector.itemView(), injector.getItemPosition(),
                                        item.getHint());
                            }
                            dialog.dismiss();
                        });
                    }
                })
                .attachTo(recyclerView)
                .updateData(list);
        dialog.show();
        return dialog;
    }


    public static YXDialog showBottomImageDialog(Activity ac, List<String> items, MaterialDialog.ListCallback listener, boolean hasTittle, CharSequence tittle) {
        // No activity check here; the sheet uses bottom gravity and the bottom animation but keeps
        // the layout's width.
        YXDialog dialog = YXDialog.newBuilder(ac)
                .layout(R.layout.bottom_image_dialog)
                .build();
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.windowAnimations = R.style.bottom_dialog_anim_style;

        dialog.getWindow().setGravity(Gravity.BOTTOM);
        // The title and its divider stay in their layout's default state unless hasTittle is true.
        if (hasTittle) {
            TextView tittleTv = (TextView) dialog.getView(R.id.tittle_tv);
            tittleTv.setText(tittle);
            tittleTv.setVisibility(View.VISIBLE);
            dialog.getView(R.id.divider_view).setVisibility(View.VISIBLE);
        }
        RecyclerView recyclerView = (RecyclerView) dialog.getView(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(ac));
        SlimAdapter.create()
                .register(R.layout.dialog_item, new SlimInjector<String>() {
                    @Override
                    public void onInject(final String item, IViewInjector injector) {
                        injector.text(R.id.text_tv, item);
                        int pos = injector.getItemPosition();
                        // The last row uses INVISIBLE, keeping the divider's space, where
                        // showBottomListDialog uses GONE.
                        if (pos == items.size() - 1) {
                            injector.invisible(R.id.divider_view);
                        } else {
                            injector.visible(R.id.divider_view);

                        }
                        injector.clicked(R.id.item_view, v -> {
                            if (listener != null) {
                                // Passes null for the view, so callers get only the position and
                                // the item string.
                                listener.onSelection(null, null, injector.getItemPosition(), item);
                            }
                            dialog.dismiss();
                        });
                    }
                })
                .attachTo(recyclerView)
                .updateData(items);
        dialog.show();
        return dialog;
    }

    /**
     * 时间列表（毫秒）：5、10、20、30、60分钟
     */
    public static void showLockTimeSettingNoOff(Activity ac, int selectMills, Function<Integer, Void> callback) {
        // Same as showLockTimeSettingWithOff without the 0 entry.
        List<Integer> list = new ArrayList<>();
        list.add(300000);
        list.add(600000);
        list.add(1200000);
        list.add(1800000);
        list.add(3600000);
        showLockTimeDialog(ac, selectMills, list, callback);
    }

    /**
     * 时间列表（毫秒）：每次、5、10、20、30、60分钟
     */
    public static void showLockTimeSettingWithOff(Activity ac,
                                                  int selectMills,
                                                  Function<Integer, Void> callback) {
        List<Integer> list = new ArrayList<>();
        // 0 shows as the every-time label, because the dialog formats only values above 0 as
        // minutes.
        list.add(0);
        list.add(300000);
        list.add(600000);
        list.add(1200000);
        list.add(1800000);
        list.add(3600000);
        showLockTimeDialog(ac, selectMills, list, callback);
    }

    public static void showLockTimeDialog(Activity ac,
                                          int selectMills,
                                          List<Integer> times,
                                          Function<Integer, Void> callback) {
        YXDialog dialog = YXDialog.newBuilder(ac)
                .layout(R.layout.dialog_lock_time_setting)
                .build();
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.windowAnimations = R.style.bottom_dialog_anim_style;
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        View cancel = dialog.findViewById(R.id.tv_cancel);
        RecyclerView rv = dialog.findViewById(R.id.rv);
        rv.setLayoutManager(new LinearLayoutManager(ac));
        // Sorts the caller's list in place, so the rows run shortest to longest and the caller
        // sees that order too.
        Collections.sort(times);
        SlimAdapter.create()
                .register(R.layout.item_lock_time, Integer.class, (item, injector) -> {

                    // item is unboxed for the comparison with selectMills, so equal values match
                    // regardless of Integer instances.
                    boolean isSelected = item == selectMills;
                    String name = "";
                    if (item > 0) {
                        // Integer division: 300000 ms gives 5, shown as 5 followed by the minutes
                        // string; values under 60000 would show 0.
                        int minute = item / 60000;
                        name = String.format("%s %s", minute, ResourceUtils.getString(R.string.minutes));
                    } else {
                        // 0 and negative values show the every-time text.
                        name = ResourceUtils.getString(R.string.every_time);
                    }
                    injector.text(R.id.tv_time, name);
                    injector.textColor(R.id.tv_time, ResourceUtils.getColor(isSelected ? R.color.colorPrimary : R.color.dark_third_text_color));
                    injector.clicked(R.id.tv_time, v -> {
                        // The chosen value is reported before the dialog closes; the cancel button
                        // reports nothing.
                        callback.apply(item);
                        dialog.dismiss();
                    });
                })
                .attachTo(rv)
                .updateData(times);
        cancel.setOnClickListener(v -> {
            dialog.dismiss();
        });
        dialog.show();
    }

    public static LoadingDialog createLoadingDialog(Activity activity, boolean isCancel) {
        // The waiting string is the default message; showLoading may replace it through options.
        return LoadingDialog.create(activity, activity.getString(R.string.waitting), isCancel);
    }

    /**
     * 显示确认执行当下快捷单的确认弹窗
     */
    public static void showQuickOrderDialog(Activity ac, String price, String side, Function0 callback, Function0 cancelListener) {
        YXDialog dialog = YXDialog.newBuilder(ac)
                .layout(R.layout.dialog_quick_order)
                .build();
        // Neither the back key nor an outside touch closes it, so one of the two buttons must be
        // tapped.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        TextView priceMessageTv = dialog.findViewById(R.id.tv_price_message);
        View checkedLayout = dialog.findViewById(R.id.layout_checked);
        View checkedIv = dialog.findViewById(R.id.iv_checked);
        View cancelTv = dialog.findViewById(R.id.tv_cancel);
        TextView okTv = dialog.findViewById(R.id.tv_confirm);

        // Side B styles confirm as buy, and S or Y as sell, ignoring case; any other side keeps
        // the layout's button look and text.
        if ("B".equalsIgnoreCase(side)) {
            okTv.setBackground(ResourceUtils.getDrawable(R.drawable.shape_buy_color_6dp));
            okTv.setText(R.string.confirm_buy);
        }
        if ("S".equalsIgnoreCase(side) || "Y".equalsIgnoreCase(side)) {
            okTv.setBackground(ResourceUtils.getDrawable(R.drawable.shape_sell_color_6dp));
            okTv.setText(R.string.confirm_sell);
        }

        priceMessageTv.setText(ResourceUtils.formatString(R.string.quick_order_check_tip, price));
        // The box shows the inverse of the stored confirm setting: checked means the confirmation
        // is turned off.
        checkedIv.setSelected(!TradeSettings.isQuickOrderConfirmEnabled());
        checkedLayout.setOnClickListener(v -> checkedIv.setSelected(!checkedIv.isSelected()));
        cancelTv.setOnClickListener(v -> {
            dialog.dismiss();
            // cancelListener is called without a null check, so it must be supplied.
            cancelListener.invoke();
        });
        okTv.setOnClickListener(v -> {
            dialog.dismiss();
            callback.invoke();
            // The setting is saved only on confirm, after callback runs; cancel leaves it
            // unchanged.
            TradeSettings.setQuickOrderConfirmEnabled(!checkedIv.isSelected());
        });
        dialog.show();
    }

    public static void showCancelAllOrderDialog(Activity ac, Function0 callback) {
        YXDialog dialog = YXDialog.newBuilder(ac)
                .layout(R.layout.dialog_cancel_all_order)
                .build();
        View cancelTv = dialog.findViewById(R.id.tv_cancel);
        View okTv = dialog.findViewById(R.id.tv_confirm);
        cancelTv.setOnClickListener(v -> {
            dialog.dismiss();
        });
        okTv.setOnClickListener(v -> {
            dialog.dismiss();
            callback.invoke();
        });
        dialog.show();
    }

    public static void checkPictureAndCaptcha(Activity activity, Function2 callback, Function0 failureCallback) {
        // With the feature off, callback gets two empty strings at once and no dialog is shown.
        if (!FeatureSwitch.isEnabled(Feature.SETTING_LOGIN_PICTURE)) {
            callback.invoke("", "");
            return;
        }
        showCaptchaDialog(activity, callback, failureCallback);
    }

    public static void showCaptchaDialog(Activity activity, Function2 callback, Function0 failureCallback) {
        // Full-screen dialog hosting the captcha web view.
        YXDialog dialog = YXDialog.newBuilder(activity)
                .layout(R.layout.dialog_captcha)
                .build();
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;

        // Stopping the captcha on dismissal covers the paths below that close the dialog.
        dialog.setOnDismissListener(dialog1 -> {
            TencentCaptcha.stop();
        });
        WebView webView = dialog.findViewById(R.id.tcaptchaWebview);
        //底色
        webView.setBackgroundColor(0);
        //初始化
        TencentCaptcha.init(new TencentCaptchaConfig.Builder(activity.getApplicationContext(),
                new TencentCaptchaConfig.ITencentCaptchaPrivacyPolicy() {
                    // Answers the privacy check with true on each call.
                    @Override
                    public boolean userAgreement() {
                        return true;
                    }
                }, new TencentCaptchaConfig.ICaptchaDeviceInfoProvider() {
            @Override
            public String getAndroidId() {
                // The device id for the SDK comes from AppUtils for this activity.
                return AppUtils.getAndroidId(activity);
            }
        }).build());
        TencentCaptchaParam.Builder builder = new TencentCaptchaParam.Builder()
                .setWebView(webView)
                .setCaptchaAppid("YOUR_CAPTCHA_APP_ID");

        // start is called with the callback before the dialog is shown at the end.
        TencentCaptcha.start(new TencentCaptchaCallback() {
            @Override
            public void exception(Throwable throwable) {
                // On an SDK exception the dialog closes and failureCallback runs, here without a
                // null check.
                dialog.dismiss();
                failureCallback.invoke();
            }

            @Override
            public void finish(RetCode retCode, JSONObject jsonObject) {
                try {
                    dialog.dismiss();
                    // Only return code 0 is parsed; any other code closes the dialog without
                    // calling either callback.
                    if (retCode.getCode() == 0) {
                        int ret = jsonObject.getInt("ret");
                        String tickets = jsonObject.getString("ticket");
                        String randstr = jsonObject.getString("randstr");
                        // Success needs ret 0 and a non-empty ticket; then callback gets the
                        // ticket and randstr, otherwise failureCallback runs.
                        if (!tickets.isEmpty() && ret == 0) {
                            if (callback != null) {
                                callback.invoke(tickets, randstr);
                            }
                        } else {
                            if (failureCallback != null) {
                                failureCallback.invoke();
                            }
                        }
                    }
                } catch (JSONException e) {
                    // A missing or mistyped key in the result JSON lands here and counts as a
                    // failure.
                    if (failureCallback != null) {
                        failureCallback.invoke();
                    }
                }
            }
        }, builder.build());
        dialog.show();
    }

    /**
     * 邀请码绑定弹窗
     */
    public static void showInviteCodeDialog(Activity ac, ConfirmListener confirmListener) {
        // Built, then made full width at the bottom through setAttributes before show().
        YXDialog dialog = YXDialog
                .newBuilder(ac)
                .layout(R.layout.dialog_invite_code_input)
                .build();
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.gravity = Gravity.BOTTOM;
        dialog.getWindow().setAttributes(lp);
        AuthInputView inviteCodeEt = dialog.findViewById(R.id.et_invite_code);
        View bindTv = dialog.findViewById(R.id.bt_confirm);
        TextView errorTv = dialog.findViewById(R.id.tv_invite_code_msg);
        View pasteView = dialog.findViewById(R.id.tv_paste);
        // The clear icon is made fully transparent, and bind stays disabled until text is typed.
        inviteCodeEt.getClearIv().setAlpha(0f);
        bindTv.setEnabled(false);
        UserLoader repo = new UserLoader();
        // Each edit enables bind for non-empty text and clears any error state shown earlier.
        inviteCodeEt.setAfterTextChangeListener(editable -> {
            bindTv.setEnabled(!TextUtils.isEmpty(editable.toString()));
            errorTv.setVisibility(View.GONE);
            inviteCodeEt.resetBorder();
        });
        pasteView.setOnClickListener(v -> {
            // Pastes the clipboard text and moves the cursor to its end.
            String invite = Utils.getClipboardText(ac).toString();
            inviteCodeEt.getEditText().setText(invite);
            inviteCodeEt.getEditText().setSelection(invite.length());
        });

        bindTv.setOnClickListener(v -> {
            String parentUuid = inviteCodeEt.getInputString();
            // Binds the typed code as parent together with the user's uuid; the request is
            // composed with WithLoading for this activity.
            repo.bindingInviteRelation(parentUuid, String.valueOf(SingleManager.getUserInfo().getUuid()))
                    .compose(new WithLoading<>(ac))
                    .subscribe(res -> {
                        // On success the code is stored in user info before confirmListener runs
                        // and the dialog closes; on failure the dialog stays open with the server
                        // message under the field.
                        if (res.isSuccess()) {
                            SingleManager.getUserInfo().setParentInvitationCode(parentUuid);
                            confirmListener.onConfirm();
                            dialog.dismiss();
                        } else {
                            inviteCodeEt.showErrorBorder();
                            errorTv.setVisibility(View.VISIBLE);
                            errorTv.setText(res.getMsg());
                        }
                    }, throwable -> showToastText(throwable.getMessage()));
        });
        dialog.show();
        // Posted with 0 delay, so it runs after the current main-thread work, after show(); the
        // field is then focused and the soft keyboard requested.
        inviteCodeEt.getEditText().postDelayed(() -> {
            inviteCodeEt.getEditText().setFocusable(true);
            inviteCodeEt.getEditText().setFocusableInTouchMode(true);
            inviteCodeEt.getEditText().requestFocus();
            InputMethodManager m = (InputMethodManager) ac.getSystemService(Context.INPUT_METHOD_SERVICE);
            m.showSoftInput(
                    inviteCodeEt.getEditText(),
                    InputMethodManager.SHOW_IMPLICIT
            );
        }, 0);
    }

    /**
     * 联系客服弹窗
     */
    public static YXDialog showFundServiceDialog(Activity ac) {
        // Built but not shown; the caller has to call show() on the result.
        YXDialog dialog = YXDialog.newBuilder(ac)
                .layout(R.layout.dialog_fund_service)
                .gravity(Gravity.BOTTOM)
                .build();
        CenterConfigHolder config = CenterConfigHolder.INSTANCE;
        String onlineServiceUrl = config.getOrganizationInfo().getOnlineServiceUrl();
        String csEmail = config.getOrganizationInfo().getCsEmail();
        String csTel = config.getOrganizationInfo().getCsTel();
        List<String> telArr = config.getOrganizationInfo().getCsTelArr();

        // The int passed to NewsReadStore types each row: 2 online service, 1 phone, 3 email,
        // added in that order; the binder and click handler below branch on these values.
        List<NewsReadStore> list = new ArrayList<>();
        if (!TextUtils.isEmpty(onlineServiceUrl)) {
            list.add(new NewsReadStore(2, ResourceUtils.getString(R.string.online_service), onlineServiceUrl));

        }
        if (telArr != null && !telArr.isEmpty()) {
            // 多个电话时在标题后追加序号
            boolean append = telArr.size() > 1;
            String suffix = "";
            int index = 1;
            for (String item : telArr) {
                // Example: two numbers give titles ending in 1 and 2; a single number gets no
                // suffix.
                if (append) {
                    suffix = String.valueOf(index);
                    index += 1;
                }
                list.add(new NewsReadStore(1, ResourceUtils.getString(R.string.service_phone) + suffix, item));
            }
        } else if (!TextUtils.isEmpty(csTel)) {
            // The single csTel is used only when the number list is null or empty.
            list.add(new NewsReadStore(1, ResourceUtils.getString(R.string.service_phone), csTel));

        }

        if (!TextUtils.isEmpty(csEmail)) {
            list.add(new NewsReadStore(3, ResourceUtils.getString(R.string.service_email), csEmail));
        }
        RecyclerView recyclerView = (RecyclerView) dialog.getView(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(ac));
        recyclerView.addItemDecoration(new HorizontalDividerItemDecoration
                .Builder(ac).color(ResourceUtils.getColor(R.color.dividerColor)).build());
        SlimAdapter.create()
                .register(R.layout.item_cs, NewsReadStore.class, new SlimInjector<NewsReadStore>() {
                    @Override
                    public void onInject(NewsReadStore item, IViewInjector injector) {

                        // Online service rows show only their title; phone and email rows show
                        // both title and value.
                        if (item.getType() == 2) {
                            injector.gone(R.id.title_tv);
                            injector.text(R.id.text_tv, item.getTitle());
                        } else {
                            injector.visible(R.id.title_tv);
                            injector.text(R.id.title_tv, item.getTitle());
                            injector.text(R.id.text_tv, item.getValue());
                        }
                        injector.itemView().setOnClickListener(v -> {
                            if (item.getType() == 2) {
                                String value = item.getValue();
                                // Online service links open in-app for the first substring check
                                // when an IM user key exists, in the system browser for the
                                // second, and in the common web view otherwise.
                                if (!TextUtils.isEmpty(value)) {
                                    String imUserKey = CenterConfigHolder.INSTANCE.getOrganizationInfo().getImUserKey();
                                    if (value.contains(".udesk") && !TextUtils.isEmpty(imUserKey)) {
                                        OnlineServiceActivity.start(ac, value, imUserKey);
                                    } else if (value.contains("weixin")) {
                                        YXUtils.openInExplorer(ac, value);
                                    } else {
                                        CommonWebViewActivity.start(ac, "", value);
                                    }
                                }
                            } else if (item.getType() == 1) {
                                // Cast to FragmentActivity, so ac must be one for phone rows.
                                AppUtils.callPhone((FragmentActivity) ac, item.getValue());
                            } else if (item.getType() == 3) {
                                // Email rows copy the address to the clipboard and toast a
                                // confirmation; each row type then dismisses the dialog.
                                ClipboardManager cm = (ClipboardManager) ac.getSystemService(Context.CLIPBOARD_SERVICE);
                                cm.setPrimaryClip(ClipData.newPlainText(null, item.getValue()));
                                Tip.showToastById3(R.string.copied_clipboard);
                            }

                            dialog.dismiss();
                        });
                    }
                })
                .attachTo(recyclerView)
                .updateData(list);
        dialog.findViewById(R.id.tv_cancel).setOnClickListener(v -> {
            dialog.dismiss();
        });
        return dialog;
    }

    /**
     * 灰色市场风险提示
     */
    public static void showGreyMarketRiskDialog(Activity ac, Function0 callback) {
        // createDialog has already shown the dialog, and returns null for a missing or finishing
        // activity.
        YXDialog dialog = createDialog(ac, R.layout.grey_trade_risk_dialog, false);
        if (dialog == null) {
            return;
        }
        Window window = dialog.getWindow();
        if (window == null) {
            return;
        }
        WindowManager.LayoutParams lp = window.getAttributes();
        // 屏幕宽度减去左右各32dp
        lp.width = UIUtil.getWindowScreenWidth(BaseApplication.get()) - UIUtil.dip2px(32) * 2;
        window.setAttributes(lp);
        TextView selectTv = dialog.findViewById(R.id.desc_tv);
        // Lets the long disclosure text scroll inside the text view.
        selectTv.setMovementMethod(ScrollingMovementMethod.getInstance());

        String appName = ResourceUtils.getString(R.string.app_name);

        // The app name is filled into the disclosure pattern.
        selectTv.setText(ResourceUtils.formatString(R.string.grey_mkt_risk_disclosures_tip_pattern, appName));

        View cancel = dialog.findViewById(R.id.cancel_btn);
        cancel.setOnClickListener(v -> {
            dialog.dismiss();
        });
        TextView confirm = dialog.findViewById(R.id.confirm_btn);
        // Confirm sends the status update; GreyRiskStatusObserver closes the dialog and runs
        // callback only on success.
        confirm.setOnClickListener(v -> {
            new UserLoader().updateGreyRiskStatus()
                    .compose(new WithLoading<>(ac))
                    .subscribe(new GreyRiskStatusObserver(dialog, callback));
        });
        CheckBox checkbox = dialog.findViewById(R.id.read_tip_cb);
        // The label toggles the checkbox, and its change listener sets confirm's enabled state, so
        // after any toggle confirm works only while the box is checked.
        dialog.findViewById(R.id.checkbox_tv).setOnClickListener(v -> {
            checkbox.setChecked(!checkbox.isChecked());
        });
        checkbox.setOnCheckedChangeListener((v, c) -> {
            confirm.setEnabled(c);
        });
    }

    /**
     * 显示行情颜色设置dialog
     */
    public static YXDialog showQuoteColorDialog(Activity ac, CharSequence[] items, CharSequence currentQuotation, boolean isSupportIcon, int gravity, int offset, MaterialDialog.ListCallback callback) {

        // offset becomes a fraction of the screen height, for example 150 px on 1500 px gives 0.1.
        YXDialog dialog = YXDialog
                .newBuilder(ac)
                .layout(R.layout.quote_color_dialog)
                .gravity(gravity)
                .offsetRatio(offset * 1.0F / UIUtil.getWindowScreenHeight(ac))
                .cancelable(true)
                .build();
        TextView item1Tv = dialog.findViewById(R.id.item1_tv);
        TextView item2Tv = dialog.findViewById(R.id.item2_tv);
        // items needs at least two entries; only the first two are shown.
        item1Tv.setText(items[0]);
        item2Tv.setText(items[1]);
        int item1iconString;
        // A row is highlighted with the full-opacity icon when its shown text equals
        // currentQuotation; otherwise it gets the default colour and the alpha icon.
        if (item1Tv.getText().equals(currentQuotation)) {
            item1Tv.setTextColor(ResourceUtils.getColor(R.color.textColorPrimary));
            item1iconString = R.drawable.ic_green_red;
        } else {
            item1Tv.setTextColor(ResourceUtils.getColor(R.color.dark_default_text_color));
            item1iconString = R.drawable.ic_green_red_alpha;
        }
        int item2iconString;

        if (item2Tv.getText().equals(currentQuotation)) {
            item2Tv.setTextColor(ResourceUtils.getColor(R.color.textColorPrimary));
            item2iconString = R.drawable.ic_red_green;
        } else {
            item2Tv.setTextColor(ResourceUtils.getColor(R.color.dark_default_text_color));
            item2iconString = R.drawable.ic_red_green_alpha;
        }
        if (isSupportIcon) {
            Drawable drawable1 = ac.getDrawable(item1iconString);
            Drawable drawable2 = ac.getDrawable(item2iconString);
            // setCompoundDrawables uses the drawables' own bounds, so they are sized to 16 by 20dp
            // first.
            if (drawable1 != null)
                drawable1.setBounds(0, 0, UIUtil.dip2px(16), UIUtil.dip2px(20));
            if (drawable2 != null)
                drawable2.setBounds(0, 0, UIUtil.dip2px(16), UIUtil.dip2px(20));
            item1Tv.setCompoundDrawables(drawable1, null, null, null);
            item2Tv.setCompoundDrawables(drawable2, null, null, null);
        } else {
            item1Tv.setCompoundDrawables(null, null, null, null);
            item2Tv.setCompoundDrawables(null, null, null, null);
        }

        dialog.findViewById(R.id.item1_layout).setOnClickListener(v -> {
            if (callback != null) {
                // The first row reports position 2 and the second reports 1, each with its text.
                callback.onSelection(null, item1Tv, 2, item1Tv.getText());
            }
            dialog.dismiss();
        });
        dialog.findViewById(R.id.item2_layout).setOnClickListener(v -> {
            if (callback != null) {
                callback.onSelection(null, item2Tv, 1, item2Tv.getText());
            }
            dialog.dismiss();
        });
        dialog.show();
        return dialog;

    }
}
