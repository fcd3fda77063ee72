package com.yx.basic.common;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.yx.basic.model.http.api.user.response.LoginResponse;
import com.yx.basic.model.http.api.user.response.UserInfoResponse;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The signed-in user (or the guest) of this app. It is kept in the "yx_user_info" preferences
 * and read back when SingleManager creates it; the trade-login state and the guest's BMP quota
 * last only for the process.
 * Quote permission levels (0 free/delayed, 1 BMP, 2 realtime) come only from the server's answer.
 * extendStatus bits: 0x2 US quote statement signed, 0x20 grey-market risk accepted,
 * 0x400 US quote statement refused.
 */
public class UserInfo {

    static final String PREFS_FILE = "yx_user_info";
    private static final String KEY_USER_INFO = "key_user_info";

    private long xUid;
    private long uuid;
    /** The guest id the server gave this device; the x-uid of a visitor. */
    private long guestUid;
    private String token;
    private long expiration;
    private String loginUserId;
    private String clientId;
    private List<LoginResponse.Client> userClientInfolist;

    private String phoneNumber;
    private String areaCode;
    private String email;
    private String nickname;
    private String avatar;
    private String userAutograph;
    private String authMode;
    private boolean org;
    private String parentInvitationCode;

    private int languageHk = 2;
    private int lineColorHk = 2;
    private int chartType;

    private transient boolean tradeLogin;
    private boolean tradePassword;
    private boolean loginPwdSet;
    private boolean bindPhone;
    private boolean openedAccount;
    private boolean hasBindFundAccount;
    private boolean proUser;
    private boolean authStatus;
    private boolean jumpOpenAccount;
    private int extendStatus;

    private String fundAccount;
    private String cryptoFundAccount;
    private List<LoginResponse.FundAccount> accountStatusInfoList;

    private int hkQuotePermission;
    private int usQuotePermission;
    private int hsQuotePermission;
    private int usoQuotePermission;
    private int usIndexQuotePermission;
    private int highestUSIndexQuotePermission;
    private boolean allUSQuoteAccess;
    private List<String> kickOutMarkets;
    private transient String userQuotaInfo;

    /**
     * The user stored by the last run, or a new guest.
     */
    public static UserInfo load() {
        String json = prefs().getString(KEY_USER_INFO);
        UserInfo info = null;
        if (!TextUtils.isEmpty(json)) {
            try {
                info = new Gson().fromJson(json, UserInfo.class);
            } catch (RuntimeException e) {
                info = null;
            }
        }
        return info == null ? new UserInfo() : info;
    }

    private static SharedPrefsTools prefs() {
        return new SharedPrefsTools(PREFS_FILE);
    }

    private void save() {
        prefs().saveString(KEY_USER_INFO, new Gson().toJson(this));
    }

    /**
     * Posts this user on the RxBus for screens that follow the user's state.
     */
    public void notifyChange() {
        RxBus bus = SingleManager.getRxBus();
        if (bus != null) {
            bus.post(this);
        }
    }

    /**
     * Takes the session of a login: the account's own settings too, unless the local ones are kept.
     */
    void applyLogin(LoginResponse body, boolean keepLocalSetting) {
        resetUser();
        token = body.getToken();
        expiration = body.getExpiration();
        xUid = body.getUuid();
        uuid = body.getUuid();
        clientId = body.getClientId();
        userClientInfolist = body.getUserClientInfolist();
        areaCode = body.getAreaCode();
        phoneNumber = body.getPhoneNumber();
        if (!keepLocalSetting) {
            if (body.getLanguageHk() != 0) {
                languageHk = body.getLanguageHk();
            }
            if (body.getLineColorHk() != 0) {
                lineColorHk = body.getLineColorHk();
            }
            if (body.getQuoteChartHk() != 0) {
                chartType = body.getQuoteChartHk();
            }
        }
        save();
    }

    /**
     * True when the account's settings in the login answer match the local ones; a setting the
     * account has not saved (0) matches anything.
     */
    public boolean compareSetting(LoginResponse body) {
        if (body == null) {
            return true;
        }
        return matches(body.getLanguageHk(), languageHk)
                && matches(body.getLineColorHk(), lineColorHk)
                && matches(body.getQuoteChartHk(), chartType);
    }

