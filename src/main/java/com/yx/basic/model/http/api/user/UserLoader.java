package com.yx.basic.model.http.api.user;

import com.yx.basic.model.http.api.user.request.GuestRequestBody;
import com.yx.basic.model.http.api.user.response.GuestLoginResponse;
import com.yx.basic.model.http.api.user.response.PublicIPResponse;
import com.yx.basic.model.http.engine.base.BaseLoader;
import com.yx.basic.model.http.engine.base.BaseResponse;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.schedulers.Schedulers;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;

/**
 * The user account calls.
 */
public class UserLoader extends BaseLoader<UserLoader.UserService> {

    public interface UserService {
        @Headers({"Content-Type: application/json; charset=utf-8", "Domain-Name: trade_center"})
        @POST("user/api/guest-login/v1")
        Observable<BaseResponse<GuestLoginResponse>> guestLogin(@Body GuestRequestBody body);

        @Headers("Domain-Name: trade_center")
        @GET("user/api/public-ip/v1")
        Observable<BaseResponse<PublicIPResponse>> queryPublicIP();
    }

    /** A guest identity for this device (the same device gets the same one). */
    public Observable<BaseResponse<GuestLoginResponse>> guestLogin(GuestRequestBody body) {
        return mBaseServices.guestLogin(body).subscribeOn(Schedulers.io());
    }

    /** This device's address as the server sees it. */
    public Observable<BaseResponse<PublicIPResponse>> queryPublicIP() {
        return mBaseServices.queryPublicIP().subscribeOn(Schedulers.io());
    }
}
