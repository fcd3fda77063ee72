/*
 * Application entry that wires app-specific services into the shared base application. A static
 * block registers the feature-config action and JS handler extension before any instance exists.
 * initSingle and initSDK add services, guest login, crash reporting and an RxJava error handler.
 * onCreate sets up refresh layout defaults, skin and language, and charting only in the main
 * process. In every process it registers lifecycle callbacks, initializes the environment,
 * refreshes the secure manager and starts the stock list load.
 */
package com.fentalor.stock.base;

import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.system.ErrnoException;
import android.text.TextUtils;

import kotlin.Unit;

import com.fentalor.stock.common.secure.SecureManager;
import com.fentalor.stock.module.debug.DebugActivity;
import com.fentalor.stock.module.quote.view.drawLine.DrawLineProvider;
import com.fentalor.stock.utils.AppSingleService;
import com.fentalor.stock.utils.UserUtil;
import com.fentalor.stock.utils.YgStockListManager;
import com.fentalor.stock.views.YxRefreshHeader;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.footer.ClassicsFooter;
import com.tencent.bugly.crashreport.CrashReport;
import com.usmart.draw.DrawManager;
import com.yx.basic.Organization;
import com.yx.basic.base.BaseApplication;
import com.yx.basic.common.Global;
import com.yx.basic.common.SingleManager;
import com.yx.basic.common.UserInfo;
import com.yx.basic.common.exception.TokenIllegalException;
import com.yx.basic.common.feature.Feature;
import com.yx.basic.common.feature.IFeatureStrategy;
import com.yx.basic.common.webview.handler.CommandJSActionHandler;
import com.yx.basic.model.http.engine.exception.NetworkNotConnectedException;
import com.yx.basic.model.optstock.OptStockManager;
import com.yx.basic.model.quote.QuoteModelHelper;
import com.yx.basic.model.setting.GlobalSettingManager;
import com.yx.basic.utils.AppUtils;
import com.yx.basic.utils.CountryAreaUtil;
import com.yx.basic.utils.LgePreferenceUtil;
import com.yx.basic.utils.LocalLanguageManage;
import com.yx.basic.utils.PermissionDeniedException;
import com.yx.basic.utils.SkinUtil;
import com.yx.basic.utils.log.YXLog;
import com.yx.quote.network.util.ConfigManager;

import config.HkFeatureStrategy;
import config.HkQuoteConfig;

import env.EnvInitializer;

import io.reactivex.rxjava3.plugins.RxJavaPlugins;

import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.security.cert.CertPathValidatorException;

import javax.net.ssl.SSLHandshakeException;

import language.LanguageManager;

import lifecycle.OrgActivityLifecycleCallbacks;

import locale.LocaleUtils;

import com.fentalor.stock.utils.SchemeRouter.SchemeNavigator;

import tools.HkBuildConfigTools;
import tools.HkSingleService;
import tools.HkTipTools;

import webhandler.HkJsActionHandlerExt;

import skin.support.SkinCompatManager;
import skin.support.app.SkinAppCompatViewInflater;
import skin.support.app.SkinCardViewInflater;
import skin.support.constraint.app.SkinConstraintViewInflater;
import skin.support.design.app.SkinMaterialViewInflater;
import skin.support.flycotablayout.app.SkinFlycoTabLayoutInflater;

import com.scwang.smart.refresh.layout.api.RefreshFooter;
import com.scwang.smart.refresh.layout.api.RefreshLayout;

public class HKApplication extends BaseApplication {
    static {
        // Runs at class load, so the feature strategy and quote config can be installed whenever
        // SingleManager triggers initAction, even before onCreate.
        SingleManager.initAction = HKApplication::initFeatureConfig;
        CommandJSActionHandler.handlerExt = new HkJsActionHandlerExt();
    }

    private void preInit() {
    }

    /**
     * Every error is logged. It is reported to the crash service only when it has a cause and that
     * cause is not a network, certificate, permission or token error. Errors without a cause are
     * only logged.
     */
    private void handleRxJavaError(Throwable error) {
        YXLog.e("RxJava", "RxJava Error", error);
        if (error.getCause() != null) {
            if (!isIgnorableError(error.getCause())) {
                CrashReport.postCatchedException(error);
            }
        }
    }

    private static RefreshFooter createFooter(Context context, RefreshLayout layout) {
        return new ClassicsFooter(context)
                .setDrawableSize(20.0F);
    }

