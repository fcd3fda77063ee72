package com.yx.basic.model.http.api.user;

import com.fentalor.stock.utils.CouponRequestFactory;
import com.yx.basic.common.SingleManager;
import com.yx.basic.model.http.api.user.request.CaptchaRequestBody;
import com.yx.basic.model.http.api.user.request.GuestRequestBody;
import com.yx.basic.model.http.api.user.request.SetTradePwdRequestBody;
import com.yx.basic.model.http.api.user.request.SwitchClientIdReq;
import com.yx.basic.model.http.api.user.request.UpdateBaseUserInfoRequestBody;
import com.yx.basic.model.http.api.user.request.UserConfigRequest;
import com.yx.basic.model.http.api.user.response.BMPTokenResp;
import com.yx.basic.model.http.api.user.response.CaptchaResponse;
import com.yx.basic.model.http.api.user.response.CheckPhoneResp;
import com.yx.basic.model.http.api.user.response.DeviceLoginBlogResponse;
import com.yx.basic.model.http.api.user.response.GuestLoginResponse;
import com.yx.basic.model.http.api.user.response.IdentifyTypeResponse;
import com.yx.basic.model.http.api.user.response.LoginDeviceInfoResponse;
import com.yx.basic.model.http.api.user.response.LoginResponse;
import com.yx.basic.model.http.api.user.response.MessageResponse;
import com.yx.basic.model.http.api.user.response.PublicIPResponse;
import com.yx.basic.model.http.api.user.response.QuoteCouponResponse;
import com.yx.basic.model.http.api.user.response.UnreadMessageResponse;
import com.yx.basic.model.http.api.user.response.UserInfoResponse;
import com.yx.basic.model.http.engine.base.BaseLoader;
import com.yx.basic.model.http.engine.base.BaseResponse;
import com.yx.basic.model.http.engine.base.RxSchedulers;

import java.util.HashMap;
import java.util.Map;

import io.reactivex.rxjava3.core.Observable;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;

