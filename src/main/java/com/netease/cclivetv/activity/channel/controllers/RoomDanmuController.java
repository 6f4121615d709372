/*
 * Shows live room chat as scrolling danmaku over the video. On view creation it inflates a
 * ViewStub holding three layouts (full, top and bottom), creates one GameDanmakuManager per
 * layout, applies the stored DanmakuConfig values, and only then registers two TCP broadcast
 * handlers. Both handlers ignore everything while chatEnabled is false. Otherwise they clean each
 * message's text, skip empty or filtered entries and pass the rest to showDanmu, which picks the
 * manager for the current danmuMode. The public setters forward each value to every manager that
 * has been created.
 */
package com.netease.cclivetv.activity.channel.controllers;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.FrameLayout;

import com.netease.cc.common.tcp.JsonData;
import com.netease.cc.common.tcp.helper.TcpHelper;
import com.netease.cc.common.tcp.helper.TcpResponseHandler;
import com.netease.cc.utils.AppResHelper;
import com.netease.cc.utils.StringUtils;
import com.netease.cc.utils.TextCleaner;
import com.netease.cclivetv.AppContext;
import com.netease.cclivetv.R;
import com.netease.cclivetv.activity.channel.controllers.base.BaseController;
import com.netease.cclivetv.activity.channel.roomdata.danmaku.GameDanmakuManager;
import com.netease.cclivetv.controller.uinfo.UserInfoManager;
import com.netease.cclivetv.prefs.DanmakuConfig;

import org.json.JSONArray;
import org.json.JSONObject;