    /**
     * The whole setup is wrapped in a Throwable catch so a crash-reporter failure only logs and
     * never stops startup. The elapsed time is logged either way.
     */
    private void initBugly() {
        long time = System.currentTimeMillis();
        try {
            Context context = getApplicationContext();
            // 获取当前包名
            String packageName = context.getPackageName();
            // 获取当前进程名
            String processName = Build.VERSION.SDK_INT >= Build.VERSION_CODES.P
                    ? Application.getProcessName()
                    : AppUtils.getProcessName(BaseApplication.get());
            // 设置是否为上报进程
            CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(context);
            // Crashes are uploaded from the process when its name is unknown or equals the package
            // name. For example, a ":push" process named "pkg:push" does not upload.
            strategy.setUploadProcess(processName == null || processName.equals(packageName));
            strategy.setDeviceID(AppUtils.getDeviceId(this));
            // 初始化Bugly
            if (Global.isReleaseBuildMode()) {
                CrashReport.initCrashReport(context, "YOUR_BUGLY_RELEASE_APP_ID", false, strategy);
                CrashReport.setIsDevelopmentDevice(this, false);
            } else {
                CrashReport.initCrashReport(context, "YOUR_BUGLY_DEBUG_APP_ID", true, strategy);
                CrashReport.setIsDevelopmentDevice(this, true);
            }
            CrashReport.setAppChannel(this, Global.getChannel());

            // Debug builds report the debug screen's version text instead of the default version.
            if (Global.isDebugBuildMode()) {
                CrashReport.setAppVersion(this, DebugActivity.getVersionText(this));
            }

            // set user id
            if (AppUtils.isMainProcess(this)) {
                CrashReport.setUserId(this, String.valueOf(SingleManager.getUserInfo().getXUid()));
            }
        } catch (Throwable e) {
            YXLog.e("HKApplication", "Bugly init failed", e);
        }
        YXLog.i("HKApplication", "init bugly time--->" + (System.currentTimeMillis() - time) + "ms");
    }

    private Unit onEnvSwitched() {
        EnvInitializer.init(this);
        return null;
    }

    /**
     * Loads the night or white skin first, then resolves which language code and numeric type to
     * use. Types 1, 2 and 3 pair with zh_CN, zh_HK and en_US in the switch below.
     */
    private void initLanguage() {
        final String skin;
        if (SkinUtil.isSkinNightMode()) {
            skin = "night.skin";
        } else {
            skin = "white.skin";
        }

        SkinCompatManager.init(this)
                .withoutActivity(this)
                .addInflater(new SkinAppCompatViewInflater())
                .addInflater(new SkinMaterialViewInflater())
                .addInflater(new SkinConstraintViewInflater())
                .addInflater(new SkinCardViewInflater())
                .addInflater(new SkinFlycoTabLayoutInflater())
                .loadSkin(skin);

        IFeatureStrategy featureStrategy = SingleManager.getFeatureStrategy();
        boolean supportEn = featureStrategy.isSupportFeature(Feature.SETTING_LANG_EN);
        boolean supportSimple = featureStrategy.isSupportFeature(Feature.SETTING_LANG_SIMPLE);

        String language;
        int type = Global.getAppLangType();
        // The auto flag is cleared on first use, so the automatic language is applied only once.
        // An unmatched auto language sets type 2.
        if (LgePreferenceUtil.get().isAutoLanguage()) {
            LgePreferenceUtil.get().setAutoLanguage(false);
            language = SingleManager.getFeatureStrategy().getAutoSupportLanguage();
            switch (language) {
                case "zh_CN":
                    type = 1;
                    break;
                case "zh_HK":
                    type = 2;
                    break;
                case "en_US":
                    type = 3;
                    break;
                default:
                    type = 2;
                    break;
            }
        } else {
            // A saved choice is kept only if the feature strategy supports it. For example, type 3
            // without English support falls back to zh_HK with type 2.
            if (type == 3 && supportEn) {
                language = "en_US";
            } else if (type == 1 && supportSimple) {
                language = "zh_CN";
            } else {
                language = "zh_HK";
                type = 2;
            }
        }

        // Changing the language and persisting the type happen only when the result differs from
        // the current locale, so a matching start does no writes.
        if (!TextUtils.equals(language, LocaleUtils.getCurrentLanguage())) {
            LanguageManager.getInstance().setLanguage(language);
            SingleManager.getUserInfo().setLanguageHk(type);
            LocalLanguageManage.saveSelectLanguage(this, type);
        }
    }

    private static com.scwang.smart.refresh.layout.api.RefreshHeader createRefreshHeader(Context context, RefreshLayout layout) {
        YxRefreshHeader header = new YxRefreshHeader(context);
        return header;
    }

