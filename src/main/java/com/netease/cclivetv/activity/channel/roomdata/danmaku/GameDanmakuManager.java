/*
 * Overlays right-to-left scrolling text on a FrameLayout using the flame danmaku library's
 * DanmakuView. start() builds and prepares the view on its first call. sendDanmaku makes the view
 * visible and adds a live item stamped with the current size, duration and alpha settings, so
 * later setting changes affect only items sent afterwards. The view hides itself when drawing
 * finishes and is shown again by the next send. Sends before start() or after release() are
 * dropped because danmakuView is null.
 */
package com.netease.cclivetv.activity.channel.roomdata.danmaku;

import android.app.Activity;
import android.text.SpannableStringBuilder;
import android.widget.FrameLayout;

import com.netease.cc.common.log.Log;
import com.netease.cc.utils.DensityUtil;
import com.netease.cc.utils.StringUtils;
import com.netease.cclivetv.AppContext;

import java.util.HashMap;

import master.flame.danmaku.controller.DrawHandler;
import master.flame.danmaku.danmaku.model.android.DanmakuContext;
import master.flame.danmaku.danmaku.model.android.Danmakus;
import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.DanmakuTimer;
import master.flame.danmaku.danmaku.model.Duration;
import master.flame.danmaku.ui.widget.DanmakuView;

import org.json.JSONException;
import org.json.JSONObject;

public class GameDanmakuManager {

    /**
     * Pixel sizes are computed once at class load from dp values, so AppContext must already be
     * available when this class is first used.
     */
    private static final int smallOffset = DensityUtil.dpToPx(AppContext.getInstance(), 16.0F);
    private static final int mediumOffset = DensityUtil.dpToPx(AppContext.getInstance(), 20.0F);
    private static final int largeOffset = DensityUtil.dpToPx(AppContext.getInstance(), 24.0F);
    private static final int tinyOffset = DensityUtil.dpToPx(AppContext.getInstance(), 10.0F);

    private Activity activity;

    private FrameLayout container;
    private DanmakuView danmakuView;

    private DanmakuContext danmakuContext;
    private boolean enabled = true;
    /**
     * createDanmaku uses this as each item's text size, in pixels.
     */
    private int textPosition = mediumOffset;
    //default is 10s
    private long durationMs = 10000;
    private int alpha = 255;
    private int highlightType;

    public GameDanmakuManager(Activity activity, FrameLayout container, int highlightType) {
        this.activity = activity;
        this.container = container;
        this.highlightType = highlightType;
        danmakuContext = DanmakuContext.create();
    }

    /**
     * Clears an item's tag when the library releases it, which drops its alpha JSON;
     * DanmakuHighlightStyle.drawText then leaves the paint alpha unchanged.
     */
    private master.flame.danmaku.danmaku.model.android.BaseCacheStuffer.Proxy extraStripper =
            new master.flame.danmaku.danmaku.model.android.BaseCacheStuffer.Proxy() {
        @Override
        public void releaseResource(BaseDanmaku mDanmakuList) {
            mDanmakuList.tag = null;
        }

        @Override
        public void prepareDrawing(BaseDanmaku mDanmakuList, boolean fromSize) {
        }
    };

    private void setDanmakuVisible(boolean visible) {
        if (danmakuView == null) {
            return;
        }
        if (visible == false) {
            danmakuView.hide();
        } else {
            danmakuView.show();
        }
    }

    private void initView() {
        danmakuView = new DanmakuView(activity);
        // The view starts hidden and is shown by the first sendDanmaku.
        setDanmakuVisible(false);
        if (container != null) {
            container.addView(danmakuView);
        }

        // Both maps are keyed by 1, which is the value of BaseDanmaku.TYPE_SCROLL_RL, the only
        // type createDanmaku creates.
        HashMap<Integer, Integer> maxLinesPair = new HashMap<>();
        maxLinesPair.put(1, null);

        HashMap<Integer, Boolean> overlappingEnablePair = new HashMap<>();
        overlappingEnablePair.put(1, true);
        // The highlight style draws every item, and extraStripper is called back as item caches
        // are released.
        danmakuContext.setDuplicateMergingEnabled(false).setMaximumVisibleSizeInScreen(0)
                .setMaximumLines(maxLinesPair).setDanmakuStyle(0, new float[0])
                .setCacheStuffer(new DanmakuHighlightStyle(highlightType), extraStripper)
                .preventOverlapping(overlappingEnablePair).setScrollSpeedFactor(10f);

        // The parser yields an empty list, so the view begins with nothing to play and every item
        // arrives through sendDanmaku.
        danmakuView.prepare(new master.flame.danmaku.danmaku.parser.BaseDanmakuParser() {
            protected Danmakus createDanmakus() {
                return new Danmakus();
            }

            @Override
            protected master.flame.danmaku.danmaku.model.IDanmakus parse() {
                return createDanmakus();
            }
        }, danmakuContext);
        danmakuView.setCallback(new DrawHandler.Callback() {

            @Override
            public void prepared() {
                // Playback starts only when the view reports it is prepared, not inside initView
                // itself.
                danmakuView.start();
            }

            @Override
            public void updateTimer(DanmakuTimer timer) {

            }

            @Override
            public void danmakuShown(BaseDanmaku danmakus) {

            }

            @Override
            public void drawingFinished() {
                // Hides the view once it has nothing left to draw; sendDanmaku shows it again.
                setDanmakuVisible(false);

            }
        });
    }

