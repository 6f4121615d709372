/*
 * Drives the native voice engine through one app-wide instance. Creating the instance starts the
 * engine. requestAudioInfo fetches session data over HTTP, creates engine session 0, logs into it
 * and starts a one-second timer that drains the engine's JSON results. Those results and the
 * stream-id lookups trigger quality settings, failure reports, voice-ticket re-requests and
 * EventBus VoiceEvents with codes 1, 2 and 3. A second timer polls the stream endpoint while the
 * server answers "wait". Fields such as ccid, streamId, both timers and the static retryCount are
 * touched from HTTP callbacks and timer tasks; logoutSession undoes the login, and destroy also
 * closes the engine.
 */
package com.netease.cclivetv.voice;

import android.content.Context;

import com.netease.cc.common.log.Log;
import com.netease.cc.common.okhttp.HttpUtils;
import com.netease.cc.common.okhttp.callback.HttpCallback;
import com.netease.cc.common.okhttp.callback.StringCallback;
import com.netease.cc.common.task.TaskScheduler;
import com.netease.cc.utils.ApiClient;
import com.netease.cc.utils.DeviceUtils;
import com.netease.cc.utils.ReportUtils;
import com.netease.cc.utils.StringUtils;
import com.netease.cc.utils.UrlBuilder;
import com.netease.cc.voice.CCVoiceEngine;
import com.netease.cc.voice.JNIRetObject;
import com.netease.cclivetv.AppContext;
import com.netease.cclivetv.channelrequest.ChannelRequester;
import com.netease.cclivetv.constants.ApiUrls;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class VoiceEngineManager {
    private static final String TAG = "CCVoiceEngin";

    private static VoiceEngineManager instance;
    private final Context context;
    /**
     * Timer for the 2-second stream-id polling; the null check in requestAudioStreamId means at
     * most one such timer runs at a time.
     */
    private Timer streamPollTimer;

    /**
     * Number of completed stream poll responses; the timer task stops once it exceeds 3, and each
     * path that stops the timer sets it back to 0.
     */
    private int pollCount = 0;
    /**
     * Used by the -100 connect result and by failure reports; reset clears it to empty, and
     * requestAudioStreamId sends nothing for an empty or "0" ccid.
     */
    private String ccid = "";
    private String streamId = "";

    private boolean micMuted = false;

    /**
     * Static, so every caller shares it. Each failure decrements it, and a retry is scheduled
     * while it stays at 0 or above: from 3 the retries happen at 2, 1 and 0 and stop at -1, which
     * gives four attempts in all. A success with HTTP 200, or reset(), restores it to 3.
     */
    private static int retryCount = 3;
    /**
     * Starts true and follows the last ban-change result, true only for code 1; reset() leaves it
     * unchanged.
     */
    private boolean speakAllowed = true;

    /**
     * Holds the "eid" from the login info and is cleared to 0 by logoutSession.
     */
    private int engineSessionId = 0;

    /**
     * Because start() runs here, the first getInstance call also boots the native engine.
     */
    private VoiceEngineManager(Context context) {
        this.context = context;
        start();
    }

    /**
     * Lazily creates the single instance under the class lock; the first caller's context is kept
     * and later arguments are ignored.
     */
    public static synchronized VoiceEngineManager getInstance(Context context) {
        if (instance == null) {
            instance = new VoiceEngineManager(context);
        }
        return instance;
    }

    /**
     * Clears per-channel state, cancels any pending stream poll and restores the retry budget; it
     * does not stop the result timer, which logoutSession stops after calling this.
     */
    private void reset() {
        micMuted = false;

        ccid = "";
        streamId = "";


        if (streamPollTimer != null) {
            streamPollTimer.cancel();
            streamPollTimer = null;
            pollCount = 0;
        }

        retryCount = 3;
    }


    /**
     * Sent when the engine reports state -201; mono and stereo quality both get level 4.
     */
    private void applyQualityConfig() {
        CCVoiceEngine.ControlMini("{\"type\": \"set-mono-quality\", \"quality\" : 4}", 1);
        CCVoiceEngine.ControlMini("{\"type\": \"set-stereo-quality\", \"quality\" : 4}", 1);
    }

    /**
     * Posts VoiceEvent 3 only when the stored stream id passes StringUtils.isValid; both stream
     * lookup paths call this right after they store the id.
     */
    private void notifyStreamReady() {
        if (StringUtils.isValid(streamId)) {
            EventBus.getDefault().post(new VoiceEvent(3));
        }
    }


    /**
     * Runs on the result timer's thread and keeps reading engine results until GetJsonData returns
     * a blank string. Each result is a JSON object with a "type" and an integer "result" code. Any
     * exception, including one from a missing key, is logged and the loop reads again.
     */
    private void pollResults() {
        String result;

        while (true) {
            try {
                result = CCVoiceEngine.GetJsonData().result;
                if (StringUtils.isBlankOrNull(result)) {
                    break;
                }
                JSONObject jsonObject = new JSONObject(result);
                String resultType = jsonObject.getString("type");
                int code = jsonObject.getInt("result");
                switch (resultType) {
                    case "engine-state":
                        Log.info(TAG, "Engine Result:" + result, true);
                        switch (code) {
                            case -201:
                                applyQualityConfig();
                                break;
                            default:
                                break;
                        }

                        // Codes -202 and -204 are reported as audio failures with the current ccid
                        // and stream id, while -201 only reapplies the quality settings.
                        if (code == -202 || code == -204) {
                            ReportUtils.reportAudioFailed(AppContext.getInstance(), ccid, streamId, "engine-state", code);
                        }
                        break;
                    case "connect-change":
                        Log.info(TAG, "Engine Result:" + result, true);
                        //登录频道连接状态码
                        switch (code) {
                            // The stream lookup is asynchronous, so VoiceEvent 2 is posted before
                            // any stream id arrives.
                            case -100:
                                requestAudioStreamId(ccid);
                                EventBus.getDefault().post(new VoiceEvent(2));
                                break;
                            case -109:
                            case -103:
                            case -104:
                            case -105:
                            case -106:
                                //重新请求语音票据
                                ChannelRequester.getInstance(AppContext.getInstance()).requestVoiceTicket();
                                break;
                            default:
                                break;
                        }

                        // Every connect-change code except -100 and -107 is reported, including
                        // the codes that re-request a ticket.
                        if (code != -100 && code != -107) {
                            ReportUtils.reportAudioFailed(AppContext.getInstance(), ccid, streamId, "connect-change", code);
                        }
                        break;

                    case "extra-stream":
                        // op : listen-stream/unlisten-stream, read but not acted on
                        if (code == 0) {
                            String op = jsonObject.getString("op");
                            "listen-stream".equalsIgnoreCase(op);
                        }
                        break;
                    case "ban-change":
                        Log.info(TAG, "Engine Result:" + result, true);
                        //禁麦信息
                        this.speakAllowed = code == 1;
                        // Event 1 is posted on every ban-change result, whether or not
                        // speakAllowed changed.
                        EventBus.getDefault().post(new VoiceEvent(1));
                        break;
                    default:
                        break;
                }
            } catch (Throwable e) {
                Log.exception(TAG, "Parse CCVoice Result ERROR", e, true);
            }
        }
    }

    /**
     * The "info" member holds a JSON string, so it is parsed, extended and written back as a
     * string, not as an object. A null or empty device id, a missing "info" (org.json rejects an
     * empty string) or any parse error returns the input unchanged.
     */
    public String fillUniSdkId(String audioInfo) {

        // puts the UniSDK device id into the nested "info" JSON string
        String deviceId = DeviceUtils.getDeviceId(AppContext.getInstance());

        if (deviceId != null && !"".equals(deviceId)) {
            try {
                JSONObject dataObj = new JSONObject(audioInfo);

                String infoStr = dataObj.optString("info");
                JSONObject infoObj = new JSONObject(infoStr);
                infoObj.put("unisdk_device_id", deviceId);

                String infoNewStr = infoObj.toString();
                dataObj.remove("info");

                dataObj.put("info", infoNewStr);
                String result = dataObj.toString();
                return result;
            } catch (Exception e) {
                Log.exception(TAG, "fillWithUniSdkId error", e, true);
            }
        }
        return audioInfo;
    }

    /**
     * Boots the engine with the application context, then sends the audio processing pair for
     * false.
     */
    public void start() {
        CCVoiceEngine.StartCCMini(context.getApplicationContext(), true);
        setAudioProcessing(false);
    }

    /**
     * Sends reqData to urlPath. On an "OK" code with a "data" object and HTTP 200, it creates
     * engine session 0 and logs into it with that data. Transport failures and non-OK codes each
     * spend one retry and re-request the voice ticket after 3 seconds. A null body or a missing
     * data object stops without a retry.
     */
    public void requestAudioInfo(final String urlPath, final String reqData) {
        try {
            Log.info(TAG, "req audio info " + urlPath, false);
            HttpUtils.request(urlPath, new HashMap<>(), reqData, new StringCallback() {
                @Override
                public void onFailure(Exception exception, int value) {
                    retryCount--;
                    Log.warn(TAG, "req audio info error: " + exception + "====" + value + " retryVoiceTicketTime:" + retryCount, true);
                    if (retryCount >= 0) {
                        TaskScheduler.postDelayed(new Runnable() {
                            public void run() {
                                ChannelRequester.getInstance(AppContext.getInstance()).requestVoiceTicket();
                            }
                        }, 3000L);
                    }
                }

                @Override
                public void onSuccess(String string, int value) {
                    if (string == null) {
                        Log.error(TAG, "createEnginSesstion null", true);
                        return;
                    }
                    JSONObject obj;
                    try {
                        obj = new JSONObject(string);
                        if (obj.optJSONObject("data") == null) {
                            Log.error(TAG, "createEnginSesstion data null", true);
                            return;
                        }

                        String code = obj.optString("code");
                        if (!"OK".equals(code)) {
                            retryCount--;
                            Log.error(TAG, "req audio info code " + code + " retryVoiceTicketTime:" + retryCount, true);
                            if (retryCount >= 0) {
                                TaskScheduler.postDelayed(new Runnable() {
                                    public void run() {
                                        ChannelRequester.getInstance(AppContext.getInstance()).requestVoiceTicket();
                                    }
                                }, 3000L);
                            }
                            return;
                        }

                        String audioInfo = obj.optJSONObject("data").toString();
                        Log.info(TAG, value + "====" + audioInfo, true);
                        // The retry budget is reset only on status 200; an OK answer with another
                        // status neither logs in nor retries.
                        if (value == 200 && StringUtils.isValid(audioInfo)) {
                            retryCount = 3;
                            JNIRetObject retObj = CCVoiceEngine.ControlMini("{\"type\": \"create-session\", \"session-id\" : 0}", 1);
                            Log.info(TAG, "create session " + retObj.retVal, false);
                            // A negative create-session result skips both polling and login;
                            // polling is started before the login command, so it is already
                            // running when login results arrive.
                            if (retObj.retVal >= 0) {
                                startResultPolling();
                                //login with param here
                                audioInfo = fillUniSdkId(audioInfo);
                                JSONObject audioObj = new JSONObject(audioInfo);
                                JSONObject params = new JSONObject();
                                params.put("type", "login-session");
                                // info is put as a JSONObject, so the login command nests it as an
                                // object, while its own "info" member stays the string written by
                                // fillUniSdkId.
                                params.put("info", audioObj);
                                Log.info(TAG, "login " + params.toString(), false);

                                CCVoiceEngine.ControlMini(params.toString(), 1);

                                // The eid is read after the login is sent, so a missing eid throws
                                // into the catch below without undoing the login, and
                                // engineSessionId keeps its previous value.
                                engineSessionId = audioObj.getInt("eid");
                            }
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            Log.exception(TAG, "createEnginSesstion Error", e, true);
        }
    }

    public void setMicMuted(boolean micMuted) {
        this.micMuted = micMuted;
    }


    /**
     * Logs out with a full reset before closing the engine, so the logout and stop-capture
     * commands reach the engine while it is still open.
     */
    public void destroy() {
        logoutSession(true);
        CCVoiceEngine.CloseCCMini();
    }

    /**
     * Asks the stream endpoint about the given ccid. "ok" stores streamid and posts event 3 at
     * once, "wait" starts the 2-second poll timer, and any other state or an empty body does
     * nothing.
     */
    public void requestAudioStreamId(final String ccid) {
        Log.info(TAG, "request audio streamid of player ccid is:" + ccid, false);
        if (!StringUtils.isValid(ccid) || "0".equals(ccid)) {
            return;
        }

        try {
            ApiClient.getRequest(UrlBuilder.toVapiUrl(ApiUrls.audioStreamPath) + ccid,
                    new HttpCallback() {
                        @Override
                        public void onFailure(Exception exception, int value) {
                            Log.exceptionUntagged("CCVoiceEngin " + "requestAudioStreamid onFailure responseString errorCode =  " + value,
                                    exception, false);

                        }

                        @Override
                        public void onSuccess(JSONObject jsonObject,
                                                  int value) {
                            try {
                                if (jsonObject.length() > 0) {
                                    String state = jsonObject.optString("state");
                                    if (StringUtils.isValid(state)) {

                                        if ("wait".equalsIgnoreCase(state)) {
                                            // An existing timer is left running, so repeated
                                            // "wait" answers never create a second poller.
                                            if (streamPollTimer == null) {
                                                streamPollTimer = new Timer();
                                                // poll the stream state every 2 s while the server says "wait"
                                                streamPollTimer.schedule(new TimerTask() {
                                                    @Override
                                                    public void run() {
                                                        // pollCount rises only when a request completes, so
                                                        // several requests can be sent before it passes 3.
                                                        if (pollCount <= 3) {
                                                            // If each poll completes before the next tick, the
                                                            // ticks at 2, 4, 6 and 8 seconds send requests and
                                                            // raise pollCount to 4. The tick at 10 seconds then
                                                            // takes the else branch and stops.
                                                            ApiClient.getRequest(UrlBuilder.toVapiUrl(ApiUrls.audioStreamPath) + ccid,
                                                                    new HttpCallback() {
                                                                        @Override
                                                                        public void onFailure(Exception exception, int value) {
                                                                            // A failed poll still counts toward the limit but
                                                                            // leaves the timer running.
                                                                            pollCount++;
                                                                        }

                                                                        @Override
                                                                        public void onSuccess(JSONObject jsonObject,
                                                                                                  int value) {
                                                                            Log.debug(TAG, pollCount + "--Audio Stream responseString:" + value + "==" + jsonObject.toString(), false);
                                                                            pollCount++;
                                                                            try {
                                                                                if (jsonObject.length() > 0) {
                                                                                    String state = jsonObject.optString("state");

                                                                                    // A final "ok" stops polling and stores the id; any
                                                                                    // state other than "wait" stops polling without an
                                                                                    // id.
                                                                                    if ("ok".equalsIgnoreCase(state)) {
                                                                                        pollCount = 0;
                                                                                        streamPollTimer.cancel();
                                                                                        streamPollTimer = null;
                                                                                        streamId = jsonObject.optString("streamid");
                                                                                        notifyStreamReady();
                                                                                    } else if (!"wait".equalsIgnoreCase(state)) {
                                                                                        pollCount = 0;
                                                                                        streamPollTimer.cancel();
                                                                                        streamPollTimer = null;
                                                                                    }
                                                                                }

                                                                            } catch (Exception e) {
                                                                                e.printStackTrace();
                                                                            }
                                                                        }
                                                                    });
                                                        } else {
                                                            pollCount = 0;
                                                            // Both the task and the timer are cancelled, and the
                                                            // field is cleared so that a later "wait" can start
                                                            // a new timer.
                                                            cancel();
                                                            if (streamPollTimer != null) {
                                                                streamPollTimer.cancel();
                                                                streamPollTimer = null;
                                                            }
                                                        }
                                                    }
                                                }, 2000, 2000);
                                            }

                                        } else if ("ok".equalsIgnoreCase(state)) {
                                            streamId = jsonObject.optString("streamid");
                                            notifyStreamReady();
                                        }
                                    }

                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }

                    });

        } catch (Exception e) {
            Log.exception(TAG, "requestAudioStreamid Error", e, true);
        }
    }


    /**
     * With reset true, channel state is cleared first. In every case the engine logs out of
     * session 0, result polling stops and capture stops. An engine error during logout is logged
     * and the cleanup still runs.
     */
    public void logoutSession(boolean reset) {
        if (reset) {
            reset();
        }
        Log.info(TAG, "logoutEnginSession " + reset, false);
        try {
            CCVoiceEngine.ControlMini("{\"type\": \"logout-session\", \"session-id\" : 0}", 1);
        } catch (Throwable e) {
            Log.exception(TAG, "CCVoice Engine Error", e, true);
        }
        engineSessionId = 0;
        stopResultPolling();
        stopCapture();
    }

    /**
     * Errors from the engine are logged instead of thrown, so logoutSession carries on after a
     * failed stop.
     */
    public void stopCapture() {
        Log.info(TAG, "stopCapture", true);
        try {
            JSONObject params = new JSONObject();
            params.put("type", "stop-capture");
            params.put("session-id", 0);
            CCVoiceEngine.ControlMini(params.toString(), 0);
        } catch (Throwable e) {
            Log.exception(TAG, "CCVoice Engine Error", e, true);
        }
    }

    /**
     * true sends noise level -1 and agc level 0; false sends noise level 2 and agc level 1, which
     * is the pair start() applies.
     */
    public void setAudioProcessing(boolean enable) {
        if (enable) {
            CCVoiceEngine.ControlMini("{\"type\": \"set-ns-level\", \"level\" : -1}", 0);
            CCVoiceEngine.ControlMini("{\"type\": \"enable-agc\", \"level\" : 0}", 0);
        } else {
            CCVoiceEngine.ControlMini("{\"type\": \"set-ns-level\", \"level\" : 2}", 0);
            CCVoiceEngine.ControlMini("{\"type\": \"enable-agc\", \"level\" : 1}", 0);
        }
    }

    /**
     * Timer that drains engine results; it is non-null only while polling runs.
     */
    private Timer resultPollTimer;

    /**
     * A running timer is kept as it is. The first drain runs at once and then every second on the
     * timer's thread, so EventBus events that come from results are posted from that thread.
     */
    public void startResultPolling() {
        if (resultPollTimer == null) {
            resultPollTimer = new Timer();
            resultPollTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    pollResults();
                }
            }, 0, 1000);
        }
    }

    /**
     * Timer.cancel stops future drains; a drain already running finishes its loop.
     */
    public void stopResultPolling() {
        if (resultPollTimer != null) {
            resultPollTimer.cancel();
            resultPollTimer = null;
        }
    }

}
