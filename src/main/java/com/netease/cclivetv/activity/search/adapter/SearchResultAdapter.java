/*
 * Feeds a RecyclerView of search results laid out on a custom staggered grid, using one list of
 * SearchItemModel rows whose mViewType selects both the holder that is created and how it is
 * bound. A refreshing updateResults rebuilds the list as a category block followed by a live
 * block. A non-refreshing call appends more live rows, and addItem appends single footer rows.
 * setCoverSize has to run before holders are created, because the live and category holders size
 * themselves from coverWidth and coverHeight in their constructors. Clicks are forwarded to the
 * SearchResultListener.
 */
package com.netease.cclivetv.activity.search.adapter;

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
import com.netease.cclivetv.activity.main.model.LiveItemModel;
import com.netease.cclivetv.activity.main.view.HoverAnimationUtils;
import com.netease.cclivetv.activity.search.listener.SearchResultListener;
import com.netease.cclivetv.activity.search.model.SearchItemModel;
import com.netease.cclivetv.activity.search.model.SearchResultModel;
import com.netease.cclivetv.widget.tvrecyclerView.widget.StaggeredGridLayoutManager;

import java.util.ArrayList;
import java.util.List;

/**
 * View types: 0 live title, 1 live, 2 category title, 3 category,
 * 4 loading, 5 back to top, 6 network error, 7 no more tips.
 */
