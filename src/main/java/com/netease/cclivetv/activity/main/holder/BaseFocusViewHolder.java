/*
 * Base for list items that scale with focus: the constructor puts a focus listener on the whole
 * item view, and that listener forwards each change to applyFocusAnimation.
 */
package com.netease.cclivetv.activity.main.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.netease.cclivetv.activity.main.view.HoverAnimationUtils;

public abstract class BaseFocusViewHolder extends RecyclerView.ViewHolder {

    public BaseFocusViewHolder(View itemView) {
        super(itemView);
        itemView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                applyFocusAnimation(v, hasFocus);
            }
        });
    }

    /**
     * Zooms in on gaining focus and out on losing it, both with duration 200; subclasses may
     * override this to change the effect.
     */
    protected void applyFocusAnimation(View v, boolean hasFocus) {
        if (hasFocus) {
            HoverAnimationUtils.zoomIn(v, 200L);
        } else {
            HoverAnimationUtils.zoomOut(v, 200L);
        }
    }

}
