/*
 * Feeds a staggered TV grid with the follow list: live cards that open a room when clicked, and
 * full-width footer rows for tips, loading and a retry button. Rows are FollowListItem values in
 * one list; their viewType picks the holder in onCreateViewHolder and the span and binding in
 * onBindViewHolder. setCoverSize has to run before holders are created, because the live holder
 * reads the cover height in its constructor and bind reads both sizes. Focus handling calls
 * setItemSelectedAt to zoom and tint a live card, and retry clicks go to the
 * LiveItemActionListener.
 */
package com.netease.cclivetv.activity.follow;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.netease.cc.common.image.ImageLoader;
import com.netease.cc.utils.AppResHelper;
import com.netease.cc.utils.ThrottledClickListener;
import com.netease.cc.utils.StringUtils;
import com.netease.cclivetv.R;
import com.netease.cclivetv.activity.channel.enterroom.EnterRoomBuilder;
import com.netease.cclivetv.activity.main.holder.BottomErrorViewHolder;
import com.netease.cclivetv.activity.main.holder.BottomLoadingViewHolder;
import com.netease.cclivetv.activity.main.holder.BottomTipsViewHolder;
import com.netease.cclivetv.activity.main.callback.LiveItemActionListener;
import com.netease.cclivetv.activity.main.model.LiveItemModel;
import com.netease.cclivetv.activity.main.view.HoverAnimationUtils;
import com.netease.cclivetv.widget.tvrecyclerView.widget.StaggeredGridLayoutManager;

import java.util.ArrayList;
import java.util.List;

public class MyFollowLiveListAdapter extends RecyclerView.Adapter {

    /**
     * Cover width in pixels, passed to the image loader as the requested size.
     */
    private int coverWidth;

    /**
     * Cover height in pixels; it is 0 until setCoverSize is called.
     */
    private int coverHeight;

    /**
     * Span given to footer rows so they fill the whole grid row, while live cards take 1.
     */
    private int fullSpanCount;

    /**
     * getItems returns this same list, so edits made through it bypass the notify calls made in
     * this class.
     */
    private List<FollowListItem> items = new ArrayList<>();

    /**
     * May stay null, in which case retry clicks do nothing.
     */
    private LiveItemActionListener listener;

