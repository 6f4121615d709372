/*
 * Lays items out in numColumns columns, where each item covers LayoutParams.span columns. Each
 * item goes where its columns are free the highest, leftmost first. TwoWayLayoutManager clamps the
 * span to between 1 and the column count, so a span of 0 or one that is too wide still places. The
 * LayoutParams overrides make RecyclerView give every item this params type, which the cast in
 * getLaneSpan needs.
 */
package com.netease.cclivetv.widget.tvrecyclerView.widget;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * A grid whose items cover LayoutParams.span columns (set when the item is bound). Each item goes
 * where its columns are free the highest, leftmost first, so items of different heights pack
 * without gaps.
 */
public class StaggeredGridLayoutManager extends GridLayoutManager {

    public StaggeredGridLayoutManager(Orientation orientation, int numColumns, int numRows) {
        super(orientation, numColumns, numRows);
    }

    @Override
    protected int getLaneSpan(View child) {
        return ((LayoutParams) child.getLayoutParams()).span;
    }

    @Override
    protected int findLane(int[] laneTops, int span, int indexInSection) {
        // For example, with columns free from [300, 120, 120, 200] and a span of 2, the starts
        // score 300, 120 and 200. Lane 1 wins.
        return findHighestLane(laneTops, span);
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
        // The MarginLayoutParams branch keeps the source's margins, which the base layout
        // subtracts when it measures the item.
        return lp instanceof ViewGroup.MarginLayoutParams
                ? new LayoutParams((ViewGroup.MarginLayoutParams) lp) : new LayoutParams(lp);
    }

    @Override
    public boolean checkLayoutParams(RecyclerView.LayoutParams lp) {
        // Returning false for other params types makes RecyclerView rebuild them through
        // generateLayoutParams.
        return lp instanceof LayoutParams;
    }

    public static class LayoutParams extends RecyclerView.LayoutParams {
        /**
         * Columns the item covers.
         */
        public int span = 1;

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
