package com.netease.cclivetv.widget.tvrecyclerView;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.netease.cclivetv.widget.tvrecyclerView.widget.TvRecyclerView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Base of the TV list layouts. The width is cut into lanes and the list scrolls vertically. Items
 * are placed in adapter order: each covers getLaneSpan lanes, at the lane findLane picks, just
 * below whatever already fills those lanes. A section (getSection) starts below everything of the
 * section before and has its own lane count. An item's height is its measured height, or the one
 * getFixedHeight gives. The spacing set with setSpacing goes between rows and between lanes.
 * <p>
 * Items up to one screen beyond either edge stay attached, so focus search finds the next item
 * before it scrolls in.
 */
public abstract class TwoWayLayoutManager extends RecyclerView.LayoutManager {

    /**
     * The lists scroll vertically; it is the only orientation the app's lists use.
     */
    public enum Orientation {
        VERTICAL
    }

    private int verticalSpacing;
    private int horizontalSpacing;

    /**
     * Where each placed item is, by adapter position, in content coordinates (0 is the top left
     * inside the padding), decoration and margins included.
     */
    private final List<Placement> placements = new ArrayList<>();

    private int section = -1;
    private int sectionTop;
    /**
     * Where each lane of the current section is free from.
     */
    private int[] laneTops = new int[0];
    private boolean[] laneUsed = new boolean[0];
    private int itemsInSection;
    private int contentBottom;
    private int placedWidth = -1;

    private int scrollOffset;
    private int pendingPosition = RecyclerView.NO_POSITION;
    private int pendingOffset;

    private final Rect insets = new Rect();

    private static class Placement {
        final Rect rect = new Rect();
        int section;
        int lane;
        int span;
        boolean topOfSection;
        boolean firstInLane;
    }

    /**
     * orientation: the lists scroll vertically (see Orientation).
     */
    protected TwoWayLayoutManager(Orientation orientation) {
    }

    /**
     * Gaps between rows and between lanes, in pixels.
     */
    public void setSpacing(int verticalSpacing, int horizontalSpacing) {
        if (this.verticalSpacing != verticalSpacing || this.horizontalSpacing != horizontalSpacing) {
            this.verticalSpacing = verticalSpacing;
            this.horizontalSpacing = horizontalSpacing;
            clearPlacements();
            requestLayout();
        }
    }

    protected abstract int getLaneCount(int section);

    protected int getSection(View child) {
        return 0;
    }

    protected abstract int getLaneSpan(View child);

    /**
     * The first lane of an item covering span lanes, given where each lane is free from.
     * indexInSection counts the items placed before it in its section.
     */
    protected abstract int findLane(int[] laneTops, int span, int indexInSection);

    /**
     * The height of the rows the item covers, that is its own height plus the spacing below it
     * (decoration not counted), for the given lane width; -1 lets the item measure itself.
     */
    protected int getFixedHeight(View child, float laneSize) {
        return -1;
    }

    /**
     * Told where an item goes, before it is measured, each time it is laid out.
     */
    protected void onItemPlaced(View child, int section, int lane, boolean topOfSection, boolean firstInLane) {
    }

