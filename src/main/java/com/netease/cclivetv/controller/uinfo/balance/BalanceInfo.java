/*
 * Builds a balance snapshot from a server JSON object, taking each gold, silver, ticket, bag and
 * diamond count from its key and otherwise from the value stored in user settings.
 */
package com.netease.cclivetv.controller.uinfo.balance;

import com.netease.cclivetv.prefs.UserSettings;

import org.json.JSONObject;

public class BalanceInfo {

    public int generalGold;
    public int giftGold;

    public int generalSilver;
    public int giftSilver;

    public int iosQuan;
    public int cQuan;

    public int leftBag;

    public int diamond;

    public static BalanceInfo parse(JSONObject data) {
        BalanceInfo info = new BalanceInfo();
        // optInt falls back to the settings value when the key is absent or not a number, so a
        // partial response keeps the stored counts; parse reads settings but never writes them.
        info.generalGold = data.optInt("generalgold", UserSettings.getUserGoldCoin());
        info.giftGold = data.optInt("giftgold", UserSettings.getUserGiftGoldNum());

        info.generalSilver = data.optInt("generalsilver", UserSettings.getUserSilverCoin());
        info.giftSilver = data.optInt("giftsilver", UserSettings.getUserGiftSilverNum());

        info.iosQuan = data.optInt("iosquan", UserSettings.getUserCTicketIosPaidNum());
        info.cQuan = data.optInt("cquan", UserSettings.getUserCTicketPaidNum());

        info.leftBag = data.optInt("leftbag", UserSettings.getUserLuckyBagNum());

        info.diamond = data.optInt("diamond", UserSettings.getUserDiamondNum());

        return info;
    }
}
