package com.yx.basic.model.http.api.user;

import com.fentalor.stock.utils.CouponRequestFactory;
import com.yx.basic.model.http.api.user.request.CaptchaRequestBody;
import com.yx.basic.model.http.api.user.request.GuestRequestBody;
import com.yx.basic.model.http.api.user.request.SetTradePwdRequestBody;
import com.yx.basic.model.http.api.user.request.SwitchClientIdReq;
import com.yx.basic.model.http.api.user.request.UserConfigRequest;
import com.yx.basic.model.http.api.user.response.BMPTokenResp;
import com.yx.basic.model.http.api.user.response.CaptchaResponse;
import com.yx.basic.model.http.api.user.response.GuestLoginResponse;
import com.yx.basic.model.http.api.user.response.IdentifyTypeResponse;
import com.yx.basic.model.http.api.user.response.LoginResponse;
import com.yx.basic.model.http.api.user.response.MessageResponse;
import com.yx.basic.model.http.api.user.response.PublicIPResponse;
import com.yx.basic.model.http.api.user.response.QuoteCouponResponse;
import com.yx.basic.model.http.api.user.response.UnreadMessageResponse;
import com.yx.basic.model.http.api.user.response.UserInfoResponse;
import com.yx.basic.model.http.engine.base.BaseLoader;
import com.yx.basic.model.http.engine.base.BaseResponse;

import java.util.HashMap;
import java.util.Map;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.schedulers.Schedulers;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * The user account calls. The signed-in user is known to the server by the token that
 * BaseLoader sends; passwords and phone numbers arrive here already encrypted (PasswordEncryptor).
 * Calls run on the io scheduler and answer on the main thread, where the callers show their results.
 */
public class UserLoader extends BaseLoader<UserLoader.UserService> {

    public interface UserService {
        @Headers("Domain-Name: trade_center")
        @POST("user/api/guest-login/v1")
        Observable<BaseResponse<GuestLoginResponse>> guestLogin(@Body GuestRequestBody body);

        @Headers("Domain-Name: trade_center")
        @GET("user/api/public-ip/v1")
        Observable<BaseResponse<PublicIPResponse>> queryPublicIP();

        @Headers("Domain-Name: trade_center")
        @GET("user/api/user-info-aggregation/v1")
        Observable<BaseResponse<UserInfoResponse>> getUserInfoAggregation();

        @Headers("Domain-Name: trade_center")
        @POST("user/api/switch-client/v1")
        Observable<BaseResponse<Object>> switchClientId(@Body SwitchClientIdReq body);

        @Headers("Domain-Name: trade_center")
        @POST("user/api/modify-user-config/v1")
        Observable<BaseResponse<Object>> modifyUserConfig(@Body UserConfigRequest body);

        @Headers("Domain-Name: trade_center")
        @POST("user/api/logout/v1")
        Observable<BaseResponse> logout();

        @Headers("Domain-Name: trade_center")
        @POST("user/api/refresh-token/v1")
        Observable<BaseResponse<LoginResponse>> refreshToken();

        @Headers("Domain-Name: trade_center")
        @POST("user/api/trade-logout/v1")
        Observable<BaseResponse> tradeLogout();

        @Headers("Domain-Name: trade_center")
        @POST("user/api/send-captcha-with-token/v1")
        Observable<BaseResponse<CaptchaResponse>> getCaptchaWithToken(@Body Map<String, Object> body);

        @Headers("Domain-Name: trade_center")
        @POST("user/api/verify-captcha/v1")
        Observable<BaseResponse<Object>> verifyCaptcha(@Body Map<String, Object> body);

        @Headers("Domain-Name: trade_center")
        @POST("user/api/send-email-captcha/v1")
        Observable<BaseResponse<CaptchaResponse>> getEmailCaptcha(@Body CaptchaRequestBody body);

        @Headers("Domain-Name: trade_center")
        @POST("user/api/send-selected-email-captcha/v1")
        Observable<BaseResponse<CaptchaResponse>> getSelectedEmailCaptcha(@Body CaptchaRequestBody body);

        @Headers("Domain-Name: trade_center")
        @POST("user/api/send-phone-captcha/v1")
        Observable<BaseResponse<CaptchaResponse>> getCaptcha(@Body CaptchaRequestBody body);

        @Headers("Domain-Name: trade_center")
        @POST("user/api/send-phone-captcha-ticket/v1")
        Observable<BaseResponse<CaptchaResponse>> getCaptchaWithTicket(@Body CaptchaRequestBody body);

        @Headers("Domain-Name: trade_center")
        @POST("user/api/trade-login/v1")
        Observable<BaseResponse<LoginResponse>> tradeLogin(@Body Map<String, Object> body);

        @Headers("Domain-Name: trade_center")
        @POST("user/api/trade-login-2fa/v1")
        Observable<BaseResponse<LoginResponse>> tradeLogin2FA(@Body Map<String, Object> body);

