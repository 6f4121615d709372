/*
 * Feeds a TV RecyclerView with live cards plus footer rows for loading, back to top and network
 * error, choosing each row's kind from its model's mViewType. Callers size covers with
 * setCoverSize and register a LiveItemActionListener. They then grow the list with addItem or
 * updateItems, which announce the exact inserted range. Every row sends remote keys through shared
 * helpers: back is handed to the fragment, and up/down presses drive a tip counter kept in
 * AppConfig. Focus styling is applied from outside through setItemFocused.
 */
package com.netease.cclivetv.activity.main.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.netease.cc.common.anim.AnimationFactory;
import com.netease.cc.common.image.ImageLoader;
import com.netease.cc.common.ui.ToastUtils;
import com.netease.cc.utils.AppResHelper;
import com.netease.cc.utils.CollectionUtils;
import com.netease.cc.utils.StringUtils;
import com.netease.cc.utils.UMengAnalytics;
import com.netease.cclivetv.AppContext;
import com.netease.cclivetv.R;
import com.netease.cclivetv.activity.main.AllLiveListFragment;
import com.netease.cclivetv.activity.main.callback.LiveItemActionListener;
import com.netease.cclivetv.activity.main.model.AllLiveItemModel;
import com.netease.cclivetv.activity.main.model.LiveItemModel;
import com.netease.cclivetv.activity.main.view.HoverAnimationUtils;
import com.netease.cclivetv.prefs.AppConfig;
import com.netease.cclivetv.widget.tvrecyclerView.widget.StaggeredGridLayoutManager;
import com.netease.cclivetv.widget.tvrecyclerView.widget.TvRecyclerView;

import java.util.ArrayList;
import java.util.List;

