/*
 * Picks the audio output route (Bluetooth headset, wired headset or speaker) and the AudioManager
 * mode from headset, Bluetooth, call, recording and flag state, and reapplies them whenever that
 * state changes. init() starts a looper thread that creates the EventHandler, registers the
 * receivers and phone listener, reads the initial plug state and applies a first routing. After
 * that, receivers, listeners and public setters only post messages through sendEvent. onEvent then
 * runs them one at a time on the routing thread, updates a field and calls updateCurrentRouting,
 * which chooses the route and hands it to doSetAudioOutputRouting. dispose() removes the listeners
 * and receivers, then quits and joins the thread.
 */
package com.netease.cc.org.webrtc.voiceengine;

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
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.netease.cc.org.webrtc.Logging;

import java.lang.ref.WeakReference;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Iterator;

/**
 * AudioRouting class that is used by WEBRTC, output path is managed in that class.
 */

public class WebRtcAudioRouting {
    /* AudioRoute   0: Wired headset
    *              1: Speaker
    *              2: Bluetooth headset
    * */
    public static final int AUDIO_ROUTE_HEADSET = 0;
    public static final int AUDIO_ROUTE_SPEAKERPHONE = 1;
    public static final int AUDIO_ROUTE_HEADSETBLUETOOTH = 2;
    public static final int AUDIO_ROUTE_DEFAULT = -1;

    /**
     * Event codes travel as Message.what through sendEvent and are switched on in onEvent, so each
     * value must stay distinct.
     */
    private static final int EVENT_HEADSET_PLUGIN = 1;
    private static final int EVENT_BLUETOOTH_PLUGIN = 2;
    private static final int EVENT_BLUETOOTH_SCO_CHANGED = 3;
    private static final int EVENT_CALL_STATE_CHANGED = 4;
    private static final int EVENT_RECORD_STATE_CHANGED = 5;
    private static final int EVENT_CONNECT_MIC_CHANGED = 6;
    private static final int EVENT_FORCE_NORMAL_MODE_CHANGED = 7;

    /**
     * Boolean event arguments are carried in Message.arg1 as these two ints; onEvent treats only
     * ON as true.
     */
    private static final int OFF = 0;
    private static final int ON = 1;

    /**
     * When false, updateCurrentRouting returns before touching the AudioManager, but onEvent still
     * records incoming state, so the latest state is applied on the first event after re-enabling.
     */
    private boolean mRoutingEnabled = true;
    private int mCurrentRouting = -1;

    public static final String TAG = "AudioRoute";

    /**
     * Created in inerInit on the routing thread and bound to its looper; stays null until then, so
     * sendEvent drops anything posted before the thread has initialised.
     */
    private EventHandler mEventHandler;
    private AudioRoutingThread mThread;
    private final AudioManager audioManager;
    private BTHeadsetBroadcastReceiver mBTHeadsetReceiver; // bth audio state receiver
    /**
     * Written only in onEvent on the routing thread; the record listener reads it to skip posting
     * an unchanged state.
     */
    private boolean mRecording = false;
    /**
     * Static, so this flag and mConnectMicOn are shared by every instance of the class and keep
     * their values across instances.
     */
    private static boolean mForceNormalMode = false;
    private static boolean mConnectMicOn = true;
    /**
     * These two flags let dispose unregister only receivers that init tried to register.
     */
    private boolean mIsHeadSetRegistered;
    private boolean mIsBTHeadSetRegistered;

    public abstract class RecordStateListener {
        public abstract void onRecordStateChanged(boolean recording);
    }

    /**
     * Turn on/off routing.
     * @param disable if true routing will be disabled.
     */
    public void disableAudioRouting(boolean disable) {
        mRoutingEnabled = !disable;
    }

    private BluetoothProfile.ServiceListener mBTHeadsetListener;

    private BluetoothAdapter mBTAdapter;

    /**
     * Mirrors the last SCO state seen from broadcasts; startBtSco skips its work while this says
     * connected, and a call-state event resets it to disconnected so SCO is requested again after
     * the call.
     */
    private int mBtScoState = AudioManager.SCO_AUDIO_STATE_DISCONNECTED;

    private boolean mIsBTHeadsetPlugged = false;

