/*
 * Keeps the Tab objects in a list and their views in a horizontal LinearLayout inside the scroll
 * view, and each Tab stores its own index. newTab builds a TabView from the style values read in
 * the constructor; addTab appends it and may select it. Every selection change goes through
 * selectTab, which swaps the view states, posts a centring scroll and then calls the listeners.
 * D-pad keys move the selection, and focus changes switch the selected view's activated state.
 */
package com.netease.cclivetv.widget.tab;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.netease.cclivetv.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A row of text tabs for the D-pad. The row itself takes focus; LEFT and RIGHT select the tab
 * beside the selected one, and the selected tab is scrolled to the middle. The selected tab's
 * views are selected, and activated while the row has focus, for their colours.
 * <p>
 * From XML: tabTexSize, tabTextColor, tabBackground, tabpaddingLeft, tabpaddingRight,
 * tabPaddingTop, tabPaddingBottom.
 */
public class TvTabLayout extends HorizontalScrollView {

    public interface OnTabSelectedListener {
        void onTabSelected(Tab tab);

        void onTabUnselected(Tab tab);

        void onTabReselected(Tab tab);
    }

    private final LinearLayout strip;
    private final List<Tab> tabs = new ArrayList<>();
    private final List<OnTabSelectedListener> listeners = new ArrayList<>();
    private Tab selectedTab;

    private float textSize;
    private ColorStateList textColor;
    private int tabBackground;
    private int tabPaddingLeft;
    private int tabPaddingRight;
    private int tabPaddingTop;
    private int tabPaddingBottom;

    public TvTabLayout(Context context) {
        this(context, null);
    }

