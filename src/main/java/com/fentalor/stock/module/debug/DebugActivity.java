/*
 * Debug screen that shows build, user and connection details and lets a developer toggle stored
 * flags. initViews binds the rows and attaches the switch listeners once. refreshSettings runs on
 * every onResume and reloads each switch and message from SettingsStorage, SharedPrefsUtils and
 * Global, so changes made elsewhere appear on return. Each switch listener writes its flag back to
 * the store it is read from, and the quote switch also pushes its value to QuoteManager. onClick
 * dispatches row taps by view id to dialogs, a crash test, the H5 test list or environment
 * switching.
 */
package com.fentalor.stock.module.debug;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.CompoundButton;

import com.fentalor.stock.model.storage.sharedpreferences.NewsCache;

import com.afollestad.materialdialogs.MaterialDialog;
import com.fentalor.stock.R;
import com.fentalor.stock.model.storage.sharedpreferences.SettingsStorage;
import com.fentalor.stock.utils.UserUtil;
import com.fentalor.stock.utils.tip.Tip;
import com.fentalor.stock.views.CommonNextItemSwitchView;
import com.fentalor.stock.views.CommonNextItemView;
import com.tencent.bugly.crashreport.CrashReport;
import com.yx.basic.base.BaseActivity;
import com.yx.basic.common.AppConnEnvMgr;
import com.yx.basic.common.Global;
import com.yx.basic.common.HttpDomainPath;
import com.yx.basic.common.SingleManager;
import com.yx.basic.common.UserInfo;
import com.yx.basic.utils.AppUtils;
import com.yx.basic.utils.NetUtil;
import com.yx.basic.utils.SharedPrefsUtils;
import com.yx.basic.utils.Utils;
import com.yx.basic.utils.log.YXLog;
import com.yx.quote.domainmodel.manager.QuoteManager;

import cache.CacheManager;

import badge.MessageBadgeManager;

// debug 模式的一些配置设置和查看
public class DebugActivity extends BaseActivity {

