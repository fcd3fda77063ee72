/*
 * Persists news-screen data as Gson JSON strings in a single SharedPrefsTools store named
 * "cache_yxzq", which the first call to any static method creates. Only the industry list is
 * parsed back into an object here. The flash, recommend, optional and banner getters return the
 * raw JSON string for callers to decode. Recommend-flash entries get one key per classify value.
 * The recommend and optional lists each keep their language type under a companion key, written in
 * the same save call.
 */
package com.fentalor.stock.model.storage.sharedpreferences;

import android.text.TextUtils;

import lock.CacheLock;

import com.fentalor.stock.module.quote.monitor.api.response.IndusTryListResponse;
import com.yx.basic.common.SharedPrefsTools;
import com.yx.basic.common.SingleManager;

import java.util.List;

public abstract class NewsCache {

    private static final String KEY_NEWS_INDUSTRY_LIST = "industry_list_response_id";
    private static final String KEY_NEWS_BANNER = "news_banner_id";
    private static final String KEY_NEWS_FLASH = "news_flash_id";
    private static final String KEY_NEWS_RECOMMEND_FLASH = "news_recommend_flash_id";

    private static final String KEY_NEWS_RECOMMEND = "news_recommend_id";
    private static final String KEY_NEWS_RECOMMEND_LANG_TYPE = "news_recommend_lang_type_id";
    private static final String KEY_NEWS_OPTIONAL = "news_optional_id";
    private static final String KEY_NEWS_OPTIONAL_LANG_TYPE = "news_optional_lang_type_id";
    /**
     * Declared volatile so that a thread skipping the lock in getTools sees a fully built instance
     * published by another thread.
     */
    private static volatile SharedPrefsTools cacheTools;

    /**
     * Double-checked lazy initialisation: the second null test, made while holding the CacheLock
     * monitor, stops two threads that both saw null from each creating a store.
     */
    private static SharedPrefsTools getTools() {
        if (cacheTools == null) {
            synchronized (CacheLock.class) {
                if (cacheTools == null) {
                    cacheTools = new SharedPrefsTools("cache_yxzq");
                }
            }
        }
        return cacheTools;
    }

    public static void saveIndustryList(IndusTryListResponse industryList) {
        getTools().saveString(KEY_NEWS_INDUSTRY_LIST, SingleManager.getGson().toJson(industryList));
    }

    /**
     * Returns null when nothing was saved or the stored string is empty, so callers must check for
     * null before use.
     */
    public static IndusTryListResponse getIndustryList() {
        String industryList = getTools().getString(KEY_NEWS_INDUSTRY_LIST);
        if (!TextUtils.isEmpty(industryList)) {
            return SingleManager.getGson().fromJson(industryList, IndusTryListResponse.class);
        }
        return null;
    }

    public static String getBanner() {
        return getTools().getString(KEY_NEWS_BANNER);
    }

    public static void saveFlash(List flashList) {
        getTools().saveString(KEY_NEWS_FLASH, SingleManager.getGson().toJson(flashList));
    }

    public static String getFlash() {
        return getTools().getString(KEY_NEWS_FLASH);
    }

    public static void saveRecommendFlash(List flashList, int classify) {
        // Suffixing the classify value keeps each category separate; for example, classify 3 reads
        // and writes "news_recommend_flash_id_3".
        String key = KEY_NEWS_RECOMMEND_FLASH + "_" + classify;
        getTools().saveString(key, SingleManager.getGson().toJson(flashList));
    }

    public static String getRecommendFlash(int classify) {
        String key = KEY_NEWS_RECOMMEND_FLASH + "_" + classify;
        return getTools().getString(key);
    }

    /**
     * The list and its language type are written together, so a later getRecommendLangType reports
     * which language the cached list belongs to.
     */
    public static void saveRecommend(List recommendList, int langType) {
        getTools().saveString(KEY_NEWS_RECOMMEND, SingleManager.getGson().toJson(recommendList));
        getTools().saveInteger(KEY_NEWS_RECOMMEND_LANG_TYPE, langType);
    }

    public static String getRecommend() {
        return getTools().getString(KEY_NEWS_RECOMMEND);
    }

    /**
     * Falls back to 0 when no recommend list has been saved yet.
     */
    public static int getRecommendLangType() {
        return getTools().getInteger(KEY_NEWS_RECOMMEND_LANG_TYPE, 0);
    }


    public static void saveOptional(List flashList, int langType) {
        getTools().saveString(KEY_NEWS_OPTIONAL, SingleManager.getGson().toJson(flashList));
        getTools().saveInteger(KEY_NEWS_OPTIONAL_LANG_TYPE, langType);
    }

    public static String getOptional() {
        return getTools().getString(KEY_NEWS_OPTIONAL);
    }

    /**
     * Falls back to 0, as the recommend language type does, when saveOptional has never run.
     */
    public static int getOptionalLangType() {
        return getTools().getInteger(KEY_NEWS_OPTIONAL_LANG_TYPE, 0);
    }

}
