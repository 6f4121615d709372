/*
 * Names of preference keys, kept as public static strings so every reader and writer of a setting
 * uses the same spelling. Only the key names live here; the values are stored and read by other
 * code.
 */
package com.netease.cclivetv.constants;

public class PrefKeys {

    /**
     * Callers use only the string value, so a field can be renamed freely, but editing a string
     * changes which saved entry is looked up.
     */
    public static String gpuRenderer = "gpu_renderer";

    public static String guideAppVersionCode = "guide_app_version_code";

    public static String userDiamondNum = "userDiamondNum"; // 钻石
    public static String userLuckyBagNum = "userLuckyBagNum";
    public static String userGiftSilverNum = "userGiftSilverNum";
    public static String userSilverCoinNum = "userSilverCoinNum";
    /**
     * The field name and the key string are spelled differently. Lookups use the string, so it
     * must stay as written to match entries saved under it.
     */
    public static String userGiftGoldNum = "userGiftGlodNum"; // 金豆数量
    public static String userCTicketIosPaidNum = "userCTicketIOSPaidNum"; // c票数量
    public static String userDiamondCoinNum = "userDiamondCoinNum"; // 彩钻数量
    public static String userGoldCoinNum = "userGlodCoinNum"; // 黄金币
    public static String userCTicketPaidNum = "userCTicketPaidNum"; // c票数量（充值）
    public static String userCTicketFreeNum = "userCTicketFreeNum"; // c票数量（活动赠送）


    public static String userBindPhone = "user_bind_phone"; // 用户是否绑定手机

    /**
     * The wifi and 4g keys come in separate pairs, so each network type keeps its own quality
     * choice and its own highest-quality flag.
     */
    public static String gameRoomVbrNameSelectedWifi = "gameRoomVbrNameSelected_wifi"; // 游戏房间vbr名称
    public static String gameRoomVbrNameSelected4g = "gameRoomVbrNameSelected_4g"; // 游戏房间vbr名称
    public static String gameRoomHighestVbrSelectedWifi = "gameRoomIsHighestVbrSelected_wifi"; // 是否wifi下选中最高画质
    public static String gameRoomHighestVbrSelected4g = "gameRoomIsHighestVbrSelected_4g"; // 是否4g下选中最高画质

    public static String gameRoomDanmuReportNewGuide = "gameRoomDanmuReportNewGuide";   //弹幕聊天室举报按钮引导

    /**
     * 设备等级配置项名称
     */
    public static String deviceLevel = "device_level";

    /**
     * 视频解码的配置项名称
     */
    public static String videoDecoderConfig = "key_video_decoder_config";

    /**
     * 用户是否手动设置过解码方式
     */
    public static String hasSetDecoderConfigByUser = "key_has_set_decoder_config_by_user";

    /**
     *是否展示快速回原位功能提示
     */
    public static String tipsQuickBackTop = "tips_quick_back_top";

    /**
     * 用户选中的视频码率
     */
    public static String selectedVideoVbr = "selected_video_vbr";
}