    /**
     * refreshSettings fills these rows' messages, and it also sets the switches declared below,
     * whose listeners persist them.
     */
    private CommonNextItemView versionInfoItem;
    private CommonNextItemView connectEnvItem;
    private CommonNextItemView userIdItem;
    private CommonNextItemView clearLanguageItem;
    private CommonNextItemView googleApiItem;
    private CommonNextItemSwitchView infoAlgorithmSwitch;
    private CommonNextItemSwitchView tcpToastSwitch;
    private CommonNextItemSwitchView captchaSwitch;
    private CommonNextItemSwitchView logSwitch;
    private CommonNextItemSwitchView ratelsSwitch;
    private CommonNextItemSwitchView proxySwitch;
    private CommonNextItemSwitchView globalSettingSwitch;
    private CommonNextItemSwitchView leakCanarySwitch;
    private CommonNextItemSwitchView quoteSwitch;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_debug);

        initViews();
    }

    private void initViews() {
        versionInfoItem = findViewById(R.id.version_info);
        connectEnvItem = findViewById(R.id.connect_env);
        userIdItem = findViewById(R.id.user_id);
        clearLanguageItem = findViewById(R.id.clear_language);
        // The clear-language row displays the raw cached optional-news string from NewsCache as
        // its message.
        clearLanguageItem.setMessage(NewsCache.getOptional());

        googleApiItem = findViewById(R.id.google_api);
        infoAlgorithmSwitch = findViewById(R.id.info_show_algrorithm_switch);
        infoAlgorithmSwitch.setSwitchCheckedListener((buttonView, isChecked) -> onInfoAlgorithmChanged(buttonView, isChecked));

        tcpToastSwitch = findViewById(R.id.tcp_connecting_toast_switch);
        tcpToastSwitch.setSwitchCheckedListener((buttonView, isChecked) -> onTcpToastChanged(buttonView, isChecked));

        captchaSwitch = findViewById(R.id.captcha_switch);
        captchaSwitch.setSwitchCheckedListener((buttonView, isChecked) -> onCaptchaChanged(buttonView, isChecked));

        logSwitch = findViewById(R.id.log_switch);
        logSwitch.setSwitchCheckedListener((buttonView, isChecked) -> onLogChanged(buttonView, isChecked));

        ratelsSwitch = findViewById(R.id.ratels_switch);
        ratelsSwitch.setSwitchCheckedListener((buttonView, isChecked) -> onRatelsChanged(buttonView, isChecked));

        globalSettingSwitch = findViewById(R.id.global_setting_switch);
        globalSettingSwitch.setSwitchCheckedListener(((buttonView, isChecked) -> onGlobalSettingChanged(buttonView, isChecked)));

        leakCanarySwitch = findViewById(R.id.leak_canary_switch);
        // Hidden in release builds, although its listener is still attached below.
        if (Global.isReleaseBuildMode()) {
            leakCanarySwitch.setVisibility(View.GONE);
        }
        leakCanarySwitch.setSwitchCheckedListener(((buttonView, isChecked) -> onLeakCanaryChanged(buttonView, isChecked)));

        quoteSwitch = findViewById(R.id.quote_switch);
        quoteSwitch.setSwitchCheckedListener(((buttonView, isChecked) -> onQuoteMergeChanged(buttonView, isChecked)));

        proxySwitch = findViewById(R.id.proxy_switch);
        // The proxy flag is read only here, not in refreshSettings; when unset it defaults to true
        // in debug builds and false otherwise. It is set before the listener is attached.
        boolean isOpen = SharedPrefsUtils.getTools().getBoolean("KEY_PROXY", Global.isDebugBuildMode());
        proxySwitch.setSwitchChecked(isOpen);
        proxySwitch.setSwitchCheckedListener(((buttonView, isChecked) -> onProxyChanged(buttonView, isChecked)));


        // 特性开关测试
        findViewById(R.id.feature_config).setVisibility(View.GONE);
    }

    @Override
    protected void onResume() {
        super.onResume();

        refreshSettings();
    }

    /**
     * Reloads every displayed value; the key names used here must match those used by the listener
     * methods below. The captcha and leak-canary flags default to true when never saved.
     */
    private void refreshSettings() {
        versionInfoItem.setMessage(getVersionText(this));
        userIdItem.setMessage(String.valueOf(SingleManager.getUserInfo().getXUid()));
        connectEnvItem.setMessage(AppConnEnvMgr.getCurrEnvName());
        googleApiItem.setMessage(String.valueOf(isGoogleApiSupported()));
        infoAlgorithmSwitch.setSwitchChecked(SettingsStorage.getTools().getBoolean("key_information_show_algrorithm_switch"));
        tcpToastSwitch.setSwitchChecked(SettingsStorage.getTools().getBoolean("key_tcp_connecting_toast_switch"));
        captchaSwitch.setSwitchChecked(SettingsStorage.getTools().getBoolean("key_fill_captcha", true));
        logSwitch.setSwitchChecked(Global.isLogOpen());
        ratelsSwitch.setSwitchChecked(Global.isRatelsOpen());
        globalSettingSwitch.setSwitchChecked(SharedPrefsUtils.getTools().getBoolean("key_global_setting_open"));
        leakCanarySwitch.setSwitchChecked(SettingsStorage.getTools().getBoolean("key_leak_canary", true));
        quoteSwitch.setSwitchChecked(SettingsStorage.getTools().getBoolean("key_quote_merge"));
        // Reapplies the stored merge flag to QuoteManager on each resume, so the setting takes
        // effect even when the switch is not touched.
        QuoteManager.mergeQuoteIgnoreTime(quoteSwitch.isChecked());
    }

    /**
     * The listener methods ignore buttonView and only persist isChecked; other code sees the
     * change through the shared stores.
     */
    private static void onProxyChanged(CompoundButton buttonView, boolean isChecked) {
        SharedPrefsUtils.getTools().saveBoolean("KEY_PROXY", isChecked);
    }

    private static void onGlobalSettingChanged(CompoundButton buttonView, boolean isChecked) {
        SharedPrefsUtils.getTools().saveBoolean("key_global_setting_open", isChecked);
    }

    private static void onLeakCanaryChanged(CompoundButton buttonView, boolean isChecked) {
        SettingsStorage.getTools().saveBoolean("key_leak_canary", isChecked);
    }

    private static void onQuoteMergeChanged(CompoundButton buttonView, boolean isChecked) {
        SettingsStorage.getTools().saveBoolean("key_quote_merge", isChecked);
        QuoteManager.mergeQuoteIgnoreTime(isChecked);
    }

    private static void onInfoAlgorithmChanged(CompoundButton buttonView, boolean isChecked) {
        SettingsStorage.getTools().saveBoolean("key_information_show_algrorithm_switch", isChecked);
    }

    private static void onTcpToastChanged(CompoundButton buttonView, boolean isChecked) {
        SettingsStorage.getTools().saveBoolean("key_tcp_connecting_toast_switch", isChecked);
    }

    private static void onCaptchaChanged(CompoundButton buttonView, boolean isChecked) {
        SettingsStorage.getTools().saveBoolean("key_fill_captcha", isChecked);
    }

    /**
     * The log and ratels flags go through Global rather than a preferences key, matching how
     * refreshSettings reads them.
     */
    private static void onLogChanged(CompoundButton buttonView, boolean isChecked) {
        Global.setLogOpen(isChecked);
    }

    private static void onRatelsChanged(CompoundButton buttonView, boolean isChecked) {
        Global.setRatelsOpen(isChecked);
    }

    /**
     * Runs from the clear-language confirm dialog: it wipes persisted data through CacheManager,
     * then ends the process with System.exit(0), so the next launch starts without that data.
     */
    private static void clearCacheAndRestart() {
        // 删除本地持久化数据
        CacheManager.getInstance().clearCache();

        System.exit(0);
        Tip.showToastById3(R.string.clear_cache_success);
    }

    /**
     * Dispatches on the tapped view's id; an id with no branch does nothing.
     */
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.version_info) {
            // Combines runtime build values with fixed build-number and branch text;
            // Utils.addCommaForLongNum adds thousands separators to the version code.
            String versionInfo = "当前版本:" + getVersionText(this) + "\n" +
                    "VersionCode:" + Utils.addCommaForLongNum(AppUtils.getVersionCode(this)) + "\n" +
                    "编译模式:" + Global.getBuildModel() + "\n" +
                    "编译时间:" + Global.getBuildTime() + "\n" +
                    "安装渠道:" + Global.getChannel() + "\n" +
                    "apk渠道:" + Global.getApkChannel() + "\n" +
                    "Jekins构建编号:625" + "\n" +
                    "代码分支:release-3.9.0";
            Tip.showConfirmDialogWithGravity(this, "版本信息", versionInfo, null, Gravity.LEFT | Gravity.CENTER_VERTICAL);
        } else if (i == R.id.user_id) {
            UserInfo userInfo = SingleManager.getUserInfo();
            // Includes the login token, and the copy button puts this same text on the clipboard.
            String message = "用户类型: " + (userInfo.isLogin()?"登录用户":"游客") + "\n" +
                    "用户ID: " + userInfo.getXUid() + "\n" +
                    "TOKEN: " + userInfo.getToken() + "\n" +
                    "PushInfo: " + MessageBadgeManager.getInstance().getPushInfo();

            Tip.buildDialog(this, "用户信息", message, "复制用户信息",
                    () -> copyUserInfo(message), "取消", null, 0, true, Gravity.LEFT | Gravity.CENTER_VERTICAL);
        } else if (i == R.id.connect_env) {
            // The carrier and APN lines are added only when the device is not on Wi-Fi; the three
            // domain lines come from HttpDomainPath.
            String msg = "当前环境:" + AppConnEnvMgr.getCurrEnvName() + (NetUtil.isWifi(this) ? "" :
                            ("\n运营商:" + NetUtil.getTelecomOperator(this) + "\n接入点(APN):" + NetUtil.getNetWorkApn(this))) + "\n\n" +
                    "域名地址\n" +
                    "行情资讯:" + HttpDomainPath.getHzDomainUrl() + "\n" +
                    "交易中心:" + HttpDomainPath.getJyDomainUrl() + "\n" +
                    "H5页面:"  + HttpDomainPath.getH5DomainUrl();
            // In release builds the positive button still calls showEnvSwitchDialog, which returns
            // at once, so the button acts as a plain confirm.
            String btnText = Global.isReleaseBuildMode() ? "确定" : "切换环境";
            Tip.buildDialog(this, "连接环境信息", msg, btnText, () -> showEnvSwitchDialog(),
                    "取消", null, 0, true, Gravity.LEFT | Gravity.CENTER_VERTICAL);
        } else if (i == R.id.google_api) {
            // isGoogleApiSupported always returns false, so this branch always shows the
            // not-supported toast.
            if (isGoogleApiSupported()) {
                Tip.showToastText("该手机支持 google api");
            } else {
                Tip.showToastText("该手机不支持 google api");
            }
        } else if (i == R.id.clear_language) {
            Tip.showConfirmCancelDialog(this, "确认清除本地多语言，需要重启应用？", getString(R.string.ok),
                    DebugActivity::clearCacheAndRestart, getString(R.string.cancel), null);
        } else if (i == R.id.bugly_test) {
            // Throws a Java crash through Bugly to exercise crash reporting.
            CrashReport.testJavaCrash();
        } else if (i == R.id.h5_test) {
            startActivity(new Intent(this, WebTestActivity.class));
        } else if (i == R.id.feature_config) {
            startActivity(new Intent(this, FeatureSettingTestActivity.class));
        }
    }

    /**
     * Copies the text as plain text with a null label, then confirms with a toast.
     */
    private void copyUserInfo(String userInfo) {
        ClipboardManager clipboard = (ClipboardManager)getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clipData = ClipData.newPlainText(null, userInfo);
        clipboard.setPrimaryClip(clipData);
        Tip.showToastText("已复制用户信息到剪贴板");
    }

    /**
     * Offers only the sit and uat environments, showing their display names from AppConnEnvMgr.
     */
    private void showEnvSwitchDialog() {
        if (Global.isReleaseBuildMode()) {
            return;
        }
        Tip.showSimpleChoiceDialog(this, "切换环境",
                new String[]{AppConnEnvMgr.getEnvName("sit"), AppConnEnvMgr.getEnvName("uat")},
                this::onEnvSelected);
    }

    /**
     * which is the list index: 0 selects sit and 1 selects uat; any other value returns before the
     * logout.
     */
    private void onEnvSelected(MaterialDialog dialog, View itemView, int which, CharSequence text) {
        switch (which) {
            case 0: AppConnEnvMgr.setCurrEnvValue("sit"); break;
            case 1: AppConnEnvMgr.setCurrEnvValue("uat"); break;
            default: return;
        }
        // Clears the login after the switch, then shows the chosen name on the environment row at
        // once instead of waiting for onResume.
        UserUtil.logoutSilently();
        connectEnvItem.setMessage(text.toString());
    }

    /**
     * Takes the version name from AppUtils and appends ".625" in debug builds, so a name n becomes
     * "n.625". If the build-mode check throws, the error is logged and "" is returned.
     */
    public static String getVersionText(Context context) {
        String version = AppUtils.getVersionName(context);
        try {
            if (Global.isDebugBuildMode()) {
                version = version + ".625";
            }
        } catch (Exception e) {
            YXLog.e("DebugActivity", e);
            return "";
        }
        return version;
    }

    /**
     * Hard-coded to false; both the row message and the google_api tap branch depend on it.
     */
    public boolean isGoogleApiSupported() {
        return false;
    }
}
