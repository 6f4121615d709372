/*
 * Consumer polled by FrameCapture: shouldSaveFrame gates the readback, and onFrame receives the
 * bitmap.
 */
package tv.danmaku.ijk.media.player.d.b;

import android.graphics.Bitmap;

public interface FrameSink {
        boolean shouldSaveFrame();
        void onFrame(Bitmap bitmap);
}
