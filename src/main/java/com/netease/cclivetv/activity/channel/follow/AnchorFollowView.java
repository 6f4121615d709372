/*
 * Binds an anchor panel found in a parent view to the top speaker of the channel's mic queue:
 * avatar, nick, follower count and a follow button. The constructor looks up the views, wires the
 * click and focus listeners, then bindAnchor fills the panel from the current top speaker.
 * bindAnchor also registers for event-bus events and subscribes to follower counts from
 * FollowManager. The event handlers keep the panel current. A CcEvent of type 7 re-reads the
 * follow state, an AttentionResult sets the button and shows its tip, and MicQueueEvent types 2
 * and 7 rebind the panel to the new top speaker. onDestroy ends both the subscriptions and the
 * event-bus registration.
 */
package com.netease.cclivetv.activity.channel.follow;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.netease.cc.common.image.ImageLoader;
import com.netease.cc.common.log.Log;
import com.netease.cc.common.tcp.event.base.CcEvent;
import com.netease.cc.common.ui.CircleImageView;
import com.netease.cc.common.ui.ToastUtils;
import com.netease.cc.rx.SilentSubscriber;
import com.netease.cc.utils.AppResHelper;
import com.netease.cc.utils.EventBusUtils;
import com.netease.cc.utils.RxUtils;
import com.netease.cc.utils.StringUtils;
import com.netease.cc.utils.ThrottledClickListener;
import com.netease.cc.utils.UMengAnalytics;
import com.netease.cc.utils.UidRealmUtils;
import com.netease.cclivetv.AppContext;
import com.netease.cclivetv.R;
import com.netease.cclivetv.activity.channel.roomdata.ChannelDataController;
import com.netease.cclivetv.activity.channel.roomdata.attention.AttentionResult;
import com.netease.cclivetv.activity.channel.roomdata.micqueue.MicQueueEvent;
import com.netease.cclivetv.activity.channel.roomdata.micqueue.SpeakerModel;
import com.netease.cclivetv.controller.login.LoginController;
import com.netease.cclivetv.controller.uinfo.UserInfoManager;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.Subscription;
import rx.subscriptions.CompositeSubscription;

public class AnchorFollowView {
    /**
     * Set only by refreshFollowState and the AttentionResult handler; a click asks for the
     * opposite of this value.
     */
    private boolean isFollowing;
    private FragmentActivity activity;
    private String logTag;
    private CompositeSubscription subscriptions;

    private CircleImageView avatarView;
    private TextView nickView;
    private TextView followsView;
    private Button followButton;