    public TvTabLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TvTabLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Attributes missing from XML fall back to the defaults below; a null textColor leaves
        // each TextView's own colour.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TvTabLayout, defStyleAttr, 0);
        // Default is 20sp in pixels, e.g. 30 at scaled density 1.5; TabView applies it as pixels.
        textSize = a.getDimension(R.styleable.TvTabLayout_tabTexSize,
                TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 20, getResources().getDisplayMetrics()));
        textColor = a.getColorStateList(R.styleable.TvTabLayout_tabTextColor);
        tabBackground = a.getResourceId(R.styleable.TvTabLayout_tabBackground, 0);
        tabPaddingLeft = a.getDimensionPixelSize(R.styleable.TvTabLayout_tabpaddingLeft, 0);
        tabPaddingRight = a.getDimensionPixelSize(R.styleable.TvTabLayout_tabpaddingRight, 0);
        tabPaddingTop = a.getDimensionPixelSize(R.styleable.TvTabLayout_tabPaddingTop, 0);
        tabPaddingBottom = a.getDimensionPixelSize(R.styleable.TvTabLayout_tabPaddingBottom, 0);
        a.recycle();

        setFocusable(true);
        // Tabs never take focus, so D-pad keys reach this row's onKeyDown and the row keeps focus
        // while the selection moves.
        setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
        setHorizontalScrollBarEnabled(false);
        strip = new LinearLayout(context);
        strip.setOrientation(LinearLayout.HORIZONTAL);
        // WRAP_CONTENT width lets the strip grow wider than the row, which is what makes it
        // scroll.
        addView(strip, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    public void addOnTabSelectedListener(OnTabSelectedListener listener) {
        // A listener added twice is still called once.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public Tab newTab() {
        return new Tab(new TabView(getContext()));
    }

    /**
     * Adds the tab at the end; with setSelected it is selected at once, and the listeners hear of
     * it before this returns.
     */
    public void addTab(Tab tab, boolean setSelected) {
        // The index is the list size before adding, e.g. the third tab gets 2; indexes stay right
        // because tabs are only appended or all removed.
        tab.position = tabs.size();
        tabs.add(tab);
        strip.addView(tab.view, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        if (setSelected) {
            selectTab(tab);
        }
    }

    public void removeAllTabs() {
        strip.removeAllViews();
        for (Tab tab : tabs) {
            // Marks detached tabs so that a scroll still posted for one of them is skipped;
            // listeners are not told that the selection is gone.
            tab.position = -1;
        }
        tabs.clear();
        selectedTab = null;
    }

    public Tab getSelectedTab() {
        return selectedTab;
    }

    private void selectTab(Tab tab) {
        Tab previous = selectedTab;
        // Same tab again: listeners get only onTabReselected, and no view state changes.
        if (previous == tab) {
            // Iterates a copy, so a listener that adds another during the callback doesn't break
            // the loop.
            for (OnTabSelectedListener listener : new ArrayList<>(listeners)) {
                listener.onTabReselected(tab);
            }
            return;
        }
        selectedTab = tab;
        if (previous != null) {
            previous.view.setSelected(false);
            previous.view.setActivated(false);
        }
        tab.view.setSelected(true);
        // Activated only while the row holds focus; onFocusChanged keeps it in step afterwards.
        tab.view.setActivated(hasFocus());
        scrollToTab(tab);
        // Each listener gets onTabUnselected and then onTabSelected before the next listener is
        // called.
        for (OnTabSelectedListener listener : new ArrayList<>(listeners)) {
            if (previous != null) {
                listener.onTabUnselected(previous);
            }
            listener.onTabSelected(tab);
        }
    }

    private void scrollToTab(final Tab tab) {
        // Posted so that layout has given a newly added tab its left edge and width.
        post(new Runnable() {
            @Override
            public void run() {
                if (tab.position >= 0) {
                    // Centres the tab: in a row 1000 wide, a tab at left 1200 and 200 wide gives
                    // scroll x 1200 - 400 = 800.
                    smoothScrollTo(tab.view.getLeft() - (getWidth() - tab.view.getWidth()) / 2, 0);
                }
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // LEFT or RIGHT is consumed even at either end, so focus stays on the row; with no tabs
        // the key goes to the scroll view.
        if ((keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) && !tabs.isEmpty()) {
            // With no selection, either key selects the first tab.
            int position = selectedTab == null ? 0
                    : selectedTab.position + (keyCode == KeyEvent.KEYCODE_DPAD_LEFT ? -1 : 1);
            // Out of range, e.g. LEFT at position 0 gives -1: nothing changes.
            if (position >= 0 && position < tabs.size()) {
                selectTab(tabs.get(position));
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
        if (selectedTab != null) {
            // The selected state stays set and only activated follows focus, so the colour list
            // can style a focused row differently.
            selectedTab.view.setActivated(gainFocus);
        }
    }

    public static final class Tab {
        private final TabView view;
        private Object tag;
        /**
         * -1 until addTab, and again after removeAllTabs.
         */
        private int position = -1;

        /**
         * Created only through newTab, so each Tab has its own TabView.
         */
        private Tab(TabView view) {
            this.view = view;
        }

        public Tab setText(CharSequence text) {
            view.textView.setText(text);
            return this;
        }

        public Tab setTag(Object tag) {
            this.tag = tag;
            return this;
        }

        public Object getTag() {
            return tag;
        }

        /**
         * The tab's index in the row, or -1 when it isn't in one.
         */
        public int getPosition() {
            return position;
        }

        public TabView getTabView() {
            return view;
        }
    }

    /**
     * Inner class so its constructor can read the row's style fields; a view takes the values
     * present when it is built.
     */
    public class TabView extends LinearLayout {
        private final TextView textView;

        public TabView(Context context) {
            super(context);
            setGravity(Gravity.CENTER);
            setPadding(tabPaddingLeft, tabPaddingTop, tabPaddingRight, tabPaddingBottom);
            // 0 means the attribute was not set; the view then keeps no background.
            if (tabBackground != 0) {
                setBackgroundResource(tabBackground);
            }
            textView = new TextView(context);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            if (textColor != null) {
                textView.setTextColor(textColor);
            }
            textView.setSingleLine(true);
            // The text takes selected and activated from the TabView, which is how its colour
            // state list follows the selection.
            textView.setDuplicateParentStateEnabled(true);
            addView(textView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        }
    }
}