        @Headers("Domain-Name: trade_center")
        @POST("user/api/trade-token/v1")
        Observable<BaseResponse<LoginResponse>> getTradeToken(@Body Map<String, Object> body);

        @Headers("Domain-Name: trade_center")
        @POST("user/api/verify-trade-password/v1")
        Observable<BaseResponse<Object>> verifyTradePassword(@Body Map<String, Object> body);

        @Headers("Domain-Name: trade_center")
        @POST("user/api/set-trade-password/v1")
        Observable<BaseResponse<Object>> setTradePwd2FA(@Body SetTradePwdRequestBody body);

        @Headers("Domain-Name: trade_center")
        @POST("user/api/verify-fund-account/v1")
        Observable<BaseResponse<Object>> verifyFundAccountWithPsw(@Body Map<String, Object> body);

        @Headers("Domain-Name: trade_center")
        @POST("user/api/switch-trade-account/v1")
        Observable<BaseResponse<UserInfoResponse>> switchTradeAccount(@Body Map<String, Object> body);

        @Headers("Domain-Name: trade_center")
        @POST("user/api/switch-crypto-account/v1")
        Observable<BaseResponse<UserInfoResponse>> switchCryptosAccount(@Body Map<String, Object> body);

        @Headers("Domain-Name: trade_center")
        @GET("user/api/bmp-quote-token/v1")
        Observable<BaseResponse<BMPTokenResp>> queryBMPQuoteToken();

        @Headers("Domain-Name: trade_center")
        @POST("user/api/unused-quote-coupon/v1")
        Observable<BaseResponse<QuoteCouponResponse>> getUnusedQuoteCoupon(@Body CouponRequestFactory.CouponRequest body);

        @Headers("Domain-Name: trade_center")
        @POST("user/api/grey-risk-status/v1")
        Observable<BaseResponse> updateGreyRiskStatus();

        @Headers("Domain-Name: trade_center")
        @POST("user/api/bind-invite-relation/v1")
        Observable<BaseResponse> bindingInviteRelation(@Body Map<String, Object> body);

        @Headers("Domain-Name: trade_center")
        @GET("user/api/identify-type/v1")
        Observable<BaseResponse<IdentifyTypeResponse>> getIdentifyType();

        @Headers("Domain-Name: trade_center")
        @POST("user/api/verify-identify-id/v1")
        Observable<BaseResponse<Object>> verifyIdentifyId(@Body Map<String, Object> body);

        @Headers("Domain-Name: trade_center")
        @POST("user/api/mark-message/v1")
        Observable<BaseResponse> markMessage(@Body Map<String, Object> body);

        @Headers("Domain-Name: trade_center")
        @GET("user/api/note-message/v1")
        Observable<BaseResponse<MessageResponse>> getNoteMessage(@Query("pageUrl") String pageUrl);

        @Headers("Domain-Name: trade_center")
        @GET("user/api/unread-message-count/v1")
        Observable<BaseResponse<UnreadMessageResponse>> getUnreadMessageCount();
    }

