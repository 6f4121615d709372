package com.netease.cclivetv.widget.tvrecyclerView.widget;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * A tile grid in sections. Section i is cut into laneCounts[i] square cells across (the last count
 * serves any further section); an item covers LayoutParams.colSpan cells across and rowSpan cells
 * down, in the section LayoutParams.sectionIndex names (all set when the item is bound). Each tile
 * goes where its cells are free the highest, leftmost first.
 */
public class MetroGridLayoutManager extends GridLayoutManager {

    private final int[] laneCounts;
    private OnScrollStateListener onScrollStateListener;

    public interface OnScrollStateListener {
        void onScrollStateChanged(int state);
    }

    public MetroGridLayoutManager(Orientation orientation, int... laneCounts) {
        super(orientation, laneCounts.length > 0 ? laneCounts[0] : 1, 1);
        this.laneCounts = laneCounts.length > 0 ? laneCounts : new int[]{1};
    }

    public void setOnScrollStateListener(OnScrollStateListener listener) {
        this.onScrollStateListener = listener;
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        if (onScrollStateListener != null) {
            onScrollStateListener.onScrollStateChanged(state);
        }
    }

    @Override
    protected int getLaneCount(int section) {
        return laneCounts[Math.max(0, Math.min(section, laneCounts.length - 1))];
    }

    @Override
    protected int getSection(View child) {
        return ((LayoutParams) child.getLayoutParams()).sectionIndex;
    }

    @Override
    protected int getLaneSpan(View child) {
        return ((LayoutParams) child.getLayoutParams()).colSpan;
    }

    @Override
    protected int findLane(int[] laneTops, int span, int indexInSection) {
        return findHighestLane(laneTops, span);
    }

    @Override
    protected int getFixedHeight(View child, float laneSize) {
        return Math.round(((LayoutParams) child.getLayoutParams()).rowSpan * laneSize);
    }

    @Override
    protected void onItemPlaced(View child, int section, int lane, boolean topOfSection, boolean firstInLane) {
        LayoutParams lp = (LayoutParams) child.getLayoutParams();
        lp.column = lane;
        lp.firstInColumn = section == 0 && firstInLane;
        lp.topOfSection = topOfSection;
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public RecyclerView.LayoutParams generateLayoutParams(Context c, AttributeSet attrs) {
        return new LayoutParams(c, attrs);
    }

    @Override
    public RecyclerView.LayoutParams generateLayoutParams(ViewGroup.LayoutParams lp) {
        return lp instanceof ViewGroup.MarginLayoutParams
                ? new LayoutParams((ViewGroup.MarginLayoutParams) lp) : new LayoutParams(lp);
    }

    @Override
    public boolean checkLayoutParams(RecyclerView.LayoutParams lp) {
        return lp instanceof LayoutParams;
    }

    public static class LayoutParams extends RecyclerView.LayoutParams {
        public int sectionIndex;
        public int rowSpan = 1;
        public int colSpan = 1;
        /**
         * The cell column the tile starts at; set by the layout.
         */
        public int column;
        /**
         * Whether the tile is the topmost starting at its column in the first section, where the
         * tiles have different sizes; set by the layout.
         */
        public boolean firstInColumn;
        /**
         * Whether the tile is in its section's first row; set by the layout.
         */
        boolean topOfSection;

        public LayoutParams(int width, int height) {
            super(width, height);
        }

        public LayoutParams(Context c, AttributeSet attrs) {
            super(c, attrs);
        }

        public LayoutParams(ViewGroup.MarginLayoutParams source) {
            super(source);
        }

        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
        }
    }
}