    /**
     * The first adapter position shown, or NO_POSITION when nothing is.
     */
    public int getFirstVisiblePosition() {
        int visibleBottom = scrollOffset + getVisibleHeight();
        for (int i = 0; i < placements.size(); i++) {
            Rect rect = placements.get(i).rect;
            if (rect.bottom > scrollOffset && rect.top < visibleBottom) {
                return i;
            }
        }
        return RecyclerView.NO_POSITION;
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public boolean canScrollVertically() {
        return true;
    }

    @Override
    public void scrollToPosition(int position) {
        scrollToPositionWithOffset(position, 0);
    }

    /**
     * Scrolls so the item's top is offset pixels below the top of the list.
     */
    public void scrollToPositionWithOffset(int position, int offset) {
        pendingPosition = position;
        pendingOffset = offset;
        requestLayout();
    }

    /**
     * A TvRecyclerView scrolls its focused item into view itself.
     */
    @Override
    public boolean onRequestChildFocus(RecyclerView parent, RecyclerView.State state, View child, View focused) {
        return parent instanceof TvRecyclerView;
    }

    @Override
    public void onItemsChanged(RecyclerView recyclerView) {
        clearPlacements();
    }

    @Override
    public void onItemsAdded(RecyclerView recyclerView, int positionStart, int itemCount) {
        truncate(positionStart);
    }

    @Override
    public void onItemsRemoved(RecyclerView recyclerView, int positionStart, int itemCount) {
        truncate(positionStart);
    }

    @Override
    public void onItemsUpdated(RecyclerView recyclerView, int positionStart, int itemCount) {
        truncate(positionStart);
    }

    @Override
    public void onItemsMoved(RecyclerView recyclerView, int from, int to, int itemCount) {
        truncate(Math.min(from, to));
    }

    @Override
    public void onAdapterChanged(RecyclerView.Adapter oldAdapter, RecyclerView.Adapter newAdapter) {
        clearPlacements();
        scrollOffset = 0;
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        if (state.getItemCount() == 0) {
            removeAndRecycleAllViews(recycler);
            clearPlacements();
            scrollOffset = 0;
            return;
        }
        if (getUsableWidth() != placedWidth) {
            clearPlacements();
            placedWidth = getUsableWidth();
        }
        truncate(state.getItemCount());
        detachAndScrapAttachedViews(recycler);
        if (pendingPosition != RecyclerView.NO_POSITION) {
            int position = Math.min(pendingPosition, state.getItemCount() - 1);
            while (placements.size() <= position) {
                placeAndRecycle(recycler);
            }
            scrollOffset = placements.get(position).rect.top - pendingOffset;
            pendingPosition = RecyclerView.NO_POSITION;
        }
        scrollOffset = clampScroll(scrollOffset, recycler, state);
        fill(recycler, state, new HashSet<Integer>());
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        if (getChildCount() == 0 || dy == 0) {
            return 0;
        }
        int target = clampScroll(scrollOffset + dy, recycler, state);
        int delta = target - scrollOffset;
        if (delta == 0) {
            return 0;
        }
        scrollOffset = target;
        offsetChildrenVertical(-delta);

        Set<Integer> attached = new HashSet<>();
        for (int i = getChildCount() - 1; i >= 0; i--) {
            View child = getChildAt(i);
            int position = getPosition(child);
            if (position < placements.size() && inWindow(placements.get(position).rect)) {
                attached.add(position);
            } else {
                removeAndRecycleView(child, recycler);
            }
        }
        fill(recycler, state, attached);
        return delta;
    }

    /**
     * Attaches and lays out every item in the window that isn't attached yet, placing items as
     * far as the window reaches.
     */
    private void fill(RecyclerView.Recycler recycler, RecyclerView.State state, Set<Integer> attached) {
        int windowBottom = scrollOffset + getVisibleHeight() + getExtraSpace();
        for (int position = 0; position < state.getItemCount(); position++) {
            if (position >= placements.size()) {
                if (nextTop() > windowBottom) {
                    break;
                }
                View view = recycler.getViewForPosition(position);
                Placement placement = place(view, position);
                if (inWindow(placement.rect)) {
                    addView(view);
                    layoutPlaced(view, placement);
                } else {
                    recycler.recycleView(view);
                }
            } else if (!attached.contains(position) && inWindow(placements.get(position).rect)) {
                View view = recycler.getViewForPosition(position);
                addView(view);
                Placement placement = placements.get(position);
                onItemPlaced(view, placement.section, placement.lane, placement.topOfSection, placement.firstInLane);
                Rect rect = placement.rect;
                measure(view, rect.width(), rect.height(), true);
                layoutPlaced(view, placement);
            }
        }
    }

    private void placeAndRecycle(RecyclerView.Recycler recycler) {
        View view = recycler.getViewForPosition(placements.size());
        place(view, placements.size());
        recycler.recycleView(view);
    }

    /**
     * Places the next item, measuring the bound view.
     */
    private Placement place(View view, int position) {
        int itemSection = getSection(view);
        if (itemSection != section) {
            startSection(itemSection);
        }
        int lanes = laneTops.length;
        int span = Math.max(1, Math.min(lanes, getLaneSpan(view)));
        int lane = Math.max(0, Math.min(lanes - span, findLane(laneTops, span, itemsInSection)));
        int top = 0;
        for (int i = lane; i < lane + span; i++) {
            top = Math.max(top, laneTops[i]);
        }

        Placement placement = new Placement();
        placement.section = itemSection;
        placement.lane = lane;
        placement.span = span;
        placement.topOfSection = top == sectionTop;
        placement.firstInLane = !laneUsed[lane];
        onItemPlaced(view, itemSection, lane, placement.topOfSection, placement.firstInLane);

        float laneSize = getLaneSize(lanes);
        int left = Math.round(lane * laneSize);
        int width = Math.round((lane + span) * laneSize) - left - horizontalSpacing;
        int fixedHeight = getFixedHeight(view, laneSize);
        int height = measure(view, width, fixedHeight >= 0 ? fixedHeight - verticalSpacing : -1, false);
        placement.rect.set(left, top, left + width, top + height);
        placements.add(placement);
        record(placement);
        return placement;
    }

    private void startSection(int newSection) {
        section = newSection;
        sectionTop = 0;
        for (int top : laneTops) {
            sectionTop = Math.max(sectionTop, top);
        }
        laneTops = new int[Math.max(1, getLaneCount(newSection))];
        Arrays.fill(laneTops, sectionTop);
        laneUsed = new boolean[laneTops.length];
        itemsInSection = 0;
    }

    private void record(Placement placement) {
        for (int i = placement.lane; i < placement.lane + placement.span; i++) {
            laneTops[i] = placement.rect.bottom + verticalSpacing;
        }
        laneUsed[placement.lane] = true;
        itemsInSection++;
        contentBottom = Math.max(contentBottom, placement.rect.bottom);
    }

    /**
     * Measures the view to the given outer width and height (-1: its own height), decoration and
     * margins included, and returns the outer height. exactHeight makes the height the outer one
     * given.
     */
    private int measure(View view, int outerWidth, int height, boolean exactHeight) {
        calculateItemDecorationsForChild(view, insets);
        RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) view.getLayoutParams();
        int horizontal = insets.left + insets.right + lp.leftMargin + lp.rightMargin;
        int vertical = insets.top + insets.bottom + lp.topMargin + lp.bottomMargin;
        int widthSpec = View.MeasureSpec.makeMeasureSpec(Math.max(0, outerWidth - horizontal), View.MeasureSpec.EXACTLY);
        int heightSpec;
        if (exactHeight) {
            heightSpec = View.MeasureSpec.makeMeasureSpec(Math.max(0, height - vertical), View.MeasureSpec.EXACTLY);
        } else if (height >= 0) {
            heightSpec = View.MeasureSpec.makeMeasureSpec(Math.max(0, height - lp.topMargin - lp.bottomMargin),
                    View.MeasureSpec.EXACTLY);
        } else {
            heightSpec = getChildMeasureSpec(getHeight(), getHeightMode(), vertical, lp.height, true);
        }
        view.measure(widthSpec, heightSpec);
        return getDecoratedMeasuredHeight(view) + lp.topMargin + lp.bottomMargin;
    }

