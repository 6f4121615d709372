/*
 * Gson-mapped model of a live user's profile whose counters are exposed only as display strings.
 * Raw counts for contributions, follows, fans and income are private, and their getters pass them
 * through getFormatStr or getFormatIncomeStr, which choose a plain, 万, 亿 or 万亿 form by magnitude.
 */
package com.netease.cclivetv.controller.uinfo;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.google.gson.annotations.SerializedName;
import com.netease.cc.utils.JsonModel;

import java.util.Locale;

/**
 * 直播时候的用户信息模块
 */
public class MLiveUserInfo extends JsonModel {

    public static final long TEN_THOUSAND = 10000L;
    public static final long MILLION = 1_000_000L;
    public static final long HUMDRED_MILLION = 100_000_000L;

    public int uid;     // 用户uid
    @SerializedName("live_id")
    public String liveid; // 直播房间号
    public int eid;        // 多游戏房间号
    public String topic;   // 房间主题名称
    public String nickname; // 用户昵称
    public String signature; // 个性签名
    public String playgame;  // 正在玩的游戏
    public int level;       // 用户直播等级
    @SerializedName("contribute_num")
    private long contributenum; // 主播贡献值
    @SerializedName("follow_num")
    private long follownum; // 关注数
    @SerializedName("fans_num")
    private long fansnum;   // 粉丝数
    public int ptype;       // 贵族类型
    public String purl;     // 贵族主播头像框url
    public String pcorner; // 贵族标识
    @SerializedName("top_fan_purl")
    public String topfanpurl; // 王座主播头像框的url
    @SerializedName("top_fan_pborder")
    public int topfanpborder;   // 是否展示王座主播头像框
    @SerializedName("top_fan_ptype")
    public int topfanptype;     // 王座等级
    @SerializedName("pborder_countdown")
    public int pborderCountDown;
    public int pborder;
    public int gender; // 性别
    public int cuteid;
    private String identification;
    private long income;

    /**
     * 1w以内按原样显示，1w到100w之间显示1位小数的万（如1.1万、1.2万），
     * 100w及以上显示四舍五入后的整数万
     *
     * @param originNum 原始数字
     * @return 返回格式化后的数字
     */
    public static String getFormatStr(long originNum) {
        if (originNum < TEN_THOUSAND) {
            return String.valueOf(originNum);
        } else if (originNum < MILLION) {
            // 12345 gives 1.2345 and prints "1.2万"; 999999 rounds up inside %.1f and prints
            // "100.0万". The default locale decides the decimal separator.
            return String.format(Locale.getDefault(), "%.1f万", (originNum / 10000.0f));
        } else {
            // Math.round on the float quotient: 1234567 becomes 123.4567, printed "123万".
            return String.format(Locale.getDefault(), "%d万", Math.round(originNum / 10000.0f));
        }
    }

    // 1000w以内按原样显示，1亿以内显示1位小数的万，之后按亿或万亿显示
    public static String getFormatIncomeStr(long originNum) {
        // Below ten million the number is shown whole, e.g. 9876543.
        if (originNum < 10000000L) {
            return String.valueOf(originNum);
        } else if (originNum < HUMDRED_MILLION) {
            // 12345678 gives 1234.5678, printed "1234.6万".
            return String.format(Locale.getDefault(), "%.1f万", (originNum / 10000.0f));
        } else {
            float num = originNum / (float) HUMDRED_MILLION;
            // num is in units of 亿: 250000000 gives "2.5亿" and 2000000000000 gives "2.0万亿";
            // exactly 10000 亿 fails the strict test and prints "10000.0亿".
            if (num > 10000.0f) {
                return String.format(Locale.getDefault(), "%.1f万亿", num / 10000.0f);
            } else {
                return String.format(Locale.getDefault(), "%.1f亿", num);
            }
        }
    }

    public String getContributenum() {
        return getFormatIncomeStr(contributenum);
    }

    public String getFansnum() {
        return getFormatStr(fansnum);
    }

    public String getFollownum() {
        return getFormatStr(follownum);
    }

    public String getIncome() {
        return getFormatIncomeStr(income);
    }

    /**
     * nickname must be non-null. Names up to 8 characters come back whole; a 9-character name
     * keeps its first 8 plus "...", so the result never exceeds 11 characters.
     */
    public String getNickname() {
        if (nickname.length() < 9) {
            return nickname;
        } else {
            return nickname.substring(0, 8) + "...";
        }
    }

    /**
     * TextUtils.isEmpty treats null and "" alike, so a missing signature hides the view instead of
     * showing empty text.
     */
    public static void setSignature(MLiveUserInfo info, TextView txtSign) {
        if (TextUtils.isEmpty(info.signature)) {
            txtSign.setVisibility(View.GONE);
        } else {
            txtSign.setVisibility(View.VISIBLE);
            txtSign.setText(info.signature);
        }
    }

}
