package com.netease.cc.common.anim;

import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;

/**
 * Animations shared by the screens.
 */
public class AnimationFactory {

    private static final long LOADING_TURN_DURATION = 1000L;

    /**
     * A spinner: turns the view about its centre, one turn a second, until cancelled.
     */
    public static Animation createLoadingAnimation() {
        RotateAnimation animation = new RotateAnimation(0f, 360f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(LOADING_TURN_DURATION);
        animation.setInterpolator(new LinearInterpolator());
        animation.setRepeatCount(Animation.INFINITE);
        return animation;
    }
}