/**
 * The user account calls. The signed-in user is known to the server by the token that
 * BaseLoader sends; passwords and phone numbers arrive here already encrypted (PasswordEncryptor).
 * Answers arrive on the main thread, where the callers show them.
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
        Observable<BaseResponse> logout(@Header(AUTH_HEADER) String token);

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
        @POST("user/api/bind-phone/v1")
        Observable<BaseResponse<Object>> bindPhone(@Body Map<String, Object> body);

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

        @Multipart
        @Headers("Domain-Name: trade_center")
        @POST("user/api/stock-from-photo/v1")
        Observable<BaseResponse<com.yx.basic.model.http.api.user.response.PhotoToStockResponse>> getStockFromPhoto(
                @Part okhttp3.MultipartBody.Part file, @Part("market") okhttp3.RequestBody market);

        @Headers("Domain-Name: trade_center")
        @GET("user/api/unread-message-count/v1")
        Observable<BaseResponse<UnreadMessageResponse>> getUnreadMessageCount();

        @Headers("Domain-Name: trade_center")
        @POST("user/api/check-phone/v1")
        Observable<BaseResponse<CheckPhoneResp>> checkPhone(@Body Map<String, Object> body);

        @Headers("Domain-Name: trade_center")
        @POST("user/api/login-by-sms/v1")
        Observable<BaseResponse<LoginResponse>> loginBySms(@Body Map<String, Object> body);

        @Headers("Domain-Name: trade_center")
        @POST("user/api/login-by-password/v1")
        Observable<BaseResponse<LoginResponse>> login(@Body Map<String, Object> body);

        @Headers("Domain-Name: trade_center")
        @POST("user/api/login-2fa/v1")
        Observable<BaseResponse<LoginResponse>> verifyDoubleToken(@Body Map<String, Object> body);

        @Headers("Domain-Name: trade_center")
        @POST("user/api/unregister/v1")
        Observable<BaseResponse<UserInfoResponse>> unRegister();

        @Headers("Domain-Name: trade_center")
        @GET("user/api/login-devices/v1")
        Observable<BaseResponse<LoginDeviceInfoResponse>> getAllLoginDevice();

        @Headers("Domain-Name: trade_center")
        @GET("user/api/login-log/v1")
        Observable<BaseResponse<DeviceLoginBlogResponse>> getListLoginLog(@Query("date") String date);

        @Headers("Domain-Name: trade_center")
        @POST("user/api/update-base-user-info/v1")
        Observable<BaseResponse<Object>> updateBaseUserInfo(@Body UpdateBaseUserInfoRequestBody body);

        @Headers("Domain-Name: trade_center")
        @POST("user/api/bind-user-id/v1")
        Observable<BaseResponse<Object>> bindUserId(@Body Map<String, Object> body);

        @Headers("Domain-Name: trade_center")
        @POST("user/api/reset-fund-password-email/v1")
        Observable<BaseResponse<Object>> resetFundPasswordByEmail();

        @Headers("Domain-Name: trade_center")
        @POST("user/api/reset-trade-password/v1")
        Observable<BaseResponse<Object>> resetTradePassword(@Body Map<String, Object> body);

        @Headers("Domain-Name: trade_center")
        @POST("user/api/e-signature/v1")
        Observable<BaseResponse<Object>> postSignture(@Body com.yx.basic.model.http.api.user.request.SigntureRequest request);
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
        return mBaseServices.guestLogin(body).compose(RxSchedulers.io_main());
    }

    /** This device's address as the server sees it. */
    public Observable<BaseResponse<PublicIPResponse>> queryPublicIP() {
        return mBaseServices.queryPublicIP().compose(RxSchedulers.io_main());
    }

    /** The signed-in user as the server holds it (profile, accounts, quote levels); answered on the main thread. */
    public Observable<BaseResponse<UserInfoResponse>> getUserInfoAggregation() {
        return mBaseServices.getUserInfoAggregation().compose(RxSchedulers.io_main());
    }

    /** The same; withLoading is the caller's own loading indicator, shown by the caller. */
    public Observable<BaseResponse<UserInfoResponse>> getUserInfoAggregation(boolean withLoading) {
        return getUserInfoAggregation();
    }

    /** Makes another client of the signed-in user the current one. */
    public Observable<BaseResponse<Object>> switchClientId(SwitchClientIdReq body) {
        return mBaseServices.switchClientId(body).compose(RxSchedulers.io_main());
    }

    /** Saves the display settings on the user's account. */
    public Observable<BaseResponse<Object>> modifyUserConfig(UserConfigRequest body) {
        return mBaseServices.modifyUserConfig(body).compose(RxSchedulers.io_main());
    }

    /** Ends the login of the current token, taken now (the caller may clear the user before it is sent). */
    public Observable<BaseResponse> logout() {
        return mBaseServices.logout(SingleManager.getUserInfo().getToken()).compose(RxSchedulers.io_main());
    }

    /** A new token for the current one (code 300101 when it can no longer be refreshed). */
    public Observable<BaseResponse<LoginResponse>> refreshToken() {
        return mBaseServices.refreshToken().compose(RxSchedulers.io_main());
    }

    /** Ends the trade login. */
    public Observable<BaseResponse> tradeLogout() {
        return mBaseServices.tradeLogout().compose(RxSchedulers.io_main());
    }

    /** Sends a code of the given type to the signed-in user's phone. */
    public Observable<BaseResponse<CaptchaResponse>> getCaptchaWithToken(int type) {
        return mBaseServices.getCaptchaWithToken(body("type", type)).compose(RxSchedulers.io_main());
    }

    /** Checks the code sent to the user's phone for this business type (e.g. 201, trade password reset). */
    public Observable<BaseResponse<Object>> verifyCaptcha(String captcha, int type) {
        return mBaseServices.verifyCaptcha(body("captcha", captcha, "type", type)).compose(RxSchedulers.io_main());
    }

    public Observable<BaseResponse<CaptchaResponse>> getEmailCaptcha(CaptchaRequestBody body) {
        return mBaseServices.getEmailCaptcha(body).compose(RxSchedulers.io_main());
    }

    /** Sends a code to the email of the given client. */
    public Observable<BaseResponse<CaptchaResponse>> getSelectedEmailCaptcha(CaptchaRequestBody body) {
        return mBaseServices.getSelectedEmailCaptcha(body).compose(RxSchedulers.io_main());
    }

    public Observable<BaseResponse<CaptchaResponse>> getCaptcha(CaptchaRequestBody body) {
        return mBaseServices.getCaptcha(body).compose(RxSchedulers.io_main());
    }

    /** An SMS code after a passed captcha check (ticket and randStr). */
    public Observable<BaseResponse<CaptchaResponse>> getCaptchaWithTicket(CaptchaRequestBody body) {
        return mBaseServices.getCaptchaWithTicket(body).compose(RxSchedulers.io_main());
    }

    /** Binds the phone (encrypted) to the account with the SMS code sent for the type. */
    public Observable<BaseResponse<Object>> bindPhone(String areaCode, String encryptedPhone, String captcha, int type) {
        return mBaseServices.bindPhone(body("areaCode", areaCode, "phoneNumber", encryptedPhone, "captcha", captcha,
                "type", type)).compose(RxSchedulers.io_main());
    }

    /** Trade login with the encrypted trade password; answers a trade token (on the main thread). */
    public Observable<BaseResponse<LoginResponse>> tradeLogin(String encryptedPwd) {
        return mBaseServices.tradeLogin(body("password", encryptedPwd)).compose(RxSchedulers.io_main());
    }

    /** Trade login of the two-factor mode (this device plus the trade password). */
    public Observable<BaseResponse<LoginResponse>> tradeLogin2FA(String encryptedPwd) {
        return mBaseServices.tradeLogin2FA(body("password", encryptedPwd)).compose(RxSchedulers.io_main());
    }

    /** A trade token for the encrypted trade password. */
    public Observable<BaseResponse<LoginResponse>> getTradeToken(String encryptedPwd) {
        return mBaseServices.getTradeToken(body("password", encryptedPwd)).compose(RxSchedulers.io_main());
    }

    /** Checks the encrypted trade password without logging in to trade. */
    public Observable<BaseResponse<Object>> verifyTradePassword(String encryptedPwd) {
        return mBaseServices.verifyTradePassword(body("password", encryptedPwd)).compose(RxSchedulers.io_main());
    }

    /** Sets the trade password (a reset needs the identity checked first). */
    public Observable<BaseResponse<Object>> setTradePwd2FA(SetTradePwdRequestBody body) {
        return mBaseServices.setTradePwd2FA(body).compose(RxSchedulers.io_main());
    }

    /** Checks the password of one of the user's fund accounts. */
    public Observable<BaseResponse<Object>> verifyFundAccountWithPsw(String fundAccount, String encryptedPwd) {
        return mBaseServices.verifyFundAccountWithPsw(body("fundAccount", fundAccount, "password", encryptedPwd))
                .compose(RxSchedulers.io_main());
    }

    /** Makes another fund account current; the password may be empty for an authorised account. */
    public Observable<BaseResponse<UserInfoResponse>> switchTradeAccount(String fundAccount, String encryptedPwd) {
        return mBaseServices.switchTradeAccount(body("fundAccount", fundAccount, "password", encryptedPwd))
                .compose(RxSchedulers.io_main());
    }

    public Observable<BaseResponse<UserInfoResponse>> switchCryptosAccount(String fundAccount) {
        return mBaseServices.switchCryptosAccount(body("fundAccount", fundAccount)).compose(RxSchedulers.io_main());
    }

    /** A quote token that lets a guest see BMP quotes. */
    public Observable<BaseResponse<BMPTokenResp>> queryBMPQuoteToken() {
        return mBaseServices.queryBMPQuoteToken().compose(RxSchedulers.io_main());
    }

    public Observable<BaseResponse<QuoteCouponResponse>> getUnusedQuoteCoupon(CouponRequestFactory.CouponRequest body) {
        return mBaseServices.getUnusedQuoteCoupon(body).compose(RxSchedulers.io_main());
    }

    /** Records that the user accepted the grey-market risk disclosure (extendStatus bit 0x20). */
    public Observable<BaseResponse> updateGreyRiskStatus() {
        return mBaseServices.updateGreyRiskStatus().compose(RxSchedulers.io_main());
    }

    /** Binds the inviter (its uuid is the invitation code) to the user uuid. */
    public Observable<BaseResponse> bindingInviteRelation(String parentUuid, String uuid) {
        return mBaseServices.bindingInviteRelation(body("parentUuid", parentUuid, "uuid", uuid)).compose(RxSchedulers.io_main());
    }

    /** The type of ID document the user registered with. */
    public Observable<BaseResponse<IdentifyTypeResponse>> getIdentifyType() {
        return mBaseServices.getIdentifyType().compose(RxSchedulers.io_main());
    }

    /** Checks the user's ID number (before a trade password reset). */
    public Observable<BaseResponse<Object>> verifyIdentifyId(String identifyId) {
        return mBaseServices.verifyIdentifyId(body("identifyId", identifyId)).compose(RxSchedulers.io_main());
    }

    /** Marks a message read. */
    public Observable<BaseResponse> markMessage(String msgId) {
        return mBaseServices.markMessage(body("msgId", msgId)).compose(RxSchedulers.io_main());
    }

    /** The unread notices of a page (its route), for its notice bar. */
    public Observable<BaseResponse<MessageResponse>> getNoteMessage(String pageUrl) {
        return mBaseServices.getNoteMessage(pageUrl).compose(RxSchedulers.io_main());
    }

    /** Uploads a picture (multipart "file") and gets the stocks found in it, of the request's market. */
    public Observable<BaseResponse<com.yx.basic.model.http.api.user.response.PhotoToStockResponse>> getStockFromPhoto(
            java.io.File file, com.yx.basic.model.http.api.user.request.PhotoToStockRequest request) {
        okhttp3.MultipartBody.Part part = okhttp3.MultipartBody.Part.createFormData("file", file.getName(),
                okhttp3.RequestBody.create(okhttp3.MediaType.parse("image/*"), file));
        okhttp3.RequestBody market = okhttp3.RequestBody.create(okhttp3.MediaType.parse("text/plain"), request.market);
        return mBaseServices.getStockFromPhoto(part, market).compose(RxSchedulers.io_main());
    }

    /** How many messages are unread. */
    public Observable<BaseResponse<UnreadMessageResponse>> getUnreadMessageCount() {
        return mBaseServices.getUnreadMessageCount().compose(RxSchedulers.io_main());
    }

    /** Whose a phone number (encrypted) is: its broker and accounts, before logging in. */
    public Observable<BaseResponse<CheckPhoneResp>> checkPhone(String areaCode, String encryptedPhone) {
        return mBaseServices.checkPhone(body("areaCode", areaCode, "phoneNumber", encryptedPhone)).compose(RxSchedulers.io_main());
    }

    /**
     * Logs in with the SMS code of the service type (3, or 9 for a new device); register makes the
     * account of a new phone number. privacy holds the consents given on the login screen.
     */
    public Observable<BaseResponse<LoginResponse>> loginBySms(String areaCode, String encryptedPhone, String captcha,
                                                              int type, boolean isOrg, boolean register, Map<String, Integer> privacy) {
        return mBaseServices.loginBySms(body("areaCode", areaCode, "phoneNumber", encryptedPhone, "captcha", captcha,
                "type", type, "userType", isOrg ? 1 : 0, "register", register, "privacy", privacy)).compose(RxSchedulers.io_main());
    }

    /** Logs in with the login password (phone and password encrypted); 300210 asks for a second factor. */
    public Observable<BaseResponse<LoginResponse>> login(String areaCode, String encryptedPhone, String encryptedPwd, boolean isOrg) {
        return mBaseServices.login(body("areaCode", areaCode, "phoneNumber", encryptedPhone, "password", encryptedPwd,
                "userType", isOrg ? 1 : 0)).compose(RxSchedulers.io_main());
    }

    /**
     * A login that asked for a second factor (code 300210), sent again with it: otpType "token" (the
     * token app's code) or "tokenPwd" (the token password); by phone or, with clientId, by client.
     */
    public Observable<BaseResponse<LoginResponse>> loginWith2FA(Map<String, Object> login, String otpType, String code) {
        Map<String, Object> body = new HashMap<>(login);
        body.put("otpType", otpType);
        body.put("code", code);
        return mBaseServices.verifyDoubleToken(body).compose(RxSchedulers.io_main());
    }

    /** Deletes the signed-in user's account (refused while a fund account is bound). */
    public Observable<BaseResponse<UserInfoResponse>> unRegister() {
        return mBaseServices.unRegister().compose(RxSchedulers.io_main());
    }

    /** The devices the user is logged in on now. */
    public Observable<BaseResponse<LoginDeviceInfoResponse>> getAllLoginDevice() {
        return mBaseServices.getAllLoginDevice().compose(RxSchedulers.io_main());
    }

    /** The user's logins, of one day ("yyyy-MM-dd") or all ("") */
    public Observable<BaseResponse<DeviceLoginBlogResponse>> getListLoginLog(String date) {
        return mBaseServices.getListLoginLog(date).compose(RxSchedulers.io_main());
    }

    /** Changes the profile (the nickname: codes 300104 too long, 300105 bad characters). */
    public Observable<BaseResponse<Object>> updateBaseUserInfo(UpdateBaseUserInfoRequestBody body) {
        return mBaseServices.updateBaseUserInfo(body).compose(RxSchedulers.io_main());
    }

    /** Binds the user id (authMode "user") to this login with its encrypted password. */
    public Observable<BaseResponse<Object>> bindUserId(String loginId, String encryptedPwd) {
        return mBaseServices.bindUserId(body("loginId", loginId, "password", encryptedPwd)).compose(RxSchedulers.io_main());
    }

    /** Mails the user a link to reset the fund account password. */
    public Observable<BaseResponse<Object>> resetFundPasswordByEmail() {
        return mBaseServices.resetFundPasswordByEmail().compose(RxSchedulers.io_main());
    }

    /** Sets a new trade password after the ID check and the SMS code (type 201) were passed. */
    public Observable<BaseResponse<Object>> resetTradePassword(String captcha, String encryptedPwd) {
        return mBaseServices.resetTradePassword(body("captcha", captcha, "appTraderPwd", encryptedPwd)).compose(RxSchedulers.io_main());
    }

    /** Posts the e-signature of an IPO's declarations. */
    public Observable<BaseResponse> postSignture(com.yx.basic.model.http.api.user.request.SigntureRequest request) {
        return mBaseServices.postSignture(request).map(r -> (BaseResponse) r).compose(RxSchedulers.io_main());
    }
}
