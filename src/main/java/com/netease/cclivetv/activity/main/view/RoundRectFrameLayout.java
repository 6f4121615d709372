/*
 * Clips its children's drawing to a rounded rectangle that covers its full bounds. The radius and
 * per-corner flags come from attributes (each corner defaults to rounded) or from setCorners and
 * setRoundCorner. dispatchDraw rebuilds clipPath from the current size and focus before each draw
 * and clips the canvas to it. While unfocused, any corner whose flag is off gets a square patch
 * added to the path so it stays sharp; while focused, all four corners are rounded.
 */
package com.netease.cclivetv.activity.main.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.os.Build;
import android.support.annotation.Px;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.netease.cclivetv.ResourceIds;

public class RoundRectFrameLayout extends FrameLayout {

    /**
     * Reused on every draw to avoid allocating a rect and a path each frame.
     */
    private final RectF cornerRect = new RectF();
    private final Path clipPath = new Path();
    private float cornerRadius = 0f;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private boolean roundTopLeft = false;
    private boolean roundTopRight = false;
    private boolean roundBottomLeft = false;
    private boolean roundBottomRight = false;

    public RoundRectFrameLayout(Context context) {
        this(context, null);
    }

    public RoundRectFrameLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundRectFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray array = context.obtainStyledAttributes(attrs,
                ResourceIds.StyleableIds.RoundRectFrameLayout, 0, 0);
        try {
            // The radius is in whole pixels, and the default of 0 turns clipping off.
            cornerRadius = array.getDimensionPixelSize(2, 0);
            roundTopLeft = array.getBoolean(3, true);
            roundTopRight = array.getBoolean(4, true);
            roundBottomLeft = array.getBoolean(0, true);
            roundBottomRight = array.getBoolean(1, true);
        } finally {
            array.recycle();
        }
        // Below Jelly Bean MR2, drawing goes through a software layer, where path clipping is
        // supported.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            setLayerType(LAYER_TYPE_SOFTWARE, null);
        }
    }

    private void updateClipPath() {
        // Does nothing when the radius is 0 or no corner is flagged, which matches the unclipped
        // branch in dispatchDraw.
        if (cornerRadius > 0 && (roundTopLeft || roundTopRight || roundBottomLeft || roundBottomRight)) {
            cornerRect.set(0, 0, getWidth(), getHeight());
            clipPath.reset();
            // Every shape is added counter-clockwise, so under the path's default winding fill the
            // corner squares join the rounded area instead of cutting holes in it.
            clipPath.addRoundRect(cornerRect, cornerRadius, cornerRadius, Path.Direction.CCW);

            // Depends on focus state, which is why the path is rebuilt on each draw and not only
            // on size changes.
            if (!isFocused()) {
                if (!roundTopLeft) {
                    clipPath.addRect(0, 0, cornerRadius, cornerRadius,
                            Path.Direction.CCW);
                }

                if (!roundTopRight) {
                    clipPath.addRect(cornerRect.right - cornerRadius, 0,
                            cornerRect.right, cornerRadius, Path.Direction.CCW);
                }

                if (!roundBottomLeft) {
                    clipPath.addRect(0, cornerRect.bottom - cornerRadius,
                            cornerRadius, cornerRect.bottom, Path.Direction.CCW);
                }

                if (!roundBottomRight) {
                    clipPath.addRect(cornerRect.right - cornerRadius,
                            cornerRect.bottom - cornerRadius,
                            cornerRect.right, cornerRect.bottom, Path.Direction.CCW);
                }
            }
        }
    }

    /**
     * Only stores the values and invalidates; the path is rebuilt from these values during the
     * next draw.
     */
    public void setCorners(@Px int radius, boolean leftTop, boolean rightTop, boolean leftBottom,
                           boolean rightBottom) {
        this.cornerRadius = radius;
        this.roundTopLeft = leftTop;
        this.roundTopRight = rightTop;
        this.roundBottomLeft = leftBottom;
        this.roundBottomRight = rightBottom;
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        if (cornerRadius > 0 && (roundTopLeft || roundTopRight || roundBottomLeft || roundBottomRight)) {
            // Saving and restoring limits the clip to the children's drawing and keeps it off
            // anything drawn later on this canvas.
            int save = canvas.save();
            updateClipPath();
            canvas.clipPath(clipPath);
            super.dispatchDraw(canvas);
            canvas.restoreToCount(save);
        } else {
            super.dispatchDraw(canvas);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateClipPath();
    }

    /**
     * Rounds all four corners with the same radius.
     */
    public void setRoundCorner(@Px int radius) {
        setCorners(radius, true, true, true, true);
    }
}
