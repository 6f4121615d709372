/*
 * Stand-in for DanmakuFlameMaster's plain text painter
 * (master.flame.danmaku.danmaku.model.android.SimpleTextCacheStuffer): no background, the text
 * drawn with the given paint at the given baseline.
 */
package master.flame.danmaku.danmaku.model.android;

import android.graphics.Canvas;
import android.text.TextPaint;

import master.flame.danmaku.danmaku.model.BaseDanmaku;

public class SimpleTextCacheStuffer extends BaseCacheStuffer {

    @Override
    protected void drawBackground(BaseDanmaku danmaku, Canvas canvas, float left, float top) {
    }

    @Override
    protected void drawText(BaseDanmaku danmaku, String lineText, Canvas canvas, float left, float top,
                            TextPaint paint, boolean fromWorkerThread) {
        canvas.drawText(lineText, left, top, paint);
    }
}