public class AllLiveListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private AllLiveListFragment fragment;
    private LiveItemActionListener listener;
    private TvRecyclerView recyclerView;
    /**
     * Zero until setCoverSize runs. The height is applied when a card holder is created, and both
     * values go to the image loader on every bind.
     */
    private int coverWidth;
    private int coverHeight;
    /**
     * Time in ms of the last up press still waiting for a second one, or -1 when none is pending.
     */
    private long lastUpKeyTime = -1;
    /**
     * Shared with callers through getItems; each element's mViewType decides its row kind.
     */
    private List<AllLiveItemModel> items = new ArrayList<>();

    /**
     * No listener yet; clicks are ignored until setListener supplies one.
     */
    public AllLiveListAdapter(TvRecyclerView recyclerView, AllLiveListFragment fragment) {
        this.recyclerView = recyclerView;
        this.fragment = fragment;
    }

    // Shows the quick back-to-top tip when the up key is pressed twice within 3 seconds, at most twice in total.
    private void handleUpDownKey(KeyEvent event) {
        // Count of tips already shown, read from AppConfig; once it reaches 2, no key is tracked
        // at all.
        int backToTopQuickTipShowTimes = AppConfig.getContextInt(AppContext.getInstance());
        if (backToTopQuickTipShowTimes < 2) {
            // 19 is KEYCODE_DPAD_UP. Example: an up press at 10000 stores 10000. An up press at
            // 11500 comes 1500 ms later, under 3000, so the time resets to -1, the toast shows and
            // the count goes from 0 to 1. A following press starts a new pair.
            if (event.getKeyCode() == 19) {
                long lastTime = this.lastUpKeyTime;
                if (lastTime == -1 || System.currentTimeMillis() - lastTime >= 3000) {
                    this.lastUpKeyTime = System.currentTimeMillis();
                    return;
                }
                this.lastUpKeyTime = -1;
                ToastUtils.showToast(AppContext.getInstance(), AppResHelper.getString(R.string.tip_quick_back_to_top, new Object[0]), 0);
                AppConfig.setContextInt(AppContext.getInstance(), backToTopQuickTipShowTimes + 1);
            } else if (event.getKeyCode() == 20) {
                this.lastUpKeyTime = -1;
            }
        }
    }

    class AllLiveViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.img_cover)
        ImageView mImgCover;
        @BindView(R.id.layout_live_item_bottom)
        ViewGroup mLayoutBottom;
        @BindView(R.id.layout_live_card)
        ViewGroup mLayoutLiveCard;
        @BindView(R.id.tv_anchor_nick)
        TextView mTvAnchorNick;
        @BindView(R.id.tv_game_name)
        TextView mTvGameName;
        @BindView(R.id.tv_hot_score)
        TextView mTvHotScore;
        @BindView(R.id.tv_title)
        TextView mTvTitle;

        public AllLiveViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            // Only the height is set, and only here, so setCoverSize must run before holders are
            // created. Later calls change only the size passed to the image loader.
            ViewGroup.LayoutParams layoutParams = mImgCover.getLayoutParams();
            layoutParams.height = coverHeight;
            mImgCover.setLayoutParams(layoutParams);
        }
    }

    class LoadingViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.view_loading)
        View mViewLoading;
        private Animation loadingAnimation;

        public LoadingViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
            // Attached once at creation; startLoadingAnimation replays it each time the row is
            // bound.
            this.loadingAnimation = AnimationFactory.createLoadingAnimation();
            mViewLoading.setAnimation(this.loadingAnimation);
        }

        public void startLoadingAnimation() {
            Animation animation = this.loadingAnimation;
            if (animation != null) {
                // reset before start makes a recycled row begin again from the start instead of
                // staying at the end of a finished run.
                animation.reset();
                this.loadingAnimation.start();
            }
        }
    }

    class NetworkViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.tv_retry)
        TextView mTvRetry;

        public NetworkViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
            mTvRetry.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onRetryClick();
                }
            });
            mTvRetry.setOnKeyListener((v, keyCode, event) -> {
                // Only key-down events are handled; other actions return false and pass on.
                if (event.getAction() != KeyEvent.ACTION_DOWN) {
                    return false;
                }
                handleUpDownKey(event);
                // The back-key check alone decides whether the event is consumed; up and down are
                // never consumed, so focus still moves.
                return handleBackKey(event);
            });
        }
    }

    class BackTopViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.img_back_to_top)
        TextView mImgBackToTop;

        public BackTopViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
            mImgBackToTop.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onBackToTopClick();
                }
            });
            mImgBackToTop.setOnKeyListener((v, keyCode, event) -> {
                if (event.getAction() != KeyEvent.ACTION_DOWN) {
                    return false;
                }
                handleUpDownKey(event);
                return handleBackKey(event);
            });
        }
    }

    private boolean handleBackKey(KeyEvent event) {
        // 4 is KEYCODE_BACK. Consuming it hands back to fragment.onBackToTopClick instead of
        // letting the screen handle back.
        if (event.getKeyCode() != 4) {
            return false;
        }
        this.fragment.onBackToTopClick();
        return true;
    }

    private void bindLiveItem(AllLiveViewHolder holder, int position) {
        // The list holds AllLiveItemModel, read here as its LiveItemModel base. The lambdas below
        // capture this element, so a click reports the item bound at that moment.
        LiveItemModel item = this.items.get(position);
        holder.mTvTitle.setText(item.title);
        holder.mTvAnchorNick.setText(item.nickname);
        holder.mTvHotScore.setText(StringUtils.formatCount(item.heatScore));
        ImageLoader.loadImageForType(item.gametype, holder.mImgCover, item.cover, this.coverWidth, this.coverHeight);
        // Both branches set visibility, so a recycled card never keeps the game name line of its
        // previous item.
        if (StringUtils.isValid(item.gamename)) {
            holder.mTvGameName.setVisibility(View.VISIBLE);
            holder.mTvGameName.setText(item.gamename);
        } else {
            holder.mTvGameName.setVisibility(View.GONE);
        }
        // Listeners are replaced on every bind, so a recycled view stops reporting its old item.
        // The analytics event is sent even when no listener is set.
        holder.itemView.setOnClickListener(v -> {
            if (AllLiveListAdapter.this.listener != null) {
                AllLiveListAdapter.this.listener.onLiveItemClick(item);
            }
            UMengAnalytics.onEvent(AppContext.getInstance(), "1_0_0_game_zhibo");
        });
        holder.itemView.setOnKeyListener((v, keyCode, event) -> {
            if (event.getAction() != KeyEvent.ACTION_DOWN) {
                return false;
            }
            AllLiveListAdapter.this.handleUpDownKey(event);
            return AllLiveListAdapter.this.handleBackKey(event);
        });
    }

    /**
     * Returns the live list, not a copy; changing it directly needs a matching notify call.
     */
    public List<AllLiveItemModel> getItems() {
        return this.items;
    }

    public void setCoverSize(int width, int height) {
        this.coverWidth = width;
        this.coverHeight = height;
    }

    /**
     * v must be a live-card view, because both lookups are used without a null check. The title
     * shows only on the focused card, and its bottom bar gets a tinted background.
     */
    public void setItemFocused(View v, boolean focused) {
        TextView titleTv = (TextView) v.findViewById(R.id.tv_title);
        ViewGroup bottomLayout = (ViewGroup) v.findViewById(R.id.layout_live_item_bottom);
        if (focused) {
            HoverAnimationUtils.zoomIn(v, 200);
            titleTv.setVisibility(View.VISIBLE);
            bottomLayout.setBackgroundColor(AppResHelper.getColor(R.color.color_10p_a4dcff));
            return;
        }
        HoverAnimationUtils.zoomOut(v, 200);
        titleTv.setVisibility(View.GONE);
        bottomLayout.setBackgroundColor(AppResHelper.getColor(R.color.color_transparent));
    }

    public void setListener(LiveItemActionListener listener2) {
        this.listener = listener2;
    }

    public void addItem(AllLiveItemModel item) {
        // null is ignored; otherwise the item goes to the end and one inserted row is announced at
        // its index.
        if (item != null) {
            int start = this.items.size();
            this.items.add(item);
            notifyItemRangeInserted(start, 1);
        }
    }

    public void updateItems(List<AllLiveItemModel> items2, boolean clear) {
        // Replacing passes items2 to addAll, so it must not be null here; an empty list simply
        // clears the adapter.
        if (clear) {
            this.items.clear();
            this.items.addAll(items2);
            notifyDataSetChanged();
        } else if (items2 != null && items2.size() != 0) {
            int start = this.items.size();
            int count = items2.size();
            this.items.addAll(start, items2);
            notifyItemRangeInserted(start, count);
        }
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // -1 comes back only for an empty list, and onCreateViewHolder maps it to no holder.
        if (CollectionUtils.isListEmpty(this.items)) {
            return -1;
        }
        return this.items.get(position).mViewType;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // The cast requires this list to be laid out by the custom StaggeredGridLayoutManager.
        StaggeredGridLayoutManager.LayoutParams layoutParams = (StaggeredGridLayoutManager.LayoutParams) viewHolder.itemView.getLayoutParams();
        int type = getItemViewType(position);
        // Type codes are 0 for a live card, 1 for loading, 2 for back to top and 3 for network
        // error. Cards take one span, and the three footer rows take four.
        if (type == 0) {
            layoutParams.span = 1;
            bindLiveItem((AllLiveViewHolder) viewHolder, position);
        } else if (type == 1) {
            layoutParams.span = 4;
            ((LoadingViewHolder) viewHolder).startLoadingAnimation();
        } else if (type == 2 || type == 3) {
            layoutParams.span = 4;
        }
        // Set again so the changed span is applied to the view.
        viewHolder.itemView.setLayoutParams(layoutParams);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 0) {
            return new AllLiveViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_live_list, parent, false));
        }
        if (viewType == 1) {
            return new LoadingViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_list_bottom_loading, parent, false));
        }
        if (viewType == 2) {
            return new BackTopViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_list_back_to_top, parent, false));
        }
        // Types other than 0 to 3 get no holder.
        if (viewType != 3) {
            return null;
        }
        return new NetworkViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_list_bottom_network_error, parent, false));
    }
}