    /**
     * 若要更改直播卡片模块UI，请直接修改item_live_list.xml布局文件
     */
    class FollowLiveViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.layout_live_card)
        ViewGroup mLayoutLiveCard;

        @BindView(R.id.img_cover)
        ImageView mImgCover;

        @BindView(R.id.tv_title)
        TextView mTvTitle;

        @BindView(R.id.layout_live_item_bottom)
        ViewGroup mLayoutBottom;

        @BindView(R.id.tv_anchor_nick)
        TextView mTvAnchorNick;

        @BindView(R.id.tv_hot_score)
        TextView mTvHotScore;

        @BindView(R.id.tv_game_name)
        TextView mTvGameName;

        /**
         * The cover height is copied in once at creation, so a later setCoverSize call does not
         * resize holders that already exist.
         */
        public FollowLiveViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            ViewGroup.LayoutParams layoutParams = mImgCover.getLayoutParams();
            layoutParams.height = coverHeight;
            mImgCover.setLayoutParams(layoutParams);
        }

        /**
         * A null item binds nothing, and the holder keeps whatever it showed before.
         */
        public void bind(final LiveItemModel item) {
            if (item != null) {
                mTvTitle.setText(item.title);
                mTvAnchorNick.setText(item.nickname);
                mTvHotScore.setText(StringUtils.formatCount(item.heatScore));
                ImageLoader.loadImageForType(item.gametype, mImgCover, item.cover, coverWidth, coverHeight);
                // A new listener replaces the old one on each bind, so a recycled card always
                // opens the room of the item it was bound to last.
                itemView.setOnClickListener(new ThrottledClickListener() {
                    @Override
                    public void onThrottledClick(View v) {
                        EnterRoomBuilder.enterRoom(itemView.getContext(), item);
                    }
                });
                // GONE takes no layout space, so a card without a valid game name shows no empty
                // label.
                if (StringUtils.isValid(item.gamename)) {
                    mTvGameName.setVisibility(View.VISIBLE);
                    mTvGameName.setText(item.gamename);
                } else {
                    mTvGameName.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Looks views up by id on the given view instead of through a holder, so it works for any view
     * inflated from item_live_list. Selecting zooms in, shows the title and tints the bottom bar.
     * Deselecting zooms out, hides the title and makes the bar transparent. Both animation calls
     * get the argument 200.
     */
    private void setItemSelected(View itemView, boolean selected) {
        TextView mTvTitle = (TextView) itemView.findViewById(R.id.tv_title);
        ViewGroup mLayoutBottom = (ViewGroup) itemView.findViewById(R.id.layout_live_item_bottom);
        int colorId;
        if (selected) {
            HoverAnimationUtils.zoomIn(itemView, 200);
            mTvTitle.setVisibility(View.VISIBLE);
            colorId = R.color.color_10p_a4dcff;
        } else {
            HoverAnimationUtils.zoomOut(itemView, 200);
            mTvTitle.setVisibility(View.GONE);
            colorId = R.color.color_transparent;
        }
        mLayoutBottom.setBackgroundColor(AppResHelper.getColor(colorId));
    }

    public List<FollowListItem> getItems() {
        return items;
    }

    public void setCoverSize(int coverWidth, int coverHeight, int fullSpanCount) {
        this.coverWidth = coverWidth;
        this.coverHeight = coverHeight;
        this.fullSpanCount = fullSpanCount;
    }

    /**
     * Out-of-range positions, such as -1 (RecyclerView.NO_POSITION), are ignored, and so are
     * non-live rows, so footer rows never zoom or change tint.
     */
    public void setItemSelectedAt(View itemView, int position, boolean selected) {
        if (position >= 0 && position < items.size()) {
            FollowListItem item = items.get(position);
            if (item.viewType == FollowListItem.VIEW_LIVE) {
                setItemSelected(itemView, selected);
            }
        }
    }

    /**
     * Appends a single row and reports it at the old size. With 10 rows, the new row is reported
     * as inserted at 10. A null item is ignored.
     */
    public void addItem(FollowListItem item) {
        if (item != null) {
            int startPos = items.size();
            items.add(item);
            notifyItemRangeInserted(startPos, 1);
        }
    }

    public void setListener(LiveItemActionListener listener) {
        this.listener = listener;
    }

    /**
     * When cleared is set, the old rows are dropped and reported removed first. Null or empty
     * input then adds nothing. New rows are always appended: 10 rows plus 5 gives
     * notifyItemRangeInserted(10, 5).
     */
    public void replaceItems(List<FollowListItem> liveInfoModels, boolean cleared) {
        if (cleared) {
            int removed = items.size();
            items.clear();
            notifyItemRangeRemoved(0, removed);
        }
        if (liveInfoModels != null && liveInfoModels.size() != 0) {
            int start = items.size();
            int count = liveInfoModels.size();
            // Inserting at index start, which is the current size, appends the new rows after any
            // existing ones.
            items.addAll(start, liveInfoModels);
            notifyItemRangeInserted(start, count);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Returns the same int that onCreateViewHolder switches on, so each row gets the holder
        // class its case in onBindViewHolder casts to.
        return items.get(position).viewType;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The params are those of the custom StaggeredGridLayoutManager. The span is rewritten on
        // every bind because a recycled holder keeps the span from its last row.
        StaggeredGridLayoutManager.LayoutParams layoutParams = (StaggeredGridLayoutManager.LayoutParams) holder.itemView.getLayoutParams();
        FollowListItem item = items.get(position);
        switch (item.viewType) {
            case FollowListItem.VIEW_LIVE:
                // A live card takes one column, while footer rows take fullSpanCount columns, for
                // example 4 if setCoverSize was given 4.
                layoutParams.span = 1;
                ((FollowLiveViewHolder) holder).bind(item.liveItem);
                break;
            case FollowListItem.VIEW_TIPS:
                layoutParams.span = fullSpanCount;
                ((BottomTipsViewHolder) holder).setTips(item.tipText);
                break;
            case FollowListItem.VIEW_LOADING:
                layoutParams.span = fullSpanCount;
                ((BottomLoadingViewHolder) holder).restartAnimation();
                break;
            case FollowListItem.VIEW_ERROR:
                layoutParams.span = fullSpanCount;
                ((BottomErrorViewHolder) holder).setRetryClickListener(new ThrottledClickListener() {
                    @Override
                    public void onThrottledClick(View v) {
                        if (listener != null) {
                            listener.onRetryClick();
                        }
                    }
                });
                break;
        }
        // Reapplying the params makes the span written above take effect for this bind.
        holder.itemView.setLayoutParams(layoutParams);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        // Each of the four FollowListItem view types inflates its own layout.
        switch (viewType) {
            case FollowListItem.VIEW_LIVE:
                holder = new FollowLiveViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_live_list, parent, false));
                break;
            case FollowListItem.VIEW_TIPS:
                holder = new BottomTipsViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_bottom_tips, parent, false));
                break;
            case FollowListItem.VIEW_LOADING:
                holder = new BottomLoadingViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_list_bottom_loading, parent, false));
                break;
            case FollowListItem.VIEW_ERROR:
                holder = new BottomErrorViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_list_bottom_network_error, parent, false), null);
                break;
        }
        return holder;
    }

}