    private static boolean matches(int account, int local) {
        return account == 0 || account == local;
    }

    /**
     * Copies the server's view of the user in, stores it and tells the listeners.
     */
    public void saveUserInfo(UserInfoResponse response) {
        if (response == null) {
            return;
        }
        if (response.getUuid() != 0) {
            uuid = response.getUuid();
            xUid = response.getUuid();
        }
        nickname = response.getNickname();
        avatar = response.getAvatar();
        userAutograph = response.getUserAutograph();
        email = response.getEmail();
        if (response.getAreaCode() != null) {
            areaCode = response.getAreaCode();
        }
        if (response.getPhoneNumber() != null) {
            phoneNumber = response.getPhoneNumber();
        }
        org = response.isOrg();
        authMode = response.getAuthMode();
        loginUserId = response.getLoginUserId();
        if (response.getClientId() != null) {
            clientId = response.getClientId();
        }
        if (response.getUserClientInfolist() != null) {
            userClientInfolist = response.getUserClientInfolist();
        }
        tradePassword = response.isTradePassword();
        loginPwdSet = response.isLoginPwdSet();
        bindPhone = response.isBindPhone();
        openedAccount = response.isOpenedAccount();
        hasBindFundAccount = response.isHasBindFundAccount();
        proUser = response.isProUser();
        authStatus = response.isAuthStatus();
        jumpOpenAccount = response.isJumpOpenAccount();
        extendStatus = response.getExtendStatus();
        fundAccount = response.getFundAccount();
        cryptoFundAccount = response.getCryptoFundAccount();
        accountStatusInfoList = response.getAccountStatusInfoList();
        hkQuotePermission = response.getHkQuotePermission();
        usQuotePermission = response.getUsQuotePermission();
        hsQuotePermission = response.getHsQuotePermission();
        usoQuotePermission = response.getUsoQuotePermission();
        usIndexQuotePermission = response.getUsIndexQuotePermission();
        highestUSIndexQuotePermission = response.getHighestUSIndexQuotePermission();
        allUSQuoteAccess = response.isAllUSQuoteAccess();
        kickOutMarkets = response.getKickOutMarkets();
        save();
        UserManager manager = SingleManager.getUserManager();
        if (manager != null && isLogin()) {
            manager.remember(this);
        }
        notifyChange();
    }

    /**
     * Logs the user out locally: back to the device's guest with the same settings.
     */
    public void clearUserInfo() {
        resetUser();
        save();
        RxBus bus = SingleManager.getRxBus();
        if (bus != null) {
            bus.post(new UserManager.UserChangeEvent());
        }
        notifyChange();
    }

    private void resetUser() {
        xUid = 0;
        uuid = guestUid;
        token = null;
        expiration = 0;
        loginUserId = null;
        clientId = null;
        userClientInfolist = null;
        phoneNumber = null;
        areaCode = null;
        email = null;
        nickname = null;
        avatar = null;
        userAutograph = null;
        authMode = null;
        org = false;
        parentInvitationCode = null;
        tradeLogin = false;
        tradePassword = false;
        loginPwdSet = false;
        bindPhone = false;
        openedAccount = false;
        hasBindFundAccount = false;
        proUser = false;
        authStatus = false;
        jumpOpenAccount = false;
        extendStatus = 0;
        fundAccount = null;
        cryptoFundAccount = null;
        accountStatusInfoList = null;
        hkQuotePermission = 0;
        usQuotePermission = 0;
        hsQuotePermission = 0;
        usoQuotePermission = 0;
        usIndexQuotePermission = 0;
        highestUSIndexQuotePermission = 0;
        allUSQuoteAccess = false;
        kickOutMarkets = null;
        userQuotaInfo = null;
    }

    // ---- identity ----

    /**
     * The id the server knows this app by: the user's when logged in, else the device's guest id.
     */
    public long getXUid() {
        return xUid != 0 ? xUid : guestUid;
    }

