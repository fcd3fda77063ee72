package com.yx.basic.model.http.api.user.response;

import java.util.List;

/**
 * The server's answer to a login: the session token, the user, the trading clients and the
 * account's quote settings.
 */
public class LoginResponse {

    private String token;
    /** Token expiry, epoch milliseconds. */
    private long expiration;
    private long uuid;
    private String clientId;
    private List<Client> userClientInfolist;
    /** What the user typed to log in (phone number, user id or fund account). */
    private String loginInputAccount;
    private int loginMode;
    private String areaCode;
    private String phoneNumber;
    private int languageHk;
    private int lineColorHk;
    private int quoteChartHk;
    /** With code 300210: the second factor the login asks for ("token" or "tokenPwd"). */
    private String otpType;

    public String getOtpType() {
        return otpType;
    }

    public String getToken() {
        return token;
    }

    public long getExpiration() {
        return expiration;
    }

    public long getUuid() {
        return uuid;
    }

    public String getClientId() {
        return clientId;
    }

    public List<Client> getUserClientInfolist() {
        return userClientInfolist;
    }

    public String getLoginInputAccount() {
        return loginInputAccount;
    }

    public int getLoginMode() {
        return loginMode;
    }

    public String getAreaCode() {
        return areaCode;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public int getLanguageHk() {
        return languageHk;
    }

    public int getLineColorHk() {
        return lineColorHk;
    }

    public int getQuoteChartHk() {
        return quoteChartHk;
    }

    /**
     * One trading client of the user; select is only the pick made in the client dialog.
     */
    public static class Client {
        private String clientId;
        private String clientName;
        private transient boolean select;

        public String getClientId() {
            return clientId;
        }

        public String getClientName() {
            return clientName;
        }

        public boolean isSelect() {
            return select;
        }

        public void setSelect(boolean select) {
            this.select = select;
        }
    }

    /**
     * One fund account. assetProp "M" is margin; accountBusinessType holds the account's
     * business types separated by commas ("300" options, "400" futures, "700" daily margin);
     * accountType "G" is a crypto (virtual asset) account; fundAccountStatus "D" is dormant.
     */
    public static class FundAccount {
        public static final String BUSINESS_OPTION = "300";
        public static final String BUSINESS_FUTURE = "400";
        public static final String BUSINESS_DAILY_MARGIN = "700";

        private String fundAccount;
        private String assetProp;
        private String accountBusinessType;
        private String accountType;
        private String fundAccountStatus;
        private boolean authStatus;

        public String getFundAccount() {
            return fundAccount;
        }

        public void setFundAccount(String fundAccount) {
            this.fundAccount = fundAccount;
        }

        public String getAssetProp() {
            return assetProp;
        }

        public void setAssetProp(String assetProp) {
            this.assetProp = assetProp;
        }

        public String getAccountBusinessType() {
            return accountBusinessType;
        }

        public void setAccountBusinessType(String accountBusinessType) {
            this.accountBusinessType = accountBusinessType;
        }

        public String getFundAccountStatus() {
            return fundAccountStatus;
        }

        /**
         * An authorised account is switched to without its password.
         */
        public boolean isAuthStatus() {
            return authStatus;
        }

        public boolean containBusinessType(String businessType) {
            if (accountBusinessType == null || businessType == null) {
                return false;
            }
            for (String type : accountBusinessType.split(",")) {
                if (type.trim().equals(businessType)) {
                    return true;
                }
            }
            return false;
        }

        public boolean isDailyMargin() {
            return containBusinessType(BUSINESS_DAILY_MARGIN);
        }

        public boolean isMargin() {
            return "M".equalsIgnoreCase(assetProp);
        }

        public boolean isCrypto() {
            return "G".equalsIgnoreCase(accountType);
        }

        public boolean isFuture() {
            return containBusinessType(BUSINESS_FUTURE);
        }

        public boolean isOption() {
            return containBusinessType(BUSINESS_OPTION);
        }

        public boolean isCash() {
            return !isMargin() && !isCrypto();
        }
    }
}
