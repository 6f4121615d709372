/*
 * Holds the anchor (plain fields) and the linked user (fields prefixed with m) of a linked video
 * session, parsed from either of two JSON layouts. Three helpers read the parsed fields: one
 * reports whether a link exists, one whether its video can be played separately, and one whether
 * the anchor sent the invitation.
 */
package com.netease.cclivetv.activity.channel.controllers.model;

import com.netease.cc.utils.StringUtils;

import java.io.Serializable;

import org.json.JSONObject;

public class LinkUserVideoModel implements Serializable {

    public int cid;
    public int rootCid;
    public int ccid;
    public int uid;
    public String urs;
    public String mobileUrl;
    public String purl;
    public String nick;

    public int mCid;
    public int mRootCid;
    public int mCcid;
    public int mUid;
    public String mUrs;
    public String mMobileUrl;
    public String mPurl;
    public String mNick;
    public int inviterUid;
    public int mRoomId;
    public int mergeVideo;

    public LinkUserVideoModel() {

    }

    /**
     * A null object leaves every field at its default, so uid and mUid are 0, whereas a parsed
     * object with the key missing yields -1. With fromUpdate, the anchor and linked user come from
     * nested "anchor" and "pal" objects, and the linked ccid is read from "cuteid". mRoomId,
     * inviterUid and mergeVideo are filled only by the flat layout.
     */
    public LinkUserVideoModel(JSONObject data, boolean fromUpdate) {
        if (data == null) {
            return;
        }
        if (fromUpdate) {
            JSONObject anchorData = data.optJSONObject("anchor");
            if (anchorData != null) {
                cid = anchorData.optInt("cid");
                rootCid = anchorData.optInt("rootcid");
                ccid = anchorData.optInt("ccid");
                uid = anchorData.optInt("uid", -1);
                urs = anchorData.optString("urs");
                mobileUrl = anchorData.optString("mobileurl");
                purl = anchorData.optString("purl");
                nick = anchorData.optString("nickname");
            }

            JSONObject linkData = data.optJSONObject("pal");
            if (linkData != null) {
                mCid = linkData.optInt("cid");
                mRootCid = linkData.optInt("rootcid");
                mCcid = linkData.optInt("cuteid");
                mUid = linkData.optInt("uid", -1);
                mUrs = linkData.optString("urs");
                mMobileUrl = linkData.optString("mobileurl");
                mPurl = linkData.optString("purl");
                mNick = linkData.optString("nickname");
            }
        } else {
            cid = data.optInt("cid");
            rootCid = data.optInt("rootcid");
            ccid = data.optInt("ccid");
            uid = data.optInt("anchoruid", -1);
            urs = data.optString("urs");
            mobileUrl = data.optString("mobileurl");
            purl = data.optString("purl");
            nick = data.optString("nick");

            mRoomId = data.optInt("mroomid");
            mCid = data.optInt("mcid");
            mRootCid = data.optInt("mrootcid");
            mUid = data.optInt("muid", -1);
            mCcid = data.optInt("mccid");
            mMobileUrl = data.optString("mmobileurl");
            mUrs = data.optString("murs");
            mPurl = data.optString("mpurl");
            mNick = data.optString("mnick");
            inviterUid = data.optInt("invitor_uid");
            mergeVideo = data.optInt("mergevideo");
        }
    }

    /**
     * A missing or non-positive linked ccid means no link; for instance, an update payload without
     * a "pal" object leaves mCcid at 0, so this returns false.
     */
    public boolean hasLink() {
        return mCcid > 0;
    }

    /**
     * On the update path mergeVideo is never set and stays 0, so only the mobile URL decides the
     * result there.
     */
    public boolean hasLinkVideo() {
        return mergeVideo == 0 && StringUtils.isValid(mMobileUrl);
    }

    /**
     * Compares the anchor uid with the inviter uid. For example, flat data with anchoruid 100 and
     * invitor_uid 100 returns true. On the update path inviterUid stays 0, so the result is true
     * only when the anchor uid is 0.
     */
    public boolean isInitiator() {
        return uid == inviterUid;
    }

}