public class RoomDanmuController
        extends BaseController {

    /**
     * Stays null until the stub is inflated; initDanmuLayouts uses it as its inflate-once guard.
     */
    private ViewGroup danmuContainer;
    private GameDanmakuManager fullDanmuController;
    private GameDanmakuManager topDanmuController;
    private GameDanmakuManager bottomDanmuController;
    private FrameLayout topDanmuLayout;
    private FrameLayout fullDanmuLayout;
    private FrameLayout bottomDanmuLayout;
    private ViewStub danmuStub;
    /**
     * Both handlers read this gate before parsing anything. It stays false until
     * applyDanmuSettings passes in the stored setting.
     */
    private boolean chatEnabled = false;
    private int danmuMode = 2; // 0 top, 1 bottom, 2 full
    /**
     * 连麦弹幕
     */
    private TcpResponseHandler lianmaiChatHandler = new TcpResponseHandler() {

        // Handles both cids registered for sid 515. Each msg entry is shown unless its cleaned
        // text is empty, its key "37" is non-empty, or shouldFilter matches it.
        @Override
        public void onResponse(String url, short sid, short cid, JsonData jsonData) {
            if (!chatEnabled) {
                return;
            }
            switch (cid) {
                case -32751:
                case -32750:
                    JSONArray msgArray = jsonData.mJsonData.optJSONArray("msg");//聊天消息
                    if (msgArray == null) {
                        return;
                    }
                    for (int i = 0; i < msgArray.length(); i++) {
                        JSONObject obj = msgArray.optJSONObject(i);

                        // Line breaks become spaces here, so "hi\r\nthere" shows as "hi there".
                        // The text then goes through removeEmts and stripMarkup.
                        String msgStr = TextCleaner.removeEmts(obj.optString("4").replaceAll("\r\n", " "));

                        msgStr = TextCleaner.stripMarkup(msgStr);

                        if (StringUtils.isEmptyOrNull(msgStr)) {
                            continue;
                        } else {
                            // Only cid -32750 messages are wrapped in the text_danmu_lianmai_chat
                            // format string before display.
                            if (cid == -32750) {
                                msgStr = AppResHelper.getString2(R.string.text_danmu_lianmai_chat, msgStr);
                            }

                            if (StringUtils.isValid(obj.optString("37"))) {
                                continue;
                            }

                            if (shouldFilter(obj)) {
                                continue;
                            }

                            // Key "130" defaults to "0" when absent and is passed as showDanmu's
                            // textColor argument.
                            Integer textId = Integer.valueOf(obj.optString("130", "0"));
                            showDanmu(msgStr, textId);
                        }

                    }
                    break;
                default:
                    break;
            }

        }
    };

    /**
     * Returns true when key "99" parses to JSON that has "owl", or when key "42" parses to JSON
     * whose type is 1. A null message, missing keys, parses that yield null, or any other type all
     * give false.
     */
    private boolean shouldFilter(JSONObject msg) {

        if (msg == null) {
            return false;
        }

        JSONObject gift = StringUtils.parseJson(msg.optString("99"));
        if (gift != null && gift.has("owl")) {
            return true;
        }

        String embedImg = msg.optString("42");
        if (StringUtils.isValid(embedImg)) {
            JSONObject embedImgJson = StringUtils.parseJson(embedImg);
            if (embedImgJson != null) {
                if (1 == embedImgJson.optInt("type")) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Handles cid -32767 on sid 535. Each msgList entry needs a non-empty key "7" and non-empty
     * cleaned text from key "4", and is shown with color argument 0.
     */
    private TcpResponseHandler danmuMsgHandler = new TcpResponseHandler() {

        @Override
        public void onResponse(String url, short sid, short cid, JsonData jsonData) {
            if (!chatEnabled) {
                return;
            }
            switch (cid) {
                case -32767:
                    if (jsonData.mJsonData == null) {
                        return;
                    }

                    JSONArray jsonArray = jsonData.mJsonData.optJSONArray("msgList");
                    if (jsonArray == null || jsonArray.length() == 0) {
                        return;
                    }
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject msg = jsonArray.optJSONObject(i);

                        if (msg == null) {
                            continue;
                        }

                        if (StringUtils.isEmptyOrNull(msg.optString("7"))) {
                            continue;
                        }

                        // An exception on one entry is printed, and the loop moves on to the next
                        // entry.
                        try {
                            String textMsg = msg.optString("4", "");
                            // Unlike the sid 515 handler, line breaks are removed outright and
                            // hash tags are stripped, so "hi\r\nthere" becomes "hithere".
                            textMsg = TextCleaner.removeEmts(textMsg.replaceAll("\r\n", ""));
                            textMsg = TextCleaner.stripMarkup(TextCleaner.removeHashTags(textMsg));
                            if (StringUtils.isEmptyOrNull(textMsg)) {
                                continue;
                            } else {
                                showDanmu(textMsg, 0);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }


                    }
                default:
                    break;
            }


        }
    };

    //显示弹幕
    private void showDanmu(String content, int textColor) {
        // Mode 2 uses the full manager, 0 the top one and 1 the bottom one. Any other mode drops
        // the message, and so does a manager that has not been created yet.
        GameDanmakuManager danmuController = null;
        switch (danmuMode) {
            case 2:
                danmuController = fullDanmuController;
                break;
            case 0:
                danmuController = topDanmuController;
                break;
            case 1:
                danmuController = bottomDanmuController;
                break;
            default:
                return;
        }
        if (danmuController != null) {
            danmuController.sendDanmaku(content, textColor);
        }
    }

    /**
     * The order matters: the managers need the layouts from the stub, and the settings need the
     * managers.
     */
    private void setupDanmu() {
        initDanmuLayouts();
        createDanmuControllers();
        applyDanmuSettings();
    }

    //注册弹幕消息
    private void registerChatReceivers() {
        // All three registrations share the tag ROOM_CHAT. The two sid 515 cids share one handler,
        // which tells them apart by cid.
        TcpHelper.getInstance().recvBroadcast("ROOM_CHAT", (short) 515, (short) -32751, true, lianmaiChatHandler);
        TcpHelper.getInstance().recvBroadcast("ROOM_CHAT", (short) 515, (short) -32750, true, lianmaiChatHandler);
        TcpHelper.getInstance().recvBroadcast("ROOM_CHAT", (short) 535, (short) -32767, true, danmuMsgHandler);
    }

    private void initDanmuLayouts() {
        // The ViewStub is inflated only once, because a stub can be inflated just a single time.
        if (danmuContainer == null) {
            danmuContainer = (ViewGroup) danmuStub.inflate();
            fullDanmuLayout = (FrameLayout) danmuContainer.findViewById(R.id.layout_danmu_full);
            topDanmuLayout = (FrameLayout) danmuContainer.findViewById(R.id.layout_danmu_top);
            bottomDanmuLayout = (FrameLayout) danmuContainer.findViewById(R.id.layout_danmu_bottom);

            // The top and bottom areas each take half of the screen's smaller side, for example
            // 540 px on a 1920x1080 screen. The full layout keeps its XML size.
            int danmuHeight = AppResHelper.getScreenMinSize() / 2;
            ViewGroup.LayoutParams layoutParams = topDanmuLayout.getLayoutParams();
            layoutParams.height = danmuHeight;
            topDanmuLayout.setLayoutParams(layoutParams);

            layoutParams = bottomDanmuLayout.getLayoutParams();
            layoutParams.height = danmuHeight;
            bottomDanmuLayout.setLayoutParams(layoutParams);
        }
    }

    private void createDanmuControllers() {
        // Each manager is created once and bound to the room id read at that moment.
        if (fullDanmuController == null)
            fullDanmuController = new GameDanmakuManager(getActivity(), fullDanmuLayout, UserInfoManager.getInstance().getRoomIdAsInt());
        if (topDanmuController == null)
            topDanmuController = new GameDanmakuManager(getActivity(), topDanmuLayout, UserInfoManager.getInstance().getRoomIdAsInt());
        if (bottomDanmuController == null)
            bottomDanmuController = new GameDanmakuManager(getActivity(), bottomDanmuLayout, UserInfoManager.getInstance().getRoomIdAsInt());
    }

    /**
     * Pushes the stored DanmakuConfig values through the public setters. setDanmuMode runs last,
     * so the managers are configured before one is started.
     */
    private void applyDanmuSettings() {
        setChatEnabled(DanmakuConfig.isDanmakuEnabled(AppContext.getInstance()));
        setDanmuSpeed(DanmakuConfig.getDanmakuSize(AppContext.getInstance()));
        setDanmuAlpha(DanmakuConfig.getDanmakuSpeed(AppContext.getInstance()));
        setDanmuSize(DanmakuConfig.getDanmakuAlpha(AppContext.getInstance()));
        setDanmuMode(DanmakuConfig.getDanmakuPos(AppContext.getInstance()));
    }

    @Override
    public void onRoomViewDestroy() {
        // Releases every manager that was created.
        if (fullDanmuController != null)
            fullDanmuController.release();
        if (topDanmuController != null)
            topDanmuController.release();
        if (bottomDanmuController != null)
            bottomDanmuController.release();
    }

    @Override
    public void onViewCreated(View view, Bundle savedState) {
        // Receivers are registered only after setup, so the handlers find the managers already in
        // place.
        danmuStub = (ViewStub) view.findViewById(R.id.viewstub_danmu);
        setupDanmu();
        registerChatReceivers();
    }

    /**
     * 设置弹幕速度
     * @param speed
     */
    public void setDanmuSpeed(int speed) {
        // Forwards the value unchanged to setTextPosition on each existing manager; before the
        // managers exist this has no effect.
        if (fullDanmuController != null)
            fullDanmuController.setTextPosition(speed);
        if (topDanmuController != null)
            topDanmuController.setTextPosition(speed);
        if (bottomDanmuController != null)
            bottomDanmuController.setTextPosition(speed);
    }

    /**
     * Forwards the value unchanged to setDuration on each existing manager.
     */
    public void setDanmuAlpha(int anim) {
        if (fullDanmuController != null)
            fullDanmuController.setDuration(anim);
        if (topDanmuController != null)
            topDanmuController.setDuration(anim);
        if (bottomDanmuController != null)
            bottomDanmuController.setDuration(anim);
    }

    /**
     * Forwards the value unchanged to setAlpha on each existing manager.
     */
    public void setDanmuSize(int size) {
        if (fullDanmuController != null)
            fullDanmuController.setAlpha(size);
        if (topDanmuController != null)
            topDanmuController.setAlpha(size);
        if (bottomDanmuController != null)
            bottomDanmuController.setAlpha(size);
    }

    public void setChatEnabled(boolean enable) {
        // The flag is stored even when no manager exists yet, so the handlers follow it from the
        // start.
        this.chatEnabled = enable;
        if (fullDanmuController != null) {
            fullDanmuController.setEnabled(enable);
        }
        if (topDanmuController != null) {
            topDanmuController.setEnabled(enable);
        }
        if (bottomDanmuController != null) {
            bottomDanmuController.setEnabled(enable);
        }
    }

    /**
     * Must run after initDanmuLayouts because it uses the layouts directly. It makes the chosen
     * layout visible and starts its manager without touching the other two; an unknown mode is
     * stored but shows nothing.
     */
    public void setDanmuMode(int mode) {
        this.danmuMode = mode;

        switch (mode) {
            case 0:
                topDanmuLayout.setVisibility(View.VISIBLE);
                if (topDanmuController != null) {
                    topDanmuController.start();
                }
                break;
            case 1:
                bottomDanmuLayout.setVisibility(View.VISIBLE);
                if (bottomDanmuController != null) {
                    bottomDanmuController.start();
                }
                break;
            case 2:
                fullDanmuLayout.setVisibility(View.VISIBLE);
                if (fullDanmuController != null) {
                    fullDanmuController.start();
                }
                break;
        }

    }

}
