/*
 * Answer model for the signed-in user's full profile, parsed into private fields and read only
 * through getters; nothing here computes or checks values. Clients and fund accounts reuse
 * LoginResponse's nested types, so each FundAccount here answers the same margin, crypto, option,
 * future and cash checks from its assetProp, accountType and accountBusinessType. The boolean
 * flags record what the user has already set up, and the per-market quote permissions use the
 * levels listed below.
 */
package com.yx.basic.model.http.api.user.response;

import java.util.List;

/**
 * The server's full view of the signed-in user: profile, states, fund accounts and quote
 * permission levels (0 free/delayed, 1 BMP, 2 realtime).
 */
public class UserInfoResponse {

    private long uuid;
    private String nickname;
    private String avatar;
    private String userAutograph;
    private String email;
    private String areaCode;
    private String phoneNumber;
    private boolean org;
    /** "user" (logs in with a user id) or "client" (logs in with a fund account). */
    private String authMode;
    private String loginUserId;
    private String clientId;
    /**
     * Same Client type as the login answer; its select flag is transient, so it is false right
     * after parsing and changes only through setSelect.
     */
    private List<LoginResponse.Client> userClientInfolist;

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
    /**
     * Each entry classifies itself from its own fields: an account that is neither margin nor
     * crypto counts as cash, and option, future and daily margin come from splitting
     * accountBusinessType on commas.
     */
    private List<LoginResponse.FundAccount> accountStatusInfoList;

    /**
     * One level for each market name as it stands, each on the 0, 1, 2 scale given above.
     */
    private int hkQuotePermission;
    private int usQuotePermission;
    private int hsQuotePermission;
    private int usoQuotePermission;
    private int usIndexQuotePermission;
    private int highestUSIndexQuotePermission;
    private boolean allUSQuoteAccess;
    /** Markets whose realtime quotes were taken over by another device. */
    private List<String> kickOutMarkets;

    public long getUuid() {
        return uuid;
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

    public String getEmail() {
        return email;
    }

    public String getAreaCode() {
        return areaCode;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public boolean isOrg() {
        return org;
    }

    public String getAuthMode() {
        return authMode;
    }

    public String getLoginUserId() {
        return loginUserId;
    }

    public String getClientId() {
        return clientId;
    }

    /**
     * Returned as held, so null when the answer had no such list.
     */
    public List<LoginResponse.Client> getUserClientInfolist() {
        return userClientInfolist;
    }

    public boolean isTradePassword() {
        return tradePassword;
    }

    public boolean isLoginPwdSet() {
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

    public String getFundAccount() {
        return fundAccount;
    }

    public String getCryptoFundAccount() {
        return cryptoFundAccount;
    }

    /**
     * Returned as held, so null when the answer had no such list.
     */
    public List<LoginResponse.FundAccount> getAccountStatusInfoList() {
        return accountStatusInfoList;
    }

    public int getHkQuotePermission() {
        return hkQuotePermission;
    }

    public int getUsQuotePermission() {
        return usQuotePermission;
    }

    public int getHsQuotePermission() {
        return hsQuotePermission;
    }

    public int getUsoQuotePermission() {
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
     * Null when the answer had no such list; an empty list means no market was taken over.
     */
    public List<String> getKickOutMarkets() {
        return kickOutMarkets;
    }
}
