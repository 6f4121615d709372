/*
 * Drives the tab list of the room settings screen, turning four fixed titles into item views.
 * Focus changes reach the adapter through setItemSelected. When a tab gains focus, the adapter
 * moves the activated state to it, keeps a weak reference to it and reports its position to the
 * OnTabSelectedListener. updateTabStyle then colours each tab from its focused and activated
 * flags. The last tab also watches the confirm key, and a main-thread handler turns a long hold
 * into an EventBus post.
 */
package com.netease.cclivetv.activity.channel.setttings.adapter;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.netease.cc.common.tcp.event.base.CcEvent;
import com.netease.cc.utils.AppResHelper;
import com.netease.cclivetv.R;

import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class SettingAdapter extends RecyclerView.Adapter{
    class SettingsTabViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.tv_tab_name)
        TextView mTvName;

        @BindView(R.id.view_selected_line)
        View mSelectedLine;

        SettingsTabViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    public interface OnTabSelectedListener {
        void onTabSelected(int index);
    }

    private static final String[] TAB_TITLES = {
            "主播详细",
            "弹幕设置",
            "清晰度",
            "更多设置"
    };

    /**
     * This is a fixed-size list view of TAB_TITLES, so getItemCount returns four and positions run
     * 0 to 3.
     */
    private List<String> titles = Arrays.asList(TAB_TITLES);
    private OnTabSelectedListener listener;
    /**
     * The reference is weak so the adapter does not keep a recycled or detached tab view alive.
     * resetSelectedView skips the reset once the view has been collected.
     */
    private WeakReference<View> selectedView;

    /**
     * The handler is bound to the main looper so the delayed message is handled on the UI thread.
     * Message 0 is the only one it acts on.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                EventBus.getDefault().post(new CcEvent(34));
            }
        }
    };

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createTabViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because createTabViewHolder is the only creator of holders and it ignores
        // viewType.
        SettingsTabViewHolder viewHolder = (SettingsTabViewHolder) holder;
        bindTab(viewHolder, position);
    }

    @Override
    public int getItemCount() {
        return titles.size();
    }

    private void resetSelectedView() {
        if (selectedView != null) {
            View view = selectedView.get();
            if (view != null) {
                view.setActivated(false);
                TextView textView = (TextView) view.findViewById(R.id.tv_tab_name);
                textView.setTextColor(AppResHelper.getColor(R.color.white));
                View v = view.findViewById(R.id.view_selected_line);
                v.setVisibility(View.GONE);
            }
        }
    }

    private void updateTabStyle(View view) {
        TextView textView = (TextView) view.findViewById(R.id.tv_tab_name);
        View selectedLine = view.findViewById(R.id.view_selected_line);
        // A focused tab and a tab that is not activated both get white text and no line. Only an
        // activated tab that has lost focus shows the coloured text and the line. Example: tab 2
        // gains focus and becomes activated, so it shows white. When focus then moves into the
        // content, a call with hasFocus false finds it activated but unfocused, and it turns blue
        // with the line.
        if (view.isFocused() || !view.isActivated()) {
            textView.setTextColor(AppResHelper.getColor(R.color.white));
            selectedLine.setVisibility(View.GONE);
        } else {
            textView.setTextColor(AppResHelper.getColor(R.color.color_0093fb));
            selectedLine.setVisibility(View.VISIBLE);
        }
    }

    public SettingsTabViewHolder createTabViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.item_category_tab, parent, false);
        return new SettingsTabViewHolder(view);
    }

    public void setItemSelected(View view, boolean hasFocus, int position) {
        if (view == null) {
            return;
        }
        // While no listener is set, nothing is activated or recorded. A focus-lost call only
        // restyles the view.
        if (listener != null && hasFocus) {
            // The old tab is reset before the new view is activated, so at most one tab carries
            // the activated state.
            resetSelectedView();
            view.setActivated(true);
            selectedView = new WeakReference<>(view);
            listener.onTabSelected(position);
        }
        updateTabStyle(view);
    }

    public void bindTab(SettingsTabViewHolder viewHolder, int position) {
        viewHolder.mTvName.setText(titles.get(position));
        if (position == 3) {
            // Holding the confirm key on the last tab for three seconds posts event 34
            viewHolder.itemView.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER) {
                        switch (event.getAction()) {
                            case KeyEvent.ACTION_DOWN:
                                // Key-down repeats while the key is held, so the timer is started
                                // only once and the three seconds count from the first press.
                                if (!handler.hasMessages(0)) {
                                    handler.sendEmptyMessageDelayed(0, 3000);
                                }
                                break;
                            case KeyEvent.ACTION_UP:
                                // Releasing the key before three seconds cancels the pending post.
                                handler.removeMessages(0);
                                break;
                            default:
                                break;
                        }
                    }
                    // Returning false lets the key event continue to its normal handling, such as
                    // the item's click.
                    return false;
                }
            });
        }
    }

    public void setOnTabSelectedListener(OnTabSelectedListener listener) {
        this.listener = listener;
    }
}
