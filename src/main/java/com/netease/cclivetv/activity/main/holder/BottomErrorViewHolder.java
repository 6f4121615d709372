/*
 * Holds a list item with a retry view that answers two inputs. A click runs whatever listener
 * setRetryClickListener installed. A Back key press calls the shared listener's onBackToTopClick,
 * just as the back-to-top item does.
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

public class BottomErrorViewHolder extends RecyclerView.ViewHolder {

    @BindView(R.id.tv_retry)
    TextView mTvRetry;

    public BottomErrorViewHolder(View itemView, final LiveItemActionListener listener) {
        super(itemView);
        ButterKnife.bind(this, itemView);

        mTvRetry.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Fires on ACTION_DOWN only and only with a non-null listener; otherwise the key
                // passes on unhandled.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN && listener != null) {
                    listener.onBackToTopClick();
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Replaces any earlier click listener; until this is called, clicks on the retry view do
     * nothing here.
     */
    public void setRetryClickListener(View.OnClickListener listener) {
        mTvRetry.setOnClickListener(listener);
    }

}
