/*
 * Tracks which of four quality names a stream supports, as four flags, plus the selected name.
 * Each constructor feeds every name of a list or JSON array through setSupportVbr. The query
 * methods then read only the flags, to pick the highest supported name, count the names or test
 * one. getVbrCN turns a name into a display string from the app resources.
 */
package com.netease.cclivetv.activity.channel.model;

import com.netease.cc.utils.StringUtils;
import com.netease.cclivetv.AppContext;
import com.netease.cclivetv.R;

import java.io.Serializable;
import java.util.List;

import org.json.JSONArray;

/**
 * 清晰度状态模型
 */
public class VbrModel implements Serializable {

    private static final String TAG = "VbrModel";
    public static final String VBR_BLUERAY = "blueray";
    public static final String VBR_ULTRA = "ultra";
    public static final String VBR_HIGH = "high";
    public static final String VBR_STANDARD = "standard";
    public static final String VBR_ORIGINAL = "original";

    public boolean hasBlueray; // 蓝光
    public boolean hasUltra; // 超高清
    public boolean hasHigh; // 高清
    public boolean hasStandard; // 标清
    /**
     * Starts as standard; only the two-argument constructor replaces it, and that may set null.
     */
    public String mVbrSel = VBR_STANDARD;

    public VbrModel() {

    }

    /**
     * Order and duplicates do not matter, since each name only sets a flag to true; a null or
     * empty list leaves every flag false.
     */
    public VbrModel(List<String> vbrStr) {
        if (null != vbrStr && vbrStr.size() > 0) {
            for (int i = 0; i < vbrStr.size(); i++) {
                setSupportVbr(vbrStr.get(i));
            }
        }
    }

    public VbrModel(List<String> vbrStr, String vbrSel) {
        if (null != vbrStr && vbrStr.size() > 0) {
            for (int i = 0; i < vbrStr.size(); i++) {
                setSupportVbr(vbrStr.get(i));
            }
        }
        mVbrSel = vbrSel;
    }

    public VbrModel(JSONArray vbrStr) {
        if (null != vbrStr && vbrStr.length() > 0) {
            for (int i = 0; i < vbrStr.length(); i++) {
                // optString coerces each entry to text; an empty result is then skipped by
                // setSupportVbr.
                setSupportVbr(vbrStr.optString(i));
            }
        }
    }

    /**
     * Ignores null, empty and unknown names; VBR_ORIGINAL is not in the switch, so "original" sets
     * no flag.
     */
    private void setSupportVbr(String vbr) {
        if (StringUtils.isEmptyOrNull(vbr)) {
            return;
        }
        switch (vbr) {
            case VBR_BLUERAY:
                hasBlueray = true;
                break;
            case VBR_ULTRA:
                hasUltra = true;
                break;
            case VBR_HIGH:
                hasHigh = true;
                break;
            case VBR_STANDARD:
                hasStandard = true;
                break;
            default:
                break;
        }
    }

    /**
     * Picks the highest flagged tier in the order blueray, ultra, high, standard; with no flags it
     * returns "". getVbrSupportHighest gives the same answer by going through isVbrSupport.
     */
    public String getDefVbr() {
        if (hasBlueray) {
            return VBR_BLUERAY;
        } else if (hasUltra) {
            return VBR_ULTRA;
        } else if (hasHigh) {
            return VBR_HIGH;
        } else if (hasStandard) {
            return VBR_STANDARD;
        }

        return "";
    }

    /**
     * Turns a null selection into "" so callers need no null check.
     */
    public String getSelectedVbr() {
        if (null == mVbrSel) {
            return "";
        }

        return mVbrSel;
    }

    public String getSelectedVbrCN() {
        return getVbrCN(mVbrSel);
    }

    /**
     * 获取清晰度文字描述
     */
    public String getVbrCN(String vbr) {
        // A switch on a null string throws NullPointerException, hence the swap to "".
        if (null == vbr) {
            vbr = "";
        }
        switch (vbr) {
            case VBR_BLUERAY:
                return AppContext.getInstance().getString(R.string.btn_original_video_quality);
            case VBR_ULTRA:
                return AppContext.getInstance().getString(R.string.btn_high_video_quality);
            case VBR_HIGH:
                return AppContext.getInstance().getString(R.string.btn_simple_video_quality);
            case VBR_STANDARD:
                return AppContext.getInstance().getString(R.string.btn_smooth_video_quality);
            // Unknown names, including "" and "original", get the same label as blueray.
            default:
                return AppContext.getInstance().getString(R.string.btn_original_video_quality);
        }
    }

    /**
     * Counts flags through isVbrSupport, so the result runs from 0 to 4; with high and standard
     * supported it gives 2.
     */
    public int getVbrSupportCount() {
        int count = 0;
        if (isVbrSupport(VBR_BLUERAY)) {
            count++;
        }
        if (isVbrSupport(VBR_ULTRA)) {
            count++;
        }
        if (isVbrSupport(VBR_HIGH)) {
            count++;
        }
        if (isVbrSupport(VBR_STANDARD)) {
            count++;
        }
        return count;
    }

    public String getVbrSupportHighest() {
        if (isVbrSupport(VBR_BLUERAY)) {
            return VBR_BLUERAY;
        }

        if (isVbrSupport(VBR_ULTRA)) {
            return VBR_ULTRA;
        }

        if (isVbrSupport(VBR_HIGH)) {
            return VBR_HIGH;
        }

        if (isVbrSupport(VBR_STANDARD)) {
            return VBR_STANDARD;
        }

        return "";
    }

    /**
     * vbr must not be null, since the string switch would throw; any unknown name returns false.
     */
    public boolean isVbrSupport(String vbr) {
        switch (vbr) {
            case VBR_ULTRA:
                return hasUltra;
            case VBR_HIGH:
                return hasHigh;
            case VBR_STANDARD:
                return hasStandard;
            case VBR_BLUERAY:
                return hasBlueray;
            default:
                break;
        }

        return false;
    }

    @Override
    public String toString() {
        // Each supported name is followed by a comma. With high and standard flagged and high
        // selected, the text is "[high],[standard],==> selected vbr: high".
        StringBuilder stringBuilder = new StringBuilder();
        if (hasBlueray) {
            stringBuilder.append("[" + VBR_BLUERAY + "]");
            stringBuilder.append(",");
        }
        if (hasUltra) {
            stringBuilder.append("[" + VBR_ULTRA + "]");
            stringBuilder.append(",");
        }
        if (hasHigh) {
            stringBuilder.append("[" + VBR_HIGH + "]");
            stringBuilder.append(",");
        }
        if (hasStandard) {
            stringBuilder.append("[" + VBR_STANDARD + "]");
            stringBuilder.append(",");
        }
        stringBuilder.append(String.format("==> selected vbr: %s", mVbrSel));
        return stringBuilder.toString();
    }

}
