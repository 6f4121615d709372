/*
 * Feeds a RecyclerView with a mixed list of section titles and live room cards. setItems copies
 * the given list and redraws, and each entry's mViewType picks the holder: 0 and 1 give a card, 2
 * and 3 give a title row. On click, cards hand their item to the LiveItemCallback and log one of
 * two analytics events. Focus changes arrive from outside through setItemSelectedAt, which zooms
 * and restyles the card view it is given.
 */
package com.netease.cclivetv.activity.channel.controllers.adapter;

import android.content.Context;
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
import com.netease.cc.utils.CollectionUtils;
import com.netease.cc.utils.DensityUtil;
import com.netease.cc.utils.StringUtils;
import com.netease.cc.utils.ThrottledClickListener;
import com.netease.cc.utils.UMengAnalytics;
import com.netease.cclivetv.AppContext;
import com.netease.cclivetv.R;
import com.netease.cclivetv.activity.channel.controllers.callback.LiveItemCallback;
import com.netease.cclivetv.activity.channel.controllers.model.ExitRecommendListModel;
import com.netease.cclivetv.activity.main.model.LiveItemModel;
import com.netease.cclivetv.activity.main.view.HoverAnimationUtils;

import java.util.ArrayList;
import java.util.List;

public class ExitRecommendAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context       context;
    private LayoutInflater inflater;
    /**
     * This is the adapter's own copy of the caller's list. Adding or removing entries in the
     * caller's list shows only after setItems is called again.
     */
    private List<ExitRecommendListModel> items = new ArrayList<ExitRecommendListModel>();

    /**
     * Receives the item of a clicked card. It may be null, and then a click only logs the
     * analytics event.
     */
    private LiveItemCallback listener;


    @Override
    public int getItemCount() {
        return items.size();
    }

    public ExitRecommendAdapter(Context context, LiveItemCallback cb) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.listener = cb;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // View types come from each entry's mViewType: 0 and 1 share the card layout, and 2 and 3
        // share the title layout. One holder class serves each pair, and onBindViewHolder tells
        // the two apart.
        switch (viewType) {
            case 0:
            case 1:
                // Inflating with parent but attachToRoot false gives the item view layout params
                // from the RecyclerView, which the holder constructor then resizes.
                return new ExitRecommendViewHolder(inflater.inflate(R.layout.item_room_live_list, parent, false));
            case 2:
            case 3:
                return new LiveTitleViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.title_exit_recommend, parent, false));
        }
        return null;
    }

    /**
     * Zooms target over 200 ms. When selected, it shows the title and tints the bottom bar; when
     * not, it zooms back, hides the title with INVISIBLE so the card keeps its height, and clears
     * the bar. target must contain tv_title and layout_live_item_bottom.
     */
    private void applySelectionStyle(View target, boolean isSelected) {
        TextView title = (TextView) target.findViewById(R.id.tv_title);
        ViewGroup bottomLayout = (ViewGroup) target.findViewById(R.id.layout_live_item_bottom);

        if (isSelected) {
            HoverAnimationUtils.zoomIn(target, 200L);
            title.setVisibility(View.VISIBLE);

            bottomLayout.setBackgroundColor(AppResHelper.getColor(R.color.color_10p_a4dcff));
        } else {
            HoverAnimationUtils.zoomOut(target, 200L);
            title.setVisibility(View.INVISIBLE);

            bottomLayout.setBackgroundColor(AppResHelper.getColor(R.color.color_transparent));
        }
    }

    /**
     * 设置选中时的标题 动画
     *
     * @param position
     */
    public void setItemSelectedAt(View target, int position, boolean isSelected) {
        // position only guards against a stale index, e.g. position 5 with three items returns
        // without touching target. Otherwise position is unused, and the style goes to the view
        // passed in.
        if (position < 0 || position >= items.size()) {
            return;
        }
        applySelectionStyle(target, isSelected);
    }

    /**
     * The list passed in must not be null, because addAll would throw. notifyDataSetChanged then
     * rebinds every row.
     */
    public void setItems(List<ExitRecommendListModel> items) {
        this.items.clear();
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // -1 is returned only for an empty list and matches no case in onCreateViewHolder or
        // onBindViewHolder. Otherwise the entry's own mViewType is returned.
        return CollectionUtils.isListEmpty(items) ? -1 : items.get(position).mViewType;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        switch (getItemViewType(position)) {
            case 2:
                ((LiveTitleViewHolder) holder).bindTitle(true);
                break;
            case 0:
            case 1:
                ((ExitRecommendViewHolder) holder).bind(items.get(position), getItemViewType(position) == 0);
                break;
            case 3:
                ((LiveTitleViewHolder) holder).bindTitle(false);
                break;
            default:
                break;
        }
    }

    /**
     * 直播间Title
     */
    class LiveTitleViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.tv_title)
        TextView mTvTitle;

        public LiveTitleViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        /**
         * isExit true shows the watch history text; false shows the live recommend text.
         */
        public void bindTitle(boolean isExit) {
            mTvTitle.setText(isExit ? R.string.text_watch_history : R.string.text_live_recommend);
        }
    }


    /**
     * 直播间卡片
     */
    class ExitRecommendViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.img_cover)
        ImageView mImgCover;
        @BindView(R.id.tv_title)
        TextView  mTvTitle;
        @BindView(R.id.tv_anchor_nick)
        TextView  mTvAnchorNick;
        @BindView(R.id.tv_hot_score)
        TextView  mTvHotScore;

        public ExitRecommendViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);

            // 直播间卡片封面图,宽高
            ViewGroup.LayoutParams layoutParams = itemView.getLayoutParams();
            // Fixes the card at 198 by 143 dp and the cover at 198 by 111 dp, converted to pixels
            // for the current density, whatever sizes the layout declares.
            layoutParams.width = DensityUtil.dp2px(AppContext.getInstance(), 198);
            layoutParams.height = DensityUtil.dp2px(AppContext.getInstance(), 143);
            itemView.setLayoutParams(layoutParams);

            ViewGroup.LayoutParams layoutParams1 = mImgCover.getLayoutParams();
            layoutParams1.width = DensityUtil.dp2px(AppContext.getInstance(), 198);
            layoutParams1.height = DensityUtil.dp2px(AppContext.getInstance(), 111);
            mImgCover.setLayoutParams(layoutParams1);
        }

        public void bind(final LiveItemModel item, final boolean isShowHistory) {
            if (item != null) {
                mTvTitle.setText(item.title);
                mTvAnchorNick.setText(item.nickname);
                mTvHotScore.setText(StringUtils.formatCount(item.heatScore));

                // Requests the cover at the same 198 by 111 dp it is shown at, and hands gametype
                // on to ImageLoader as given.
                ImageLoader.loadImageForType
                        (item.gametype, mImgCover, item.cover, DensityUtil.dp2px(AppContext.getInstance(), 198),
                                DensityUtil.dp2px(AppContext.getInstance(), 111));

                // A new listener is set on every bind, so a recycled holder reports the item it
                // was last bound to. A null item leaves the previous listener and texts in place.
                itemView.setOnClickListener(new ThrottledClickListener() {
                    @Override
                    public void onThrottledClick(View v) {
                        if (listener != null) {
                            listener.onItemSelected(item);
                        }
                        UMengAnalytics.onEvent(AppContext.getInstance(), isShowHistory ? "1_0_0_zhibo_history" : "1_0_0_zhibo_tuijian");
                    }
                });

            }
        }
    }
}
