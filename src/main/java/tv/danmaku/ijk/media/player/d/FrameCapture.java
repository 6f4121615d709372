/*
 * Renders video frames into an offscreen framebuffer whose longer side is at most 640 pixels, then
 * reads pixels back on demand. The caller runs renderSize before drawing, so drawing lands in the
 * FrameBuffer with a matching viewport. It then runs process, which reads the framebuffer into a
 * Bitmap for the FrameSink when the sink asks for one. When flag bit 1 is pending, process also
 * sends a flipped int pixel array to the PlayerListener. Every method that touches GLES20 needs
 * the GL context current on the calling thread, and release frees the GL objects.
 */
package tv.danmaku.ijk.media.player.d;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.opengl.GLES20;
import android.util.Log;

import java.nio.IntBuffer;

import tv.danmaku.ijk.media.player.a.PlayerListener;
import tv.danmaku.ijk.media.player.d.a.FrameBuffer;
import tv.danmaku.ijk.media.player.d.a.FrameBufferHelper;
import tv.danmaku.ijk.media.player.d.b.FrameSink;

// bitmap from opengl
public class FrameCapture {
    /**
     * Upper bound for the longer side of the capture size; see resizeIfChanged.
     */
    private final float maxDimension = 640;
    private FrameSink sink = null;
    private PlayerListener listener = null;
    private int pendingFlags = 0;
    private IntBuffer pixelBuffer = null;
    private FrameBuffer frameBuffer = null;
    private int width = 0;
    private int height = 0;
    /**
     * Set by requestCapture to force the framebuffer to be recreated on the next renderSize, even
     * when the size has not changed.
     */
    private boolean dirty = false;

    public FrameCapture(PlayerListener listener) {
        this.listener = listener;
    }

    /**
     * Needs renderSize to have run first, since frameBuffer is null until then; the resulting
     * exception is caught in process. The pixel buffer is reused while width*height stays the
     * same, so a 640x360 capture allocates 230400 ints once. Rows come out in GL order, bottom row
     * first.
     */
    private Bitmap readPixels(int width, int height) {
        if (pixelBuffer == null || pixelBuffer.capacity() != width * height) {
            pixelBuffer = IntBuffer.allocate(width * height);
        }
        // glReadPixels writes from the buffer's current position, so it is rewound before each
        // read.
        pixelBuffer.position(0);
        frameBuffer.bind();
        GLES20.glReadPixels(0, 0, width, height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, pixelBuffer);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.copyPixelsFromBuffer(IntBuffer.wrap(pixelBuffer.array()));
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        FrameBufferHelper.unbind();
        return bitmap;
    }

    /**
     * Rebuilds the GL storage when the scaled size changed or a rebuild was requested, and
     * otherwise keeps it. The FrameBuffer object itself is created only once.
     */
    private void updateSize(int width, int height) {
        boolean dirty = resizeIfChanged(width, height);
        if (frameBuffer == null) {
            frameBuffer = new FrameBuffer();
        }
        if (dirty || this.dirty) {
            frameBuffer.create(this.width, this.height);
            this.dirty = false;
        }
    }

    /**
     * Stores the scaled size and reports whether it differs from the stored one. Example:
     * 1920x1080 gives a scale of 640/1920 and so 640x360, while 480x270 is under the limit and
     * kept as is. The int casts truncate, so uneven ratios can lose a pixel.
     */
    private boolean resizeIfChanged(int width, int height) {
        int w = width;
        int h = height;
        // scale down so the longer side fits maxDimension
        float max = Math.max(w, h);
        if (max > maxDimension) {
            float scale = maxDimension / max;
            w = (int) (w * scale);
            h = (int) (h * scale);
        }
        if (w == this.width && h == this.height) {
            return false;
        }
        this.width = w;
        this.height = h;
        Log.i("[report]", "resize:"  + this.width + " x " + this.height);
        return true;
    }

    /**
     * Flags accumulate with OR; process acts on bit 1 only.
     */
    public void addFlag(int flag) {
        pendingFlags |= flag;
    }

    /**
     * Call before drawing each frame. Afterwards the framebuffer is bound and the viewport is set
     * to the scaled size, so drawing goes offscreen.
     */
    public void renderSize(int width, int height) {
        updateSize(width, height);
        frameBuffer.bind();
    }

    public void setSink(FrameSink sink) {
        this.sink = sink;
    }

    /**
     * Calls shouldSaveFrame, which in ReportRecorder records a start time on its first call.
     */
    public boolean hasPendingWork() {
        return pendingFlags != 0 || (sink != null && sink.shouldSaveFrame());
    }

    /**
     * Works on the size set by the last renderSize. The sink path and the flag path each do their
     * own readback, so when both apply the framebuffer is read twice. Any exception, including one
     * from a null framebuffer, is printed and swallowed.
     */
    public void process() {
        boolean needFrame = sink != null && sink.shouldSaveFrame();
        if (pendingFlags == 0 && !needFrame) {
            return;
        }
        try {
            Bitmap bitmap;
            // The sink gets the bitmap unflipped and it is not recycled here; ReportRecorder flips
            // its copy later when decoding.
            if (needFrame) {
                bitmap = readPixels(width, height);
                sink.onFrame(bitmap);
            }
            if ((pendingFlags & 1) != 0 && listener != null) {
                // The bit is cleared before the readback, so a failed capture is not retried.
                pendingFlags &= ~1;
                bitmap = readPixels(width, height);
                // GL rows are bottom-up: flip vertically
                Matrix matrix = new Matrix();
                // Rotating by 180 degrees and then mirroring horizontally leaves only the vertical
                // flip.
                matrix.postRotate(180f);
                matrix.postScale(-1f, 1f);
                Bitmap flipped = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, false);
                int[] pixels = new int[width * height];
                flipped.getPixels(pixels, 0, width, 0, 0, width, height);
                listener.onCaptureFrame(width, height, pixels);
                if (flipped != null && !flipped.isRecycled()) {
                    flipped.recycle();
                }
                if (bitmap != null && !bitmap.isRecycled()) {
                    bitmap.recycle();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Takes effect on the next renderSize call.
     */
    public void requestCapture() {
        dirty = true;
    }

    /**
     * Frees GL objects, so the GL context must be current; a later renderSize creates a new
     * FrameBuffer.
     */
    public void release() {
        sink = null;
        listener = null;
        pendingFlags = 0;
        if (pixelBuffer != null) {
            pixelBuffer.clear();
            pixelBuffer = null;
        }
        if (frameBuffer != null) {
            frameBuffer.release();
            frameBuffer = null;
        }
    }
}