    private void initChartConfig() {
        DrawManager.Companion drawConfig = DrawManager.Companion;
        drawConfig.getInstance().init(this);
        drawConfig.getInstance().setDrawLineProvider(new DrawLineProvider());
    }

    /**
     * Returns null as the Unit value expected by the Kotlin function type assigned in the static
     * block.
     */
    private static Unit initFeatureConfig() {
        SingleManager.putFeatureStrategy(new HkFeatureStrategy());
        ConfigManager.getsInstance().setConfig(new HkQuoteConfig());
        return null;
    }

    /**
     * A guest's user info takes the app language type. A logged-in user's saved value is left
     * alone.
     */
    private void syncLanguageForGuest() {
        final UserInfo userInfo = SingleManager.getUserInfo();
        if (userInfo != null && !userInfo.isLogin()) {
            userInfo.setLanguageHk(Global.getAppLangType());
        }
    }

    /**
     * Sets the global default header and footer creators, which apply to refresh layouts created
     * after this call.
     */
    private void initRefreshLayout() {
        SmartRefreshLayout.setDefaultRefreshHeaderCreator((context, layout) -> createRefreshHeader(context, layout));
        SmartRefreshLayout.setDefaultRefreshFooterCreator((context, layout) -> createFooter(context, layout));
    }

    /**
     * Checks only the given throwable's own type, not its cause chain.
     */
    private boolean isIgnorableError(Throwable e) {
        return (e instanceof SocketTimeoutException )
                || (e instanceof SocketException)
                || (e instanceof NetworkNotConnectedException)
                || (e instanceof PermissionDeniedException)
                || (e instanceof CertPathValidatorException)
                || (e instanceof ErrnoException)
                || (e instanceof SSLHandshakeException)
                || (e instanceof TokenIllegalException);
    }

    /**
     * Order matters: the base SDK init and quote model run before guest login and IP, country area
     * and crash reporting. The RxJava handler is installed last, so RxJava errors raised earlier
     * do not reach it.
     */
    @Override
    public void initSDK() {
        final long time = System.currentTimeMillis();
        YXLog.i("HKApplication", "initSDK start processName:" + AppUtils.getProcessName(this));
        super.initSDK();
        YXLog.i("HKApplication", "initSDK super time--->" + (System.currentTimeMillis() - time) + "ms");
        QuoteModelHelper.init();
        UserUtil.guestLoginIfNeeded();
        UserUtil.queryPublicIp();
        CountryAreaUtil.refreshCountryArea();
        initBugly();
        RxJavaPlugins.setErrorHandler(error -> handleRxJavaError(error));
        YXLog.i("HKApplication", "initSDK time--->" + (System.currentTimeMillis() - time) + "ms");
    }

    @Override
    public void initSingle() {
        super.initSingle();
        SingleManager.putSingle(new OptStockManager());
        SingleManager.putGotoNativeTools(new SchemeNavigator());
        SingleManager.putSingle(new HkSingleService());
        SingleManager.putTipTools(new HkTipTools());
        SingleManager.putSingle(new AppSingleService());
        SingleManager.putBuildConfigTools(new HkBuildConfigTools());
    }

    /**
     * Startup order: base onCreate, then main-process-only setup, then lifecycle callbacks,
     * environment init and the secure manager refresh.
     */
    @Override
    public void onCreate() {
        preInit();
        super.onCreate();
        if (AppUtils.isMainProcess(this)) {
            YXLog.i("HKApplication", "ExampleHKApplication init " + AppUtils.getProcessName(this));
            initRefreshLayout();
            initLanguage();
            YXLog.i("HKApplication", "channel:" + Global.getChannel());
            YXLog.i("HKApplication", "buildModel:" + Global.getBuildModel());

            syncLanguageForGuest();
            initChartConfig();
        }

        SecureManager secureManager = SecureManager.INSTANCE;
        registerActivityLifecycleCallbacks(secureManager);
        // Extra organization lifecycle callbacks are registered only for the SHIFU app type.
        if (Global.getAppType() == Organization.SHIFU.getAppType()) {
            registerActivityLifecycleCallbacks(OrgActivityLifecycleCallbacks.INSTANCE);
        }

        EnvInitializer.init(this);
        // The refresh runs after EnvInitializer, once the environment is set up.
        secureManager.refresh();

        YgStockListManager.loadStockListInBackground();
        // Switching environment later re-runs EnvInitializer through this hook.
        GlobalSettingManager.onSwitchEnv = this::onEnvSwitched;
    }

    @Override
    public int getVersionCode() {
        return 300900000;
    }

    @Override
    public String getVersionName() {
        return "3.9.0";
    }
}
