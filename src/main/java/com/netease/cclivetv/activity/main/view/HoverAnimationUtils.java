/*
 * Static focus-effect helpers for views. They can scale a view up by a fixed pixel amount and back
 * with ViewPropertyAnimator, resize its FrameLayout params to the same enlarged size with adjusted
 * margins, or shake it horizontally. The shared static animating flag, which the shake's listener
 * sets and clears, blocks a new shake while one is running.
 */
package com.netease.cclivetv.activity.main.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;

import com.netease.cc.utils.AppResHelper;
import com.netease.cclivetv.R;

public class HoverAnimationUtils {

    /**
     * The extra width in pixels added when hovered, read once when the class loads.
     */
    public final static int HOVER_ZOOM_OUT_WIDTH = AppResHelper.getDimensionPixelOffset2(R.dimen.width_hover_zoom_out);

    public static boolean animating = false;

    public static void zoomIn(@Nullable final View root, long dur) {
        if (null == root) {
            return;
        }

        // The scale makes the width grow by exactly HOVER_ZOOM_OUT_WIDTH pixels, and the height
        // uses the same factor. For example, a width of 200 with 20 extra gives 220/200 = 1.1.
        float zoomScale = (float) (root.getWidth() + HOVER_ZOOM_OUT_WIDTH) / root.getWidth();
        root.animate().scaleX(zoomScale)
                .scaleY(zoomScale)
                .setDuration(dur)
                .start();
    }

    public static void zoomOut(@Nullable final View root, long dur) {
        if (null == root) {
            return;
        }

        root.animate().scaleX(1f)
                .scaleY(1f)
                .setDuration(dur)
                .start();
    }

    /**
     * Changes layout params instead of the scale, and requires the view's params to be
     * FrameLayout.LayoutParams. For orgW 200, orgH 100 and 20 extra, the view becomes 220x110 with
     * a top margin of (100-110)/2 = -5. Its right margin becomes the banner-list width minus 10.
     * When hover is false, size and margins go back to the originals.
     */
    public static void resizeForHover(@Nullable final View root, long dur, boolean hover, int orgW, int orgH) {
        if (null == root) {
            return;
        }
        float zoomScale = (float) (orgW + HOVER_ZOOM_OUT_WIDTH) / orgW;
        int newWidth = (int) (orgW * zoomScale);
        int newHeight = (int) (orgH * zoomScale);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) root.getLayoutParams();
        params.width = hover ? newWidth : orgW;
        params.height = hover ? newHeight : orgH;
        if (hover) {
            params.setMargins(0, (orgH - newHeight) / 2, AppResHelper.getDimensionPixelOffset2(R.dimen.width_banner_list)
                    - (newWidth - orgW) / 2, 0);
        } else {
            params.setMargins(0, 0, AppResHelper.getDimensionPixelOffset2(R.dimen.width_banner_list), 0);
        }
        root.setLayoutParams(params);
    }

    public static void shakeTranslation(@Nullable View v, boolean left) {
        // Any shake call made while the flag is set is dropped, whichever view it targets.
        if (animating) {
            return;
        }

        // The keyframe offsets decay in size and end at 0, so the view settles back in place. With
        // left set, the first swing goes to the left.
        ObjectAnimator animator = ObjectAnimator.ofFloat(v, "translationX"
                , left ? new float[]{-30f, 20f, -10f, 5f, 0f} : new float[]{30f, -20f, 10f, -5f, 0f});

        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                animating = true;
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                super.onAnimationCancel(animation);
                // Clearing the flag on both cancel and end makes sure a stopped shake never blocks
                // later ones.
                animating = false;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                animating = false;
            }
        });
        animator.setInterpolator(new LinearInterpolator());
        animator.setDuration(500);
        animator.start();
    }
}
