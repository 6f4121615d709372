/*
 * Plays a local audio file by decoding it with MediaExtractor and MediaCodec, writing the PCM to
 * an AudioTrack and also handing each decoded chunk to a listener. Public calls post messages to a
 * HandlerThread, and handleMessage runs init, start, pause, resume, seek, stop and release one at
 * a time. Once playback starts, one thread feeds compressed samples into the codec and another
 * drains decoded output, and both are gated by the volatile state. The control thread also watches
 * wired and Bluetooth headsets and the call state: headset presence picks the stream type the
 * AudioTrack is rebuilt with, and an active call mutes it. play must come first, since it creates
 * the control thread, and release is terminal.
 */
package com.netease.cc.org.webrtc.voiceengine.music;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.text.DecimalFormat;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Acts as the Callback of its own control Handler, so every MSG_* code below is processed serially
 * on the control thread rather than on the caller's thread.
 */
public class CCMiniMusicPlayer implements Handler.Callback {

    /**
     * Command codes read from msg.arg1 by doControlMusic; they are separate from the internal
     * MSG_* codes handled by handleMessage.
     */
    public static final int MUSIC_PLAY = 1;
    public static final int MUSIC_PAUSE = 2;
    public static final int MUSIC_RESUME = 3;
    public static final int MUSIC_STOP = 4;
    public static final int MUSIC_SEEK = 5;
    public static final int MUSIC_VOLUME = 6;
    public static final int MUSIC_LOCAL_PLAY = 7;

    /**
     * Callbacks arrive on several threads: onAudioData and onPlayEnd come from the output thread,
     * and onMusicStart and onStateChange from the control thread. onError comes from the control
     * thread for start failures and from a decode thread for ERROR_DECODER.
     */
    public interface AudioListener {
        int ERROR_DECODER = 0;
        int ERROR_FILE_NOT_EXIST = 1;
        int ERROR_FORMAT = 2;//不支持该格式
        int ERROR_INIT_AUDIO_TRACK = 3;
        int ERROR_STATE = 4;
        void onAudioData(byte[] data, int len);
        void onPlayEnd(String path);
        void onMusicStart(int sampleRate, int channels);
        void onVolumeChange(float vol);
        void onStateChange(int state);
        void onError(int error);
    }

    /**
     * id() is the number passed to onStateChange; the allowed moves between states are enforced by
     * changeState.
     */
    enum STATE {
        PLAY(1),
        PAUSE(2),
        STOP(3),
        RELEASE(4);

        private int mValue;
        STATE(int iValue) {
            mValue = iValue;
        }
        public int id() {
            return mValue;
        }
    }

    private final String TAG = "CCMiniMusicPlayer";

    /**
     * MSG_INIT is posted once, when the handler is created and before the first MSG_START.
     */
    private final int MSG_INIT = 100;
    private final int MSG_START = 101;
    private final int MSG_PAUSE = 102;
    private final int MSG_RESUME = 103;
    private final int MSG_STOP = 104;
    private final int MSG_SEEK = 105;
    private final int MSG_RELEASE = 110;

    private MediaExtractor mediaExtractor;
    private MediaCodec mMediaCodec;
    private AudioTrack mAudioTrack;
    private MediaCodec.BufferInfo info;
    /**
     * Fetched after the codec starts; the indices returned by the dequeue calls index into these
     * arrays, and the output array is refetched on INFO_OUTPUT_BUFFERS_CHANGED.
     */
    private ByteBuffer[] codecInputBuffers;
    private ByteBuffer[] codecOutputBuffers;
    private int channels, sampleRate;
    private Thread inputThread = null, outputThread = null;
    private final int TIMEOUT_US = 10 * 1000;
    /**
     * Once a flag is set, the matching decode thread only sleeps until doPlay or doSeek clears it.
     */
    private boolean sawInputEOS = false, sawOutputEOS = false;
    /**
     * Reusable PCM scratch buffer, grown to the largest output size seen and passed to the
     * listener by reference in onAudioData.
     */
    private byte[] decodeData = null;
    /**
     * durationUs comes from the track format, decoderTimeUs is the last sample time fed to the
     * codec, and presentTimeMs is the last decoded buffer's time, set to -1 by a seek until new
     * output arrives.
     */
    private long durationUs = 0, decoderTimeUs = 0, presentTimeMs = 0;
    private float volume = 1.0f;
    private AudioListener listener;
    private boolean enableAudioTrackPlay = true;
    /**
     * Each decode thread sets its flag for the span of one loop iteration, so waitMediaCodecFinish
     * can tell when neither thread is inside the codec.
     */
    private AtomicBoolean inputThreadWork = new AtomicBoolean(false), outputThreadWork = new AtomicBoolean(false);
    private String url;
    private AudioManager audioManager = null;
    private Context mContext = null;
    /**
     * streamType is what the current AudioTrack was built with, and targetStreamType is what
     * updateStreamType wants; the output thread rebuilds the track when they differ.
     */
    private int streamType = AudioManager.STREAM_MUSIC, targetStreamType = AudioManager.STREAM_MUSIC;
    /**
     * Volatile because the decode threads poll it on every loop pass while the control thread
     * changes it through changeState.
     */
    private volatile STATE state = STATE.STOP;
    private PhoneStateListener mPhoneStateListener = null;
    private Handler controlHandler;
    private HandlerThread controlThread;

