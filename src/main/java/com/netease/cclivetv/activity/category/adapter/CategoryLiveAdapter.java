/*
 * Feeds a TV grid of live streams mixed with full-width rows. Type 0 entries are live cells one
 * column wide. Types 1 to 4 are a tips row, back-to-top, loading and network error, each spanning
 * gridColumns. The entry's type field selects both the holder built in onCreateViewHolder and the
 * span set in onBindViewHolder. setLayoutSpans must run before holders are created and before key
 * events arrive, since it supplies the live cell spans and the column count that the D-pad handler
 * divides by. In layoutMode 0, quick repeated UP presses show a back-to-top tip, and BACK triggers
 * back-to-top through moreListener.
 */
package com.netease.cclivetv.activity.category.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.netease.cc.common.ui.ToastUtils;
import com.netease.cc.utils.AppResHelper;
import com.netease.cc.utils.ThrottledClickListener;
import com.netease.cclivetv.AppContext;
import com.netease.cclivetv.R;
import com.netease.cclivetv.activity.category.model.CategoryEntry;
import com.netease.cclivetv.activity.category.viewholder.SingleCategoryLiveViewHolder;
import com.netease.cclivetv.activity.main.callback.LiveItemActionListener;
import com.netease.cclivetv.activity.main.holder.BackToTopViewHolder;
import com.netease.cclivetv.activity.main.holder.BottomErrorViewHolder;
import com.netease.cclivetv.activity.main.holder.BottomLoadingViewHolder;
import com.netease.cclivetv.activity.main.holder.BottomTipsViewHolder;
import com.netease.cclivetv.activity.main.view.HoverAnimationUtils;
import com.netease.cclivetv.prefs.AppConfig;
import com.netease.cclivetv.widget.tvrecyclerView.widget.StaggeredGridLayoutManager;
import com.netease.cclivetv.widget.tvrecyclerView.widget.TvRecyclerView;

import java.util.ArrayList;
import java.util.List;

public class CategoryLiveAdapter extends RecyclerView.Adapter {

    private LiveItemActionListener moreListener;
    private List<CategoryEntry> items = new ArrayList<>();
    private int gridColumns;
    /**
     * -1 means no UP press is waiting to be paired with a second one.
     */
    private long lastBackPressTime = -1;
    private TvRecyclerView recyclerView;

    public CategoryLiveAdapter(TvRecyclerView tvRecyclerView, int layoutMode) {
        this.recyclerView = tvRecyclerView;
        // Only layoutMode 0 enables the UP/DOWN tip tracking and the BACK shortcut in the key
        // listener.
        this.layoutMode = layoutMode;
    }

    /**
     * Returns the live list itself, so changes made through it bypass the adapter's notifications.
     */
    public List<CategoryEntry> getItems() {
        return items;
    }

    public void setMoreListener(LiveItemActionListener moreListener) {
        this.moreListener = moreListener;
    }

    /**
     * With clear true the list is replaced and fully refreshed. With clear false, entries are
     * appended and only the new range is announced. For example, 10 existing items plus 4 new ones
     * gives notifyItemRangeInserted(10, 4). An empty or null batch still refreshes after a clear,
     * so the emptied grid is shown.
     */
    public void setItems(List<CategoryEntry> newItems, boolean clear) {
        if (clear) {
            this.items.clear();
        }
        if (newItems == null || newItems.size() == 0) {
            if (clear) {
                notifyDataSetChanged();
            }
            return;
        }
        int startIndex = this.items.size();
        int size = newItems.size();
        this.items.addAll(startIndex, newItems);
        if (clear) {
            notifyDataSetChanged();
        } else {
            notifyItemRangeInserted(startIndex, size);
        }
    }

    /**
     * Appends a single row at the end, for example a footer. Null is ignored.
     */
    public void addItem(CategoryEntry entry) {
        if (entry == null) { return; }
        int position = items.size();
        items.add(entry);
        notifyItemRangeInserted(position, 1);
    }

    @Override
    public int getItemCount() {
        int itemCount = items.size();
        return itemCount;
    }

