/*
 * Holds one live-stream card in a RecyclerView. The constructor binds the card's views and fixes
 * the cover height. bindLiveItem then fills the text fields, loads the cover at the stored size
 * and sets a throttled click that enters the room and logs an analytics event. bindLiveItem relies
 * on the views and cover size that the constructor sets up.
 */
package com.netease.cclivetv.activity.category.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.netease.cc.common.image.ImageLoader;
import com.netease.cc.utils.StringUtils;
import com.netease.cc.utils.ThrottledClickListener;
import com.netease.cc.utils.UMengAnalytics;
import com.netease.cclivetv.AppContext;
import com.netease.cclivetv.R;
import com.netease.cclivetv.activity.channel.enterroom.EnterRoomBuilder;
import com.netease.cclivetv.activity.main.model.LiveItemModel;

public class SingleCategoryLiveViewHolder extends RecyclerView.ViewHolder {
    @BindView(R.id.layout_live_card)
    ViewGroup mLayoutLiveCard;
    @BindView(R.id.img_cover)
    ImageView mImgCover;
    @BindView(R.id.tv_title)
    TextView mTvTitle;
    @BindView(R.id.tv_anchor_nick)
    TextView mTvAnchorNick;
    @BindView(R.id.tv_hot_score)
    TextView mTvHotScore;

    private int coverWidth;
    private int coverHeight;

    public SingleCategoryLiveViewHolder(View itemView, int itemHeight, int itemWidth) {
        super(itemView);
        ButterKnife.bind(this, itemView);

        // Only the cover's height is forced here; its width keeps the layout value, and itemWidth
        // is kept only as the requested image width.
        ViewGroup.LayoutParams lp = mImgCover.getLayoutParams();
        lp.height = itemHeight;
        mImgCover.setLayoutParams(lp);

        this.coverHeight = itemHeight;
        this.coverWidth = itemWidth;
    }

    public void bindLiveItem(final LiveItemModel liveItem) {
        // A null item changes nothing, so a recycled holder keeps the texts, image and click
        // listener from its previous bind.
        if(null != liveItem) {
            mTvTitle.setText(liveItem.title);
            mTvAnchorNick.setText(liveItem.nickname);
            mTvHotScore.setText(StringUtils.formatCount(liveItem.heatScore));

            ImageLoader.loadImageForType(liveItem.gametype, mImgCover, liveItem.cover, coverWidth, coverHeight);
            // Each bind replaces the listener, so a click always enters the room of the item bound
            // last.
            itemView.setOnClickListener(new ThrottledClickListener() {
                @Override
                public void onThrottledClick(View v) {
                    EnterRoomBuilder.enterRoom(itemView.getContext(), liveItem);
                    UMengAnalytics.onEvent(AppContext.getInstance(), "1_0_0_game_zhibo");

                }
            });
        }
    }

}
