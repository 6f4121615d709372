/*
 * Adds an active flag that callers set and read; nothing here changes it on its own.
 */
package com.netease.cclivetv.activity.channel.setttings.fragment;

import com.netease.cc.rx.BaseRxFragment;

public class BaseSettingsFragment extends BaseRxFragment{
    private boolean active;

    public void setActive(boolean active) {
        this.active = active;
    }

    public boolean isActive(){
        return active;
    }

}