    /**
     * The entry type doubles as the RecyclerView view type, so it must be one of 0 to 4 for
     * onCreateViewHolder to return a holder.
     */
    @Override
    public int getItemViewType(int position) {
        return items.get(position).type;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        // The cast assumes the TvRecyclerView uses the custom StaggeredGridLayoutManager. The span
        // chosen below takes effect only when the params are set back on the view.
        StaggeredGridLayoutManager.LayoutParams LayoutParams = (StaggeredGridLayoutManager.LayoutParams) holder.itemView.getLayoutParams();
        CategoryEntry entry = items.get(position);
        switch (entry.type) {
            case 0:
                LayoutParams.span = 1;
                ((SingleCategoryLiveViewHolder) holder).bindLiveItem(entry.liveItem);
                break;
            case 1:
                LayoutParams.span = gridColumns;
                ((BottomTipsViewHolder) holder).setTips(entry.title);
                break;
            case 2:
                LayoutParams.span = gridColumns;
                ((BackToTopViewHolder) holder).tvBackTop.setOnClickListener(new ThrottledClickListener() {
                    @Override
                    public void onThrottledClick(View v) {
                        if (moreListener != null) {
                            moreListener.onBackToTopClick();
                        }
                    }
                });
                break;
            case 3:
                LayoutParams.span = gridColumns;
                ((BottomLoadingViewHolder) holder).restartAnimation();
                break;
            case 4:
                LayoutParams.span = gridColumns;
                ((BottomErrorViewHolder) holder).setRetryClickListener(new ThrottledClickListener() {
                    @Override
                    public void onThrottledClick(View v) {
                        if (moreListener != null) {
                            moreListener.onRetryClick();
                        }
                    }
                });
                break;
        }

        holder.itemView.setLayoutParams(LayoutParams);
        // The position is read when the key arrives rather than captured at bind time, because
        // later inserts can shift it. With gridColumns 4, position 8 gives 8 % 4 == 0, the left
        // column, so LEFT shakes the cell and is consumed. Position 7 gives 7 % 4 == 3, so RIGHT
        // is consumed.
        holder.itemView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                int position = holder.getAdapterPosition();
                switch (event.getAction()) {
                    case KeyEvent.ACTION_DOWN:
                        if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT && position % gridColumns == 0) {
                            HoverAnimationUtils.shakeTranslation(holder.itemView, true);
                            return true;
                        }
                        if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT && position % gridColumns == gridColumns - 1) {
                            HoverAnimationUtils.shakeTranslation(holder.itemView, false);
                            return true;
                        }
                        // UP and DOWN are only observed here and still fall through to return
                        // false, so normal focus movement continues.
                        if ((keyCode == KeyEvent.KEYCODE_DPAD_UP ||
                                keyCode == KeyEvent.KEYCODE_DPAD_DOWN) && layoutMode == 0) {
                                handleKeyEvent(event);
                        } else if (keyCode == KeyEvent.KEYCODE_BACK && layoutMode == 0) {
                            if (moreListener != null) {
                                moreListener.onBackToTopClick();
                            }
                            return true;
                        }
                        break;
                }
                return false;
            }
        });
    }

    private void handleKeyEvent(KeyEvent event) {
        // The threshold is in milliseconds.
        final int QUICK_TIMES_THRESHOLD = 3000;
        // The tip counter is persisted through AppConfig, so once it reaches 2 this method does
        // nothing on any later run.
        int count = AppConfig.getContextInt(AppContext.getInstance());
        /* Two UP presses within the threshold show the back-to-top tip; the tip is shown at most twice */
        if (count < 2) {
            if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_UP) {
                // Trace: an UP press at time t records t. A second UP before t+3000 shows the
                // toast, resets the time to -1 and raises the stored count. A second UP at t+3000
                // or later just starts a new pair.
                if (lastBackPressTime == -1 || System.currentTimeMillis() - lastBackPressTime >= QUICK_TIMES_THRESHOLD) {
                    lastBackPressTime = System.currentTimeMillis();
                } else {
                    lastBackPressTime = -1;
                    ToastUtils.showToast(AppContext.getInstance(), AppResHelper.getString(R.string.tip_quick_back_to_top), 0);
                    count++;
                    AppConfig.setContextInt(AppContext.getInstance(), count);
                }
            } else if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_DOWN) {
                // A DOWN press cancels any pending first UP.
                lastBackPressTime = -1;
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case 0:
                // tipSpan and liveSpan are passed when the holder is built, so a later
                // setLayoutSpans call does not reach holders that already exist.
                return new SingleCategoryLiveViewHolder(
                        LayoutInflater.from(parent.getContext()).inflate(R.layout.item_live_list, parent, false), tipSpan, liveSpan);
            case 1:
                return new BottomTipsViewHolder(
                        LayoutInflater.from(parent.getContext()).inflate(R.layout.item_bottom_tips, parent, false));
            case 2:
                return new BackToTopViewHolder(
                        LayoutInflater.from(parent.getContext()).inflate(R.layout.item_list_back_to_top, parent, false), moreListener);
            case 3:
                return new BottomLoadingViewHolder(
                        LayoutInflater.from(parent.getContext()).inflate(R.layout.item_list_bottom_loading, parent, false));
            case 4:
                return new BottomErrorViewHolder(
                        LayoutInflater.from(parent.getContext()).inflate(R.layout.item_list_bottom_network_error, parent, false), moreListener);
        }
        // Any type outside 0 to 4 yields null here.
        return null;
    }

    private int liveSpan;
    private int tipSpan;

    public void setLayoutSpans(int liveSpan, int tipSpan, int gridColumns) {
        this.liveSpan = liveSpan;
        this.tipSpan = tipSpan;
        this.gridColumns = gridColumns;
    }
    private int layoutMode;

    /**
     * Out-of-range positions are ignored, and only live cells (type 0) get the focus styling.
     */
    public void onItemFocusChanged(View lastSelectedItem, int position, boolean hasFocus) {
        if (position < 0 || position >= items.size()) {
            return;
        }

        CategoryEntry entry = items.get(position);
        if (entry.type == 0) {
            applyFocusStyle(lastSelectedItem, hasFocus);
        }
    }

    /**
     * Expects the item_live_list views tv_title and layout_live_item_bottom. Focus zooms the cell
     * in over 200 ms, shows the title and tints the bottom bar. Losing focus reverses this, with a
     * transparent background.
     */
    private void applyFocusStyle(View convertView, boolean hasFocus) {
        TextView tvTitle = (TextView) convertView.findViewById(R.id.tv_title);
        ViewGroup bottomLayout = (ViewGroup) convertView.findViewById(R.id.layout_live_item_bottom);
        int bg = R.color.color_transparent;

        if (hasFocus) {
            HoverAnimationUtils.zoomIn(convertView, 200L);
            tvTitle.setVisibility(View.VISIBLE);
            bg = R.color.color_10p_a4dcff;
        } else {
            HoverAnimationUtils.zoomOut(convertView, 200L);
            tvTitle.setVisibility(View.GONE);
        }

        bottomLayout.setBackgroundColor(AppResHelper.getColor(bg));
    }
}
