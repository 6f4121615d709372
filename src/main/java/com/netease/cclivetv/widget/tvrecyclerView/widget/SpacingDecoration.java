/*
 * Draws a title above each section of a MetroGridLayoutManager list and makes room for it.
 * MetroGridLayoutManager sets LayoutParams.topOfSection in onItemPlaced before it measures a tile,
 * and measuring reads these item offsets, so getItemOffsets already sees the flag. Each tile in a
 * section's first row is then pushed down by its title's height. onDraw paints the title into that
 * space. Title views are made once per section by the listener, kept in titles, and re-measured to
 * the list's width whenever they are used.
 */
package com.netease.cclivetv.widget.tvrecyclerView.widget;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.ViewGroup;

/**
 * Puts a title above each section of a MetroGridLayoutManager list. The titles come from the
 * listener, one per section, and are as wide as the list; the tiles of a section's first row are
 * moved down by the title's height to make room for it.
 */
public class SpacingDecoration extends RecyclerView.ItemDecoration {

    public interface ItemPositionListener {
        View createTitleView(int sectionIndex, RecyclerView parent);
    }

    private final ItemPositionListener listener;
    private final SparseArray<View> titles = new SparseArray<>();

    public SpacingDecoration(ItemPositionListener listener) {
        this.listener = listener;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Only tiles flagged as in their section's first row get a top offset. Every tile of that
        // row gets the same offset, so the row stays level. All other tiles get zero.
        MetroGridLayoutManager.LayoutParams lp = sectionTopParams(view);
        if (lp == null) {
            outRect.set(0, 0, 0, 0);
        } else {
            outRect.set(0, getTitle(lp.sectionIndex, parent).getMeasuredHeight(), 0, 0);
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        // Several attached tiles can share a section's first row, so this keeps each section's
        // title to a single draw per frame.
        SparseBooleanArray drawn = new SparseBooleanArray();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            MetroGridLayoutManager.LayoutParams lp = sectionTopParams(child);
            if (lp == null || drawn.get(lp.sectionIndex) || layoutManager == null) {
                continue;
            }
            drawn.put(lp.sectionIndex, true);
            View title = getTitle(lp.sectionIndex, parent);
            c.save();
            // The decorated top includes the inset that getItemOffsets added, so the title starts
            // at the top of the reserved space, just above the tile.
            c.translate(parent.getPaddingLeft(), layoutManager.getDecoratedTop(child));
            title.draw(c);
            c.restore();
        }
    }

    private static MetroGridLayoutManager.LayoutParams sectionTopParams(View view) {
        if (view.getLayoutParams() instanceof MetroGridLayoutManager.LayoutParams) {
            MetroGridLayoutManager.LayoutParams lp = (MetroGridLayoutManager.LayoutParams) view.getLayoutParams();
            return lp.topOfSection ? lp : null;
        }
        return null;
    }

    /**
     * The section's title, measured and laid out to the list's width.
     */
    private View getTitle(int section, RecyclerView parent) {
        View title = titles.get(section);
        if (title == null) {
            // The listener is asked only once per section index; after that the cached view is
            // reused.
            title = listener.createTitleView(section, parent);
            titles.put(section, title);
        }
        int width = parent.getWidth() - parent.getPaddingLeft() - parent.getPaddingRight();
        // The title is re-measured when the list's width changes or the title asks for layout. For
        // example, a 1920 px list with 60 px padding on each side gives a width of 1800. The
        // height is lp.height when that is set, else the title's own height.
        if (title.getWidth() != width || title.isLayoutRequested()) {
            ViewGroup.LayoutParams lp = title.getLayoutParams();
            int heightSpec = lp != null && lp.height >= 0
                    ? View.MeasureSpec.makeMeasureSpec(lp.height, View.MeasureSpec.EXACTLY)
                    : View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            title.measure(View.MeasureSpec.makeMeasureSpec(Math.max(0, width), View.MeasureSpec.EXACTLY), heightSpec);
            title.layout(0, 0, title.getMeasuredWidth(), title.getMeasuredHeight());
        }
        return title;
    }
}
