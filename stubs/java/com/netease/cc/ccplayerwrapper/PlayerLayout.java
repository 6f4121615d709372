/*
 * Stand-in for the player SDK's video view: a black area the video would be drawn in, with the
 * SDK's stream info overlay (hidden until a player is told to show it, command 206).
 */
package com.netease.cc.ccplayerwrapper;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

public class PlayerLayout extends FrameLayout {

    private final TextView infoView;

    public PlayerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.BLACK);
        infoView = new TextView(context);
        infoView.setTextColor(Color.WHITE);
        infoView.setVisibility(GONE);
        addView(infoView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public View getInfoView() {
        return infoView;
    }

    void showInfo(boolean show, String info) {
        infoView.setText(info);
        infoView.setVisibility(show ? VISIBLE : GONE);
    }
}
