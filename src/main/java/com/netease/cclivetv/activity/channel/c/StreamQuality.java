/*
 * Names the stream quality levels and steps a chosen quality one level down the ladder blueray,
 * ultra, high, standard. All methods are static.
 */
package com.netease.cclivetv.activity.channel.c;

import com.netease.cc.utils.StringUtils;

public class StreamQuality {
    public static final String DEFAULT_QUALITY_STD = "standard";
    public static final String DEFAULT_QUALITY_ULTRA = "ultra"; //超清
    public static final String DEFAULT_QUALITY_HIGH = "high";   //高清
    public static final String DEFAULT_QUALITY_BLUE = "blueray";   //蓝光

    private static StreamQuality instance = new StreamQuality();

    private StreamQuality() {
    }

    /**
     * Because isHighQualitySupported returns false, this gives ultra.
     */
    public static String getDefaultQuality() {
        if (isHighQualitySupported()) {
            return DEFAULT_QUALITY_HIGH;
        } else {
            return DEFAULT_QUALITY_ULTRA;
        }
    }

    /**
     * Returns the next lower level: blueray gives ultra, ultra gives high, high gives standard.
     * Standard, unknown strings, null and empty input give null, meaning there is no lower level.
     */
    public static String convertQuality(String qualitySetting) {
        if (StringUtils.isEmptyOrNull(qualitySetting)) {
            return null;
        }

        switch (qualitySetting) {
            case DEFAULT_QUALITY_BLUE:
                return DEFAULT_QUALITY_ULTRA;
            case DEFAULT_QUALITY_ULTRA:
                return DEFAULT_QUALITY_HIGH;
            case DEFAULT_QUALITY_HIGH:
                return DEFAULT_QUALITY_STD;
            case DEFAULT_QUALITY_STD:
                return null;
            default:
                return null;
        }
    }

    public static boolean isHighQualitySupported() {
        return false;
    }

    /**
     * Null-safe because the equals call is made on the constant.
     */
    public static boolean isStandardQuality(String quality) {
        return DEFAULT_QUALITY_STD.equals(quality);
    }
}
