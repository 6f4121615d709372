/*
 * Adds DialogFragments through a FragmentManager without showing duplicates or crashing when the
 * activity state has been saved. Every overload funnels into the five-argument showDialog. That
 * overload drops the call if the activity or manager is null, and skips it when a fragment with
 * the same tag exists or the dialog is already added, unless allowDup is set. commitDialog then
 * does the add.
 */
package com.netease.cc.utils;

import android.app.Activity;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

public class DialogUtils {

    public static void showDialog(Activity activity, FragmentManager manager, DialogFragment dialog) {
        showDialog(activity, manager, false, dialog);
    }

    public static void showDialog(Activity activity, FragmentManager manager, DialogFragment dialog, String tag) {
        showDialog(activity, manager, false, dialog, tag);
    }

    public static void showDialog(Activity activity, FragmentManager manager, boolean allowDup, DialogFragment dialog) {
        if (dialog == null) {
            return;
        }
        // With no tag given, the dialog's simple class name is the tag, so two instances of one
        // dialog class count as duplicates.
        String tag = dialog.getClass().getSimpleName();
        showDialog(activity, manager, allowDup, dialog, tag);
    }

    public static void showDialog(Activity activity, FragmentManager manager, boolean allowDup, DialogFragment dialog, String tag) {
        if (activity == null || manager == null) {
            return;
        }

        // allowDup skips both the tag lookup and the isAdded check.
        if (allowDup || (manager.findFragmentByTag(tag) == null && !dialog.isAdded())) {
            commitDialog(activity, manager, dialog, tag);
        }
    }

    /**
     * 屏蔽 IllegalStateException
     */
    public static void commitDialog(Activity activity, FragmentManager manager, DialogFragment dialog, String tag) {
        // A finishing activity is skipped, so no dialog is added to a screen that is going away.
        if (manager == null || dialog == null || tag == null || activity == null || activity.isFinishing()) {
            return;
        }

        FragmentTransaction ft = manager.beginTransaction();
        ft.add(dialog, tag);
        // The state-loss commit is what keeps this from throwing IllegalStateException after
        // onSaveInstanceState.
        ft.commitAllowingStateLoss();
    }
}
