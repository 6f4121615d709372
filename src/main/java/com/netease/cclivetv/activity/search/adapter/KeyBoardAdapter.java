package com.netease.cclivetv.activity.search.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.netease.cclivetv.R;

/**
 * On-screen keyboard of the search screen: the letters A-Z, then the digits 1-9 and 0, six keys a
 * row. Every key is focusable; OK on a key hands its text to the listener. Call setKeyWidth before
 * the list is laid out, because each holder reads the width only once.
 */
public class KeyBoardAdapter extends RecyclerView.Adapter<KeyBoardAdapter.KeyViewHolder> {

    private static final String[] KEYS = {
            "A", "B", "C", "D", "E", "F",
            "G", "H", "I", "J", "K", "L",
            "M", "N", "O", "P", "Q", "R",
            "S", "T", "U", "V", "W", "X",
            "Y", "Z", "1", "2", "3", "4",
            "5", "6", "7", "8", "9", "0"};

    private OnKeyBoardListener listener;

    private int keyWidth;

    public KeyBoardAdapter(OnKeyBoardListener listener) {
        this.listener = listener;
    }

    // Width applied to every key view when its holder is created
    public void setKeyWidth(int keyWidth) {
        this.keyWidth = keyWidth;
    }

    @Override
    public KeyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new KeyViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_key_code, parent, false));
    }

    @Override
    public void onBindViewHolder(final KeyViewHolder holder, int position) {
        holder.mTvKeyCode.setText(KEYS[position]);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int keyPosition = holder.getAdapterPosition();
                if (listener != null && keyPosition != RecyclerView.NO_POSITION) {
                    listener.onKeyInput(KEYS[keyPosition]);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return KEYS.length;
    }

    class KeyViewHolder extends RecyclerView.ViewHolder {

        TextView mTvKeyCode;

        public KeyViewHolder(View itemView) {
            super(itemView);
            mTvKeyCode = (TextView) itemView.findViewById(R.id.tv_key_code);
            ViewGroup.LayoutParams layoutParams = itemView.getLayoutParams();
            layoutParams.width = keyWidth;
            itemView.setLayoutParams(layoutParams);
        }
    }

    public interface OnKeyBoardListener {
        void onKeyInput(String key);

        void onKeyBoardEmpty();
    }
}
