/*
 * Inflates the feedback layout as a plain fragment with no bound views or listeners. setEnabled
 * only stores its flag in the enabled field, and onDestroy adds nothing beyond the superclass.
 */
package com.netease.cclivetv.activity.ucenter.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.netease.cclivetv.R;

public class FeedbackFragment extends Fragment {
    boolean enabled = false;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_feedback, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
