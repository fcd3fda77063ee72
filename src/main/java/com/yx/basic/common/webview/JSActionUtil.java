package com.yx.basic.common.webview;

import com.google.gson.JsonObject;
import com.yx.basic.common.SingleManager;
import com.yx.basic.common.UserInfo;

/**
 * What the JS bridge tells a page.
 */
public final class JSActionUtil {

    private JSActionUtil() {
    }

    /**
     * The signed-in user as the page sees it: uuid, token, phone, names, client and fund account,
     * language and account states.
     */
    public static String getUserInfoJson() {
        UserInfo user = SingleManager.getUserInfo();
        JsonObject json = new JsonObject();
        json.addProperty("uuid", String.valueOf(user.getXUid()));
        json.addProperty("token", user.getToken());
        json.addProperty("areaCode", user.getAreaCode());
        json.addProperty("phoneNumber", user.getPhoneNumber());
        json.addProperty("email", user.getEmail());
        json.addProperty("nickname", user.getNickname());
        json.addProperty("avatar", user.getAvatar());
        json.addProperty("clientId", user.getClientId());
        json.addProperty("fundAccount", user.getFundAccount());
        json.addProperty("languageHk", user.getLanguageHk());
        json.addProperty("openedAccount", user.isOpenedAccount());
        json.addProperty("tradePassword", user.isTradePassword());
        json.addProperty("extendStatus", user.getExtendStatus());
        return json.toString();
    }
}
