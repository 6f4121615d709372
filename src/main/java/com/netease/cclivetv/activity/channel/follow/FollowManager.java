/*
 * Singleton that listens for two room broadcasts over TCP and republishes their numbers as streams
 * observed on the main thread. A broadcast with sid 10 carries a score, which is stored through
 * setSequence and emitted on the score stream. A broadcast with sid 59 carries a follower count.
 * The count is used only when its uid matches the current top speaker; it is then stored through
 * setExtraFlag and emitted on the follower stream. register resets both streams to -1 and starts
 * listening, and unregister stops it. While registered, a MicQueueEvent of type 3 requests follow
 * data for the top speaker.
 */
package com.netease.cclivetv.activity.channel.follow;

import com.netease.cc.common.tcp.JsonData;
import com.netease.cc.common.tcp.helper.TcpHelper;
import com.netease.cc.common.tcp.helper.TcpResponseHandler;
import com.netease.cc.utils.EventBusUtils;
import com.netease.cc.utils.StringUtils;
import com.netease.cclivetv.AppContext;
import com.netease.cclivetv.activity.channel.roomdata.ChannelDataController;
import com.netease.cclivetv.activity.channel.roomdata.micqueue.MicQueueEvent;
import com.netease.cclivetv.activity.channel.roomdata.micqueue.SpeakerModel;
import com.netease.cclivetv.channelrequest.ChannelRequester;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.subjects.PublishSubject;

public class FollowManager {
    private static FollowManager INSTANCE = new FollowManager();
    /**
     * PublishSubjects give each subscriber only the values emitted after it subscribes, with no
     * replay.
     */
    private final PublishSubject<Integer> scoreSubject = PublishSubject.create();
    private final PublishSubject<Integer> followerSubject = PublishSubject.create();

    private TcpResponseHandler tcpHandler = new TcpResponseHandler() {
        @Override
        public void onResponse(String tag, short cid, short sid, JsonData jsonData) {
            // Stays -1 for any sid other than 10 or 59, and nothing is emitted then.
            int score = -1;
            switch (sid) {
                case 10:
                    score = StringUtils.parseInt(jsonData.mJsonData.optString("score"));
                    ChannelDataController.getInstance().setSequence(score);
                    scoreSubject.onNext(score);
                    break;
                case 59:
                    if (jsonData == null) {
                        return;
                    }
                    String uid = jsonData.mJsonData.optString("uid");
                    SpeakerModel speaker = ChannelDataController.getInstance().getMicQueue().getTopSpeaker();
                    // A count for any uid other than the current top speaker's, or one that
                    // arrives with no top speaker, is dropped without being stored or emitted.
                    if (speaker != null && speaker.uid.equals(uid)) {
                        score = jsonData.mJsonData.optInt("follower_num");
                        ChannelDataController.getInstance().setExtraFlag(score);
                        followerSubject.onNext(score);
                    } else {
                        return;
                    }
                    break;
                default:
                    break;
            }
        }
    };

    private FollowManager() {
    }

    public static FollowManager getInstance() {
        return INSTANCE;
    }

    public void register() {
        // The -1 emissions reach only subscribers already attached, and AnchorFollowView shows
        // them as "-".
        scoreSubject.onNext(-1);
        followerSubject.onNext(-1);
        EventBusUtils.register(this);
        // Both listeners share the tag "RoomDataManager", so the single cancel in unregister
        // removes them together.
        TcpHelper.getInstance().recvBroadcast("RoomDataManager", (short) 6144, (short) 10, true, tcpHandler);
        TcpHelper.getInstance().recvBroadcast("RoomDataManager", (short) 6144, (short) 59, true, tcpHandler);
    }

    public void unregister() {
        TcpHelper.getInstance().cancel("RoomDataManager");
        EventBusUtils.unregister(this);
    }

    public Observable<Integer> getScoreObservable() {
        return scoreSubject.observeOn(AndroidSchedulers.mainThread());
    }

    public Observable<Integer> getFollowerObservable() {
        // observeOn moves delivery to the main thread, so subscribers can update views directly in
        // onNext.
        return followerSubject.observeOn(AndroidSchedulers.mainThread());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(MicQueueEvent micQueueEvent) {
        switch (micQueueEvent.type) {
            // Requests follow data for the top speaker when the event type is 3. The reply is
            // expected to come back as the sid 59 broadcast handled above.
            case 3:
                SpeakerModel speaker = ChannelDataController.getInstance().getMicQueue().getTopSpeaker();
                if (speaker != null)
                    ChannelRequester.getInstance(AppContext.getInstance()).requestFollow(StringUtils.parseInt(speaker.uid));
                break;
        }
    }
}