    /**
     * Runs the routing looper. Looper.prepare must come before inerInit, because the no-argument
     * Handler created there binds to the current thread's looper. mLooper is set only after
     * inerInit returns, which is why joinThread polls while it is still null.
     */
    private class AudioRoutingThread extends Thread {
        private volatile Looper mLooper;
        @Override
        public void run() {
            Looper.prepare();
            inerInit();
            mLooper = Looper.myLooper();
            Looper.loop();
            // Reached only after the looper has been quit, which dispose does through joinThread.
            Logging.a(TAG, "AudioRoutingThread exit");
        }

        /**
         * Quits the looper and then joins. The loop repeats if interrupted, or while run() has not
         * set the looper yet, so the caller blocks until the thread has really exited.
         */
        public void joinThread() {
            while (isAlive()) {
                try {
                    if (mLooper == null) {
                        join(10);
                        continue;
                    }
                    mLooper.quit();
                    join();
                } catch (InterruptedException ex) {
                }
            }
        }
    }

    /**
     * Headset profile proxy delivered asynchronously by the service listener in initBluetooth;
     * null until it connects and after it disconnects, in which case SCO start and stop skip the
     * reflective calls.
     */
    private BluetoothHeadset mBTHeadset;

    private PhoneStateListener mPhoneStateListener;

    private boolean mIsWiredHeadsetPlugged = false;

    private CCHeadsetReceiver ccHeadsetReceiver;
    /**
     * Held weakly, so every use checks get() for null; once the context is collected,
     * initialisation steps and routing updates return early.
     */
    private WeakReference<Context> mContext;

    public interface AudioRoutingCallback {
        void resetEngine();
    }
    /**
     * Invoked only when doSetAudioOutputRouting actually changes the audio mode.
     */
    private AudioRoutingCallback mRoutingCallback = null;

    public void setRoutingCallback(AudioRoutingCallback cb) {
        mRoutingCallback = cb;
    }

    private WebRtcAudioRecord mAudioRecord = null;
    /**
     * Construction method.
     * @param context method require context to construct object
     */
    WebRtcAudioRouting(Context context) {
        // Only stores the context and AudioManager; nothing is registered until init() starts the
        // routing thread.
        mContext = new WeakReference<>(context);
        audioManager = ((AudioManager) context.getSystemService(Context.AUDIO_SERVICE));
    }

    /**
     * Initialize audio routing.
     * Starts routing thread and initialize needed listeners and state watchers.
     */
    public void init() {
            mThread = new AudioRoutingThread();
            mThread.start();
    }

    /**
     * Tears down in order: Bluetooth proxy, phone listener, both receivers, then the routing
     * thread. The thread is joined last and the call blocks until it has exited.
     */
    public void dispose() {
        Logging.a(TAG, "AudioRouting dispose");

        if (mBTAdapter != null) {
            if (mBTHeadset != null) {
                mBTAdapter.closeProfileProxy(BluetoothProfile.HEADSET, mBTHeadset);
            }
            mBTAdapter = null;
        }

        if (mBTHeadsetListener != null) {
            mBTHeadsetListener = null;
        }

        final Context context = mContext.get();
        if (context != null) {
            if (mPhoneStateListener != null) {
                TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                // LISTEN_NONE stops call-state callbacks for this listener.
                telephonyManager.listen(mPhoneStateListener, PhoneStateListener.LISTEN_NONE);
                mPhoneStateListener = null;
            }
            // Each unregister is guarded by its registration flag and wrapped in a catch, because
            // unregisterReceiver throws for a receiver the system does not hold; the flag is
            // cleared either way.
            if (ccHeadsetReceiver != null && mIsHeadSetRegistered) {
                try {
                    context.unregisterReceiver(ccHeadsetReceiver);
                } catch (Exception e) {
                    Logging.a(TAG, "unable to unregisterReceiver ccHeadsetReceiver" + e.getMessage());
                }
                mIsHeadSetRegistered = false;
            }
            if (mBTHeadsetReceiver != null && mIsBTHeadSetRegistered) {
                try {
                    context.unregisterReceiver(mBTHeadsetReceiver);
                } catch (Exception ex) {
                    Logging.a(TAG, "unable to unregisterReceiver mBTHeadsetReceiver" + ex.getMessage());
                }
                mIsBTHeadSetRegistered = false;
            }
        }

        ccHeadsetReceiver = null;
        mBTHeadsetReceiver = null;

        if (mThread != null) {
            mThread.joinThread();
        }
    }