    public AnchorFollowView(FragmentActivity activity, View parent, String tag) {
        this.activity = activity;
        this.logTag = tag;
        avatarView = (CircleImageView) parent.findViewById(R.id.img_anchor_avatar);
        nickView = (TextView) parent.findViewById(R.id.tv_anchor_nick);
        followsView = (TextView) parent.findViewById(R.id.tv_anchor_follows);
        followButton = (Button) parent.findViewById(R.id.btn_follow);
        followButton.setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onThrottledClick(View view) {
                // A logged-in click with a top speaker requests the inverse of isFollowing for
                // that speaker's uid, parsed to int. The button text changes later, when an
                // AttentionResult arrives.
                if (LoginController.getInstance().isLoggedIn()) {
                    SpeakerModel model = ChannelDataController.getInstance().getMicQueue().getTopSpeaker();
                    if (model != null) {
                        UserInfoManager.getInstance().setFollow(StringUtils.parseInt(model.uid), !isFollowing);
                    }
                } else {
                    LoginController.getInstance().showLoginDialog(AnchorFollowView.this.activity);
                }
                // The analytics event is recorded on every click, logged in or not.
                UMengAnalytics.onEvent(AppContext.getInstance(), "1_0_0_zhibo_menu_like");
            }
        });
        followButton.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    // Only gaining focus posts the event; losing focus posts nothing.
                    EventBus.getDefault().post(new CcEvent(35));
                }
            }
        });
        bindAnchor();
    }

    private void unsubscribeAll() {
        if (subscriptions != null) subscriptions.unsubscribe();
    }

    private void setNick(String nick) {
        nickView.setText(nick);
    }

    private void loadAvatar(String url) {
        ImageLoader.displayImage(activity, url, avatarView);
    }

    private void updateFollowCount(int count) {
        Log.info(logTag, "anchor follow is" + count, false);
        if (ChannelDataController.getInstance().getMicQueue().getTopSpeaker() != null) {
            // A negative count shows "-". FollowManager.register emits -1, so the count resets to
            // "-" when registration runs.
            followsView
                    .setText(AppResHelper.getString2(R.string.text_follow_num, (count >= 0) ? String.valueOf(count) : "-"));
            followsView.setVisibility(View.VISIBLE);
        } else {
            followsView.setVisibility(View.GONE);
        }
    }

    private void addSubscription(Subscription subscription) {
        // Created lazily on the first add, so unsubscribeAll has nothing to do if nothing was ever
        // subscribed.
        if (subscriptions == null) subscriptions = new CompositeSubscription();
        subscriptions.add(subscription);
    }

    private void bindAnchor() {
        SpeakerModel model = ChannelDataController.getInstance().getMicQueue().getTopSpeaker();
        if (model != null) {
            loadAvatar(model.pUrl);
            setNick(model.nick);
            // The starting count comes from the value FollowManager stored through setExtraFlag.
            // The follower stream does not replay past values, so a count emitted before this
            // subscription would otherwise be missed.
            updateFollowCount(ChannelDataController.getInstance().getExtraFlag());
        } else {
            // With no top speaker the button is hidden; a later MicQueueEvent of type 2 or 7 with
            // a speaker makes it visible again.
            followButton.setVisibility(View.GONE);
            setNick("暂无主播");
            followsView.setText("");
            avatarView.setImageResource(R.drawable.icon_un_login);
        }

        // Registration happens here, inside the constructor, so every instance must be matched by
        // a call to onDestroy.
        EventBusUtils.register(this);

        this.addSubscription(FollowManager.getInstance().getFollowerObservable().subscribe(new SilentSubscriber<Integer>() {
            @Override
            public void onNext(Integer integer) {
                updateFollowCount(integer);
            }
        }));
    }

    public void onDestroy() {
        unsubscribeAll();
        EventBusUtils.unregister(this);
    }

    public void refreshFollowState() {
        SpeakerModel model = ChannelDataController.getInstance().getMicQueue().getTopSpeaker();
        if (model == null) {
            return;
        }
        // The anchor counts as followed when the uid set from UidRealmUtils holds the top
        // speaker's uid parsed as an int.
        if (UidRealmUtils.getUids().contains(StringUtils.parseInt(model.uid))) {
            followButton.setText(R.string.text_has_follow);
            isFollowing = true;
        } else {
            followButton.setText(R.string.text_follow_ta);
            isFollowing = false;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(CcEvent event) {
        if (event.type == 7) {
            refreshFollowState();
        }
    }

    /**
     * 关注结果事件
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(AttentionResult result) {
        if (result.isAttention()) {
            // The button changes only when the result targets the current top speaker. The tip
            // toast below is shown for every result, including non-attention ones.
            if (ChannelDataController.getInstance().getMicQueue().getTopUid().equals(String.valueOf(result.targetId))) {
                boolean isFollow = result.attentionOn;
                if (isFollow) {
                    followButton.setText(R.string.text_has_follow);
                    isFollowing = true;
                } else {
                    followButton.setText(R.string.text_follow_ta);
                    isFollowing = false;
                }
            }
        }
        ToastUtils.showToastSafely(AppContext.getInstance(), result.tipMessage, 0);
    }

    /**
     * Delivered on a background thread. The top speaker is read there, then passed through
     * justOnMainThread so the view changes happen on the main thread.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onEvent(MicQueueEvent micQueueEvent) {
        switch (micQueueEvent.type) {
            case 2:
            case 7:
                // Each matching event adds one more subscription to the composite; all of them are
                // released together in onDestroy.
                addSubscription(RxUtils.justOnMainThread(ChannelDataController.getInstance().getMicQueue().getTopSpeaker()).subscribe(
                        new SilentSubscriber<SpeakerModel>() {
                            @Override
                            public void onNext(SpeakerModel speaker) {
                                if (speaker != null) {
                                    loadAvatar(speaker.pUrl);
                                    setNick(speaker.nick);
                                    followButton.setVisibility(View.VISIBLE);
                                    refreshFollowState();
                                } else {
                                    avatarView.setImageResource(R.drawable.icon_un_login);
                                    setNick("暂无主播");
                                    followsView.setText("");
                                    followButton.setVisibility(View.GONE);
                                }
                            }
                        }
                ));
                break;
        }
    }
}
