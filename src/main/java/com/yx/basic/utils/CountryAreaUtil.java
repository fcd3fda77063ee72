package com.yx.basic.utils;

import com.google.gson.JsonArray;
import com.yx.basic.common.SharedPrefsTools;
import com.yx.basic.model.http.engine.base.BaseLoader;
import com.yx.basic.model.http.engine.base.BaseResponse;
import com.yx.basic.utils.log.YXLog;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.schedulers.Schedulers;
import retrofit2.http.GET;
import retrofit2.http.Headers;

/**
 * The countries and their phone area codes that the login screens offer, refreshed from the
 * server at start and kept for the next start.
 */
public final class CountryAreaUtil {

    private static final String KEY_COUNTRY_AREA = "key_country_area";

    private CountryAreaUtil() {
    }

    public static void refreshCountryArea() {
        new AreaLoader().countryAreas()
                .subscribe(response -> {
                    if (response.isSuccess() && response.getData() != null) {
                        tools().saveString(KEY_COUNTRY_AREA, response.getData().toString());
                    }
                }, e -> YXLog.e("CountryAreaUtil", e));
    }

    /**
     * The last list the server gave (a JSON array of {country, areaCode}), or null.
     */
    public static String getCountryAreas() {
        return tools().getString(KEY_COUNTRY_AREA);
    }

    private static SharedPrefsTools tools() {
        return new SharedPrefsTools("country_area");
    }

    static class AreaLoader extends BaseLoader<AreaLoader.AreaService> {
        interface AreaService {
            @Headers("Domain-Name: trade_center")
            @GET("config/api/country-area/v1")
            Observable<BaseResponse<JsonArray>> countryAreas();
        }

        Observable<BaseResponse<JsonArray>> countryAreas() {
            return mBaseServices.countryAreas().subscribeOn(Schedulers.io());
        }
    }
}
