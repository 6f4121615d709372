/*
 * Shows a list of hot-word strings as fixed-size text items in a RecyclerView and passes the
 * tapped word to a listener. setHotWords replaces all the words and redraws every row. setItemSize
 * only affects holders created after it is called, because the holder constructor reads the size.
 */
package com.netease.cclivetv.activity.search.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.netease.cclivetv.R;

import java.util.ArrayList;
import java.util.List;

public class HotWordAdapter extends RecyclerView.Adapter<HotWordAdapter.HotWordViewHolder> {

    private OnHotWordClickListener listener;

    private List<String> hotWords = new ArrayList<>();

    private int itemWidth;
    private int itemHeight;

    public HotWordAdapter(OnHotWordClickListener listener) {
        this.listener = listener;
    }

    @Override
    public HotWordViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new HotWordViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_hot_word, parent, false));
    }

    // Size applied to every item view when its holder is created
    public void setItemSize(int width, int height) {
        itemWidth = width;
        itemHeight = height;
    }

    @Override
    public void onBindViewHolder(final HotWordViewHolder holder, int position) {
        holder.mTvKeyCode.setText(hotWords.get(position));
        holder.mTvKeyCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The holder's current position is read at click time rather than the bound one,
                // so a row that has moved still reports its own word; NO_POSITION is skipped.
                int position = holder.getAdapterPosition();
                if (listener != null && position != RecyclerView.NO_POSITION) {
                    listener.onHotWordClick(hotWords.get(position));
                }
            }
        });
    }

    public void setHotWords(List<String> words) {
        // The words are copied into the adapter's own list, so later changes to the caller's list
        // do not show until setHotWords is called again.
        hotWords.clear();
        hotWords.addAll(words);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return hotWords.size();
    }

    class HotWordViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.tv_hot_work)
        TextView mTvKeyCode;

        public HotWordViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            ViewGroup.LayoutParams layoutParams = itemView.getLayoutParams();
            // Inflating with the parent gives the view layout params to edit; before any
            // setItemSize call, both sizes are zero.
            layoutParams.width = itemWidth;
            layoutParams.height = itemHeight;
            itemView.setLayoutParams(layoutParams);
        }
    }

    public interface OnHotWordClickListener {
        void onHotWordClick(String keyCode);
    }
}
