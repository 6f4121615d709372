/*
 * Keeps a ring of recent frames compressed as JPEG and, on request, writes them out as a report.
 * FrameCapture polls shouldSaveFrame and passes frames to onFrame, which posts copies to a worker
 * HandlerThread that compresses them into ring slots. setOutputDir queues a start that writes the
 * buffered frames as timestamped files, lists them under video and arms a 10 second timeout.
 * onAudioSaved adds the audio entry; once both parts are in, or the timeout fires, event 402
 * carrying the JSON goes to the PlayerListener. Call configure, then start, then setOutputDir.
 */
package tv.danmaku.ijk.media.player.d.b;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tv.danmaku.ijk.media.player.a.PlayerListener;
import tv.danmaku.ijk.media.player.c.PlayerLog;

public class ReportRecorder implements FrameSink {
    /**
     * Message codes handled by the worker callback created in startWorker.
     */
    private final int MSG_RESET = 100;
    private final int MSG_SAVE_FRAME = 101;
    private final int MSG_START = 102;
    private final int MSG_AUDIO = 103;
    private final int MSG_TIMEOUT = 104;
    private final int MSG_STOP = 105;
    /**
     * Target box for saved frames: 640x360 for frames wider than tall, and 360x640 otherwise; see
     * decodeStream.
     */
    private final int landscapeWidth = 640;
    private final int landscapeHeight = 360;
    private final int portraitWidth = 360;
    private final int portraitHeight = 640;
    /**
     * Set by configure and cleared by the stop message; start and MSG_START do nothing while it is
     * false.
     */
    private boolean enabled = false;
    /**
     * Time of the last frame passed to onFrame. A value of 0 means no frame yet, which makes the
     * first shouldSaveFrame call only start the clock.
     */
    private long lastFrameTime = 0;
    /**
     * Minimum gap between captured frames, computed by configure.
     */
    private int intervalMs = 0;
    /**
     * Ring size, read when the worker allocates frameStreams.
     */
    private int frameCount = 0;
    /**
     * Ring of compressed frames; nextStream creates slots lazily and later reuses them after a
     * reset.
     */
    private ByteArrayOutputStream[] frameStreams;
    /**
     * Next slot to write; the newest frame sits just before it.
     */
    private int writeIndex = 0;
    private String outputDir = "";
    private Handler handler = null;
    private HandlerThread handlerThread = null;
    /**
     * Rebuilt by each MSG_START; holds the video path array and the audio entry.
     */
    private JSONObject reportJson;
    /**
     * Completion flags for the current report; notifyIfComplete sends it only when both are true
     * while savingPictures is set.
     */
    private boolean audioSaved = false;
    private boolean videoSaved = false;
    /**
     * True from MSG_START until the report is sent. Meanwhile no new frames are requested or
     * stored, so the ring stays frozen.
     */
    private boolean savingPictures = false;
    private PlayerListener listener = null;

    public ReportRecorder(PlayerListener listener) {
        this.listener = listener;
    }

    /**
     * Decodes one slot and returns a vertically flipped copy scaled to fit the target box, or null
     * for an empty slot or undecodable data. Example: a 640x360 frame has the box's own aspect, so
     * scale = 360/360 = 1. A 600x300 frame has aspect 2, above 1.78, so scale = 640/600 and the
     * result is 640x320. Square frames use the portrait box, and the scale can also enlarge.
     */
    private Bitmap decodeStream(ByteArrayOutputStream stream) {
        if (stream != null) {
            byte[] array = stream.toByteArray();
            Bitmap src = BitmapFactory.decodeByteArray(array, 0, array.length);
            if (src != null) {
                float scale;
                int width = src.getWidth();
                int height = src.getHeight();
                float frameAspect = (float) width / (float) height;
                float landscapeAspect = (float) landscapeWidth / (float) landscapeHeight;
                float portraitAspect = (float) portraitWidth / (float) portraitHeight;
                float maxAspect = width > height ? landscapeAspect : portraitAspect;
                if (frameAspect > maxAspect) {
                    scale = (float) (width > height ? landscapeWidth : portraitWidth) / (float) width;
                } else {
                    scale = (float) (width > height ? landscapeHeight : portraitHeight) / (float) height;
                }
                Matrix matrix = new Matrix();
                // The rotate and mirror undo the bottom-up row order from glReadPixels, as in
                // FrameCapture.
                matrix.postRotate(180.f);
                matrix.postScale(-1, 1);
                matrix.postScale(scale, scale);
                Bitmap dst = Bitmap.createBitmap(src, 0, 0, width, height, matrix, false);
                // The decoded source is recycled here; the caller owns the returned bitmap.
                if (!src.isRecycled()) {
                    src.recycle();
                }
                return dst;
            }
        }
        return null;
    }

