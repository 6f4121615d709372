/*
 * Feeds a RecyclerView with live room cards of one layout, each optionally headed by a section
 * label. setItems copies the list and redraws. onBindViewHolder fills the texts and cover from the
 * entry and shows the label when mShowType is set, with its text picked by mViewType. It also
 * wires a click that hands the entry to the LiveItemCallback. Focus styling comes from outside
 * through setItemSelectedAt, which acts on the card's layout_detail child.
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
import com.netease.cclivetv.AppContext;
import com.netease.cclivetv.R;
import com.netease.cclivetv.activity.channel.controllers.callback.LiveItemCallback;
import com.netease.cclivetv.activity.channel.controllers.model.ExitRecommendListModel;
import com.netease.cclivetv.activity.main.view.HoverAnimationUtils;

import java.util.ArrayList;
import java.util.List;

public class RecommendAdapter extends RecyclerView.Adapter<RecommendAdapter.RecommendViewHolder> {
    private Context                      context;
    private LayoutInflater               inflater;
    private List<ExitRecommendListModel> items = new ArrayList<>();
    private LiveItemCallback                 listener;

    public RecommendAdapter(Context context, LiveItemCallback callback) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.listener = callback;
    }

    @Override
    public RecommendViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is ignored because every row uses the same card; types only choose the label
        // text in onBindViewHolder.
        return new RecommendViewHolder(inflater.inflate(R.layout.item_room_recommend_list, parent, false));
    }

    /**
     * When selected: a border drawable background, a 200 ms zoom in, a visible title and a tinted
     * bottom bar. When unselected: a transparent background, a zoom out, the title set INVISIBLE
     * so the layout does not shift, and a transparent bar.
     */
    private void applySelectionStyle(View target, boolean isSelected) {
        TextView title = (TextView) target.findViewById(R.id.tv_title);
        ViewGroup bottomLayout = (ViewGroup) target.findViewById(R.id.layout_live_item_bottom);
        if (isSelected) {
            target.setBackgroundResource(R.drawable.selector_live_item_border);
            HoverAnimationUtils.zoomIn(target, 200L);
            title.setVisibility(View.VISIBLE);

            bottomLayout.setBackgroundColor(AppResHelper.getColor(R.color.color_10p_a4dcff));
        } else {
            target.setBackgroundResource(R.color.color_transparent);
            HoverAnimationUtils.zoomOut(target, 200L);
            title.setVisibility(View.INVISIBLE);

            bottomLayout.setBackgroundColor(AppResHelper.getColor(R.color.color_transparent));
        }
    }

    /**
     * 设置选中时 动画 更改背景颜色
     *
     * @param position
     */
    public void setItemSelectedAt(View target, int position, boolean isSelected) {
        if (position < 0 || position >= items.size()) {
            return;
        }
        // The style goes to the layout_detail child, so target must be the card's item view or
        // another view that contains it. position is only checked against the list size.
        applySelectionStyle(target.findViewById(R.id.layout_detail), isSelected);
    }

    @Override
    public void onBindViewHolder(final RecommendViewHolder holder, int position) {
        View.OnClickListener clickListener;
        final ExitRecommendListModel model = items.get(position);
        // Example: an entry with mShowType true and mViewType 1 shows the live recommend label.
        // With an mViewType other than 0 or 1, the label is shown but empty.
        if (model.mShowType) {
            String title = "";
            switch (getItemViewType(position)) {
                case 0:
                    title = AppResHelper.getString2(R.string.text_watch_history);
                    break;
                case 1:
                    title = AppResHelper.getString2(R.string.text_live_recommend);
                    break;
                default:
                    break;
            }
            holder.mTvType.setVisibility(View.VISIBLE);
            holder.mTvType.setText(title);
        } else {
            // INVISIBLE rather than GONE keeps the label's space, so cards with and without a
            // label line up.
            holder.mTvType.setVisibility(View.INVISIBLE);
        }

        holder.mTvTitle.setText(model.title);
        holder.mTvAnchorNick.setText(model.nickname);

        holder.mTvHotScore.setText(StringUtils.formatCount(model.heatScore));

        // Loads the cover at 198 by 111 dp, the size the holder gives mImgCover.
        ImageLoader.loadImageForType(model.gametype, holder.mImgCover, model.cover, DensityUtil.dp2px(AppContext.getInstance(), 198),
                DensityUtil.dp2px(AppContext.getInstance(), 111));

        // The listener is built on each bind, so a click always carries the entry now at this row.
        // Unlike the exit recommend adapter, it logs no analytics event.
        clickListener = new ThrottledClickListener() {
            @Override
            public void onThrottledClick(View v) {
                if (listener != null) {
                    listener.onItemSelected(model);
                }
            }
        };

        holder.itemView.setOnClickListener(clickListener);

    }

    @Override
    public int getItemViewType(int position) {
        // -1 is returned only for an empty list, when no row is bound. Otherwise the entry's
        // mViewType is returned, which here only picks the label text.
        return CollectionUtils.isListEmpty(items) ? -1 : items.get(position).mViewType;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * items must not be null. Its contents are copied and every row is rebound.
     */
    public void setItems(List<ExitRecommendListModel> items) {
        this.items.clear();
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    /**
     * 直播间卡片
     */
    class RecommendViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.tv_type)
        TextView  mTvType;
        @BindView(R.id.img_cover)
        ImageView mImgCover;
        @BindView(R.id.tv_title)
        TextView  mTvTitle;
        @BindView(R.id.tv_anchor_nick)
        TextView  mTvAnchorNick;
        @BindView(R.id.tv_hot_score)
        TextView  mTvHotScore;

        public RecommendViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);

            // 直播间卡片封面图,宽高
            ViewGroup.LayoutParams layoutParams = itemView.getLayoutParams();
            // Fixes the card at 198 by 143 dp and the cover at 198 by 111 dp in pixels. The item
            // view already has layout params because it was inflated against the parent.
            layoutParams.width = DensityUtil.dp2px(AppContext.getInstance(), 198);
            layoutParams.height = DensityUtil.dp2px(AppContext.getInstance(), 143);
            itemView.setLayoutParams(layoutParams);

            ViewGroup.LayoutParams layoutParams1 = mImgCover.getLayoutParams();
            layoutParams1.width = DensityUtil.dp2px(AppContext.getInstance(), 198);
            layoutParams1.height = DensityUtil.dp2px(AppContext.getInstance(), 111);
            mImgCover.setLayoutParams(layoutParams1);
        }
    }
}
