/*
 * Checks two user-info parsers. BalanceInfo.parse takes the fields present in a reply and, for
 * each field missing, falls back to the value UserSettings last saved. UserDetailInfo.fromJson
 * reads top-level fields, fills defaults and gives null for malformed JSON.
 */
package com.netease.cclivetv.controller.uinfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.netease.cclivetv.controller.uinfo.balance.BalanceInfo;
import com.netease.cclivetv.prefs.UserSettings;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UserInfoParsingTest {

    @Test
    public void missingBalancesKeepWhatTheLastReplySaved() throws Exception {
        // what UserInfoManager saves from a full -24519/2 reply
        UserSettings.setUserCTicketPaidNum(1);
        UserSettings.setUserGoldCoin(2);
        UserSettings.setUserGiftGoldNum(3);
        UserSettings.setUserSilverCoin(4);
        UserSettings.setUserGiftSilverNum(5);
        UserSettings.setUserLuckyBagNum(6);
        UserSettings.setUserCTicketIosPaidNum(7);
        UserSettings.setUserDiamondNum(8);
        // Only generalgold is present, so 20 overrides the saved 2, and every other balance comes
        // from settings, for example cQuan from the paid-ticket count 1.
        BalanceInfo cached = BalanceInfo.parse(new JSONObject("{\"generalgold\":20}"));
        assertEquals(20, cached.generalGold);
        assertEquals(1, cached.cQuan);
        assertEquals(3, cached.giftGold);
        assertEquals(4, cached.generalSilver);
        assertEquals(5, cached.giftSilver);
        assertEquals(6, cached.leftBag);
        assertEquals(7, cached.iosQuan);
        assertEquals(8, cached.diamond);
    }

    @Test
    public void userDetailReadsTheTopLevelReplyWithDefaults() {
        UserDetailInfo detail = UserDetailInfo.fromJson(
                "{\"result\":0,\"uid\":\"10003\",\"nickname\":\"观众小刚\",\"cuteid\":310003,\"purl\":\"p\"}");
        assertEquals("10003", detail.uid);
        assertEquals("观众小刚", detail.nickname);
        assertEquals(310003, detail.cuteId);
        assertEquals("p", detail.pUrl);
        // Neither key is in the reply, so gender 2 and pType -1 are the parser's defaults.
        assertEquals(2, detail.gender);
        assertEquals(-1, detail.pType);
        // Truncated JSON yields null rather than an exception.
        assertNull(UserDetailInfo.fromJson("{\"uid\":"));
    }
}