    /**
     * Example with len=3 and writeIndex=1: slots 0, 2 and 1 are read, stamped now, now-1000 and
     * now-2000. Empty slots are skipped but still use up their second. "video" is written even
     * when the array is empty.
     */
    private void saveFrames(long currentTimeMillis) {
        if (frameStreams != null) {
            int len = frameStreams.length;
            JSONArray videoArray = new JSONArray();
            // walk the ring buffer backwards from the current write position, one second per frame
            for (int i = 0; i < len; i++) {
                // Adding len before the modulo keeps the index non-negative; i = 0 is the slot
                // just before writeIndex, which holds the newest frame.
                ByteArrayOutputStream stream = frameStreams[(writeIndex + len - 1 - i) % len];
                Bitmap bitmap = decodeStream(stream);
                if (bitmap == null) {
                    continue;
                }
                long time = currentTimeMillis - (i * 1000);
                try {
                    String path = formatPath(time);
                    // Only files that were written successfully are listed in the report.
                    boolean ok = saveJpeg(bitmap, path);
                    if (ok) {
                        videoArray.put(path);
                        PlayerLog.logWarn("[report]", "save " + path);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (!bitmap.isRecycled()) {
                    bitmap.recycle();
                }
            }
            if (reportJson != null) {
                try {
                    reportJson.put("video", videoArray);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Runs on the worker. During a report, frames are not stored but are still recycled, since
     * onFrame sent a copy that only this thread holds. getByteCount needs API 12. Quality example:
     * a 640x360 ARGB frame is 921600 bytes, so 102400/921600*1000 gives 111, clamped to 100. Only
     * bitmaps above 1024000 bytes get less, e.g. 640x640 at 1638400 bytes gives 62.
     */
    private void compressFrame(Bitmap decode) {
        try {
            if (!savingPictures && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1 && decode != null) {
                int byteCount = decode.getByteCount();
                if (byteCount <= 0) {
                    return;
                }
                int quality = (int) (((float) (100 * 1024) / byteCount) * 1000);
                if (quality > 100) {
                    quality = 100;
                }
                if (quality <= 0) {
                    quality = 0;
                }
                ByteArrayOutputStream stream = nextStream();
                // The reset drops the slot's old frame so it holds only the new JPEG.
                stream.reset();
                decode.compress(Bitmap.CompressFormat.JPEG, quality, stream);
            }
            if (decode != null && !decode.isRecycled()) {
                decode.recycle();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sized from frameCount. With frameCount 0 the ring is empty and nextStream throws, which
     * compressFrame catches.
     */
    private void allocateStreams() {
        frameStreams = new ByteArrayOutputStream[frameCount];
    }

    /**
     * Sends the report once audio and video are both done during a capture. It then clears
     * savingPictures, so frames are collected again and a new start is accepted. A leftover
     * timeout then finds savingPictures false and does nothing.
     */
    private void notifyIfComplete() {
        PlayerLog.logWarn("[report]", "audio " + audioSaved + " video:" + videoSaved + " mSavePics:" + savingPictures);
        if (audioSaved && videoSaved && savingPictures) {
            if (listener != null) {
                listener.sendPlayerEvent(402, 0, reportJson);
            }
            savingPictures = false;
        }
    }

    /**
     * Creates the worker thread and handler once, and does nothing until configure has enabled
     * recording. The MSG_RESET posted when the handler is created allocates the ring on the
     * worker, so the frame count must be set before start.
     */
    private void startWorker() {
        if (!enabled) {
            return;
        }
        if (handlerThread == null) {
            handlerThread = new HandlerThread("ReportThread");
            handlerThread.start();
        }
        if (handler == null) {
            handler = new Handler(handlerThread.getLooper(), new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {
                    switch (msg.what) {
                        case MSG_RESET: {
                            allocateStreams();
                            break;
                        }
                        case MSG_SAVE_FRAME: {
                            Bitmap bitmap = (Bitmap) msg.obj;
                            compressFrame(bitmap);
                            break;
                        }
                        case MSG_START: {
                            // A start during a running report is dropped, so the frozen frames of
                            // the first report are not overwritten.
                            if (!enabled || savingPictures) {
                                break;
                            }
                            reportJson = new JSONObject();
                            // Any older timeout is removed, so only this report's 10 second limit
                            // applies.
                            handler.removeMessages(MSG_TIMEOUT);
                            handler.sendEmptyMessageDelayed(MSG_TIMEOUT, 10 * 1000);
                            savingPictures = true;
                            audioSaved = false;
                            videoSaved = false;
                            // obj is the Long time sent by setOutputDir; frame file names count
                            // back from it.
                            long currentTimeMillis = (Long) msg.obj;
                            saveFrames(currentTimeMillis);
                            // Video is finished synchronously here; the report then waits for
                            // audio or the timeout.
                            videoSaved = true;
                            notifyIfComplete();
                            break;
                        }
                        case MSG_AUDIO: {
                            String[] audios = (String[]) msg.obj;
                            String audio = "";
                            // Only a first entry ending in .mp3 is kept; otherwise audio is stored
                            // as an empty string.
                            if (audios != null && audios.length > 0) {
                                audio = audios[0];
                                if (audio == null || !audio.endsWith(".mp3")) {
                                    audio = "";
                                }
                            }
                            try {
                                reportJson.put("audio", audio);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            audioSaved = true;
                            notifyIfComplete();
                            break;
                        }
                        // Marks both parts done, so the report is sent without audio after 10
                        // seconds; skipped when no report is running.
                        case MSG_TIMEOUT: {
                            if (!savingPictures) {
                                break;
                            }
                            audioSaved = true;
                            videoSaved = true;
                            notifyIfComplete();
                            break;
                        }
                        case MSG_STOP: {
                            // Runs on the worker after messages queued before it, so frames
                            // already queued are still handled.
                            enabled = false;
                            listener = null;
                            break;
                        }
                    }
                    return false;
                }
            });
            handler.obtainMessage(MSG_RESET).sendToTarget();
        }
    }

    /**
     * Returns the slot at writeIndex and advances the index with wraparound. Example with 3 slots:
     * writeIndex 2 returns slot 2 and wraps the index to 0.
     */
    private ByteArrayOutputStream nextStream() {
        if (frameStreams[writeIndex] == null) {
            frameStreams[writeIndex] = new ByteArrayOutputStream();
        }
        ByteArrayOutputStream stream = frameStreams[writeIndex];
        writeIndex++;
        if (writeIndex >= frameStreams.length) {
            writeIndex = 0;
        }
        return stream;
    }

    /**
     * Uses second resolution in the default time zone, so two times in the same second give the
     * same path; saveFrames spaces its times 1000 ms apart.
     */
    public String formatPath(long millis) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
        return String.format(Locale.US, "%s/%s.jpg", this.outputDir, dateFormat.format(new Date(millis)));
    }

    /**
     * Has an effect only after configure(true, ...); see startWorker.
     */
    public void start() {
        startWorker();
    }

    @Override
    public void onFrame(Bitmap bitmap) {
        if (bitmap != null && handler != null) {
            lastFrameTime = System.currentTimeMillis();
            Bitmap copy = Bitmap.createBitmap(bitmap);
            handler.obtainMessage(MSG_SAVE_FRAME, copy).sendToTarget();
        }
    }

    /**
     * Forwards to the worker, which expects a String[] and keeps only a leading .mp3 path.
     */
    public void onAudioSaved(Object audios) {
        PlayerLog.logWarn("[report]", "onAudioSaved:" + audios);
        if (handler != null) {
            handler.obtainMessage(MSG_AUDIO, audios).sendToTarget();
        }
    }

    /**
     * Starts a report. The message goes to the front of the queue so it runs before frames still
     * waiting to be compressed, and those are then skipped because savingPictures is set.
     */
    public void setOutputDir(String videoStart) {
        outputDir = videoStart;
        if (handler != null && enabled) {
            handler.sendMessageAtFrontOfQueue(handler.obtainMessage(MSG_START, 0, 0, System.currentTimeMillis()));
        }
    }

    /**
     * A frames value of 0 leaves the interval and ring size unchanged. Example: 5 frames over 10
     * seconds gives 2000 ms between frames and a 5-slot ring. Integer division rounds down, so 3
     * frames over 10 seconds gives 3333 ms.
     */
    public void configure(boolean enabled, int frames, int seconds) {
        if (frames != 0) {
            intervalMs = seconds * 1000 / frames;
            this.frameCount = frames;
        }
        this.enabled = enabled;
    }

    /**
     * Writes at quality 100 and returns true only when compress, flush and close all finish
     * without an exception. The finally block closes the stream on the failure path.
     */
    public boolean saveJpeg(Bitmap bitmap, String path) {
        boolean ok = false;
        File file = new File(path);
        BufferedOutputStream bufferedOutputStream = null;
        try {
            bufferedOutputStream = new BufferedOutputStream(new FileOutputStream(file));
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bufferedOutputStream);
            bufferedOutputStream.flush();
            bufferedOutputStream.close();
            ok = true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (bufferedOutputStream != null) {
                try {
                    bufferedOutputStream.close();
                } catch (Exception ignored) {
                }
            }
        }
        return ok;
    }

    /**
     * Builds a report from a String[] of paths. Index 0 becomes audio only if it ends with .mp3,
     * and every other non-empty entry ending in .jpg goes into video. Example: [a.mp3, b.jpg,
     * c.png, d.mp3] gives audio a.mp3 and video [b.jpg]. Null or empty input returns null.
     */
    public JSONObject buildReport(Object paths) {
        JSONObject result = null;
        if (paths != null) {
            String[] array = (String[]) paths;
            if (array != null && array.length > 0) {
                try {
                    result = new JSONObject();
                    JSONArray jsonArray = new JSONArray();
                    int len = array.length;
                    for (int i = 0; i < len; i++) {
                        String path = array[i];
                        if (i == 0 && !path.isEmpty() && path.endsWith(".mp3")) {
                            result.put("audio", path);
                        } else if (!path.isEmpty() && path.endsWith(".jpg")) {
                            jsonArray.put(path);
                        }
                    }
                    result.put("video", jsonArray);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    @Override
    public boolean shouldSaveFrame() {
        if (enabled && !savingPictures) {
            long currentTime = System.currentTimeMillis();
            if (lastFrameTime == 0) {
                lastFrameTime = currentTime;
                return false;
            } else if (currentTime > lastFrameTime + intervalMs) {
                return true;
            }
        }
        return false;
    }

    /**
     * Posts MSG_STOP and clears the handler at once, so later calls to onFrame, onAudioSaved and
     * setOutputDir are ignored. quitSafely lets messages already due, including the stop message,
     * run before the thread ends.
     */
    public void stop() {
        if (handler != null) {
            handler.obtainMessage(MSG_STOP).sendToTarget();
            handler = null;
        }
        if (handlerThread != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                handlerThread.quitSafely();
            } else {
                handlerThread.quit();
            }
            handlerThread = null;
        }
    }
}
