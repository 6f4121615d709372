/*
 * Holds a date-heading row of the history list. The constructor binds mTvTimeTitle through
 * ButterKnife, and setTitle writes the given text into it.
 */
package com.netease.cclivetv.activity.history.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.netease.cclivetv.R;

public class HistoryTimeTitleViewHolder extends RecyclerView.ViewHolder {

    @BindView(R.id.tv_time_title)
    TextView mTvTimeTitle;

    public HistoryTimeTitleViewHolder(View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);
    }

    public void setTitle(String text) {
        mTvTimeTitle.setText(text);
    }
}
