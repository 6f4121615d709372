/*
 * Declares one method that hands a ViewGroup to its caller.
 */
package com.netease.cclivetv.activity.main.callback;

import android.view.ViewGroup;

public interface ContainerProvider {
    ViewGroup getContainer();
}
