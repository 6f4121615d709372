/*
 * Holds the back-to-top list item and binds its text view through ButterKnife. A key listener on
 * that view turns a remote's Back key press into a call to the listener's onBackToTopClick.
 */
package com.netease.cclivetv.activity.main.holder;

import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.netease.cclivetv.R;
import com.netease.cclivetv.activity.main.callback.LiveItemActionListener;

public class BackToTopViewHolder extends RecyclerView.ViewHolder {

    @BindView(R.id.img_back_to_top)
    public TextView tvBackTop;

    /**
     * The listener may be null; in that case Back is not handled here.
     */
    public BackToTopViewHolder(View itemView, final LiveItemActionListener listener) {
        super(itemView);
        ButterKnife.bind(this, itemView);
        tvBackTop.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only ACTION_DOWN counts, so one press fires once. Returning true stops the key
                // from being handled further.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN && listener != null) {
                    listener.onBackToTopClick();
                    return true;
                }
                return false;
            }
        });

    }

}
