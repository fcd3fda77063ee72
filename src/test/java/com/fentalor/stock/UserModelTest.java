/*
 * Tests the user model without any screens. Gson turns hand-written JSON into LoginResponse and
 * UserInfoResponse objects, which are fed to the UserInfo and UserManager held by SingleManager.
 * The tests check per-market quote permissions and kick-out flags, fund account lookup by business
 * type, and that a login survives a reload from storage while a logout leaves a guest. They also
 * cover settings comparison at login and the list of stored users. Each test reads its user from
 * SingleManager.getUserInfo(), so what saveUserInfo or login writes there is what the assertions
 * read back.
 */
package com.fentalor.stock;

import com.google.gson.Gson;
import com.yx.basic.common.SingleManager;
import com.yx.basic.common.UserInfo;
import com.yx.basic.common.UserManager;
import com.yx.basic.model.http.api.user.response.LoginResponse;
import com.yx.basic.model.http.api.user.response.UserInfoResponse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.rxjava3.disposables.Disposable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class UserModelTest {

    /**
     * One Gson instance, used only to build response objects from JSON strings in the helpers
     * below.
     */
    private static final Gson GSON = new Gson();

    private static LoginResponse login(long uuid, int lineColor) {
        // The token, uuid and client id all come from the uuid. For example, login(42, 1) yields
        // token "t42", uuid 42, clientId "C42" and lineColorHk 1, which the restart test later
        // reads back as "C42".
        return GSON.fromJson("{\"token\":\"t" + uuid + "\",\"uuid\":" + uuid + ",\"clientId\":\"C" + uuid
                + "\",\"lineColorHk\":" + lineColor + "}", LoginResponse.class);
    }

    private static UserInfoResponse info(String json) {
        return GSON.fromJson(json, UserInfoResponse.class);
    }

    /** Levels are the server's per market (sh/sz count as hs); none is raised before it answers. */
    @Test
    public void quotePermissionPerMarketAndKickOut() {
        UserInfo user = SingleManager.getUserInfo();
        assertEquals(0, user.getQuotePermission("hk"));
        assertEquals(0, user.getUSOQuotePermission());
        assertFalse(user.isPermissionKickOut("hk"));

        user.saveUserInfo(info("{\"uuid\":7,\"hkQuotePermission\":2,\"usQuotePermission\":1,"
                + "\"hsQuotePermission\":3,\"usoQuotePermission\":2,\"kickOutMarkets\":[\"hs\",\"usoption\"]}"));
        // "HK" in upper case still finds hkQuotePermission 2.
        assertEquals(2, user.getQuotePermission("HK"));
        assertEquals(1, user.getQuotePermission("us"));
        // "sz" reads hsQuotePermission 3, and "sg" has no field in the JSON, so it reads 0.
        assertEquals(3, user.getQuotePermission("sz"));
        assertEquals(2, user.getQuotePermission("usoption"));
        assertEquals(0, user.getQuotePermission("sg"));
        // The kick-out list holds only "hs", yet "sh" reports true.
        assertTrue(user.isPermissionKickOut("sh"));
        assertTrue(user.isPermissionKickOut("usoption"));
        assertFalse(user.isPermissionKickOut("hk"));

        user.clearUserInfo();
        assertEquals(0, user.getHKQuotePermission());
        assertFalse(user.isPermissionKickOut("hs"));
    }

    /** Accounts are found by business type; crypto and securities accounts are listed apart. */
    @Test
    public void fundAccountsByBusinessType() {
        UserInfo user = SingleManager.getUserInfo();
        // Three accounts: 111 carries the comma-separated business types "100, 700" and assetProp
        // M, 222 carries type 400, and 999 (accountType G) is also named as cryptoFundAccount.
        user.saveUserInfo(info("{\"uuid\":8,\"fundAccount\":\"111\",\"cryptoFundAccount\":\"999\","
                + "\"accountStatusInfoList\":["
                + "{\"fundAccount\":\"111\",\"assetProp\":\"M\",\"accountBusinessType\":\"100, 700\"},"
                + "{\"fundAccount\":\"222\",\"accountBusinessType\":\"400\"},"
                + "{\"fundAccount\":\"999\",\"accountType\":\"G\"}]}"));
        assertEquals("222", user.findFundAccountByBusinessType("400"));
        // When no account has the type, the lookup returns an empty string rather than null.
        assertEquals("", user.findFundAccountByBusinessType("300"));
        assertTrue(user.containBusinessTypeInList("700"));
        // "70" does not match although "700" is listed, so types are compared as whole entries,
        // not as substrings.
        assertFalse(user.containBusinessTypeInList("70"));
        assertTrue(user.currentIsHKDailyMarginAccount());
        assertTrue(user.isOpenedHKDailyMarginAccount());
        // Two accounts are available (111 and 222); 999 appears only in the crypto list.
        assertEquals(2, user.getAvailableFundAccountList().size());
        assertEquals("999", user.getAvailableCryptosFundAccountList().get(0).getFundAccount());
        // Index 1 is account 222 with business type 400, which the test expects to be future and
        // cash but not daily margin.
        LoginResponse.FundAccount future = user.getAccountStatusInfoList().get(1);
        assertTrue(future.isFuture() && future.isCash() && !future.isDailyMargin());
    }

    /** A login survives a restart (a new UserInfo from storage); a logout goes back to the guest. */
    @Test
    public void loginIsKeptAcrossRestartAndLogoutKeepsGuest() {
        UserInfo user = SingleManager.getUserInfo();
        // The uuid set before login is the one the guest gets back after logout.
        user.setUuid(500);
        List<Object> events = new ArrayList<>();
        // The subscription is made before login so it counts UserChangeEvents: one for the login
        // here and one for clearUserInfo, giving 2 at the end.
        Disposable sub = SingleManager.getRxBus().toObservable(UserManager.UserChangeEvent.class).subscribe(events::add);
        SingleManager.getUserManager().login(login(42, 1));
        user.setTradeLogin(true);
        user.setExtendStatus(0x2);
        assertEquals(1, events.size());

        // UserInfo.load() reads storage as a restarted app would. extendStatus is restored, but
        // tradeLogin comes back false.
        UserInfo restarted = UserInfo.load();
        assertTrue(restarted.isLogin());
        assertEquals(42, restarted.getXUid());
        assertEquals("C42", restarted.getClientId());
        assertEquals(1, restarted.getLineColorHk());
        assertEquals(0x2, restarted.getExtendStatus());
        assertFalse(restarted.isTradeLogin());

        user.clearUserInfo();
        // The subscription is disposed only after clearUserInfo, so the logout event is still
        // counted.
        sub.dispose();
        assertEquals(2, events.size());
        // The guest takes uuid 500 from before the login but keeps the lineColorHk 1 that came
        // with the login.
        UserInfo guest = UserInfo.load();
        assertFalse(guest.isLogin());
        assertEquals(500, guest.getXUid());
        assertEquals(500, guest.getUuid());
        assertEquals(1, guest.getLineColorHk());
    }

    /** Settings: a mismatch is reported; keeping local ones ignores the account's. Stored users can be deleted. */
    @Test
    public void settingsCheckAndStoredUsers() {
        UserInfo user = SingleManager.getUserInfo();
        user.setLineColorHk(2);
        assertTrue(user.compareSetting(login(1, 0)));
        assertFalse(user.compareSetting(login(1, 1)));
        UserManager manager = SingleManager.getUserManager();
        // With true as the second argument, the local lineColorHk 2 is kept; the plain login below
        // takes the account's value of 1.
        manager.login(login(1, 1), true);
        assertEquals(2, user.getLineColorHk());
        manager.login(login(2, 1));
        assertEquals(1, user.getLineColorHk());

        // Stored users are listed newest first: index 0 is uuid 2, so deleting index 1 removes
        // uuid 1 and leaves "C2".
        List<UserInfo> stored = manager.getLoginUsers();
        assertEquals(2, stored.size());
        assertEquals(2, stored.get(0).getUuid());
        manager.delete(stored.get(1));
        assertEquals(1, manager.getLoginUsers().size());
        assertEquals("C2", manager.getLoginUsers().get(0).getClientId());
    }
}
