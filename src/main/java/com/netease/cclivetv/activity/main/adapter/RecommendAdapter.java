/*
 * Feeds a sectioned TV recommendation grid. Each RecommendLiveItemModel in items carries a
 * viewType from 0 to 9, which picks the layout and holder built in onCreateViewHolder and the bind
 * method called from onBindViewHolder. Every bind method writes section, row-span and column-span
 * values into MetroGridLayoutManager.LayoutParams, so the RecyclerView must use that layout
 * manager. Clicks, D-pad keys and focus changes become RecommendItemListener callbacks, each
 * behind a null check. The shared focus listener updates focusedPosition, which getPosition
 * reports, and the grid's selection; focus near the end of the list asks for more data through
 * loadMoreIfNeeded.
 */
package com.netease.cclivetv.activity.main.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.netease.cc.ccplayerwrapper.PlayerLayout;
import com.netease.cc.common.anim.AnimationFactory;
import com.netease.cc.common.image.ImageLoader;
import com.netease.cc.common.tcp.event.base.CcEvent;
import com.netease.cc.utils.AppResHelper;
import com.netease.cc.utils.DeviceUtils;
import com.netease.cc.utils.StringUtils;
import com.netease.cc.utils.UMengAnalytics;
import com.netease.cclivetv.AppContext;
import com.netease.cclivetv.R;
import com.netease.cclivetv.activity.main.AllLiveListFragment;
import com.netease.cclivetv.activity.main.callback.ContainerProvider;
import com.netease.cclivetv.activity.main.callback.RecommendItemListener;
import com.netease.cclivetv.activity.main.model.RecommendLiveItemModel;
import com.netease.cclivetv.activity.main.view.HoverAnimationUtils;
import com.netease.cclivetv.activity.main.view.RecommendRecyclerView;
import com.netease.cclivetv.prefs.AppConfig;
import com.netease.cclivetv.widget.tvrecyclerView.widget.MetroGridLayoutManager;
import com.netease.cclivetv.widget.tvrecyclerView.widget.SpacingDecoration;
import com.netease.cclivetv.widget.tvrecyclerView.widget.TvRecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class RecommendAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
        implements PositionProvider, SpacingDecoration.ItemPositionListener {

    /**
     * Adapter position of the viewType 4 item. It starts at 6 and is overwritten with the real
     * position each time that item is bound.
     */
    public int allCategoryPosition = 6;

    private Context            context;
    private LayoutInflater     inflater;
    private RecommendItemListener listener;

    private List<RecommendLiveItemModel> items     = new ArrayList<>();

    /**
     * Width of one live card for four columns: the screen width, read once from the application
     * context, minus the left and right padding and the three gaps between four cards, divided by
     * four with integer truncation. For example, if the screen is 1920 wide and padding plus gaps
     * add up to 120, this gives (1920 - 120) / 4 = 450.
     */
    private int itemWidth  = (DeviceUtils.getScreenWidth(AppContext.getInstance())
            - AllLiveListFragment.PADDING_CATEGORY_LEFT - AllLiveListFragment.PADDING_CATEGORY_RIGHT
            - AllLiveListFragment.ITEM_SPACING_V * 3) / 4;
    /**
     * Cover height at a 16:9 ratio, truncated to int: a 450-wide card gives 450 / 1.7777778 ≈
     * 253.1, so 253. LiveViewHolder applies it to every cover, and bindLive passes both sizes to
     * the image loader.
     */
    private int itemHeight = (int) (itemWidth / 1.7777778f);

    /**
     * The grid this adapter feeds. Focus handlers update its selected position, and the banner's
     * key handler moves its selection.
     */
    private RecommendRecyclerView recyclerView;

    /**
     * Most recently created banner holder, exposed through getBannerHolder. It stays null until a
     * holder has been created for a viewType 2 item.
     */
    private BannerViewHolder bannerHolder;

    public RecommendAdapter(Context context, RecommendRecyclerView recyclerView) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.recyclerView = recyclerView;
    }

    /**
     * Size of the banner's video container, captured when it gains focus and passed to
     * resizeForHover on both focus gain and loss. Both values stay 0 until the first focus gain.
     */
    private int videoWidth;
    private int videoHeight;

    /**
     * Installed on every bound holder before the type-specific binding. The position argument is
     * the adapter position at bind time, and it is what loadMoreIfNeeded receives; the selection
     * and focusedPosition use the holder's position at the moment focus changes. Both updates run
     * on focus loss as well as gain. bindLive installs its own focus listener on the same
     * itemView, and that replaces this one, since a View keeps only one OnFocusChangeListener.
     */
    private void bindFocusListener(final RecyclerView.ViewHolder holder, final int position) {
        holder.itemView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                recyclerView.setSelectedPosition(holder.getAdapterPosition());
                focusedPosition = holder.getAdapterPosition();
                animateFocus(v, hasFocus);
                if (hasFocus) {
                    loadMoreIfNeeded(position);
                }
            }
        });
    }

    /**
     * Scales the item up over 200 ms when it gains focus and back down over 200 ms when it loses
     * it.
     */
    private void animateFocus(View view, boolean hasFocus) {
        if (hasFocus) {
            HoverAnimationUtils.zoomIn(view, 200L);
        } else {
            HoverAnimationUtils.zoomOut(view, 200L);
        }
    }

    /**
     * -1 until some item has taken focus. It is updated by the shared focus listener and by the
     * banner's video container.
     */
    private int focusedPosition = -1;

    @Override
    public int getPosition() {
        return focusedPosition;
    }

    // Section 1 gets the "all" title, every other section the top title.
    @Override
    public View createTitleView(int parent, RecyclerView recyclerView) {
        return parent != 1 ?
                LayoutInflater.from(recyclerView.getContext()).inflate(R.layout.title_recommend_top,
                        recyclerView,
                        false) :
                LayoutInflater.from(recyclerView.getContext()).inflate(R.layout.title_recommend_all,
                        recyclerView, false);
    }

    /**
     * Holds only the inflated follow tile; it has no bound child views.
     */
    static class FollowViewHolder extends RecyclerView.ViewHolder {
        public FollowViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Places the tile in section 0, spanning 33 rows by 32 columns. A click forwards to
     * onMoreClick and logs an analytics event. A D-pad left press is consumed with a shake, so
     * focus stays on the tile. Only the ACTION_DOWN half is handled; other keys return false and
     * get normal focus handling.
     */
    private void bindFollow(final FollowViewHolder viewHolder) {
        MetroGridLayoutManager.LayoutParams lp = (MetroGridLayoutManager.LayoutParams) viewHolder.itemView
                .getLayoutParams();
        lp.sectionIndex = 0;
        lp.rowSpan = 33;
        lp.colSpan = 32;

        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onMoreClick();
                }
                UMengAnalytics.onEvent(AppContext.getInstance(), "1_0_0_sy_like");

            }
        });
        viewHolder.itemView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT && event.getAction() == KeyEvent.ACTION_DOWN) {
                    HoverAnimationUtils.shakeTranslation(viewHolder.itemView, true);
                    return true;
                }
                return false;
            }
        });
    }


    static class HistoryViewHolder extends RecyclerView.ViewHolder {
        public HistoryViewHolder(View view) {
            super(view);
        }
    }

    /**
     * Same placement and left-key handling as bindFollow, but a click calls the listener's
     * onRefresh and logs a different analytics event.
     */
    private void bindHistory(final HistoryViewHolder viewHolder) {
        MetroGridLayoutManager.LayoutParams lp = (MetroGridLayoutManager.LayoutParams) viewHolder.itemView
                .getLayoutParams();
        lp.sectionIndex = 0;
        lp.rowSpan = 33;
        lp.colSpan = 32;
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onRefresh();
                }
                UMengAnalytics.onEvent(AppContext.getInstance(), "1_0_0_sy_history");

            }
        });

        viewHolder.itemView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT && event.getAction() == KeyEvent.ACTION_DOWN) {
                    HoverAnimationUtils.shakeTranslation(viewHolder.itemView, true);
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Holds the top banner: a video container and a text list inside mLayoutBanner, the player
     * view, and a focus border image. As a ContainerProvider it hands out the video container.
     */
    public class BannerViewHolder extends RecyclerView.ViewHolder implements ContainerProvider {

        @BindView(R.id.layout_banner)
        ViewGroup      mLayoutBanner;
        @BindView(R.id.layout_video_container)
        ViewGroup      mVideoContainer;
        @BindView(R.id.cc_player_view)
        PlayerLayout   mPlayerLayout;
        @BindView(R.id.list_banner)
        TvRecyclerView mListBanner;
        @BindView(R.id.img_focus_border)
        ImageView      mImgFocus;

        public BannerViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }

        @Override
        public ViewGroup getContainer() {
            return mVideoContainer;
        }
    }

    /**
     * Model last reported by the banner list's selection callback; a click on the video container
     * opens it. Until the list reports a selection it is null, and a click then only logs the
     * analytics event.
     */
    private RecommendLiveItemModel bannerModel;

    /**
     * Places the banner in section 0, spanning 46 rows by 128 columns. It then wires an itemView
     * click that opens the bound model, a new BannerTextAdapter for the text list on every bind, a
     * selection callback, and focus, click and key handlers on the video container.
     */
    private void bindBanner(final BannerViewHolder viewHolder, RecommendLiveItemModel model) {
        MetroGridLayoutManager.LayoutParams lp = (MetroGridLayoutManager.LayoutParams) viewHolder.itemView
                .getLayoutParams();
        lp.sectionIndex = 0;
        lp.rowSpan = 46;
        lp.colSpan = 128;
        final RecommendLiveItemModel item = model;
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onRecommendItemClick(item);
                }
                UMengAnalytics.onEvent(AppContext.getInstance(), "1_0_0_sy_top_tuijian");
            }
        });

        // A fresh adapter is built on each bind and given the video container, the outer grid and
        // this adapter, so any state held by the previous BannerTextAdapter is dropped.
        BannerTextAdapter adapter = new BannerTextAdapter(context,
                viewHolder.mListBanner,
                viewHolder.mVideoContainer,
                model,
                recyclerView,
                RecommendAdapter.this);
        viewHolder.mListBanner.setAdapter(adapter);
        adapter.setListener(new BannerTextAdapter.OnItemSelectedListener() {
            @Override
            public void onItemSelected(int position, RecommendLiveItemModel model) {
                viewHolder.mListBanner.setSelectedPosition(position);
                // Reporting the focused model to the listener can be switched off with the
                // tv_enable_recommend_page_video config flag, which defaults to true. bannerModel
                // is recorded either way, so video clicks still open the selection when the flag
                // is off.
                if (AppConfig.getBooleanValue("tv_enable_recommend_page_video", true)) {
                    if (listener != null) {
                        listener.onRecommendItemFocus(model);
                    }
                }
                bannerModel = model;
            }
        });

        // Gaining focus moves the video container above the text list and shows the focus border;
        // losing focus puts the list back on top and hides the border.
        viewHolder.mVideoContainer.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    // Focusing the video counts as focusing position 1, for both load-more and the
                    // grid selection.
                    loadMoreIfNeeded(1);
                    recyclerView.setSelectedPosition(1);
                    viewHolder.mLayoutBanner.bringChildToFront(viewHolder.mVideoContainer);
                    viewHolder.mImgFocus.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.mLayoutBanner.bringChildToFront(viewHolder.mListBanner);
                    viewHolder.mImgFocus.setVisibility(View.GONE);
                }
                if (hasFocus) {
                    // The size is read before resizeForHover runs, so the stored values are the
                    // container's size at the moment of focus, and the later loss call reuses
                    // them.
                    focusedPosition = 1;
                    videoWidth = viewHolder.mVideoContainer.getWidth();
                    videoHeight = viewHolder.mVideoContainer.getHeight();
                    recyclerView.setOptimizeLayout(false);
                }
                HoverAnimationUtils.resizeForHover(viewHolder.mVideoContainer,
                        200L,
                        hasFocus,
                        videoWidth,
                        videoHeight);
            }
        });

        viewHolder.mVideoContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (bannerModel != null && listener != null) {
                    listener.onRecommendItemClick(bannerModel);
                }
                UMengAnalytics.onEvent(AppContext.getInstance(), "1_0_0_sy_top_tuijian");
            }
        });

        viewHolder.mVideoContainer.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Handles ACTION_DOWN only. Down jumps the grid to position 3, right moves focus
                // into the text list, and up posts a CcEvent(4) on the default EventBus; all three
                // are consumed. Left selects position 0 but returns false, so the default focus
                // search still runs.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                        recyclerView.setSelection(3);
                        return true;
                    }

                    if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                        viewHolder.mListBanner.requestFocus();
                        return true;
                    }

                    if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
                        EventBus.getDefault().post(new CcEvent(4));
                        return true;
                    }

                    if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                        recyclerView.setSelection(0);
                    }
                }
                return false;
            }
        });
    }

    /**
     * Its image is filled and its click wired in bindCategory.
     */
    static class CategoryViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.img_category)
        ImageView mImgCategory;

        public CategoryViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }
    }


    /**
     * The click passes the item to onRecommendCategoryClick. The cover shows a placeholder until
     * it loads.
     */
    private void bindCategory(CategoryViewHolder viewHolder, final RecommendLiveItemModel item) {
        // Category tiles sit in section 0 with a 20-row by 32-column span.
        MetroGridLayoutManager.LayoutParams lp = (MetroGridLayoutManager.LayoutParams) viewHolder.itemView
                .getLayoutParams();
        lp.sectionIndex = 0;
        lp.rowSpan = 20;
        lp.colSpan = 32;
        ImageLoader.displayWithPlaceholder(AppContext.getInstance(),
                item.cover,
                R.drawable.live_img_game_default_res,
                viewHolder.mImgCategory);
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onRecommendCategoryClick(item);
                }
                UMengAnalytics.onEvent(AppContext.getInstance(), "1_0_0_sy_pinlei");
            }
        });

    }

    /**
     * Uses the same img_category id as CategoryViewHolder, but bindFakeCategory never loads an
     * image or sets a click, so the tile shows only what its layout provides.
     */
    static class FakeCategoryViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.img_category)
        ImageView mImgCategory;

        public FakeCategoryViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }
    }

    /**
     * Only sets the placement, section 0 with a 20 by 32 span, matching a real category tile.
     */
    private void bindFakeCategory(FakeCategoryViewHolder viewHolder) {
        MetroGridLayoutManager.LayoutParams lp = (MetroGridLayoutManager.LayoutParams) viewHolder.itemView
                .getLayoutParams();
        lp.sectionIndex = 0;
        lp.rowSpan = 20;
        lp.colSpan = 32;
    }

    /**
     * Holds only the inflated tile; it has no bound child views.
     */
    static class AllCategoryViewHolder extends RecyclerView.ViewHolder {
        public AllCategoryViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Same 20 by 32 placement as a category tile. A click calls onLoadMore. A D-pad right press is
     * consumed with a shake, the mirror of the left-key shake on the follow and history tiles.
     */
    private void bindAllCategory(final AllCategoryViewHolder viewHolder) {
        MetroGridLayoutManager.LayoutParams lp = (MetroGridLayoutManager.LayoutParams) viewHolder.itemView
                .getLayoutParams();
        lp.sectionIndex = 0;
        lp.rowSpan = 20;
        lp.colSpan = 32;
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onLoadMore();
                }
            }
        });
        viewHolder.itemView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT && event.getAction() == KeyEvent.ACTION_DOWN) {
                    HoverAnimationUtils.shakeTranslation(viewHolder.itemView, false);
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Non-static so its constructor can read the adapter's itemHeight. After binding, it fixes the
     * cover height to itemHeight and makes the bottom bar fill the card and align to its parent's
     * bottom; the cast requires mLayoutBottom's parent to be a RelativeLayout.
     */
    class LiveViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.layout_live_card)
        ViewGroup mLayoutLiveCard;
        @BindView(R.id.img_cover)
        ImageView mImgCover;
        @BindView(R.id.tv_title)
        TextView  mTvTitle;

        @BindView(R.id.layout_live_item_bottom)
        ViewGroup mLayoutBottom;
        @BindView(R.id.tv_anchor_nick)
        TextView  mTvAnchorNick;
        @BindView(R.id.tv_hot_score)
        TextView  mTvHotScore;
        @BindView(R.id.tv_game_name)
        TextView  mTvGameName;

        public LiveViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
            ViewGroup.LayoutParams coverParams = mImgCover.getLayoutParams();
            coverParams.height = itemHeight;
            mImgCover.setLayoutParams(coverParams);
            RelativeLayout.LayoutParams bottomParams = (RelativeLayout.LayoutParams) mLayoutBottom.getLayoutParams();
            bottomParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
            bottomParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            mLayoutBottom.setLayoutParams(bottomParams);
        }
    }

    /**
     * Live cards go in section 1 with a 3-row by 4-column span. Text and cover are filled from the
     * model, with the cover loaded at itemWidth by itemHeight, and the game name is hidden when
     * gamename is not valid.
     */
    private void bindLive(final LiveViewHolder viewHolder, final RecommendLiveItemModel item) {
        MetroGridLayoutManager.LayoutParams lp = (MetroGridLayoutManager.LayoutParams) viewHolder.itemView
                .getLayoutParams();
        lp.sectionIndex = 1;
        lp.rowSpan = 3;
        lp.colSpan = 4;

        viewHolder.mTvTitle.setText(item.title);
        viewHolder.mTvAnchorNick.setText(item.nickname);

        viewHolder.mTvHotScore.setText(StringUtils.formatCount(item.heatScore));

        ImageLoader.loadImageForType(item.gametype,
                viewHolder.mImgCover,
                item.cover,
                itemWidth,
                itemHeight);

        if (StringUtils.isValid(item.gamename)) {
            viewHolder.mTvGameName.setVisibility(View.VISIBLE);
            viewHolder.mTvGameName.setText(item.gamename);
        } else {
            viewHolder.mTvGameName.setVisibility(View.GONE);
        }

        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onRecommendLiveClick(item);
                }
                UMengAnalytics.onEvent(AppContext.getInstance(), "1_0_0_sy_zhibotuijian");
            }
        });
        // Edge shakes depend on adapter position modulo 4. Positions 3, 7, 11 and so on consume
        // D-pad left, and positions 2, 6, 10 and so on consume D-pad right. For example, position
        // 9 gives 9 % 4 = 1 and lets both keys through.
        viewHolder.itemView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                int position = viewHolder.getAdapterPosition();
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT && (position % 4) == 3) {
                        HoverAnimationUtils.shakeTranslation(viewHolder.itemView, true);
                        return true;
                    }
                    if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT && (position % 4) == 2) {
                        HoverAnimationUtils.shakeTranslation(viewHolder.itemView, false);
                        return true;
                    }
                }
                return false;
            }
        });
        // Replaces the listener set by bindFocusListener, so for live cards a focus change does
        // not update the grid's selected position or focusedPosition. Focus zooms the card, shows
        // the title and tints the bottom bar. Load-more uses the adapter position at the time of
        // focus.
        viewHolder.itemView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    HoverAnimationUtils.zoomIn(viewHolder.itemView, 200L);
                    viewHolder.mTvTitle.setVisibility(View.VISIBLE);
                    viewHolder.mLayoutBottom.setBackgroundColor(AppResHelper.getColor(R.color
                            .color_10p_a4dcff));
                    loadMoreIfNeeded(viewHolder.getAdapterPosition());
                } else {
                    HoverAnimationUtils.zoomOut(viewHolder.itemView, 200L);
                    viewHolder.mTvTitle.setVisibility(View.GONE);
                    viewHolder.mLayoutBottom.setBackgroundColor(AppResHelper.getColor(R.color
                            .color_transparent));
                }
            }
        });

    }

    /**
     * Returns null for a position at or past the end; a negative position still throws from the
     * list.
     */
    public RecommendLiveItemModel getItem(int position) {
        return items != null && position < items.size() ? items.get(position) : null;
    }

    /**
     * Callbacks read this field when they fire, so a listener set after binding is still used;
     * while it is null, no callbacks are made.
     */
    public void setListener(RecommendItemListener l) {
        this.listener = l;
    }

    /**
     * Ignores null. Otherwise it appends and reports one insertion at the old size; for example,
     * with 12 items before, the insert is reported at position 12.
     */
    public void addItem(RecommendLiveItemModel item) {
        if (item != null) {
            int start = items.size();
            items.add(item);
            notifyItemRangeInserted(start, 1);
        }
    }

    /**
     * With reset, the list is replaced by the contents of newItems and the whole grid is
     * refreshed; newItems must then be non-null. Without reset, null or empty input is ignored and
     * anything else is appended. For example, 20 existing items plus 8 new ones report an
     * insertion of 8 starting at 20.
     */
    public void setItems(List<RecommendLiveItemModel> newItems, boolean reset) {
        if (reset) {
            items.clear();
            items.addAll(newItems);
            notifyDataSetChanged();
        } else if (newItems != null && newItems.size() != 0) {
            int start = items.size();
            int len = newItems.size();
            items.addAll(start, newItems);
            notifyItemRangeInserted(start, len);
        }
    }

    /**
     * Returns the backing list itself; changes made through it are not announced to the
     * RecyclerView.
     */
    public List<RecommendLiveItemModel> getItems() {
        return items;
    }

    /**
     * Null until a banner holder has been created.
     */
    public BannerViewHolder getBannerHolder() {
        return bannerHolder;
    }

    /**
     * Maps each viewType from 0 to 9 to its layout and holder; any other type leaves holder null
     * and returns it. The banner holder is also kept in bannerHolder, and viewType 9 inflates with
     * the parent's context instead of the adapter's inflater.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        switch (viewType) {
            case 0:
                holder = new FollowViewHolder(inflater.inflate(R.layout.item_recommend_follow,
                        parent,
                        false));
                break;
            case 1:
                holder = new HistoryViewHolder(inflater.inflate(R.layout.item_recommend_history,
                        parent,
                        false));
                break;
            case 2:
                bannerHolder = new BannerViewHolder(inflater.inflate(
                        R.layout.item_recommend_banner,
                        parent,
                        false));
                holder = bannerHolder;
                break;
            case 3:
                holder = new CategoryViewHolder(inflater.inflate(R.layout.item_recommend_category,
                        parent,
                        false));
                break;
            case 4:
                holder = new AllCategoryViewHolder(inflater.inflate(
                        R.layout.item_recommend_all_category,
                        parent,
                        false));
                break;
            case 5:
                holder = new LiveViewHolder(inflater.inflate(R.layout.item_live_list, parent, false));
                break;
            case 6:
                holder = new BackToTopViewHolder(inflater.inflate(R.layout
                        .item_list_back_to_top, parent, false));
                break;
            case 7:
                holder = new FakeCategoryViewHolder(inflater.inflate(
                        R.layout.item_recommend_fake_category,
                        parent,
                        false));
                break;
            case 8:
                holder = new LoadingViewHolder(inflater.inflate(R.layout.item_list_bottom_loading,
                        parent,
                        false));
                break;
            case 9:
                holder = new NetworkViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_list_bottom_network_error, parent, false));
                break;
        }
        return holder;
    }

    // Asks for the next page once focus comes within 9 items of the end.
    private void loadMoreIfNeeded(int position) {
        // The threshold is getItemCount() - 9. With 40 items, focus at position 31 or later calls
        // the listener, and with 9 or fewer items every focus does. Each qualifying focus calls
        // again, and nothing here suppresses repeats.
        if (position >= getItemCount() - 9 && listener != null) {
            listener.onErrorRetry();
        }
    }

    /**
     * Footer rows go in section 2, spanning 1 row by 10 columns. The loading animation restarts on
     * every bind.
     */
    private void bindLoading(LoadingViewHolder viewHolder) {
        MetroGridLayoutManager.LayoutParams lp = (MetroGridLayoutManager.LayoutParams) viewHolder.itemView
                .getLayoutParams();
        lp.sectionIndex = 2;
        lp.rowSpan = 1;
        lp.colSpan = 10;
        viewHolder.startAnimation();
    }

    /**
     * Same footer placement as the loading row; the retry click is wired once in the holder's
     * constructor instead of here.
     */
    private void bindNetwork(NetworkViewHolder viewHolder) {
        MetroGridLayoutManager.LayoutParams lp = (MetroGridLayoutManager.LayoutParams) viewHolder.itemView
                .getLayoutParams();
        lp.sectionIndex = 2;
        lp.rowSpan = 1;
        lp.colSpan = 10;
    }

    /**
     * Holds the back-to-top control; its click is set in bindBackToTop.
     */
    static class BackToTopViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.img_back_to_top)
        TextView mTvBackTop;

        public BackToTopViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }

    }

    /**
     * Same footer placement. The click is set on mTvBackTop, not on itemView, and calls
     * onScrollToTop.
     */
    private void bindBackToTop(BackToTopViewHolder viewHolder) {
        MetroGridLayoutManager.LayoutParams lp = (MetroGridLayoutManager.LayoutParams) viewHolder.itemView
                .getLayoutParams();
        lp.sectionIndex = 2;
        lp.rowSpan = 1;
        lp.colSpan = 10;

        viewHolder.mTvBackTop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onScrollToTop();
                }
            }
        });
    }

    /**
     * Non-static so the retry click can reach the adapter's listener field; the click calls
     * onEmptyClick.
     */
    class NetworkViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.tv_retry)
        TextView mTvRetry;

        public NetworkViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
            mTvRetry.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onEmptyClick();
                    }
                }
            });
        }
    }

    /**
     * Creates one loading animation per holder and attaches it to mViewLoading. bindLoading calls
     * startAnimation, which resets and replays it each time the row is bound.
     */
    class LoadingViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.view_loading)
        View mViewLoading;

        private Animation loadingAnimation;

        public LoadingViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
            loadingAnimation = AnimationFactory.createLoadingAnimation();
            mViewLoading.setAnimation(loadingAnimation);
        }

        public void startAnimation() {
            if (loadingAnimation != null) {
                loadingAnimation.reset();
                loadingAnimation.start();
            }
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Reads viewType from the model, so position must be within items: getItem returns null
        // past the end, and this line would then throw.
        return getItem(position).viewType;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int i) {
        // The shared focus listener goes on first so that bindLive can replace it. Models are read
        // by the bind-time index i, while focus handling and allCategoryPosition use the holder's
        // adapter position.
        bindFocusListener(viewHolder, viewHolder.getAdapterPosition());
        switch (getItemViewType(i)) {
            case 0:
                bindFollow((FollowViewHolder) viewHolder);
                break;
            case 1:
                bindHistory((HistoryViewHolder) viewHolder);
                break;

            case 2:
                bindBanner((BannerViewHolder) viewHolder, items.get(i));
                break;
            case 3:
                bindCategory((CategoryViewHolder) viewHolder, items.get(i));
                break;
            case 4:
                allCategoryPosition = viewHolder.getAdapterPosition();
                bindAllCategory((AllCategoryViewHolder) viewHolder);
                break;
            case 5:
                bindLive((LiveViewHolder) viewHolder, items.get(i));
                break;
            case 6:
                bindBackToTop((BackToTopViewHolder) viewHolder);
                break;
            case 7:
                bindFakeCategory((FakeCategoryViewHolder) viewHolder);
                break;
            case 8:
                bindLoading((LoadingViewHolder) viewHolder);
                break;
            case 9:
                bindNetwork((NetworkViewHolder) viewHolder);
                break;

            default:
                break;
        }
    }
}
