/*
 * Lets controllers reach the activity and child fragment manager of whatever hosts the room,
 * without depending on the host's type.
 */
package com.netease.cclivetv.activity.channel.controllers.base;

import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

public interface ControllerHost<H> {

    public FragmentActivity getActivity();

    public FragmentManager getChildFragmentManager();

}