    public long getUuid() {
        return uuid;
    }

    /**
     * A visitor's uuid is the guest id, kept for when a user logs out.
     */
    public void setUuid(long uuid) {
        this.uuid = uuid;
        if (isVisitor()) {
            guestUid = uuid;
        }
        save();
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
        save();
    }

    public long getExpiration() {
        return expiration;
    }

    public void setExpiration(long expiration) {
        this.expiration = expiration;
        save();
    }

    /**
     * A user is logged in when the server gave a token for a user id.
     */
    public boolean isLogin() {
        return xUid != 0 && token != null && !token.isEmpty();
    }

    public boolean isVisitor() {
        return !isLogin();
    }

    public String getLoginUserId() {
        return loginUserId;
    }

    public String getClientId() {
        return clientId;
    }

    public List<LoginResponse.Client> getUserClientInfolist() {
        return userClientInfolist;
    }

    // ---- profile ----

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public String getAreaCode() {
        return areaCode;
    }

    /**
     * The phone number for display, its middle hidden: 13812345678 shows as 138****5678,
     * 91234567 as 91****67.
     */
    public String getEncryptPhoneNumber() {
        if (phoneNumber == null || phoneNumber.length() < 7) {
            return phoneNumber;
        }
        boolean longNumber = phoneNumber.length() > 10;
        return phoneNumber.substring(0, longNumber ? 3 : 2) + "****"
                + phoneNumber.substring(phoneNumber.length() - (longNumber ? 4 : 2));
    }

    public String getEmail() {
        return email;
    }