    private BluetoothProfile.ServiceListener mBTHeadsetListener = null;
    private BluetoothHeadset mBTHeadset = null;
    private BroadcastReceiver mBTHeadsetReceiver = null;
    private BluetoothAdapter mBTAdapter = null;
    /**
     * Together with mIsWiredHeadsetPlugged, this decides the target stream type.
     */
    private boolean mIsBTHeadsetPlugged = false;
    private boolean mIsBTHeadSetRegistered = false;

    private static String PERMISSION_HEADSET = "android.intent.action.HEADSET_PLUG";
    private BroadcastReceiver ccHeadsetReceiver = null;
    private boolean mIsHeadSetRegistered = false;
    private boolean mIsWiredHeadsetPlugged = false;
    /**
     * True while the telephony state is not idle; doSetVolume then forces the track volume to 0.
     */
    private boolean isInCall = false;

    public CCMiniMusicPlayer(Context context, AudioListener listener) {
        this.listener = listener;
        mContext = context;
    }

    //主线程调用
    public void play(String path) {
        // Lazily creates the control thread and handler. The first call also queues MSG_INIT, so
        // receivers are registered before the first MSG_START is handled.
        if (controlThread == null) {
            controlThread = new HandlerThread("AudioDecodeThread");
            controlThread.start();
        }
        if (controlHandler == null) {
            controlHandler = new Handler(controlThread.getLooper(), this);
            controlHandler.obtainMessage(MSG_INIT).sendToTarget();
        }
        controlHandler.obtainMessage(MSG_START, path).sendToTarget();
    }

    /**
     * pause, resume and stop only post messages, and before play has created the handler they do
     * nothing.
     */
    public void pause() {
        if (controlHandler != null)
            controlHandler.obtainMessage(MSG_PAUSE).sendToTarget();
    }

    public void resume() {
        if (controlHandler != null)
            controlHandler.obtainMessage(MSG_RESUME).sendToTarget();
    }

    public void stop() {
        if (controlHandler != null)
            controlHandler.obtainMessage(MSG_STOP).sendToTarget();
    }