    private void layoutPlaced(View view, Placement placement) {
        Rect rect = placement.rect;
        int left = getPaddingLeft() + rect.left;
        int top = getPaddingTop() + rect.top - scrollOffset;
        layoutDecoratedWithMargins(view, left, top, left + rect.width(), top + rect.height());
    }

    private int clampScroll(int offset, RecyclerView.Recycler recycler, RecyclerView.State state) {
        int visibleHeight = getVisibleHeight();
        while (placements.size() < state.getItemCount() && contentBottom < offset + visibleHeight) {
            placeAndRecycle(recycler);
        }
        if (placements.size() >= state.getItemCount()) {
            offset = Math.min(offset, contentBottom - visibleHeight);
        }
        return Math.max(0, offset);
    }

    /**
     * The highest place the next item can start at.
     */
    private int nextTop() {
        int top = contentBottom;
        for (int laneTop : laneTops) {
            top = Math.min(top, laneTop);
        }
        return top;
    }

    private boolean inWindow(Rect rect) {
        int extra = getExtraSpace();
        return rect.bottom > scrollOffset - extra && rect.top < scrollOffset + getVisibleHeight() + extra;
    }

    private int getExtraSpace() {
        return getVisibleHeight();
    }

    private int getVisibleHeight() {
        return getHeight() - getPaddingTop() - getPaddingBottom();
    }

    private int getUsableWidth() {
        return getWidth() - getPaddingLeft() - getPaddingRight();
    }

    private float getLaneSize(int lanes) {
        return (float) (getUsableWidth() + horizontalSpacing) / lanes;
    }

    private void clearPlacements() {
        truncate(0);
    }

    /**
     * Drops the placements from position on and rebuilds the lane state from those kept.
     */
    private void truncate(int position) {
        if (position >= placements.size() && position > 0) {
            return;
        }
        List<Placement> kept = new ArrayList<>(placements.subList(0, Math.max(0, position)));
        placements.clear();
        section = -1;
        laneTops = new int[0];
        laneUsed = new boolean[0];
        contentBottom = 0;
        for (Placement placement : kept) {
            if (placement.section != section) {
                startSection(placement.section);
            }
            placements.add(placement);
            record(placement);
        }
    }
}
