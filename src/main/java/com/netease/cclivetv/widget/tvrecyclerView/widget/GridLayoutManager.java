package com.netease.cclivetv.widget.tvrecyclerView.widget;

import android.view.View;

import com.netease.cclivetv.widget.tvrecyclerView.TwoWayLayoutManager;

/**
 * A grid of numColumns equal columns filled row by row, one item per cell; each item sits right
 * below the item above it. numRows only bounds horizontal grids, and these lists scroll
 * vertically.
 */
public class GridLayoutManager extends TwoWayLayoutManager {

    private final int numColumns;

    public GridLayoutManager(Orientation orientation, int numColumns, int numRows) {
        super(orientation);
        this.numColumns = Math.max(1, numColumns);
    }

    @Override
    protected int getLaneCount(int section) {
        return numColumns;
    }

    @Override
    protected int getLaneSpan(View child) {
        return 1;
    }

    @Override
    protected int findLane(int[] laneTops, int span, int indexInSection) {
        return indexInSection % laneTops.length;
    }

    /**
     * The leftmost place where span lanes are free the highest.
     */
    static int findHighestLane(int[] laneTops, int span) {
        int best = 0;
        int bestTop = Integer.MAX_VALUE;
        for (int lane = 0; lane + span <= laneTops.length; lane++) {
            int top = 0;
            for (int i = lane; i < lane + span; i++) {
                top = Math.max(top, laneTops[i]);
            }
            if (top < bestTop) {
                bestTop = top;
                best = lane;
            }
        }
        return best;
    }
}
