/*
 * Stand-in for the release-channel reader that the app calls under this name: it reads the
 * channel written into the installed package. No channel is written into a package here, so it
 * answers null and the callers' defaults apply.
 */
package com.leon.channel.a;

import android.content.Context;

public class a_2 {
    public static String a(Context context) {
        return null;
    }
}
