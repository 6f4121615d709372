/*
 * Drives a strip of category tabs whose names are copied in by setTabNames. Selection follows
 * focus: when a tab gains focus and a listener is set, the previously activated tab is reset, the
 * new one is activated and remembered through a weak reference, and the listener gets the
 * position. updateTabStyle then styles the tab from its state. Focused is white bold, activated
 * but unfocused is blue bold with the underline, and anything else is white normal.
 */
package com.netease.cclivetv.activity.category.adapter;

import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.netease.cc.utils.AppResHelper;
import com.netease.cclivetv.R;
import com.netease.cclivetv.activity.category.listener.TabSelectListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class CategoryTabAdapter extends RecyclerView.Adapter {

    private TabSelectListener tabListener;

    class CategoryTabViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.tv_tab_name)
        TextView mTvName;
        @BindView(R.id.view_selected_line)
        View mSelectedLine;

        CategoryTabViewHolder(final View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    /**
     * Focus is checked before activation, so the focused tab never shows the underline even while
     * it is the selected one.
     */
    private void updateTabStyle(View tabView) {
        TextView tvName = (TextView) tabView.findViewById(R.id.tv_tab_name);
        View selectedLine = tabView.findViewById(R.id.view_selected_line);
        if (tabView.isFocused()) {
            tvName.setTextColor(AppResHelper.getColor(R.color.white));
            tvName.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            selectedLine.setVisibility(View.GONE);
        } else if (tabView.isActivated()) {
            tvName.setTextColor(AppResHelper.getColor(R.color.color_0093fb));
            tvName.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            selectedLine.setVisibility(View.VISIBLE);
        } else {
            tvName.setTextColor(AppResHelper.getColor(R.color.white));
            tvName.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            selectedLine.setVisibility(View.GONE);
        }
    }

    public CategoryTabViewHolder createTabViewHolder(ViewGroup parent, int viewType) {
        return new CategoryTabViewHolder(
                LayoutInflater.from(parent.getContext()).inflate(R.layout.item_category_tab, parent, false));
    }

    /**
     * Losing focus does not deactivate the tab, so it falls back to the blue, underlined selected
     * style. With no listener set, nothing is activated, but the style is still refreshed.
     */
    public void onTabSelected(View tabView, boolean hasFocus, int position) {
        if (tabListener != null && hasFocus) {
            clearSelectedTab();
            tabView.setActivated(true);
            selectedTabView = new WeakReference<>(tabView);
            tabListener.onTabSelected(position);
        }
        updateTabStyle(tabView);
    }

    /**
     * Selection is remembered by view rather than by position, and the weak reference does not
     * keep that view alive.
     */
    private WeakReference<View> selectedTabView;

    /**
     * Applies the plain unfocused style directly to the old tab. If the view has already been
     * collected, there is nothing to reset.
     */
    private void clearSelectedTab() {
        if (selectedTabView != null) {
            View tabView = selectedTabView.get();
            if (tabView != null) {
                tabView.setActivated(false);
                ((TextView) tabView.findViewById(R.id.tv_tab_name)).setTextColor(AppResHelper.getColor(R.color.white));
                ((TextView) tabView.findViewById(R.id.tv_tab_name)).setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                tabView.findViewById(R.id.view_selected_line).setVisibility(View.GONE);
            }
        }
    }

    public void setTabListener(TabSelectListener tabListener) {
        this.tabListener = tabListener;
    }

    /**
     * Sets only the text, so a reused view keeps whatever activated state and styling it last had.
     */
    public void bindTab(CategoryTabViewHolder holder, int position) {
        holder.mTvName.setText(tabNames.get(position));
    }

    private List<String> tabNames = new ArrayList<>();

    /**
     * Copies the names into the adapter's own list; null leaves the strip empty. Every row is then
     * refreshed.
     */
    public void setTabNames(List<String> tabNames) {
        this.tabNames.clear();
        if (tabNames != null) {
            this.tabNames.addAll(tabNames);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return tabNames.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindTab((CategoryTabViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createTabViewHolder(parent, viewType);
    }
}
