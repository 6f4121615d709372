package com.netease.cclivetv.widget.tvrecyclerView.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.FocusFinder;
import android.view.KeyEvent;
import android.view.View;

import com.netease.cclivetv.R;
import com.netease.cclivetv.widget.tvrecyclerView.TwoWayLayoutManager;

import java.util.ArrayList;

/**
 * A RecyclerView driven by the D-pad. It remembers the selected (last focused) item, reports focus
 * and clicks of items through OnItemListener, scrolls the focused item into view (centred, if
 * asked) and lets a listener take the keys that would move focus out of the list.
 * <p>
 * From XML: tv_layoutManager names GridLayoutManager (with tv_numColumns) or
 * MetroGridLayoutManager (tv_laneCountsStr, comma separated).
 */
public class TvRecyclerView extends RecyclerView {

    public interface OnItemListener {
        void onItemPreSelected(TvRecyclerView parent, View itemView, int position);

        void onItemSelected(TvRecyclerView parent, View itemView, int position);

        void onItemClick(TvRecyclerView parent, View itemView, int position);
    }

    public interface OnInBorderKeyEventListener {
        /**
         * Called for a D-pad key that would move focus out of the list, with the View.FOCUS_*
         * direction; returning true keeps focus where it is.
         */
        boolean onInBorderKeyEvent(int direction, View focused);
    }

    private OnItemListener onItemListener;
    private OnInBorderKeyEventListener onInBorderKeyEventListener;

    private boolean loadingMore;
    private boolean hasMoreData = true;

    private boolean memoryFocus;
    private boolean selectedItemCentered;
    private boolean optimizeLayout;
    private boolean scrollRequested;
    private boolean forceSearchFocusDefault;

    private int verticalSpacing;
    private int horizontalSpacing;

    private int selectedPosition = NO_POSITION;

    public TvRecyclerView(Context context) {
        this(context, null);
    }