    /**
     * Uses checkCallingOrSelfPermission, so a permission held by either the caller or this process
     * counts as granted.
     */
    protected boolean hasPermission(Context context, String perm) {
        return context.checkCallingOrSelfPermission(perm) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Brings up the Bluetooth SCO link unless the last broadcast already reported it connected.
     * The mode is switched to MODE_IN_CALL only around startBluetoothSco and the reflective
     * connectAudio call, then restored.
     */
    private void startBtSco() {
        Logging.a(TAG, "startBtSco, current state " + mBtScoState);
        if (mBtScoState == AudioManager.SCO_AUDIO_STATE_CONNECTED) {
            return;
        }

        // The saved mode is put back at the end, so when this runs after doSetAudioOutputRouting
        // has set MODE_IN_COMMUNICATION, that mode is what remains.
        int mode = audioManager.getMode();
        audioManager.setMode(AudioManager.MODE_IN_CALL);
        audioManager.setBluetoothScoOn(true);
        audioManager.startBluetoothSco();

        if (mBTHeadset != null) {
            try {
                // connectAudio is looked up by name at runtime; if it is absent or fails, the
                // exception is printed and the method carries on.
                Method m = mBTHeadset.getClass().getMethod("connectAudio");
                m.invoke(mBTHeadset);
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        }

        audioManager.setMode(mode);
    }

    /**
     * Unlike startBtSco, this has no state check, so it runs on every mode change that does not
     * lead to Bluetooth communication mode.
     */
    private void stopBtSco() {
        Logging.a(TAG, "stopBtSco, current state " + mBtScoState);
        audioManager.setBluetoothScoOn(false);
        audioManager.stopBluetoothSco();

        if (mBTHeadset != null) {
            try {
                Method m = mBTHeadset.getClass().getMethod("disconnectAudio");
                m.invoke(mBTHeadset);
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Compares against the shared static value on the caller's thread and only posts the change;
     * the field itself is written on the routing thread. Two quick identical calls may both post,
     * which is harmless because onEvent just reassigns. Example: with mConnectMicOn true,
     * startConnectMic(false) posts OFF, and a recording speaker route then targets MODE_NORMAL.
     */
    public void startConnectMic(boolean connected) {
        Logging.a(TAG, "startConnectMic " + connected + " current " + mConnectMicOn);
        if (connected != mConnectMicOn) {
            sendEvent(EVENT_CONNECT_MIC_CHANGED, connected ? ON : OFF);
        }
    }

    /**
     * Same pattern as startConnectMic: the caller only posts, and the routing thread applies the
     * change and re-routes.
     */
    public void forceNormalAudioMode(boolean force) {
        if (mForceNormalMode != force) {
            sendEvent(EVENT_FORCE_NORMAL_MODE_CHANGED, force ? ON : OFF);
        }
    }

    /**
     * Hooks a record-state listener into the recorder so that start and stop of recording re-run
     * routing, since mRecording decides whether communication mode is used.
     */
    public void setAudioRecord(WebRtcAudioRecord audioRecord) {
        mAudioRecord = audioRecord;
        if (mAudioRecord != null) {
            mAudioRecord.setRecordStateListener(new RecordStateListener() {

                @Override
                public void onRecordStateChanged(boolean recording) {
                    // the mode change itself is done on the routing thread
                    Logging.a(TAG, "onRecordStateChanged " + recording);
                    if (mRecording != recording) {
                        sendEvent(EVENT_RECORD_STATE_CHANGED, recording ? ON : OFF);
                    }
                }
            });
        }
    }

    /**
     * Applies a route: speakerphone is on only for the speaker route, then a mode is chosen.
     * MODE_IN_COMMUNICATION is targeted when not forced normal and recording, with either the
     * speaker route and connect-mic on, or the Bluetooth route whatever connect-mic says; every
     * other case, including the wired headset route, targets MODE_NORMAL. Example: recording,
     * connect-mic on, not forced, speaker route gives communication mode; the same with a wired
     * headset gives MODE_NORMAL.
     */
    private void doSetAudioOutputRouting(int routingRequestedByCaller) {
        audioManager.setSpeakerphoneOn(routingRequestedByCaller == AUDIO_ROUTE_SPEAKERPHONE);

        int modeCurrent = audioManager.getMode();
        int modeTarget = AudioManager.MODE_NORMAL;

        if (!mForceNormalMode && mRecording && mConnectMicOn && routingRequestedByCaller == AUDIO_ROUTE_SPEAKERPHONE) {
            modeTarget = AudioManager.MODE_IN_COMMUNICATION;
        }

        // 通过蓝牙输出声音
        if (!mForceNormalMode && mRecording && routingRequestedByCaller == AUDIO_ROUTE_HEADSETBLUETOOTH) {
            modeTarget = AudioManager.MODE_IN_COMMUNICATION;
        }

        Logging.a(TAG, "doSetAudioOutputRouting current mode " + modeCurrent + ", targetMode " + modeTarget);

        // Sent before the unchanged-mode return, so the recorder learns the target mode even when
        // no mode switch happens.
        if (mAudioRecord != null) {
            mAudioRecord.setRecordInCommunicationMode(modeTarget == AudioManager.MODE_IN_COMMUNICATION);
        }

        if (modeCurrent == modeTarget) {
            // A headset that joins while communication mode is already set still needs its SCO
            // link, since the speaker is off now.
            if (routingRequestedByCaller == AUDIO_ROUTE_HEADSETBLUETOOTH && modeTarget == AudioManager.MODE_IN_COMMUNICATION) {
                startBtSco();
            }
            return;
        }

        // Playback stream type follows the target mode: music stream for normal mode, voice-call
        // stream for communication mode. It is set before the mode changes.
        if (modeTarget == AudioManager.MODE_NORMAL) {
            WebRtcAudioTrack.setStreamType(AudioManager.STREAM_MUSIC);
        } else {
            WebRtcAudioTrack.setStreamType(AudioManager.STREAM_VOICE_CALL);
        }

        audioManager.setMode(modeTarget);

        // The mode is read back and set at most one more time if it did not take; the result is
        // only logged.
        if (modeTarget != audioManager.getMode()) {
            audioManager.setMode(modeTarget);
        }

        Logging.a(TAG, "set mode finish, current mode " + audioManager.getMode());

        // Reached only when the mode was different, since the equal-mode case returned above; the
        // engine reset gives it the new mode and stream type.
        if (mRoutingCallback != null) {
            Logging.a(TAG, "reset engine");
            mRoutingCallback.resetEngine();

            if (mAudioRecord != null) {
                mAudioRecord.resetRecordStateNotifyFlag();  // reset recording state notify flag to trigger notify state in next loop
            }
        }

        // After a mode change SCO is started or stopped here. An unchanged mode only starts it for
        // Bluetooth in communication mode, above.
        if (routingRequestedByCaller == AUDIO_ROUTE_HEADSETBLUETOOTH && modeTarget == AudioManager.MODE_IN_COMMUNICATION) {
            startBtSco();
        } else {
            stopBtSco();
        }

    }
    /**
     * Runs on the routing thread between Looper.prepare and Looper.loop. The handler comes first
     * so receivers registered next can post; headset and Bluetooth setup read the initial plug
     * state that the final updateCurrentRouting uses. The return value is not read.
     */
    private boolean inerInit(){

        mEventHandler = new EventHandler();

        initHeadSet();
        initBluetooth();
        initPhoneStateListener();

        updateCurrentRouting();
        return true;
    }

    /**
     * Registers a call-state listener that posts a call-state event and tells the track and record
     * classes whether a call is active. The field is assigned only if listen succeeds, so dispose
     * only unlistens a registered listener.
     */
    private void initPhoneStateListener() {
        Context context = mContext.get();
        if (context == null) {
            return;
        }

        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        PhoneStateListener listener = new PhoneStateListener() {
            @Override
            public void onCallStateChanged(int state, String incomingNumber) {

                Logging.a(TAG, "onCallStateChanged " + state);
                sendEvent(EVENT_CALL_STATE_CHANGED, state);

                // Any non-idle state, ringing or off-hook, counts as in a phone call for both
                // track and record.
                WebRtcAudioTrack.setPthoneState(state != TelephonyManager.CALL_STATE_IDLE);
                WebRtcAudioRecord.setPthoneState(state != TelephonyManager.CALL_STATE_IDLE);

                super.onCallStateChanged(state, incomingNumber);
            }
        };

        try {
            telephonyManager.listen(listener, PhoneStateListener.LISTEN_CALL_STATE);
            mPhoneStateListener = listener;
        } catch (Exception ex) {
            Logging.a(TAG, "listen phone state error " + ex);
        }
    }

    /**
     * Chooses the route by priority, Bluetooth over wired headset over speaker. For example,
     * Bluetooth and wired both plugged gives route 2. During a call (a nonzero call state) it
     * returns without touching the audio settings, and the call-state event on returning to idle
     * re-runs it.
     */
    private void updateCurrentRouting() {

        if (!mRoutingEnabled) {
            Logging.a(TAG, "mRoutingEnabled false");
            return;
        }

        int mAudioRouting = AUDIO_ROUTE_SPEAKERPHONE;

        if (mIsBTHeadsetPlugged) {  // 有蓝牙耳机连接时使用蓝牙输出
            mAudioRouting = AUDIO_ROUTE_HEADSETBLUETOOTH;
        } else if (mIsWiredHeadsetPlugged) { // 当有有线耳机时使用有线耳机输出
            mAudioRouting = AUDIO_ROUTE_HEADSET;
        }

        Context context = mContext.get();
        if (context == null) {
            return;
        }
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (tm != null) {
            int callState = tm.getCallState();
            if (callState != 0) {
                Logging.a(TAG, "updateCurrentRouting in call " + callState);
                return;
            }
        }

        Logging.a(TAG, "updateCurrentRouting, target routing " + mAudioRouting + ", mRecording " + mRecording + ", mForceNormalMode " + mForceNormalMode + ", connectMic " + mConnectMicOn);
        try {
            // Any Throwable is caught and logged so a failing audio call cannot end the routing
            // thread's loop.
            doSetAudioOutputRouting(mAudioRouting);
        } catch (Throwable e) {
            Logging.b(TAG, "doSetAudioOutputRouting error " + e);
        }

        Logging.a(TAG, "updateCurrentRouting done, speaker on " + audioManager.isSpeakerphoneOn() + ", mode " +  audioManager.getMode());
    }

    /**
     * Initialize headset state watcher.
     * Set mIsWiredHeadsetPlugged to correct value and register headset state listener.
     */
    private void initHeadSet(){

        if (ccHeadsetReceiver == null) {
            ccHeadsetReceiver = new CCHeadsetReceiver();
        }

        Context context = mContext.get();
        if (context != null) {
            try {
                context.registerReceiver(ccHeadsetReceiver, new IntentFilter(Intent.ACTION_HEADSET_PLUG));
            } catch (Exception e) {
                Logging.a(TAG, "registerReceiver ccHeadsetReceiver error: " + e);
            }
            mIsHeadSetRegistered = true;
        }

        mIsWiredHeadsetPlugged = audioManager.isWiredHeadsetOn();
    }

    /**
     * Maps the plug broadcast's state extra to an event: 1 means plugged, and 0 or a missing extra
     * means unplugged. Any other value posts nothing.
     */
    class CCHeadsetReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            switch (action) {
                case Intent.ACTION_HEADSET_PLUG: {
                    int state = intent.getIntExtra("state", 0);
                    if (state == 1) {
                        Logging.a(TAG, "EVENT_HEADSET_PLUGIN, ON");
                        sendEvent(EVENT_HEADSET_PLUGIN, ON);
                    } else if (state == 0) {
                        Logging.a(TAG, "EVENT_HEADSET_PLUGIN, OFF");
                        sendEvent(EVENT_HEADSET_PLUGIN, OFF);
                    }
                    break;
                }
            }
        }
    }

    /**
     * Turns three Bluetooth broadcasts into routing events: headset connection changes, SCO audio
     * state updates and adapter on or off. Connecting, disconnecting and unknown states, and the
     * -99 default for a missing extra, post nothing.
     */
    private class BTHeadsetBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (action.equals(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED)) {
                int state = intent.getIntExtra(
                        BluetoothHeadset.EXTRA_STATE, -99);
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                switch (state) {
                    case BluetoothHeadset.STATE_CONNECTED:
                        // A connected device counts only if its class offers an audio or telephony
                        // service; a disconnect is posted whatever the device.
                        if (device != null && (device.getBluetoothClass().hasService(BluetoothClass.Service.AUDIO) ||
                                device.getBluetoothClass().hasService(BluetoothClass.Service.TELEPHONY))) {
                            Logging.a(TAG, "EVENT_BLUETOOTH_PLUGIN, ON ");
                            sendEvent(EVENT_BLUETOOTH_PLUGIN, ON);
                        }
                        break;
                    case BluetoothHeadset.STATE_DISCONNECTED:
                        Logging.a(TAG, "EVENT_BLUETOOTH_PLUGIN, OFF");
                        sendEvent(EVENT_BLUETOOTH_PLUGIN, OFF);
                        break;
                    default:
                        break;
                }
            } else if (action.equals(AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED)) {
                int previousState = intent.getIntExtra(AudioManager.EXTRA_SCO_AUDIO_PREVIOUS_STATE, -99);
                int currentState = intent.getIntExtra(AudioManager.EXTRA_SCO_AUDIO_STATE, -99);
                Logging.a(TAG, "BT ACTION_SCO_AUDIO_STATE_UPDATED prev " + previousState + ", new " + currentState);
                switch (currentState) {
                    case AudioManager.SCO_AUDIO_STATE_CONNECTED:
                        if (mBTAdapter == null) {
                            break;
                        }

                        // SCO connected is reported only if at least one bonded device offers
                        // audio or telephony; the break leaves the loop after the first match so
                        // the event is posted once.
                        Iterator<BluetoothDevice> iterator = mBTAdapter.getBondedDevices().iterator();
                        while (iterator.hasNext()) {
                            BluetoothDevice next = iterator.next();
                            if (next.getBluetoothClass().hasService(BluetoothClass.Service.AUDIO) ||
                                    next.getBluetoothClass().hasService(BluetoothClass.Service.TELEPHONY)) {
                                Logging.a(TAG, "EVENT_BLUETOOTH_SCO_CHANGED, ON");
                                sendEvent(EVENT_BLUETOOTH_SCO_CHANGED, AudioManager.SCO_AUDIO_STATE_CONNECTED);
                                break;
                            }
                        }

                        break;
                    case AudioManager.SCO_AUDIO_STATE_CONNECTING:

                        break;
                    case AudioManager.SCO_AUDIO_STATE_DISCONNECTED:
                        Logging.a(TAG, "EVENT_BLUETOOTH_SCO_CHANGED, OFF");
                        // In onEvent a disconnected SCO state triggers re-routing, and a Bluetooth
                        // route already in communication mode then reaches startBtSco through the
                        // unchanged-mode branch, so the link is requested again.
                        sendEvent(EVENT_BLUETOOTH_SCO_CHANGED, AudioManager.SCO_AUDIO_STATE_DISCONNECTED);
                        break;
                }
            }
            else if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                int cachedState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -99);
                switch (cachedState) {
                    // Adapter off is treated as the headset being unplugged.
                    case BluetoothAdapter.STATE_OFF:
                        Logging.a(TAG, "EVENT_BLUETOOTH_PLUGIN, OFF");
                        sendEvent(EVENT_BLUETOOTH_PLUGIN, OFF);
                        break;
                    // An adapter turned on counts as plugged only when a headset is connected,
                    // as in initBluetooth.
                    case BluetoothAdapter.STATE_ON:
                        Logging.a(TAG, "EVENT_BLUETOOTH_PLUGIN, ON");
                        sendEvent(EVENT_BLUETOOTH_PLUGIN, mBTAdapter != null && BluetoothProfile.STATE_CONNECTED
                                == mBTAdapter.getProfileConnectionState(BluetoothProfile.HEADSET) ? ON : OFF);

                        break;
                }
            }
        }
    }

    /**
     * Initialize bluetooth state watcher.
     * Uses the stored context to register listeners.
     */
    void initBluetooth() {
        Context context = mContext.get();
        if (context == null) {
            return;
        }

        // Below API 11 a missing permission returns before even the service listener is created;
        // on newer versions the same permission is checked again further down.
        if (Build.VERSION.SDK_INT < 11) {
            int hasBtPermission = context.checkCallingOrSelfPermission(android.Manifest.permission.BLUETOOTH);
            if (hasBtPermission != PackageManager.PERMISSION_GRANTED) {
                Logging.a(TAG, "do not support BT monitoring on this device");
                return;
            }
        }

        if (mBTHeadsetListener != null) {
            Logging.a(TAG, "Bluetooth service Listener already been initialized");
        } else {
            try {
                mBTHeadsetListener = new BluetoothProfile.ServiceListener() {
                    @Override
                    public void onServiceConnected(int profile, BluetoothProfile proxy) {
                        Logging.a(TAG, "onServiceConnected " + profile + " =? headset(" + BluetoothProfile.HEADSET + ")");
                        if (profile == BluetoothProfile.HEADSET) {
                            // This proxy is what startBtSco and stopBtSco call connectAudio and
                            // disconnectAudio on.
                            mBTHeadset = (BluetoothHeadset) proxy;
                        }
                    }

                    @Override
                    public void onServiceDisconnected(int profile) {
                        Logging.a(TAG, "onServiceDisconnected " + profile + " =? headset(" + BluetoothProfile.HEADSET + ")");
                        if (profile == BluetoothProfile.HEADSET) {
                            mBTHeadset = null;
                        }
                    }
                };
            } catch (Exception e) {
                Logging.a(TAG, "initialize failed: unable to create BluetoothProfile.ServiceListener, err=" + e.getMessage());
            }
        }

        if (!hasPermission(context, android.Manifest.permission.BLUETOOTH)) {
            Logging.c(TAG, "lacks BLUETOOTH permission");
            return;
        }

        try {  // register receiver that will receive bluetooth status
            mBTHeadsetReceiver = new BTHeadsetBroadcastReceiver();
        } catch (Exception e) {
            Logging.a(TAG, "unable to create BluetoothHeadsetBroadcastReceiver, err:" +
                    e.getMessage());
        }

        mBTAdapter = BluetoothAdapter.getDefaultAdapter();

        if (mBTAdapter != null && mBTHeadsetListener != null) {
            // The proxy arrives later through mBTHeadsetListener, so mBTHeadset may still be null
            // during the first routing.
            mBTAdapter.getProfileProxy(context, mBTHeadsetListener,
                    BluetoothProfile.HEADSET);
        } else {
            Logging.a(TAG, "initialize: failed to get bluetooth adapter!!");
            return;
        }

        // Plugged is only ever set true here; a headset connected later is reported through the
        // receiver instead.
        if (BluetoothProfile.STATE_CONNECTED == mBTAdapter.getProfileConnectionState(BluetoothProfile.HEADSET)) {
            mIsBTHeadsetPlugged = true;
        }

        Logging.a(TAG, "BT headset setup: BTHeadsetPlugged = " + mIsBTHeadsetPlugged);

        IntentFilter btIntentFilter = new IntentFilter(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED);
        btIntentFilter.addAction(BluetoothHeadset.ACTION_AUDIO_STATE_CHANGED);
        btIntentFilter.addAction(AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED);
        btIntentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);

        try {
            context.registerReceiver(mBTHeadsetReceiver, btIntentFilter);
        } catch (Exception e) {
            Logging.a(TAG, "registerReceiver mBTHeadsetReceiver error: " + e);
        }

        mIsBTHeadSetRegistered = true;
    }

    // internal event receiver, warning this method called in audio routing thread.
    public void onEvent(int event, int arg) {
        Logging.a(TAG, "onEvent: [" + event + "], extra arg: " + arg);

        switch (event) {
            case EVENT_HEADSET_PLUGIN:
                mIsWiredHeadsetPlugged = (arg == ON);
                break;
            case EVENT_BLUETOOTH_PLUGIN:
                mIsBTHeadsetPlugged = (arg == ON);
                break;
            case EVENT_BLUETOOTH_SCO_CHANGED:
                mBtScoState = arg;
                if (mBtScoState == AudioManager.SCO_AUDIO_STATE_CONNECTED) {
                    return; // SCO connected: routing is left unchanged
                }
                break;
            case EVENT_CALL_STATE_CHANGED:
                mBtScoState = AudioManager.SCO_AUDIO_STATE_DISCONNECTED;
                break;
            case EVENT_RECORD_STATE_CHANGED:
                mRecording = arg == ON;
                break;
            case EVENT_CONNECT_MIC_CHANGED:
                mConnectMicOn = arg == ON;
                break;
            case EVENT_FORCE_NORMAL_MODE_CHANGED:
                mForceNormalMode = arg == ON;
                break;
        }
        updateCurrentRouting();
    }

    /**
     * Internal event message handler.
     */
    private class EventHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            if (msg != null) {
                onEvent(msg.what, msg.arg1);
            }
        }
    }


    /**
     * Callable from any thread; the event goes in what and the argument in arg1, with arg2 unused
     * as 0. It is dropped while mEventHandler is still null.
     */
    public void sendEvent(int event, int arg) {
        if (mEventHandler != null) {
            Message message = mEventHandler.obtainMessage(event, arg, 0);
            mEventHandler.sendMessage(message);
        }
    }
}
