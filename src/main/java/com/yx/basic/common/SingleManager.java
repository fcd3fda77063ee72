/*
 * Holds the process's shared objects in a map keyed by each object's exact runtime class, with the
 * feature strategy and link router kept in their own fields. init() fills the map with the default
 * objects and then runs initAction. The typed getters look a class up in that map and return null
 * for a class nobody has put yet. HandlerTools and ThreadPool are two of the objects init() puts
 * there.
 */
package com.yx.basic.common;

import android.os.Handler;
import android.os.Looper;

import com.fentalor.stock.utils.SchemeRouter.SchemeNavigator;
import com.google.gson.Gson;
import com.yx.basic.common.feature.IFeatureStrategy;
import com.yx.basic.common.webview.SnapshotTools;
import com.yx.basic.model.optstock.OptStockManager;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * The process's framework singletons, looked up by class.
 */
public final class SingleManager {

    /**
     * Set by the Application before it is created; run by init() to put the app's feature
     * strategy and quote config in place.
     */
    public static Function0<Unit> initAction;

    /**
     * A concurrent map so any thread can read or put. Lookup is by exact class, so an object of a
     * subclass is found only under its own class, never under a supertype's.
     */
    private static final Map<Class<?>, Object> singles = new ConcurrentHashMap<>();
    private static IFeatureStrategy featureStrategy;
    private static SchemeNavigator gotoNativeTools;

    private SingleManager() {
    }

    public static void init() {
        putSingle(new Gson());
        putSingle(new RxBus());
        putSingle(new HandlerTools());
        putSingle(new ThreadPool());
        putSingle(UserInfo.load());
        putSingle(new UserManager());
        putSingle(new OptStockManager());
        putSingle(new SnapshotTools());
        // initAction runs last so it sees every default object already in place. It can replace
        // one by putting another object of the same class.
        if (initAction != null) {
            initAction.invoke();
        }
    }

    /**
     * A second object of the same class replaces the first.
     */
    public static void putSingle(Object single) {
        singles.put(single.getClass(), single);
    }

    @SuppressWarnings("unchecked")
    public static <T> T getSingle(Class<T> cls) {
        // The cast holds because putSingle stores each object under its own class.
        return (T) singles.get(cls);
    }

    public static void putFeatureStrategy(IFeatureStrategy strategy) {
        featureStrategy = strategy;
    }

    public static IFeatureStrategy getFeatureStrategy() {
        return featureStrategy;
    }

    /**
     * The app's router of its own links.
     */
    public static void putGotoNativeTools(SchemeNavigator tools) {
        gotoNativeTools = tools;
    }

    public static SchemeNavigator getGotoNativeTools() {
        return gotoNativeTools;
    }

    /**
     * Stored under its runtime class, so callers read it back with getSingle of that class.
     */
    public static void putTipTools(Object tipTools) {
        putSingle(tipTools);
    }

    public static void putBuildConfigTools(Object buildConfigTools) {
        putSingle(buildConfigTools);
    }

    public static UserInfo getUserInfo() {
        return getSingle(UserInfo.class);
    }

    public static UserManager getUserManager() {
        return getSingle(UserManager.class);
    }

    public static OptStockManager getOptStockManager() {
        return getSingle(OptStockManager.class);
    }

    public static Gson getGson() {
        return getSingle(Gson.class);
    }

    public static RxBus getRxBus() {
        return getSingle(RxBus.class);
    }

    public static SnapshotTools getSnapshotTools() {
        return getSingle(SnapshotTools.class);
    }

    public static HandlerTools getHandlerTools() {
        return getSingle(HandlerTools.class);
    }

    public static ThreadPool getThreadPool() {
        return getSingle(ThreadPool.class);
    }

    /**
     * Runs work on the main thread.
     */
    public static class HandlerTools {
        private final Handler handler = new Handler(Looper.getMainLooper());

        public void postToUi(Runnable runnable) {
            handler.post(runnable);
        }

        public void postDelayToUi(Runnable runnable, long delayMillis) {
            handler.postDelayed(runnable, delayMillis);
        }
    }

    /**
     * Background work, one task at a time in order.
     */
    public static class ThreadPool {
        /**
         * One thread runs the tasks, so they run in the order submitted. A task that blocks delays
         * every task after it.
         */
        private final ExecutorService single = Executors.newSingleThreadExecutor();

        public void executeInSingle(Runnable runnable) {
            single.execute(runnable);
        }
    }
}
