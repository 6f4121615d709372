/*
 * Shows the anchor-info settings page. onCreateView inflates the layout and binds mLayoutInfo, and
 * onViewCreated hands that container to an AnchorFollowView. onResume asks the presenter to
 * refresh the follow state, and onDestroyView tells it to tear down. The presenter exists only
 * after onViewCreated, so onResume and onDestroyView rely on the view having been created first.
 */
package com.netease.cclivetv.activity.channel.setttings.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.netease.cclivetv.R;
import com.netease.cclivetv.activity.channel.follow.AnchorFollowView;

public class AnchorInfoFragment extends BaseSettingsFragment {

    @BindView(R.id.layout_room_anchor_info)
    LinearLayout mLayoutInfo;

    private AnchorFollowView infoPresenter;

    public static AnchorInfoFragment newInstance() {
        return new AnchorInfoFragment();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        infoPresenter = new AnchorFollowView(getActivity(), mLayoutInfo, "AnchorInfoFragment");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_room_anchor_info, container, false);
        // The binding is kept in the inherited unbinder field, so this fragment does not hold it
        // itself.
        unbinder = ButterKnife.bind(this, root);
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        infoPresenter.refreshFollowState();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        infoPresenter.onDestroy();
    }
}
