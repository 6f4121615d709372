/*
 * Stand-in for DanmakuFlameMaster's danmaku view (master.flame.danmaku.ui.widget.DanmakuView). It
 * keeps every danmaku it is given and draws the ones whose time has come as text scrolling from
 * right to left, one line each from the top, with the context's painter. Its clock starts with
 * start(). When nothing is left on screen it tells the callback that drawing finished.
 */
package master.flame.danmaku.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextPaint;
import android.view.View;

import master.flame.danmaku.controller.DrawHandler;
import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.IDanmakus;
import master.flame.danmaku.danmaku.model.android.DanmakuContext;
import master.flame.danmaku.danmaku.model.android.Danmakus;
import master.flame.danmaku.danmaku.parser.BaseDanmakuParser;

import java.util.Iterator;

public class DanmakuView extends View {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private DrawHandler.Callback callback;
    private DanmakuContext context;
    private IDanmakus danmakus = new Danmakus();
    private boolean danmakuVisible = true;
    private boolean started;
    private boolean drawing;
    private long startTime;

    public DanmakuView(Context context) {
        super(context);
    }

    public void setCallback(DrawHandler.Callback callback) {
        this.callback = callback;
    }

    /**
     * Like the library, preparing finishes later on the main thread, so a callback set right after
     * this call still hears prepared().
     */
    public void prepare(BaseDanmakuParser parser, DanmakuContext config) {
        context = config;
        danmakus = parser.getDanmakus();
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.prepared();
                }
            }
        });
    }

    public void start() {
        startTime = SystemClock.uptimeMillis();
        started = true;
        invalidate();
    }

    public long getCurrentTime() {
        return started ? SystemClock.uptimeMillis() - startTime : 0;
    }

    /** Like the library, callable from any thread: the item joins the others on the main thread. */
    public void addDanmaku(final BaseDanmaku item) {
        if (context != null && context.mCacheStufferProxy != null) {
            context.mCacheStufferProxy.prepareDrawing(item, false);
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                danmakus.addItem(item);
                invalidate();
            }
        });
    }

    public void show() {
        danmakuVisible = true;
        postInvalidate();
    }

    public void hide() {
        danmakuVisible = false;
        postInvalidate();
    }

    @Override
    public boolean isShown() {
        return danmakuVisible && super.isShown();
    }

    public void release() {
        started = false;
        callback = null;
        handler.removeCallbacksAndMessages(null);
        danmakus.clear();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!started || !danmakuVisible || context == null) {
            return;
        }
        long now = getCurrentTime();
        float top = 0;
        boolean drawn = false;
        Iterator<BaseDanmaku> iterator = danmakus.getCollection().iterator();
        while (iterator.hasNext()) {
            BaseDanmaku danmaku = iterator.next();
            long duration = danmaku.duration == null ? 0 : danmaku.duration.value;
            if (now >= danmaku.getTime() + duration) {
                iterator.remove();
                if (context.mCacheStufferProxy != null) {
                    context.mCacheStufferProxy.releaseResource(danmaku);
                }
                continue;
            }
            if (now < danmaku.getTime()) {
                continue;
            }
            paint.setColor(danmaku.textColor);
            if (danmaku.textSize > 0) {
                paint.setTextSize(danmaku.textSize);
            }
            context.mCacheStuffer.measure(danmaku, paint);
            if (top + danmaku.paintHeight > getHeight()) {
                top = 0;
            }
            float left = getWidth() - (now - danmaku.getTime()) * (getWidth() + danmaku.paintWidth) / duration;
            context.mCacheStuffer.drawDanmaku(danmaku, canvas, left, top, paint);
            top += danmaku.paintHeight;
            drawn = true;
        }
        if (drawn) {
            postInvalidateOnAnimation();
        } else if (drawing && callback != null) {
            callback.drawingFinished();
        }
        drawing = drawn;
    }
}