    /**
     * MSG_RELEASE is posted first, and quitSafely lets the looper finish the messages already
     * queued, including that release. join then blocks the caller until doRelease has run.
     * Afterwards controlHandler is null, so pause, resume, stop and seek do nothing.
     */
    public void release() {
        if (state == STATE.RELEASE)
            return;
        if (controlHandler != null)
            controlHandler.obtainMessage(MSG_RELEASE).sendToTarget();
        if (controlThread != null) {
            try {
                controlThread.quitSafely();
                controlThread.join();
                controlThread = null;
            }catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        controlHandler = null;
    }

    /**
     * time is a fraction of the track length; doSeek multiplies it by durationUs.
     */
    public void seek(float time) { //time => [0, 1]
        if (controlHandler != null)
            controlHandler.obtainMessage(MSG_SEEK, 0, 0, time).sendToTarget();
    }

    //setVolume(0-1)
    public void setVolume(float vol) {
        // Rounds to two decimals through a formatted string, e.g. 0.456 becomes "0.46" and then
        // 0.46f. The rounded value is kept for getMusicVolume and reapplied whenever a new track
        // is built. Unlike the other controls, this runs on the caller's thread.
        DecimalFormat f = new DecimalFormat("#.##");
        volume = Float.valueOf(f.format(vol));
        doSetVolume(volume);
    }

    public int getChannels() {
        return channels;
    }

    public int getSampleRate() {
        return sampleRate;
    }

    public float getMusicVolume() {
        return volume;
    }

    public long getMusicDurationUs() {
        return durationUs;
    }

    /**
     * Millisecond position of the most recently decoded buffer, or -1 right after a seek.
     */
    public long getMusicTsMs() {
        return presentTimeMs;
    }

    private void sleep(long ms) {
        try {
            Thread.sleep(ms);
        }catch (InterruptedException e) {
            e.printStackTrace();
        }
    }
    /**
     * Any exception while probing, such as one from a null path, counts as the file being missing.
     */
    private boolean isFileExist(String path) {
        boolean exist = false;
        try {
            File f = new File(path);
            exist = f.exists();
        }catch (Exception e) {
            e.printStackTrace();
        }
        return exist;
    }
    /**
     * Opens path in the shared extractor, picks the first track whose MIME starts with "audio" and
     * starts a decoder for it. On success, sampleRate, channels, durationUs, the codec buffers and
     * info are set. On failure it returns false, and doPlay reports ERROR_FORMAT.
     */
    private boolean detectAudioFormat(String path) {
        try {
            if (mediaExtractor == null)
                mediaExtractor = new MediaExtractor();
            mediaExtractor.setDataSource(path);
        }catch (IOException e) {
            e.printStackTrace();
            return false;
        }

        int trackIndex = -1;
        MediaFormat format;
        for (int i = 0; i < mediaExtractor.getTrackCount(); ++i) {
            format = mediaExtractor.getTrackFormat(i);

            String mime = format.getString(MediaFormat.KEY_MIME);
            if (mime.startsWith("audio")) {
                trackIndex = i;
                break;
            }
        }
        if (trackIndex < 0)
            return false;

        format = mediaExtractor.getTrackFormat(trackIndex);
        try {
            mMediaCodec = MediaCodec.createDecoderByType(format.getString(MediaFormat.KEY_MIME));
            sampleRate = format.getInteger(MediaFormat.KEY_SAMPLE_RATE);
            channels = format.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
            durationUs = format.getLong(MediaFormat.KEY_DURATION);

            mMediaCodec.configure(format, null, null, 0);

            mMediaCodec.start();
            codecInputBuffers = mMediaCodec.getInputBuffers();
            codecOutputBuffers = mMediaCodec.getOutputBuffers();
            info = new MediaCodec.BufferInfo();
            // Selecting the track lets readSampleData in feedData return samples from it.
            mediaExtractor.selectTrack(trackIndex);
        }catch (IOException e) {
            e.printStackTrace();
            return false;
        }


        return true;
    }

    /**
     * Builds a track for the current target stream, applies the stored volume and starts it. Any
     * exception becomes false, so doPlay can undo the codec setup.
     */
    private boolean initAudioTrack(int sampleRate, int channels) {
        try {
            newAudioTrack(sampleRate, channels);
            doSetVolume(volume);
            mAudioTrack.play();
        }catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * PLAY may go to PAUSE, STOP or RELEASE; PAUSE to PLAY, STOP or RELEASE; STOP to PLAY or
     * RELEASE; RELEASE accepts nothing. Returning false lets callers skip their side effects, e.g.
     * a PAUSE request while in STOP returns false and state stays STOP.
     */
    private boolean changeState(STATE tgt) {
        switch (state) {
            case PLAY:
                if (tgt == STATE.PAUSE || tgt == STATE.STOP || tgt == STATE.RELEASE) {
                    state = tgt;
                }else
                    return false;
                break;
            case PAUSE:
                if (tgt == STATE.PLAY || tgt == STATE.STOP || tgt == STATE.RELEASE) {
                    state = tgt;
                }else
                    return false;
                break;
            case STOP:
                if (tgt == STATE.PLAY || tgt == STATE.RELEASE) {
                    state = tgt;
                }else
                    return false;
                break;
            case RELEASE:
                //release后不再接受任何命令
                return false;
            default:
                return false;
        }
        return true;
    }

    //根据流类型生成AudioTrack 蓝牙连接时AudioTrack应该设置为Sco 手机喇叭时应该设置为电话
    private void newAudioTrack(int sampleRate, int channels) {
        // Stops and frees the current track if it is playing, then sizes a new stream-mode track
        // at the minimum buffer for 16-bit PCM. A channel count of 2 maps to stereo and any other
        // count to mono. streamType is set here so drainData sees it in step with the track.
        try {
            if (mAudioTrack != null && mAudioTrack.getPlayState() == AudioTrack.PLAYSTATE_PLAYING) {
                mAudioTrack.stop();
                mAudioTrack.flush();
                mAudioTrack.release();
            }
        }catch (Exception e) {
            e.printStackTrace();
        }
        int minBufferSize = android.media.AudioTrack.getMinBufferSize(sampleRate,
                channels == 2 ? AudioFormat.CHANNEL_OUT_STEREO : AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT);
        streamType = targetStreamType;

        mAudioTrack = new AudioTrack(streamType, sampleRate,
                channels == 2 ? AudioFormat.CHANNEL_OUT_STEREO : AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT,
                minBufferSize, AudioTrack.MODE_STREAM);
        mAudioTrack.setPlaybackRate(sampleRate);
    }

    /**
     * One pass of the output thread. It waits up to TIMEOUT_US (10 ms) for a decoded buffer,
     * copies it into decodeData, hands it to the listener and the AudioTrack, then returns the
     * buffer to the codec. After the end-of-stream buffer it only sleeps, and the state stays PLAY
     * until a seek or stop.
     */
    private void drainData() {
        try {
            if (sawOutputEOS) {
                sleep(100);
                return;
            }
            int outputBufferIndex = mMediaCodec.dequeueOutputBuffer(info, TIMEOUT_US);
            if (outputBufferIndex >= 0) {
                ByteBuffer buffer = codecOutputBuffers[outputBufferIndex];
                // info.size >= 0
                if (decodeData == null || decodeData.length < info.size) {
                    decodeData = new byte[info.size];
                    Log.i(TAG, "new alloc size " + info.size);
                }
                buffer.get(decodeData, 0, info.size);
                buffer.clear();
                if (info.size > 0) {
                    presentTimeMs = info.presentationTimeUs / 1000;

                    // A headset change picked up by updateStreamType is applied here, between
                    // buffers, by rebuilding the track on the new stream type before writing.
                    if (targetStreamType != streamType) {
                        streamType = targetStreamType;
                        initAudioTrack(sampleRate, channels);
                    }
                    // The listener gets the bytes before the write. Only the first info.size bytes
                    // are valid, and the array is overwritten on the next pass.
                    listener.onAudioData(decodeData, info.size);
                    mAudioTrack.write(decodeData, 0, info.size);
                }
                // Released even for zero-size buffers, so the codec gets every output slot back.
                mMediaCodec.releaseOutputBuffer(outputBufferIndex, false);

                // end of stream reached, notify the listener
                if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    sawOutputEOS = true;
                    onPlayEnd();
                }
            } else if (outputBufferIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                codecOutputBuffers = mMediaCodec.getOutputBuffers();
            } else if (outputBufferIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                MediaFormat format2 = mMediaCodec.getOutputFormat();
                // Only the sample rate is taken from the new format; the channel count stays as
                // read from the track.
                mAudioTrack.setPlaybackRate(format2.getInteger(MediaFormat.KEY_SAMPLE_RATE));
            }
        }catch(Exception e) {
            onCodecException();
            e.printStackTrace();
        }
    }

    private void feedData() {
        try {
            // After the end-of-stream buffer is queued, nothing more is read until the next doPlay
            // or doSeek resets the flags.
            if (sawInputEOS) {
                sleep(100);
                return;
            }
            // Waits up to 10 ms for a free input slot; if none is free, the pass ends and the loop
            // tries again.
            int inputBufferIndex = mMediaCodec.dequeueInputBuffer(TIMEOUT_US);
            if (inputBufferIndex >= 0) {
                ByteBuffer byteBuffer = codecInputBuffers[inputBufferIndex];
                int sampleSize = mediaExtractor.readSampleData(byteBuffer, 0);
                // A negative size means no samples remain. An empty buffer flagged end-of-stream
                // is then queued with the previous sample time, so the decoder emits its last
                // output.
                if (sampleSize < 0) {
                    sawInputEOS = true;
                    sampleSize = 0;
                } else {
                    decoderTimeUs = mediaExtractor.getSampleTime();
                }
                mMediaCodec.queueInputBuffer(inputBufferIndex, 0, sampleSize, decoderTimeUs, sawInputEOS ? MediaCodec.BUFFER_FLAG_END_OF_STREAM : 0);
                // Advancing only after a real sample keeps the extractor from moving past the end.
                if (!sawInputEOS)
                    mediaExtractor.advance();
            }
        }catch (Exception e) {
            onCodecException();
            e.printStackTrace();
        }
    }

    /**
     * Runs on a decode thread, so instead of tearing down here it calls stop(), which posts
     * MSG_STOP to the control thread.
     */
    private void onCodecException() {
        listener.onError(AudioListener.ERROR_DECODER);
        stop();
    }

    /**
     * Both decode threads are created once per instance and survive stop and later plays. They
     * idle with 100 ms sleeps outside PLAY and exit only when state becomes RELEASE, which
     * doRelease waits for with join.
     */
    private void startInputThread() {
        if (inputThread == null) {
            inputThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    while (state != STATE.RELEASE) {
                        // The flag is raised before the state check, so a thread that passes the
                        // check is already marked busy.
                        inputThreadWork.set(true);
                        if (state != STATE.PLAY) {
                            inputThreadWork.set(false);
                            sleep(100);
                            continue;
                        }
                        feedData();
                        inputThreadWork.set(false);
                    }
                }
            });
            inputThread.start();
        }
    }

    /**
     * Mirrors the input thread, driving drainData instead of feedData.
     */
    private void startOutputThread() {
        if (outputThread == null) {
            outputThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    while (state != STATE.RELEASE) {
                        outputThreadWork.set(true);
                        if (state != STATE.PLAY) {
                            outputThreadWork.set(false);
                            sleep(100);
                            continue;
                        }
                        drainData();
                        outputThreadWork.set(false);
                    }
                }
            });
            outputThread.start();
        }
    }

    /**
     * The AudioTrack is paused only when the state change succeeds. The decode threads notice
     * PAUSE on their next pass and stop touching the codec.
     */
    private void doPause() {
        if (changeState(STATE.PAUSE)) {
            listener.onStateChange(state.id());
            mAudioTrack.pause();
        }
    }

    private void doResume() {
        // This check matters because changeState alone would allow STOP to PLAY, which would set
        // the decode threads running with no codec set up.
        if (state != STATE.PAUSE) {
            return;
        }
        if (changeState(STATE.PLAY)) {
            listener.onStateChange(state.id());
            mAudioTrack.play();
        }

    }

    /**
     * The checks run in order: the file exists, state is STOP, the file has a decodable audio
     * track, and an AudioTrack can be built. The first failing check's code is returned, and
     * handleMessage forwards it to onError. If the track cannot be built, the started codec and
     * extractor are released.
     */
    private int doPlay(String path) {
        url = path;
        if (!isFileExist(url)) {
            return AudioListener.ERROR_FILE_NOT_EXIST;
        }
        if (state != STATE.STOP) {
            return AudioListener.ERROR_STATE;
        }
        if (!detectAudioFormat(url)) {
            return AudioListener.ERROR_FORMAT;
        }
        if (!initAudioTrack(sampleRate, channels)) {
            try {
                mMediaCodec.stop();
                mMediaCodec.release();
            }catch (Exception e) {
                e.printStackTrace();
            }
            mMediaCodec = null;
            try {
                mediaExtractor.release();
                mediaExtractor = null;
            }catch (Exception e) {
                e.printStackTrace();
            }
            return AudioListener.ERROR_INIT_AUDIO_TRACK;
        }

        // On a second or later play the decode threads already exist, so they resume work as soon
        // as state turns PLAY, and the start calls below do nothing.
        changeState(STATE.PLAY);

        decoderTimeUs = 0;
        presentTimeMs = 0;
        sawInputEOS = false;
        sawOutputEOS = false;
        listener.onMusicStart(sampleRate, channels);
        listener.onStateChange(STATE.PLAY.id());
        startInputThread();
        startOutputThread();

        return 0;
    }

    private void doStop() {
        // Marks STOP first so the decode threads leave the codec, and waits up to 1 s for them.
        // Only then are the codec, track and extractor stopped and freed. A stop from PAUSE
        // follows the same path.
        if (!changeState(STATE.STOP)) {
            return;
        }

        listener.onStateChange(state.id());
        waitMediaCodecFinish();

        try {
            mMediaCodec.stop();
            mMediaCodec.release();
        }catch (Exception e) {
            e.printStackTrace();
        }

        try {
            mAudioTrack.stop();
            mAudioTrack.flush();
            mAudioTrack.release();
        }catch (Exception e) {
            e.printStackTrace();
        }

        try {
            mediaExtractor.release();
            mediaExtractor = null;
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void doRelease() {
        // Runs after state became RELEASE, so both decode loops end and the joins return. Only
        // then are the codec, track and extractor freed, each inside its own try so one failure
        // doesn't skip the rest. unRegisterReceiver comes before mContext is cleared because it
        // needs the context.
        unRegisterReceiver();

        if (inputThread != null) {
            try {
                inputThread.join();
            }catch (Exception e){}
            inputThread = null;
        }

        if (outputThread != null) {
            try {
                outputThread.join();
            }catch (Exception e) {}
            outputThread = null;
        }

        if (mMediaCodec != null) {
            try {
                mMediaCodec.stop();
                mMediaCodec.release();
            }catch (Exception e) {}
            mMediaCodec = null;
        }

        if (mAudioTrack != null) {
            try {
                mAudioTrack.stop();
                mAudioTrack.flush();
                mAudioTrack.release();
            }catch (Exception e) {}
            mAudioTrack = null;
        }

        if (mediaExtractor != null) {
            try {
                mediaExtractor.release();
            }catch (Exception e) {}
            mediaExtractor = null;
        }

        mContext = null;
    }

    private void waitMediaCodecFinish() {
        // Polls the two work flags every 10 ms, at most 100 times, so it gives up after about 1 s
        // even if a thread stays busy.
        int max = 100;//max = 1s
        while ((inputThreadWork.get() || outputThreadWork.get()) && max > 0) {
            sleep(10);
            max--;
        }
    }

    private void doSeek(float time) {
        // Pauses if playing, waits for the decode threads, flushes track and codec, and moves the
        // extractor to durationUs * time at the nearest sync sample; e.g. a 180,000,000 µs track
        // with time 0.25 seeks to 45,000,000 µs. Clearing both EOS flags lets decoding restart
        // after the file ended, and playback resumes only if it was playing before.
        if (state == STATE.STOP || state == STATE.RELEASE)
            return;
        STATE oldState = state;
        doPause();

        waitMediaCodecFinish();
        // Called directly as well as through doPause, because doPause does nothing when the player
        // is already paused.
        mAudioTrack.pause();
        presentTimeMs = -1;
        mAudioTrack.flush();
        // Flushing the codec drops its queued input and output, so no audio from before the seek
        // is played.
        mMediaCodec.flush();
        mediaExtractor.seekTo((long)(durationUs * time), MediaExtractor.SEEK_TO_CLOSEST_SYNC);
        sawInputEOS = false;
        sawOutputEOS = false;

        if (oldState == STATE.PLAY)
            doResume();
    }

    private void doSetVolume(float vol) {
        // Reports the requested value to the listener but applies a clamped one: within [0, 0.8]
        // normally, and 0 when local playback is off or a call is active. E.g. 1.0 becomes 0.8,
        // 0.5 stays 0.5 and -0.2 becomes 0. Until a track exists it does nothing, not even the
        // callback.
        if (mAudioTrack == null)
            return;

        if (listener != null) {
            listener.onVolumeChange(vol);
        }

        float tgt = 0;
        if (enableAudioTrackPlay && !isInCall) {
            tgt = Math.max(Math.min(vol, 0.8f), 0);
        }
        try {
            // AudioTrack.setVolume exists from API 21; older versions set the same gain on both
            // channels.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                mAudioTrack.setVolume(tgt);
            }else {
                mAudioTrack.setStereoVolume(tgt, tgt);
            }
        }catch (Exception e) {}
    }

    private void onPlayEnd() {
        listener.onPlayEnd(url);
    }

    public int getStreamType() {
        return streamType;
    }

    //CC音频接口 设置begin
    public void doControlMusic(Message msg) {
        // For callers that encode commands in a Message: arg1 picks the command and obj carries
        // its argument. That is a String path for play, a Float for seek and volume, and a Boolean
        // for MUSIC_LOCAL_PLAY. Commands are ignored after release.
        if (state == STATE.RELEASE)
            return;

        switch (msg.arg1) {
            case MUSIC_PLAY:
                play((String)msg.obj);
                break;
            case MUSIC_PAUSE:
                pause();
                break;
            case MUSIC_RESUME:
                resume();
                break;
            case MUSIC_SEEK:
                seek((float)msg.obj);
                break;
            case MUSIC_VOLUME:
                setVolume((float)msg.obj);
                break;
            case MUSIC_STOP:
                stop();
                break;
            case MUSIC_LOCAL_PLAY:
                // Turning local output off mutes the AudioTrack through doSetVolume, while
                // decoding and onAudioData continue.
                enableAudioTrackPlay = (boolean)msg.obj;
                doSetVolume(volume);
                break;
            default:
                break;
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Runs on the control thread one message at a time, so the do* methods never overlap each
        // other.
        switch (msg.what) {
            case MSG_INIT:
                registReceiver();
                break;
            case MSG_RELEASE:
                // State becomes RELEASE before cleanup so the decode loops exit and the joins in
                // doRelease can return.
                changeState(STATE.RELEASE);
                doRelease();
                break;
            case MSG_START:
                int result = doPlay((String)msg.obj);
                if (result != 0 && listener != null) {
                    listener.onError(result);
                }
                break;
            case MSG_SEEK:
                doSeek((float)msg.obj);
                break;
            case MSG_STOP:
                doStop();
                break;
            case MSG_PAUSE:
                doPause();
                break;
            case MSG_RESUME:
                doResume();
                break;
        }
        return false;
    }

    private void registReceiver() {
        // Fetches the AudioManager that initHeadSet reads, registers the headset, Bluetooth and
        // call listeners, then computes the first target stream type.
        audioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        //BT&耳机
        initHeadSet(mContext);
        initBluetooth(mContext);
        initPhoneStateListener(mContext);
        updateStreamType();
    }

    /**
     * The receiver sets the wired flag from the "state" extra, 1 for plugged and 0 for unplugged,
     * and ignores other values. It recomputes the target stream on every broadcast. The starting
     * flag is read from AudioManager after registering.
     */
    private void initHeadSet(Context atx) {
        if (ccHeadsetReceiver == null) {
            ccHeadsetReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    String action = intent.getAction();
                    switch (action) {
                        case "android.intent.action.HEADSET_PLUG":
                            int newState = intent.getIntExtra("state", 0);
                            if (newState == 1) {
                                mIsWiredHeadsetPlugged = true;
                            }else if (newState == 0) {
                                mIsWiredHeadsetPlugged = false;
                            }
                            break;
                        default:
                            break;
                    }
                    updateStreamType();
                }
            };
        }

        if (atx != null) {
            try {
                atx.registerReceiver(ccHeadsetReceiver, new IntentFilter(PERMISSION_HEADSET));
            } catch (Exception e) {
            }
            mIsHeadSetRegistered = true;
        }

        mIsWiredHeadsetPlugged = audioManager.isWiredHeadsetOn();
    }

    /**
     * Mutes through doSetVolume while the call state is anything but idle, and restores the stored
     * volume when it returns to idle. The call state is also read once right after registering.
     */
    private void initPhoneStateListener(Context atx) {
        if (atx != null) {
            TelephonyManager telephonyManager = (TelephonyManager)atx.getSystemService(Context.TELEPHONY_SERVICE);
            PhoneStateListener phoneStateListener = new PhoneStateListener() {
                @Override
                public void onCallStateChanged(int state, String number) {
                    super.onCallStateChanged(state, number);
                    isInCall = (state != TelephonyManager.CALL_STATE_IDLE);
                    doSetVolume(volume);
                }
            };
            try {
                telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
                mPhoneStateListener = phoneStateListener;
                isInCall = (telephonyManager.getCallState() != TelephonyManager.CALL_STATE_IDLE);
                doSetVolume(volume);
            } catch (Exception e) {
            }
        }
    }

    private void updateStreamType() {
        // Any headset, wired or Bluetooth, selects STREAM_MUSIC, and with neither the output goes
        // to STREAM_VOICE_CALL. Only targetStreamType changes here; drainData applies it to the
        // track.
        int tgtType;
        if (mIsBTHeadsetPlugged || mIsWiredHeadsetPlugged) {
            tgtType = AudioManager.STREAM_MUSIC;
        }else {
            tgtType = AudioManager.STREAM_VOICE_CALL;
        }

        if (tgtType != targetStreamType) {
            targetStreamType = tgtType;

        }
    }


    /**
     * Needs the BLUETOOTH permission. The profile listener keeps the headset proxy so
     * unRegisterReceiver can close it, and the receiver tracks headset connections and the adapter
     * turning on or off. Registration happens only when a default adapter exists.
     */
    void initBluetooth(Context atx) {
        if (atx == null) {
            return;
        }

        if (atx.checkCallingOrSelfPermission(Manifest.permission.BLUETOOTH) != PackageManager.PERMISSION_GRANTED) {
            return;
        }

        if (mBTHeadsetListener == null) {
            try {
                mBTHeadsetListener = new BluetoothProfile.ServiceListener() {

                    @Override
                    public void onServiceConnected(int profile, BluetoothProfile proxy) {
                        if (profile == BluetoothProfile.HEADSET) {
                            mBTHeadset = (BluetoothHeadset) proxy;
                        }
                    }

                    @Override
                    public void onServiceDisconnected(int profile) {
                        if (profile == BluetoothProfile.HEADSET) {
                            mBTHeadset = null;
                        }
                    }
                };
            } catch (Exception e) {
            }
        }

        if (!hasPermission(atx, Manifest.permission.BLUETOOTH)) {
            return;
        }

        try {
            mBTHeadsetReceiver = new  BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    String action = intent.getAction();
                    if (action.equals(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED)) {
                        // -99 matches no case, so a missing extra changes nothing.
                        int newState = intent.getIntExtra(BluetoothProfile.EXTRA_STATE, -99);
                        BluetoothDevice btDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                        switch (newState) {
                            case BluetoothHeadset.STATE_CONNECTED:
                                if (btDevice == null)
                                    return;
                                // A connected device counts as a headset only if its class
                                // advertises audio or telephony service.
                                if (btDevice.getBluetoothClass().hasService(BluetoothClass.Service.AUDIO) || btDevice.getBluetoothClass().hasService(BluetoothClass.Service.TELEPHONY)) {
                                    mIsBTHeadsetPlugged = true;
                                }
                                break;
                            case BluetoothHeadset.STATE_DISCONNECTED:
                                mIsBTHeadsetPlugged = false;
                                break;
                        }

                    } else if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                        int blueState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -99);
                        switch (blueState) {
                            case BluetoothAdapter.STATE_ON:
                                // When the adapter turns on, the headset profile's current
                                // connection state decides the flag.
                                mIsBTHeadsetPlugged = mBTAdapter != null && mBTAdapter.getProfileConnectionState(BluetoothProfile.HEADSET) == BluetoothProfile.STATE_CONNECTED;
                                break;
                            case BluetoothAdapter.STATE_OFF:
                                mIsBTHeadsetPlugged = false;
                                break;
                        }
                    }
                }
            };
        } catch (Exception e) {
        }
        mBTAdapter = BluetoothAdapter.getDefaultAdapter();
        if (mBTAdapter != null && mBTHeadsetListener != null) {
            mBTAdapter.getProfileProxy(atx, mBTHeadsetListener, BluetoothProfile.HEADSET);
            // Picks up a headset that was already connected before the receiver was registered.
            if (BluetoothProfile.STATE_CONNECTED == mBTAdapter.getProfileConnectionState(BluetoothProfile.HEADSET)) {
                mIsBTHeadsetPlugged = true;
            }

            IntentFilter filter = new IntentFilter(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED);
            filter.addAction(BluetoothHeadset.ACTION_AUDIO_STATE_CHANGED);
            filter.addAction(AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED);
            filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
            atx.registerReceiver(mBTHeadsetReceiver, filter);
            mIsBTHeadSetRegistered = true;
        }
    }

    private boolean hasPermission(Context atxContext, String permission) {
        return atxContext.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Closes the headset proxy, stops call-state listening and unregisters each receiver only if
     * it was registered, then drops all references. The steps that need the context are skipped
     * when mContext is null.
     */
    private void unRegisterReceiver() {
        if (mBTAdapter != null) {
            if (mBTHeadset != null) {
                try {
                    mBTAdapter.closeProfileProxy(BluetoothProfile.HEADSET, mBTHeadset);
                } catch (Exception e) {
                }
                mBTHeadset = null;
            }
            mBTAdapter = null;
        }
        if (mBTHeadsetListener != null) {
            mBTHeadsetListener = null;
        }
        if (mContext != null) {
            if (mPhoneStateListener != null) {
                try {
                    TelephonyManager telephonyManager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
                    telephonyManager.listen(mPhoneStateListener, PhoneStateListener.LISTEN_NONE);
                } catch (Exception e) {
                }
                mPhoneStateListener = null;
            }
            if (ccHeadsetReceiver != null && mIsHeadSetRegistered) {
                try {
                    mContext.unregisterReceiver(ccHeadsetReceiver);
                } catch (Exception e) {

                }
                mIsHeadSetRegistered = false;
            }
            if (mBTHeadsetReceiver != null && mIsBTHeadSetRegistered) {
                try {
                    mContext.unregisterReceiver(mBTHeadsetReceiver);
                } catch (Exception e) {

                }
                mIsBTHeadSetRegistered = false;
            }
        }
        ccHeadsetReceiver = null;
        mBTHeadsetReceiver = null;
    }
    //CC音频接口 设置end
}