public class SearchResultAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * May be null. Every click path checks it before calling, and the analytics event still fires
     * when it is absent.
     */
    private SearchResultListener listener;
    /**
     * Pixel size of a live cover. Both fields stay zero until setCoverSize and are read at holder
     * creation and at image load.
     */
    private int coverWidth, coverHeight;
    /**
     * Shown in the live title row. It is supplied from outside instead of being counted from the
     * list.
     */
    private int liveTotalCount;
    /**
     * Set to the number of categories on a refreshing update. A refresh with no categories leaves
     * the old value in place.
     */
    private int categoryTotalCount;

    /**
     * The adapter position equals the list index. getItems hands out this same list, so outside
     * changes need a matching notify call.
     */
    private List<SearchItemModel> items = new ArrayList<>();

    public SearchResultAdapter(SearchResultListener listener) {
        this.listener = listener;
    }

    /**
     * Casts to LiveItemModel, so only rows of view type 1 may reach here. Category rows are plain
     * SearchItemModel.
     */
    private void bindLiveItem(AllLiveViewHolder holder, int position) {
        final LiveItemModel item = (LiveItemModel) items.get(position);
        holder.mTvTitle.setText(item.title);
        holder.mTvAnchorNick.setText(item.nickname);
        holder.mTvHotScore.setText(StringUtils.formatCount(item.heatScore));
        ImageLoader.loadImageForType(item.gametype, holder.mImgCover, item.cover, coverWidth, coverHeight);
        // Recycled holders can carry a previous row's game name, so the view is shown or hidden on
        // every bind.
        if (StringUtils.isValid(item.gamename)) {
            holder.mTvGameName.setVisibility(View.VISIBLE);
            holder.mTvGameName.setText(item.gamename);
        } else {
            holder.mTvGameName.setVisibility(View.GONE);
        }

        // The listener is replaced on each bind so that the click carries the item now at this
        // position, not the one the holder showed before.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != listener) {
                    listener.onLiveItemClick(item);
                }
                // 统计 搜索结果
                UMengAnalytics.onEvent(AppContext.getInstance(), "1_0_0_search_result");
            }
        });
    }

    /**
     * Category clicks go through ThrottledClickListener, while live clicks use a plain listener.
     */
    private void bindCategoryItem(CategoryViewHolder holder, int position) {
        final SearchItemModel item = items.get(position);
        ImageLoader.displayWithPlaceholder(AppContext.getInstance(), item.cover,
                R.drawable.live_img_game_default_res, holder.mImgCategory);

        holder.itemView.setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onThrottledClick(View v) {
                if (listener != null) {
                    listener.onCategoryItemClick(item);
                }
                // 统计 搜索结果
                UMengAnalytics.onEvent(AppContext.getInstance(), "1_0_0_search_result");
            }
        });
    }

    /**
     * Examples: a count of 0 or less gives the no-count text, 1500 passes the string "999+" to the
     * format, and 42 passes the integer 42.
     */
    private String getResultCountText(int count) {
        if (count <= 0) {
            return AppResHelper.getString(R.string.text_search_result_no_count);
        } else if (count > 999) {
            return AppResHelper.getString(R.string.text_search_result, "999+");
        } else {
            return AppResHelper.getString(R.string.text_search_result, count);
        }
    }

    /**
     * Uses the same thresholds as getResultCountText with the category format. For example, 1000
     * gives "999+" and 12 gives 12.
     */
    private String getCategoryCountText(int count) {
        if (count <= 0) {
            return AppResHelper.getString(R.string.text_search_result_no_count);
        } else if (count > 999) {
            return AppResHelper.getString(R.string.text_search_category_count, "999+");
        } else {
            return AppResHelper.getString(R.string.text_search_category_count, count);
        }
    }

    /**
     * Tells the view that the whole data set changed, because every row is removed.
     */
    public void clearItems() {
        items.clear();
        notifyDataSetChanged();
    }

    /**
     * Issues no notify, so the title row shows the new count only when it is next bound.
     */
    public void setLiveTotalCount(int count) {
        liveTotalCount = count;
    }

    /**
     * Holders that already exist keep the size they were given at creation. Only new holders and
     * later image loads use the new values.
     */
    public void setCoverSize(int width, int height) {
        this.coverWidth = width;
        this.coverHeight = height;
    }

    /**
     * Receives the view and position from a focus handler. Positions outside 0 to getItemCount()-1
     * are ignored, so a stale position after a clear does no harm.
     */
    public void updateItemFocus(View itemView, boolean hasFocus, int position) {
        if (position < getItemCount() && position >= 0) {
            int viewType = getItemViewType(position);
            switch (viewType) {
                case 1: // live
                    // Looks up the views on the passed view itself, because no holder is available
                    // here.
                    TextView tvTitle = ((TextView) itemView.findViewById(R.id.tv_title));
                    ViewGroup layoutBottom = ((ViewGroup) itemView.findViewById(R.id.layout_live_item_bottom));
                    // On focus, a live card zooms in over 200 ms, shows its title and tints the
                    // bottom bar. Losing focus zooms out, hides the title and makes the bar
                    // transparent.
                    if (hasFocus) {
                        HoverAnimationUtils.zoomIn(itemView, 200L);
                        tvTitle.setVisibility(View.VISIBLE);
                        layoutBottom.setBackgroundColor(AppResHelper.getColor(R.color.color_10p_a4dcff));
                    } else {
                        HoverAnimationUtils.zoomOut(itemView, 200L);
                        tvTitle.setVisibility(View.GONE);
                        layoutBottom.setBackgroundColor(AppResHelper.getColor(R.color.color_transparent));
                    }
                    break;
                // Category cells only zoom, and all other row types ignore focus.
                case 3: // category
                    if (hasFocus) {
                        HoverAnimationUtils.zoomIn(itemView, 200L);
                    } else {
                        HoverAnimationUtils.zoomOut(itemView, 200L);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * A null item is ignored. Otherwise the item is appended at the end and a single-row insert is
     * reported at that index.
     */
    public void addItem(SearchItemModel item) {
        if (item != null) {
            int position = items.size();
            items.add(item);
            notifyItemRangeInserted(position, 1);
        }
    }

    /**
     * Reads model and model.androidtv_live without checks, so null there throws. Example of a
     * refresh with 2 categories and 3 lives: category title, cat, cat, live title, live, live,
     * live, which is 7 rows.
     */
    public void updateResults(SearchResultModel model, boolean refresh) {
        if (refresh) {
            items.clear();
            // category
            if (!CollectionUtils.isListEmpty(model.category)) {
                items.add(SearchItemModel.createCategoryTitle());
                for (SearchItemModel category : model.category) {
                    // Writes view type 3 onto the caller's category objects. Live results keep
                    // whatever mViewType they already carry.
                    category.mViewType = 3;
                    items.add(items.size(), category);
                }
                categoryTotalCount = model.category.size();
            }

            // live
            if (!CollectionUtils.isListEmpty(model.androidtv_live.result)) {
                items.add(items.size(), SearchItemModel.createLiveTitle());
                items.addAll(items.size(), model.androidtv_live.result);
            }
            notifyDataSetChanged();
        } else {
            if (CollectionUtils.isListEmpty(model.androidtv_live.result)) {
                return;
            }

            // Appends after every existing row, including any footer rows added through addItem.
            // Example: 10 rows plus 5 results gives notifyItemRangeInserted(10, 5).
            int position = items.size();
            int count = model.androidtv_live.result.size();
            items.addAll(items.size(), model.androidtv_live.result);
            notifyItemRangeInserted(position, count);
        }
    }

    /**
     * Returns the backing list itself, not a copy.
     */
    public List<SearchItemModel> getItems() {
        return items;
    }

    @Override
    public int getItemCount() {
        return CollectionUtils.isListEmpty(items) ? 0 : items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Returns -1 for an empty list. No case in bind or create handles -1.
        return CollectionUtils.isListEmpty(items) ? -1 : items.get(position).mViewType;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast assumes the RecyclerView uses the custom StaggeredGridLayoutManager, and layout
        // params of any other kind throw here.
        StaggeredGridLayoutManager.LayoutParams lp = (StaggeredGridLayoutManager.LayoutParams) holder.itemView.getLayoutParams();
        final int viewType = getItemViewType(position);
        switch (viewType) {
            case 1: // live
                // Spans are relative widths: full-width rows take 10, live cards take 5 and
                // category cells take 4.
                lp.span = 5;
                bindLiveItem((AllLiveViewHolder) holder, position);
                break;
            case 2: // category title
                lp.span = 10;
                ((LiveTitleViewHolder) holder).bindTitle(categoryTotalCount, false);
                break;
            case 0: // live title
                lp.span = 10;
                // Only the live title gets a fixed 30 dp height. The category title keeps its
                // layout height.
                lp.height = DensityUtil.dp2px(AppContext.getInstance(), 30.0F);
                ((LiveTitleViewHolder) holder).bindTitle(liveTotalCount, true);
                break;
            case 3: // category
                lp.span = 4;
                bindCategoryItem((CategoryViewHolder) holder, position);
                break;
            // Loading, back-to-top and network-error rows need only the full width, since their
            // content comes from their layouts.
            case 4:
            case 5:
            case 6:
                lp.span = 10;
                break;
            case 7: // no more tips
                lp.span = 10;
                ((NoMoreTipsViewHolder) holder).setTipsText(AppResHelper.getString(R.string.text_search_live_no_more));
                break;
        }
        // The params are set back after editing so that the span and height changes apply to the
        // item.
        holder.itemView.setLayoutParams(lp);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Types 0 and 2 share one layout and holder class. Any other type, including -1, returns
        // null.
        switch (viewType) {
            case 1:
                return new AllLiveViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_live_list, parent, false));
            case 3:
                return new CategoryViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_search_category, parent, false));
            case 2:
            case 0:
                return new LiveTitleViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_search_list_title, parent, false));
            case 4:
                return new LoadingViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_list_bottom_loading, parent, false));
            case 5:
                return new BackTopViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_list_back_to_top, parent, false));
            case 6:
                return new NetworkViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_list_bottom_network_error, parent, false));
            case 7:
                return new NoMoreTipsViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_bottom_tips, parent, false));
        }
        return null;
    }

    class NoMoreTipsViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.tv_bottom_tips)
        TextView tvTips;

        public NoMoreTipsViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        /**
         * The no-more tip text is set on every bind rather than once at creation.
         */
        public void setTipsText(String msg) {
            tvTips.setText(msg);
        }
    }

    class LiveTitleViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.tv_search_title)
        TextView mTvSearchTitle;

        public LiveTitleViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        public void bindTitle(int totalCount, boolean isLiveTitle) {
            mTvSearchTitle.setText(isLiveTitle ? getResultCountText(totalCount) : getCategoryCountText(totalCount));
        }
    }

    class NetworkViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.tv_retry)
        TextView mTvRetry;

        public NetworkViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            // The retry listener is set once at creation, because the row carries no per-item
            // data.
            mTvRetry.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onRetry();
                    }
                }
            });
        }
    }

    class LoadingViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.view_loading)
        View mViewLoading;

        public LoadingViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    class BackTopViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.img_back_to_top)
        TextView mImgBackToTop;

        public BackTopViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            // The listener is set once at creation and forwards to the adapter's listener at click
            // time, so a null listener only skips the call.
            mImgBackToTop.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onBackToTop();
                    }
                }
            });
        }
    }

    class CategoryViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.img_category)
        ImageView mImgCategory;

        public CategoryViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            ViewGroup.LayoutParams lp = itemView.getLayoutParams();
            // 4/5 of the cover width at a 16:9 ratio
            int height = (int) (coverWidth * 4 / 5 / 1.7777778F);
            // Integer math runs first. Example: coverWidth 320 gives 320*4/5 = 256, and
            // 256/1.7777778 truncates to 144 px. A coverWidth of 0 gives height 0.
            lp.height = height;
            itemView.setLayoutParams(lp);
        }
    }

    class AllLiveViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.img_cover)
        ImageView mImgCover;
        @BindView(R.id.tv_title)
        TextView mTvTitle;
        @BindView(R.id.tv_game_name)
        TextView mTvGameName;
        @BindView(R.id.tv_anchor_nick)
        TextView mTvAnchorNick;
        @BindView(R.id.tv_hot_score)
        TextView mTvHotScore;
        @BindView(R.id.layout_live_item_bottom)
        ViewGroup mLayoutBottom;
        @BindView(R.id.layout_live_card)
        ViewGroup mLayoutLiveCard;

        public AllLiveViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);

            // The cover and the card width are fixed to the configured cover size when the holder
            // is created, and binding never resizes them.
            ViewGroup.LayoutParams lp = mImgCover.getLayoutParams();
            lp.height = coverHeight;
            lp.width = coverWidth;
            mImgCover.setLayoutParams(lp);

            ViewGroup.LayoutParams lpCard = itemView.getLayoutParams();
            lpCard.width = coverWidth;
            itemView.setLayoutParams(lpCard);
        }
    }
}
