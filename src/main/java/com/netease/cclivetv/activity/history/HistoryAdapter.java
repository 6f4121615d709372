/*
 * Feeds the watch-history grid with three row kinds, chosen by each HistoryListItem's integer
 * type: 0 for a full-width day title, 1 for a one-column live card and 2 for the full-width tips
 * footer. setItemSize has to come before holders are created, because live card holders receive
 * the width and height at construction and titles and footers use the span count. Rows are only
 * appended through addItems.
 */
package com.netease.cclivetv.activity.history;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.netease.cclivetv.R;
import com.netease.cclivetv.activity.history.holder.HistoryLiveViewHolder;
import com.netease.cclivetv.activity.history.holder.HistoryTimeTitleViewHolder;
import com.netease.cclivetv.activity.history.model.HistoryListItem;
import com.netease.cclivetv.activity.main.holder.BottomTipsViewHolder;
import com.netease.cclivetv.widget.tvrecyclerView.widget.StaggeredGridLayoutManager;

import java.util.ArrayList;
import java.util.List;

public class HistoryAdapter extends RecyclerView.Adapter {

    private int itemWidth;

    private int itemHeight;

    private int fullSpanCount;

    private List<HistoryListItem> items = new ArrayList<>();

    /**
     * w and h are handed to each new live card holder, and spanSize becomes the width of title and
     * tips rows.
     */
    public void setItemSize(int w, int h, int spanSize) {
        this.itemWidth = w;
        this.itemHeight = h;
        this.fullSpanCount = spanSize;
    }

    /**
     * Appends the rows and reports the range. Holding 12 rows and adding 5 reports an insert at 12
     * with count 5. Null or empty input is ignored.
     */
    public void addItems(List<HistoryListItem> historyList) {
        if (historyList != null && historyList.size() != 0) {
            int start = items.size();
            int count = historyList.size();
            items.addAll(start, historyList);
            notifyItemRangeInserted(start, count);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The type values 0, 1 and 2 are the same ones matched in onBindViewHolder and
        // onCreateViewHolder.
        return items.get(position).type;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        HistoryListItem listItem = items.get(position);
        // The params belong to the custom StaggeredGridLayoutManager, and the span is rewritten
        // for each bind because holders are recycled.
        StaggeredGridLayoutManager.LayoutParams layoutParam = (StaggeredGridLayoutManager.LayoutParams) holder.itemView.getLayoutParams();
        switch (listItem.type) {
            // time title
            case 0:
                // A full span puts each day heading on a row of its own above that day's cards.
                layoutParam.span = fullSpanCount;
                holder.itemView.setLayoutParams(layoutParam);
                ((HistoryTimeTitleViewHolder) holder).setTitle(listItem.label);
                break;
            // live card
            case 1:
                // A live card takes one column of the grid.
                layoutParam.span = 1;
                holder.itemView.setLayoutParams(layoutParam);
                ((HistoryLiveViewHolder) holder).bind(listItem.liveItem);
                break;
            // bottom tips
            case 2:
                layoutParam.span = fullSpanCount;
                ((BottomTipsViewHolder)holder).setTips(listItem.text);
                break;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        switch (viewType) {
            case 1:
                holder = new HistoryLiveViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_history_live_card, parent, false), itemWidth, itemHeight);
                break;
            case 0:
                holder = new HistoryTimeTitleViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_history_time_title, parent, false));
                break;
            case 2:
                holder = new BottomTipsViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_bottom_tips, parent, false));
                break;
        }
        return holder;
    }
}
