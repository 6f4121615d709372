/*
 * Holds a list item that shows a line of tip text set through setTips.
 */
package com.netease.cclivetv.activity.main.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.netease.cclivetv.R;

public class BottomTipsViewHolder extends RecyclerView.ViewHolder {

    @BindView(R.id.tv_bottom_tips)
    TextView tvTips;

    public BottomTipsViewHolder(View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);
    }

    /**
     * Overwrites the text on every call.
     */
    public void setTips(String tips) {
        tvTips.setText(tips);
    }

}