    public String getNickname() {
        return nickname;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getUserAutograph() {
        return userAutograph;
    }

    /**
     * "user" or "client": whether trade login takes a user id or a fund account.
     */
    public String getAuthMode() {
        return authMode;
    }

    public boolean isOrg() {
        return org;
    }

    public String getParentInvitationCode() {
        return parentInvitationCode;
    }

    public void setParentInvitationCode(String parentInvitationCode) {
        this.parentInvitationCode = parentInvitationCode;
        save();
    }

    // ---- settings ----

    public int getLanguageHk() {
        return languageHk;
    }

    public void setLanguageHk(int languageHk) {
        this.languageHk = languageHk;
        save();
    }

    /**
     * 1 red rise, 2 green rise.
     */
    public int getLineColorHk() {
        return lineColorHk;
    }

    public void setLineColorHk(int lineColorHk) {
        this.lineColorHk = lineColorHk;
        save();
    }

    public int getChartType() {
        return chartType;
    }

    // ---- states ----

    public boolean isTradeLogin() {
        return tradeLogin;
    }

    public void setTradeLogin(boolean tradeLogin) {
        this.tradeLogin = tradeLogin;
    }

    public boolean isTradePassword() {
        return tradePassword;
    }

    public void setTradePassword(boolean tradePassword) {
        this.tradePassword = tradePassword;
        save();
    }

    public boolean isSetLoginPwd() {
        return loginPwdSet;
    }

    public boolean isBindPhone() {
        return bindPhone;
    }

    public boolean isOpenedAccount() {
        return openedAccount;
    }

    public boolean isHasBindFundAccount() {
        return hasBindFundAccount;
    }

    public boolean isProUser() {
        return proUser;
    }

    public boolean isAuthStatus() {
        return authStatus;
    }

    public boolean isJumpOpenAccount() {
        return jumpOpenAccount;
    }

    public int getExtendStatus() {
        return extendStatus;
    }

    public void setExtendStatus(int extendStatus) {
        this.extendStatus = extendStatus;
        save();
    }

    public String getUserQuotaInfo() {
        return userQuotaInfo;
    }

    public void setUserQuotaInfo(String userQuotaInfo) {
        this.userQuotaInfo = userQuotaInfo;
    }

    // ---- quote permissions ----

    /**
     * The level for a market: "hk", "us", "usoption", or "hs"/"sh"/"sz"; other markets are free.
     */
    public int getQuotePermission(String market) {
        switch (marketGroup(market)) {
            case "hk":
                return hkQuotePermission;
            case "us":
                return usQuotePermission;
            case "hs":
                return hsQuotePermission;
            case "usoption":
                return usoQuotePermission;
            default:
                return 0;
        }
    }

    private static String marketGroup(String market) {
        String m = market == null ? "" : market.toLowerCase(Locale.ROOT);
        return "sh".equals(m) || "sz".equals(m) ? "hs" : m;
    }

    public int getHKQuotePermission() {
        return hkQuotePermission;
    }

    public int getUSQuotePermission() {
        return usQuotePermission;
    }

    public int getHSQuotePermission() {
        return hsQuotePermission;
    }

    public int getUSOQuotePermission() {
        return usoQuotePermission;
    }


    public int getUsIndexQuotePermission() {
        return usIndexQuotePermission;
    }

    public int getHighestUSIndexQuotePermission() {
        return highestUSIndexQuotePermission;
    }

    public boolean isAllUSQuoteAccess() {
        return allUSQuoteAccess;
    }

    /**
     * True when another device took over this market's realtime quotes.
     */
    public boolean isPermissionKickOut(String market) {
        if (kickOutMarkets == null) {
            return false;
        }
        String group = marketGroup(market);
        for (String kicked : kickOutMarkets) {
            if (group.equals(marketGroup(kicked))) {
                return true;
            }
        }
        return false;
    }

    // ---- fund accounts ----

    /** The current securities fund account. */
    public String getFundAccount() {
        return fundAccount;
    }

    /** The current crypto fund account. */
    public String getCryptoFundAccount() {
        return cryptoFundAccount;
    }

    /** Every fund account of the user, or null before the server answered. */
    public List<LoginResponse.FundAccount> getAccountStatusInfoList() {
        return accountStatusInfoList;
    }

    /** The opened securities (non-crypto) accounts. */
    public List<LoginResponse.FundAccount> getAvailableFundAccountList() {
        return filterAccounts(false);
    }

    /** The opened crypto accounts. */
    public List<LoginResponse.FundAccount> getAvailableCryptosFundAccountList() {
        return filterAccounts(true);
    }

    private List<LoginResponse.FundAccount> filterAccounts(boolean crypto) {
        List<LoginResponse.FundAccount> list = new ArrayList<>();
        if (accountStatusInfoList != null) {
            for (LoginResponse.FundAccount account : accountStatusInfoList) {
                if (account.isCrypto() == crypto && !TextUtils.isEmpty(account.getFundAccount())) {
                    list.add(account);
                }
            }
        }
        return list;
    }

    /**
     * The number of the first account of the business type, or "" when the user has none.
     */
    public String findFundAccountByBusinessType(String businessType) {
        if (accountStatusInfoList != null) {
            for (LoginResponse.FundAccount account : accountStatusInfoList) {
                if (account.containBusinessType(businessType)) {
                    return account.getFundAccount();
                }
            }
        }
        return "";
    }

    public boolean containBusinessTypeInList(String businessType) {
        if (accountStatusInfoList != null) {
            for (LoginResponse.FundAccount account : accountStatusInfoList) {
                if (account.containBusinessType(businessType)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Whether the current fund account is the HK daily margin account.
     */
    public boolean currentIsHKDailyMarginAccount() {
        if (accountStatusInfoList != null && fundAccount != null) {
            for (LoginResponse.FundAccount account : accountStatusInfoList) {
                if (fundAccount.equals(account.getFundAccount())) {
                    return account.isDailyMargin();
                }
            }
        }
        return false;
    }

    /**
     * Daily margin accounts are HK accounts, so this and isOpenedHKDailyMarginAccount agree.
     */
    public boolean isOpenedDailyMarginAccount() {
        if (accountStatusInfoList != null) {
            for (LoginResponse.FundAccount account : accountStatusInfoList) {
                if (account.isDailyMargin() && !TextUtils.isEmpty(account.getFundAccount())) {
                    return true;
                }
            }
        }
        return false;
    }

    public boolean isOpenedHKDailyMarginAccount() {
        return isOpenedDailyMarginAccount();
    }
}