    private static Map<String, Object> body(Object... pairs) {
        Map<String, Object> body = new HashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            body.put((String) pairs[i], pairs[i + 1]);
        }
        return body;
    }

    /** A guest identity for this device (the same device gets the same one). */
    public Observable<BaseResponse<GuestLoginResponse>> guestLogin(GuestRequestBody body) {
        return mBaseServices.guestLogin(body).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /** This device's address as the server sees it. */
    public Observable<BaseResponse<PublicIPResponse>> queryPublicIP() {
        return mBaseServices.queryPublicIP().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /** The signed-in user as the server holds it (profile, accounts, quote levels). */
    public Observable<BaseResponse<UserInfoResponse>> getUserInfoAggregation() {
        return mBaseServices.getUserInfoAggregation().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /** The same; withLoading is the caller's own loading indicator, shown by the caller. */
    public Observable<BaseResponse<UserInfoResponse>> getUserInfoAggregation(boolean withLoading) {
        return getUserInfoAggregation();
    }

    /** Makes another client of the signed-in user the current one. */
    public Observable<BaseResponse<Object>> switchClientId(SwitchClientIdReq body) {
        return mBaseServices.switchClientId(body).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /** Saves the display settings on the user's account. */
    public Observable<BaseResponse<Object>> modifyUserConfig(UserConfigRequest body) {
        return mBaseServices.modifyUserConfig(body).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /** Ends the login of the current token. */
    public Observable<BaseResponse> logout() {
        return mBaseServices.logout().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /** A new token for the current one (code 300101 when it can no longer be refreshed). */
    public Observable<BaseResponse<LoginResponse>> refreshToken() {
        return mBaseServices.refreshToken().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /** Ends the trade login. */
    public Observable<BaseResponse> tradeLogout() {
        return mBaseServices.tradeLogout().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /** Sends a code of the given type to the signed-in user's phone. */
    public Observable<BaseResponse<CaptchaResponse>> getCaptchaWithToken(int type) {
        return mBaseServices.getCaptchaWithToken(body("type", type)).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /** Checks the code sent to the user's phone for this business type (e.g. 201, trade password reset). */
    public Observable<BaseResponse<Object>> verifyCaptcha(String captcha, int type) {
        return mBaseServices.verifyCaptcha(body("captcha", captcha, "type", type)).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    public Observable<BaseResponse<CaptchaResponse>> getEmailCaptcha(CaptchaRequestBody body) {
        return mBaseServices.getEmailCaptcha(body).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /** Sends a code to the email of the given client. */
    public Observable<BaseResponse<CaptchaResponse>> getSelectedEmailCaptcha(CaptchaRequestBody body) {
        return mBaseServices.getSelectedEmailCaptcha(body).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    public Observable<BaseResponse<CaptchaResponse>> getCaptcha(CaptchaRequestBody body) {
        return mBaseServices.getCaptcha(body).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /** An SMS code after a passed captcha check (ticket and randStr). */
    public Observable<BaseResponse<CaptchaResponse>> getCaptchaWithTicket(CaptchaRequestBody body) {
        return mBaseServices.getCaptchaWithTicket(body).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /** Trade login with the encrypted trade password; answers a trade token. */
    public Observable<BaseResponse<LoginResponse>> tradeLogin(String encryptedPwd) {
        return mBaseServices.tradeLogin(body("password", encryptedPwd)).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /** Trade login of the two-factor mode (this device plus the trade password). */
    public Observable<BaseResponse<LoginResponse>> tradeLogin2FA(String encryptedPwd) {
        return mBaseServices.tradeLogin2FA(body("password", encryptedPwd)).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /** A trade token for the encrypted trade password. */
    public Observable<BaseResponse<LoginResponse>> getTradeToken(String encryptedPwd) {
        return mBaseServices.getTradeToken(body("password", encryptedPwd)).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /** Checks the encrypted trade password without logging in to trade. */
    public Observable<BaseResponse<Object>> verifyTradePassword(String encryptedPwd) {
        return mBaseServices.verifyTradePassword(body("password", encryptedPwd)).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /** Sets the trade password (a reset needs the identity checked first). */
    public Observable<BaseResponse<Object>> setTradePwd2FA(SetTradePwdRequestBody body) {
        return mBaseServices.setTradePwd2FA(body).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /** Checks the password of one of the user's fund accounts. */
    public Observable<BaseResponse<Object>> verifyFundAccountWithPsw(String fundAccount, String encryptedPwd) {
        return mBaseServices.verifyFundAccountWithPsw(body("fundAccount", fundAccount, "password", encryptedPwd))
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /** Makes another fund account current; the password may be empty for an authorised account. */
    public Observable<BaseResponse<UserInfoResponse>> switchTradeAccount(String fundAccount, String encryptedPwd) {
        return mBaseServices.switchTradeAccount(body("fundAccount", fundAccount, "password", encryptedPwd))
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    public Observable<BaseResponse<UserInfoResponse>> switchCryptosAccount(String fundAccount) {
        return mBaseServices.switchCryptosAccount(body("fundAccount", fundAccount)).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /** A quote token that lets a guest see BMP quotes. */
    public Observable<BaseResponse<BMPTokenResp>> queryBMPQuoteToken() {
        return mBaseServices.queryBMPQuoteToken().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    public Observable<BaseResponse<QuoteCouponResponse>> getUnusedQuoteCoupon(CouponRequestFactory.CouponRequest body) {
        return mBaseServices.getUnusedQuoteCoupon(body).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /** Records that the user accepted the grey-market risk disclosure (extendStatus bit 0x20). */
    public Observable<BaseResponse> updateGreyRiskStatus() {
        return mBaseServices.updateGreyRiskStatus().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /** Binds the inviter (its uuid is the invitation code) to the user uuid. */
    public Observable<BaseResponse> bindingInviteRelation(String parentUuid, String uuid) {
        return mBaseServices.bindingInviteRelation(body("parentUuid", parentUuid, "uuid", uuid)).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /** The type of ID document the user registered with. */
    public Observable<BaseResponse<IdentifyTypeResponse>> getIdentifyType() {
        return mBaseServices.getIdentifyType().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /** Checks the user's ID number (before a trade password reset). */
    public Observable<BaseResponse<Object>> verifyIdentifyId(String identifyId) {
        return mBaseServices.verifyIdentifyId(body("identifyId", identifyId)).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /** Marks a message read. */
    public Observable<BaseResponse> markMessage(String msgId) {
        return mBaseServices.markMessage(body("msgId", msgId)).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /** The unread notices of a page (its route), for its notice bar. */
    public Observable<BaseResponse<MessageResponse>> getNoteMessage(String pageUrl) {
        return mBaseServices.getNoteMessage(pageUrl).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /** How many messages are unread. */
    public Observable<BaseResponse<UnreadMessageResponse>> getUnreadMessageCount() {
        return mBaseServices.getUnreadMessageCount().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }
}
