/*
 * Gson-mapped user profile, parsed by fromJson and carried in UserDetailEvent once UserInfoManager
 * accepts a reply.
 */
package com.netease.cclivetv.controller.uinfo;

import android.support.annotation.Nullable;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Locale;

public class UserDetailInfo implements Serializable {

    public String uid;
    /**
     * Gson builds through the implicit no-arg constructor, so gender stays 2 and pType stays -1
     * when the JSON lacks them.
     */
    public int gender = 2;
    public String nickname;
    public String sign;
    public String birthday;
    public String province;
    public String city;
    @SerializedName("cuteid")
    public int cuteId;
    @SerializedName("purl")
    public String pUrl;
    @SerializedName("ptype")
    public int pType = -1;
    @SerializedName("label")
    public String label;

    /**
     * 从json数据解析对象实体
     *
     * @param json json数据
     * @return 返回对象实体，解析失败时返回 null
     */
    @Nullable
    public static UserDetailInfo fromJson(String json) {
        // Any parse exception, such as malformed JSON, is swallowed, so callers must check for
        // null.
        try {
            Gson gson = new Gson();
            return gson.fromJson(json, UserDetailInfo.class);
        } catch (Exception e) {
            // 解析失败时返回 null
        }
        return null;
    }

    @Override
    public String toString() {
        // label and pType are left out of the printed form.
        return String.format(Locale.getDefault(),
                "UserDetailInfo{uid='%s', gender=%d, nickname='%s', sign='%s', birthday='%s', " +
                        "province='%s', city='%s', cuteId=%d, pUrl='%s'}",
                uid, gender, nickname, sign, birthday, province, city, cuteId, pUrl);
    }
}
