/*
 * Stand-in for DanmakuFlameMaster's danmaku painter (master.flame.danmaku.danmaku.model.android
 * .BaseCacheStuffer) with its Proxy. It measures a danmaku and draws its background, then its text,
 * straight onto the view's canvas.
 */
package master.flame.danmaku.danmaku.model.android;

import android.graphics.Canvas;
import android.text.TextPaint;

import master.flame.danmaku.danmaku.model.BaseDanmaku;

public abstract class BaseCacheStuffer {

    public static abstract class Proxy {
        public abstract void prepareDrawing(BaseDanmaku danmaku, boolean fromWorkerThread);

        public abstract void releaseResource(BaseDanmaku danmaku);
    }

    /**
     * This always measures the text as a single line, whereas the library's plain text painter
     * measures each line of a multi-line danmaku.
     */
    public void measure(BaseDanmaku danmaku, TextPaint paint) {
        String text = danmaku.text == null ? "" : danmaku.text.toString();
        danmaku.paintWidth = paint.measureText(text) + 2 * danmaku.padding;
        danmaku.paintHeight = paint.descent() - paint.ascent() + 2 * danmaku.padding;
    }

    public void drawDanmaku(BaseDanmaku danmaku, Canvas canvas, float left, float top, TextPaint paint) {
        drawBackground(danmaku, canvas, left, top);
        String text = danmaku.text == null ? "" : danmaku.text.toString();
        drawText(danmaku, text, canvas, left + danmaku.padding, top + danmaku.padding - paint.ascent(), paint, false);
    }

    protected abstract void drawBackground(BaseDanmaku danmaku, Canvas canvas, float left, float top);

    protected abstract void drawText(BaseDanmaku danmaku, String lineText, Canvas canvas, float left, float top,
                                     TextPaint paint, boolean fromWorkerThread);
}
