/*
 * One speaker in the mic queue, built from a server node by parseFromJson and collected into lists
 * by parse. parse also applies follow state, mic card URLs and link status from sibling fields of
 * the same message. The remaining wait is derived from the received interval and the moment the
 * node was parsed. equals compares profile and follow fields only, leaving out link, speaking,
 * card and timing state.
 */
package com.netease.cclivetv.activity.channel.roomdata.micqueue;

import com.netease.cc.utils.StringUtils;
import com.netease.cclivetv.constants.ApiUrls;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SpeakerModel implements Serializable, Cloneable {

    /**
     * 用户ccid
     */
    public String ccId;
    /**
     * 用户uid
     */
    public String uid = "";
    /**
     * 用户evtid
     */
    public int evtId = 0;
    public int role = -1;

    /**
     * 用户eid
     */
    public String eid;
    public int pType;
    public String pUrl;
    /**
     * 用户昵称
     */
    public String nick;
    public int v_lv_new = -1;
    public int p_lv = -1;

    /**
     * 发言等待剩余的时间，单位s
     */
    private int interval = 0;

    /**
     * Wall-clock millis when the node was parsed; 0 means it was never parsed, and getInterval
     * then reports 0.
     */
    private long refreshTimeStamp = 0L;

    /**
     * 用户签名
     */
    public String sign;

    /**
     * 该speaker 是否被用户关注
     */
    public boolean hasCared = false;

    /**
     * 是否连麦
     */
    public boolean isLink;

    /**
     * 是否正在发言
     */
    public boolean isSpeaking = false;

    public String micCardUrl = "";

    /**
     * Null-safe string compare: two nulls are equal, a null and a value are not.
     */
    private boolean isPropertyEquals(String str1, String str2) {
        if (str1 == null) {
            return str2 == null ? true : false;
        }

        return str1.equals(str2);
    }

    /**
     * Gives null for any uid that is not a decimal int, such as "" or one beyond int range, so
     * such a speaker is marked as followed only if the follow list holds a null.
     */
    private static Integer parseUid(String uid) {
        try {
            return Integer.valueOf(uid);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /**
     * Reads the "mic" array in order, so index 0 of the result is the top speaker. A missing or
     * empty array gives an empty list, and mic cards and link flags are then applied to whatever
     * was parsed.
     */
    public static List<SpeakerModel> parse(JSONObject json, ArrayList<Integer> careList) {

        JSONArray nodes = json.optJSONArray("mic");

        List<SpeakerModel> result = new ArrayList<>();

        if (nodes != null && nodes.length() > 0) {
            for (int i = 0; i < nodes.length(); i++) {
                JSONObject node = nodes.optJSONObject(i);
                SpeakerModel model = new SpeakerModel();
                // A non-object entry gives null here, leaving a model with default fields (uid "")
                // in the list.
                model.parseFromJson(node);

                if (careList != null && careList.contains(parseUid(model.uid))) {
                    model.hasCared = true;
                }

                result.add(model);

            }
        }

        // mic_card is a JSON array string of arrays, matched by position: the i-th inner array's
        // first element is the card URL for the i-th speaker, and extra cards are ignored.
        // Relative paths get ApiUrls.nsepBaseUrl prepended. A parse error ends the loop, keeping
        // the cards already set.
        String micCardJstr = json.optString("mic_card");
        if (StringUtils.isValid(micCardJstr)) {
            try {
                JSONArray micCardJson = new JSONArray(micCardJstr);
                for (int i = 0; i < micCardJson.length() && i < result.size(); i++) {
                    JSONArray card = micCardJson.getJSONArray(i);
                    if (card.length() > 0) {
                        String url = card.getString(0);
                        if (!url.startsWith("http://") && !url.startsWith("https://")) {
                            url = ApiUrls.nsepBaseUrl + url;
                        }
                        result.get(i).micCardUrl = url;
                    }
                }
            } catch (Exception e) {
            }
        }

        // When linkmics is present, every speaker's isLink is set from whether its evtId is
        // listed; for example, [101] marks only evtId 101. When it is absent, isLink stays false
        // from construction.
        JSONArray linkMics = json.optJSONArray("linkmics");
        if (linkMics != null) {
            List<Integer> linkList = new ArrayList<>();
            for (int i = 0; i < linkMics.length(); i++) {
                linkList.add(linkMics.optInt(i));
            }
            for (SpeakerModel speakerModel : result) {
                speakerModel.isLink = linkList.contains(speakerModel.evtId);
            }
        }
        return result;
    }

    @Override
    public SpeakerModel clone() {
        try {
            return (SpeakerModel) super.clone();
        } catch (Exception e) {
            return new SpeakerModel();
        }
    }

    @Override
    public boolean equals(Object obj) {
        boolean result = false;

        if (obj != null && obj instanceof SpeakerModel) {
            SpeakerModel other = (SpeakerModel) obj;

            // Leaves out isLink, isSpeaking, micCardUrl and refreshTimeStamp, so two parses of the
            // same node compare equal when their interval values match.
            result = isPropertyEquals(this.ccId, other.ccId) &&
                    isPropertyEquals(this.uid, other.uid) &&
                    isPropertyEquals(this.nick, other.nick) &&
                    this.interval == other.interval &&
                    isPropertyEquals(this.sign, other.sign) &&
                    this.evtId == other.evtId &&
                    isPropertyEquals(this.eid, other.eid) &&
                    this.pType == other.pType &&
                    isPropertyEquals(this.pUrl, other.pUrl) &&
                    this.role == other.role &&
                    this.p_lv == other.p_lv &&
                    this.v_lv_new == other.v_lv_new &&
                    this.hasCared == other.hasCared;
        }

        return result;
    }

    /**
     * Remaining wait in seconds. Elapsed millis are divided by 1000 in integer math before ceil,
     * so an interval of 10 read 2500 ms ago gives 10 - 2 = 8. The result is floored at 0.
     */
    public int getInterval() {
        if (refreshTimeStamp == 0l) {
            return 0;
        }
        int second = (int) Math.ceil((System.currentTimeMillis() - refreshTimeStamp) / 1000);

        int result = interval - second;
        return result > 0 ? result : 0;
    }

    /**
     * Overwrites every profile field, using empty strings for missing text, "0" for a missing uid
     * and -1 for missing ptype, role and levels; hasCared, isLink and micCardUrl are left for
     * parse to set.
     */
    public void parseFromJson(JSONObject json) {
        if (json == null) {
            return;
        }

        this.ccId = json.optString("ccid");
        this.uid = json.optString("uid", "0");
        this.nick = json.optString("nick");
        this.interval = json.optInt("interval");// 记录刷新时间，用于计算剩余等待时间
        this.refreshTimeStamp = System.currentTimeMillis();
        this.sign = json.optString("sign");
        this.evtId = StringUtils.parseInt(json.optString("evtid"));// evtid 按字符串读取后再转换
        this.eid = json.optString("eid");
        this.pType = json.optInt("ptype", -1);
        this.role = json.optInt("role", -1);
        this.p_lv = json.optInt("p_lv", -1);
        this.v_lv_new = json.optInt("v_lv_new", -1);
        this.pUrl = json.optString("purl");
    }

    @Override
    public String toString() {
        return "SpeakerMode uid:" + uid + ", ccid:" + ccId + ", eid:" + eid + ", evtId:" + evtId + ", interval:" + interval + ", isSpeaking:"
                + isSpeaking + ", hasCared:" + hasCared;
    }

}
