/*
 * Draws danmaku text with a shadow and a per-item alpha. Items whose userId matches the type given
 * at construction also get a two-layer rounded frame behind them. GameDanmakuManager installs this
 * as its cache stuffer and stores each item's alpha in the item's tag as a JSONObject.
 */
package com.netease.cclivetv.activity.channel.roomdata.danmaku;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextPaint;

import com.netease.cc.utils.AppResHelper;
import com.netease.cc.utils.DensityUtil;
import com.netease.cclivetv.AppContext;
import com.netease.cclivetv.R;

import master.flame.danmaku.danmaku.model.android.SimpleTextCacheStuffer;
import master.flame.danmaku.danmaku.model.BaseDanmaku;

import org.json.JSONObject;

/**
 * Highlights only danmaku whose userId equals targetType. GameDanmakuManager.createDanmaku stores
 * the type passed to sendDanmaku in userId.
 */
public class DanmakuHighlightStyle extends SimpleTextCacheStuffer {

    /**
     * A pixel inset taken off both the top and the bottom of the frame.
     */
    private static final int padding = DensityUtil.dpToPx(AppContext.getInstance(), 6);

    final Paint borderPaint = new Paint();

    int targetType;

    private int shadowColor = AppResHelper.getColor(R.color.black);

    public DanmakuHighlightStyle(int targetType) {
        this.targetType = targetType;
    }

    // draws a rounded frame behind danmaku of the highlighted type
    @Override
    public void drawBackground(BaseDanmaku danmaku, Canvas canvas, float left,
                                     float top) {
        // A zero userId never gets a frame, even when targetType is also 0.
        if (danmaku.userId == 0 || danmaku.userId != targetType) {
            return;
        }

        int borderWidth = DensityUtil.dpToPx(AppContext.getInstance(), 1);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(borderWidth);
        borderPaint.setFlags(Paint.ANTI_ALIAS_FLAG);

        // This first stroke is shifted down by one border width relative to the white one drawn
        // next, so it shows as an edge below it. With padding 12px, border 2px and paintHeight 60,
        // it spans top+15 to top+47 and the white frame spans top+13 to top+45.
        borderPaint.setColor(Color.parseColor("#7F000000"));
        canvas.drawRoundRect(new RectF(left + borderWidth, top + padding + 1 + borderWidth,
                left + danmaku.paintWidth - 1, top + danmaku.paintHeight - padding - 1), DensityUtil.dpToPx(AppContext.getInstance(), 3),
                DensityUtil.dpToPx(AppContext.getInstance(), 3), borderPaint);

        borderPaint.setColor(AppResHelper.getColor(R.color.white));
        canvas.drawRoundRect(new RectF(left + borderWidth, top + padding + 1,
                left + danmaku.paintWidth - 1, top + danmaku.paintHeight - padding - 1 - borderWidth),
                DensityUtil.dpToPx(AppContext.getInstance(), 3), DensityUtil.dpToPx(AppContext.getInstance(), 3), borderPaint);
    }

    @Override
    public void drawText(BaseDanmaku danmaku, String lineText, Canvas canvas,
                                      float left, float top, TextPaint paint, boolean fromWorkerThread) {
        JSONObject extra;
        extra = (JSONObject) danmaku.tag;
        // The tag is null after the manager's proxy releases the item, and the paint then keeps
        // its current alpha. A tag without an alpha key gives 255.
        if (extra != null) {
            paint.setAlpha(extra.optInt("alpha", 255));
        }

        paint.setAntiAlias(true);
        // Adds a shadow of radius 1, offset one pixel to the right, in R.color.black.
        paint.setShadowLayer(1f, 1f, 0f, this.shadowColor);
        super.drawText(danmaku, lineText, canvas, left, top, paint, fromWorkerThread);
    }

}