    public TvRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TvRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setChildrenDrawingOrderEnabled(true);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TvRecyclerView, defStyleAttr, 0);
        LayoutManager layoutManager = createLayoutManager(a.getString(R.styleable.TvRecyclerView_tv_layoutManager),
                a.getInt(R.styleable.TvRecyclerView_tv_numColumns, 1),
                a.getString(R.styleable.TvRecyclerView_tv_laneCountsStr));
        a.recycle();
        if (layoutManager != null) {
            setLayoutManager(layoutManager);
        }
    }

    private static LayoutManager createLayoutManager(String name, int numColumns, String laneCounts) {
        if (TextUtils.isEmpty(name)) {
            return null;
        }
        String simpleName = name.substring(name.lastIndexOf('.') + 1);
        TwoWayLayoutManager.Orientation orientation = TwoWayLayoutManager.Orientation.VERTICAL;
        switch (simpleName) {
            case "GridLayoutManager":
                return new GridLayoutManager(orientation, numColumns, 1);
            case "MetroGridLayoutManager":
                String[] counts = laneCounts.split(",");
                int[] lanes = new int[counts.length];
                for (int i = 0; i < counts.length; i++) {
                    lanes[i] = Integer.parseInt(counts[i].trim());
                }
                return new MetroGridLayoutManager(orientation, lanes);
            default:
                throw new IllegalArgumentException("Unknown tv_layoutManager " + name);
        }
    }

    @Override
    public void setLayoutManager(LayoutManager layout) {
        super.setLayoutManager(layout);
        if (layout instanceof TwoWayLayoutManager) {
            ((TwoWayLayoutManager) layout).setSpacing(verticalSpacing, horizontalSpacing);
        }
    }

    /**
     * Gaps between rows and between columns, in pixels.
     */
    public void setSpacing(int verticalSpacing, int horizontalSpacing) {
        this.verticalSpacing = verticalSpacing;
        this.horizontalSpacing = horizontalSpacing;
        if (getLayoutManager() instanceof TwoWayLayoutManager) {
            ((TwoWayLayoutManager) getLayoutManager()).setSpacing(verticalSpacing, horizontalSpacing);
        }
    }

    public void setItemSpacing(int verticalSpacing, int horizontalSpacing) {
        setSpacing(verticalSpacing, horizontalSpacing);
    }

    /**
     * Space kept free left and right of the items.
     */
    public void setPageMargins(int start, int end) {
        setPadding(start, getPaddingTop(), end, getPaddingBottom());
    }

    public void setOnItemListener(OnItemListener onItemListener) {
        this.onItemListener = onItemListener;
    }

    public void setOnInBorderKeyEventListener(OnInBorderKeyEventListener listener) {
        this.onInBorderKeyEventListener = listener;
    }

    public void setLoadingMore(boolean loadingMore) {
        this.loadingMore = loadingMore;
    }

    public boolean isLoadingMore() {
        return loadingMore;
    }

    public void setHasMoreData(boolean hasMoreData) {
        this.hasMoreData = hasMoreData;
    }

    public boolean hasMoreData() {
        return hasMoreData;
    }

    /**
     * How many items before the end the next page is wanted. The lists that page ask for it
     * themselves when an item that near the end is selected, so the list keeps no count.
     */
    public void setLoadMoreBeforehandCount(int count) {
    }

    /**
     * When focus comes back into the list, it goes to the item selected last.
     */
    public void setMemoryFocus(boolean memoryFocus) {
        this.memoryFocus = memoryFocus;
    }

    public void setSelectedItemAtCentered(boolean centered) {
        this.selectedItemCentered = centered;
    }

    /**
     * While on, focus coming into the list from outside goes to the default item (selectFirstItem)
     * rather than the nearest one.
     */
    public void setForceSearchFocusDefault(boolean force) {
        this.forceSearchFocusDefault = force;
    }

    /**
     * While on, the list skips the layout passes its items ask for (its own size, adapter changes
     * and scrolling are still laid out).
     */
    public void setOptimizeLayout(boolean optimizeLayout) {
        this.optimizeLayout = optimizeLayout;
    }

    /**
     * Remembers position as the selected item without moving focus.
     */
    public void setSelectedPosition(int position) {
        this.selectedPosition = position;
    }

    /**
     * Selects the item at position: scrolls it into the list if needed and gives it focus.
     */
    public void setSelection(final int position) {
        if (getAdapter() == null || position < 0 || position >= getAdapter().getItemCount()) {
            return;
        }
        selectedPosition = position;
        View view = getLayoutManager() == null ? null : getLayoutManager().findViewByPosition(position);
        if (view != null) {
            view.requestFocus();
            return;
        }
        scrollRequested = true;
        scrollToPosition(position);
        post(new Runnable() {
            @Override
            public void run() {
                View target = getLayoutManager() == null ? null : getLayoutManager().findViewByPosition(position);
                if (target != null) {
                    target.requestFocus();
                }
            }
        });
    }

    /**
     * Where focus goes when it comes into the list and nothing else decides: the first item.
     */
    public void selectFirstItem() {
        setSelection(0);
    }

    public int getFirstVisiblePosition() {
        return getLayoutManager() instanceof TwoWayLayoutManager
                ? ((TwoWayLayoutManager) getLayoutManager()).getFirstVisiblePosition() : NO_POSITION;
    }

    public void scrollToPositionWithOffset(int position, int offset) {
        scrollRequested = true;
        if (getLayoutManager() instanceof TwoWayLayoutManager) {
            ((TwoWayLayoutManager) getLayoutManager()).scrollToPositionWithOffset(position, offset);
        } else {
            scrollToPosition(position);
        }
    }

    /**
     * The view focus would move to in direction from the focused item, or null when it would
     * leave the list.
     */
    public View getNextFocusView(int direction) {
        View focused = findFocus();
        return focused == null ? null : FocusFinder.getInstance().findNextFocus(this, focused, direction);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN && onInBorderKeyEventListener != null) {
            int direction = getDirection(event.getKeyCode());
            View focused = findFocus();
            if (direction != 0 && focused != null && focused != this) {
                View next = focusSearch(focused, direction);
                if ((next == null || !isDescendant(next)) && onInBorderKeyEventListener.onInBorderKeyEvent(direction, focused)) {
                    return true;
                }
            }
        }
        return super.dispatchKeyEvent(event);
    }

    private static int getDirection(int keyCode) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_UP:
                return View.FOCUS_UP;
            case KeyEvent.KEYCODE_DPAD_DOWN:
                return View.FOCUS_DOWN;
            case KeyEvent.KEYCODE_DPAD_LEFT:
                return View.FOCUS_LEFT;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                return View.FOCUS_RIGHT;
            default:
                return 0;
        }
    }

    private boolean isDescendant(View view) {
        for (Object parent = view.getParent(); parent != null; parent = ((View) parent).getParent()) {
            if (parent == this) {
                return true;
            }
            if (!(parent instanceof View)) {
                return false;
            }
        }
        return false;
    }

    @Override
    public void addFocusables(ArrayList<View> views, int direction, int focusableMode) {
        if (!hasFocus() && (forceSearchFocusDefault || memoryFocus && findSelectedView() != null)) {
            // Coming in from outside: the list takes focus and hands it on in
            // onRequestFocusInDescendants.
            views.add(this);
            return;
        }
        super.addFocusables(views, direction, focusableMode);
    }

    @Override
    protected boolean onRequestFocusInDescendants(int direction, Rect previouslyFocusedRect) {
        View selected = memoryFocus ? findSelectedView() : null;
        if (selected != null && selected.requestFocus()) {
            return true;
        }
        if (forceSearchFocusDefault) {
            selectFirstItem();
            if (hasFocus()) {
                return true;
            }
        }
        return super.onRequestFocusInDescendants(direction, previouslyFocusedRect);
    }

    private View findSelectedView() {
        return selectedPosition == NO_POSITION || getLayoutManager() == null
                ? null : getLayoutManager().findViewByPosition(selectedPosition);
    }

    /**
     * Records the selection and scrolls the item into view; the layout manager leaves the
     * scrolling to this list (see TwoWayLayoutManager.onRequestChildFocus).
     */
    @Override
    public void requestChildFocus(View child, View focused) {
        int position = getChildAdapterPosition(child);
        if (position != NO_POSITION) {
            selectedPosition = position;
        }
        super.requestChildFocus(child, focused);
        scrollIntoView(child, !isLaidOut());
        invalidate();
    }

    @Override
    public boolean requestChildRectangleOnScreen(View child, Rect rect, boolean immediate) {
        return scrollIntoView(child, immediate);
    }

    /**
     * Centres the item when asked to, else scrolls just enough to show it.
     */
    private boolean scrollIntoView(View child, boolean immediate) {
        int dy;
        if (selectedItemCentered) {
            dy = (child.getTop() + child.getBottom() - getHeight()) / 2;
        } else {
            int aboveTop = child.getTop() - getPaddingTop();
            int belowBottom = child.getBottom() - (getHeight() - getPaddingBottom());
            dy = aboveTop < 0 ? aboveTop : Math.max(0, belowBottom);
        }
        if (dy == 0) {
            return false;
        }
        if (immediate) {
            scrollBy(0, dy);
        } else {
            smoothScrollBy(0, dy);
        }
        return true;
    }

    /**
     * Items without focus or click listeners of their own report focus changes, and focusable
     * ones clicks, through the OnItemListener.
     */
    @Override
    public void onChildAttachedToWindow(View child) {
        super.onChildAttachedToWindow(child);
        if (child.getOnFocusChangeListener() == null) {
            child.setOnFocusChangeListener(new OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    int position = getChildAdapterPosition(v);
                    if (onItemListener == null || position == NO_POSITION) {
                        return;
                    }
                    if (hasFocus) {
                        onItemListener.onItemSelected(TvRecyclerView.this, v, position);
                    } else {
                        onItemListener.onItemPreSelected(TvRecyclerView.this, v, position);
                    }
                }
            });
        }
        if (child.isFocusable() && !child.hasOnClickListeners()) {
            child.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = getChildAdapterPosition(v);
                    if (onItemListener != null && position != NO_POSITION) {
                        onItemListener.onItemClick(TvRecyclerView.this, v, position);
                    }
                }
            });
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // a scroll asked for by position is laid out even then
        if (optimizeLayout && !changed && !hasPendingAdapterUpdates() && !scrollRequested) {
            return;
        }
        scrollRequested = false;
        super.onLayout(changed, l, t, r, b);
    }

    /**
     * The focused item is drawn last, so a zoomed item covers its neighbours.
     */
    @Override
    protected int getChildDrawingOrder(int childCount, int i) {
        View focused = getFocusedChild();
        int focusedIndex = focused == null ? -1 : indexOfChild(focused);
        if (focusedIndex < 0) {
            return i;
        }
        if (i == childCount - 1) {
            return focusedIndex;
        }
        return i < focusedIndex ? i : i + 1;
    }
}