    public void release() {
        if (danmakuView != null) {
            danmakuView.release();
            danmakuView = null;
        }
        // Dropping these references lets the activity and container be collected even while this
        // manager is still held.
        activity = null;
        container = null;
    }

    /**
     * @param position 0 small, 2 large, anything else medium
     */
    public void setTextPosition(int position) {
        // Position 1 and any unknown value both pick the medium size, so 3 gives mediumOffset.
        switch (position) {
            case 0:
                textPosition = smallOffset;
                break;
            case 1:
                textPosition = mediumOffset;
                break;
            case 2:
                textPosition = largeOffset;
                break;
            default:
                textPosition = mediumOffset;
                break;
        }
    }

    /**
     * @param position 0 for 20s, 2 for 7s, anything else 10s
     */
    public void setDuration(int position) {
        switch (position) {
            case 0:
                durationMs = 20000;
                break;
            case 1:
                durationMs = 10000;
                break;
            case 2:
                durationMs = 7000;
                break;
            default:
                durationMs = 10000;
                break;
        }
    }

    public void setAlpha(int level) {
        // Level 0 and unknown levels give full opacity 255. Levels 1, 2 and 3 give 204, 153 and
        // 128, which are 80, 60 and about 50 percent of 255.
        switch (level) {
            case 1:
                alpha = 204;
                break;
            case 2:
                alpha = 153;
                break;
            case 3:
                alpha = 128;
                break;
            default:
                alpha = 255;
                break;
        }
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        // Disabling hides the view at once, while enabling does not show it; the next sendDanmaku
        // does.
        if (!enabled) {
            setDanmakuVisible(false);
        }
    }

    private BaseDanmaku createDanmaku(String content, int type) {
        BaseDanmaku danmakuModel = danmakuContext.mDanmakuFactory
                .createDanmaku(BaseDanmaku.TYPE_SCROLL_RL, danmakuContext);
        // The content is padded with one space on each side.
        danmakuModel.text = new SpannableStringBuilder(" " + content + " ");
        // userId carries the caller's type so that DanmakuHighlightStyle can choose which items
        // get a frame.
        danmakuModel.userId = type;

        // Timed at the view's current time so the item starts now. This needs a non-null
        // danmakuView, which sendDanmaku checks.
        danmakuModel.setTime(danmakuView.getCurrentTime());
        danmakuModel.padding = tinyOffset;
        danmakuModel.isLive = true;
        danmakuModel.textSize = textPosition;
        // -1 as an ARGB int has every bit set, which is opaque white.
        danmakuModel.textColor = -1;
        danmakuModel.setDuration(new Duration(durationMs));
        try {
            JSONObject extra = new JSONObject();
            // The alpha is saved per item, so a later setAlpha does not change items already on
            // screen.
            extra.put("alpha", alpha);
            danmakuModel.tag = extra;
        } catch (JSONException e) {
            Log.e("GameDanmakuManager", "sendDanmaku set extra error : " + e.getMessage(), false);
        }

        return danmakuModel;
    }

    public void sendDanmaku(String content, int type) {
        // Null or empty content, a disabled manager or a view not yet built drops the message.
        if (danmakuView == null || StringUtils.isEmptyOrNull(content) || !enabled) {
            return;
        }
        if (!danmakuView.isShown()) {
            setDanmakuVisible(true);
        }

        BaseDanmaku danmakuModel = createDanmaku(content, type);
        danmakuView.addDanmaku(danmakuModel);
    }

    public void start() {
        if (danmakuView == null) {
            // Only the first call builds the view; later calls do nothing while it exists.
            initView();
        }
    }
}
