/*
 * Fragment that only inflates the transition layout; as a BaseRxFragment it gets its subscription
 * and binding cleanup.
 */
package com.netease.cclivetv.activity.channel;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.netease.cc.rx.BaseRxFragment;
import com.netease.cclivetv.R;

/**
 * 直播间过渡页
 * 频道模板未知时显示，模板确定后由{@link ChannelActivity}换成对应的直播间
 */
public class ChannelTransitionFragment extends BaseRxFragment {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the view to container itself.
        return inflater.inflate(R.layout.fragment_channel_transition, container, false);
    }
}
