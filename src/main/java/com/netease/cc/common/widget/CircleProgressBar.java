/*
 * Draws a stroked ring inside the view's layout size, then one of two things on top of it. With
 * showText it draws a progress arc from the top plus a centered percentage; otherwise it draws a
 * short arc that travels around the ring (mode 1) or an arc that grows from the top (mode 2). The
 * constructors read styled attributes and create the paints. onAttachedToWindow then sets the bar
 * length, bounds and paint settings, so drawing depends on attach having run first. animationTask
 * advances progress and reposts itself every 15 ms while handler is non-null; stop, also run on
 * detach, resets progress and drops the handler.
 */
package com.netease.cc.common.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.netease.cclivetv.ResourceIds;

/**
 * A circular progress bar.
 * With text shown it draws the progress arc and a percentage; otherwise it draws
 * a moving bar (mode 1) or a progress arc (mode 2) over the background circle.
 */
@SuppressLint({"HandlerLeak", "HandlerLeak"})
public class CircleProgressBar extends View {

    // Created empty in initPaints and given colors, widths and styles only in setupPaints.
    private Paint backgroundPaint, progressPaint, textPaint;



    // Replaced by strokeWidth in applyAttributes, so when attributes are supplied both the ring
    // and the progress arc use one width.
    private int progressStrokeWidth = 4;

    private int strokeWidth = progressStrokeWidth;

    // Sweep angle in degrees for drawMovingBar. It is 0 until setUpBarLength runs on attach.
    private float barLength = 0.0f;

    private int segmentCount = 8;

    // Angle in degrees: in mode 1 it offsets where the moving bar starts; in mode 2 and text mode
    // it is the sweep of the progress arc.
    private float   progress        = 0;

    // Only 1 and 2 draw a foreground arc; any other value leaves just the background ring.
    private int     drawMode = 1;

    // Degrees added per animation tick; at one tick per 15 ms that is about 533 degrees per
    // second.
    private int progressStep = 8;
    // Inset in pixels applied on all four sides of bounds and subtracted twice from the diameter
    // in setUpBarLength.
    private float                 padding         = 3f;

    private Handler handler;

    private int backgroundColor = Color.GRAY;
    private int barColor = Color.RED;
    private int textColor = Color.GRAY;
    private int textSize = 0;
    // The number shown in text mode, followed by "%"; set only through updateProgress.
    private int percent = 0;

    // Chooses the branch in onDraw: arc plus percentage text, or the drawMode switch.
    private boolean showText = false;

    public float getPadding() {
        return padding;
    }


    public float getProgress() {
        return progress;
    }


    // Wraps once progress exceeds 360, so from 352 it steps to 360, which is kept, and then to
    // 368, which becomes 0.
    private Runnable animationTask = new Runnable() {
        public void run() {
            progress = progress + progressStep;
            if ((progress) > 360) {
                progress = 0;
            }
            // Reposting only while handler is non-null is what ends the loop once stop clears it.
            if (handler != null) {
                handler.postDelayed(animationTask, 15);
            }
            invalidate();
        }
    };



    public CircleProgressBar(Context context) {


        super(context.getApplicationContext());

        initPaints();


    }

    public CircleProgressBar(Context context,
                             AttributeSet attrs) {

        super(context.getApplicationContext(), attrs);

        // The styled array must be recycled after reading, which the constructor does right after
        // applyAttributes.
        TypedArray attributes = context.getApplicationContext().obtainStyledAttributes(attrs, ResourceIds.StyleableIds.CircleProgressBar);

        applyAttributes(attributes);
        attributes.recycle();

        initPaints();


    }

    // Each read falls back to the field's current value when the attribute is absent. The numeric
    // indexes are positions in the styleable array passed to obtainStyledAttributes.
    private void applyAttributes(TypedArray attributes) {

        backgroundColor = attributes.getColor(2, backgroundColor);

        barColor = attributes.getColor(4, barColor);
        textColor = attributes.getColor(6, textColor);

        segmentCount = (int) attributes.getDimension(5, segmentCount);

        padding = attributes.getDimension(1, padding);

        textSize = (int) attributes.getDimension(7, textSize);


        showText = attributes.getBoolean(0, showText);
        strokeWidth = (int) attributes.getDimension(3, strokeWidth);
        // Copies the stroke width so the arc matches the ring.
        progressStrokeWidth = strokeWidth;

    }

    // Sweeps clockwise from 12 o'clock by progress degrees, so a progress of 90 fills a quarter of
    // the ring.
    private void drawProgressArc(Canvas canvas) {
        canvas.drawArc(bounds, START_ARC_POINTOUT, progress, false, progressPaint);
    }

    private void initPaints() {


        backgroundPaint = new Paint();

        progressPaint = new Paint();

        textPaint = new Paint();


    }

    // Draws a fixed-length arc starting progress degrees past 12 o'clock; as animationTask moves
    // progress from 0 to 360, the bar travels one full turn.
    private void drawMovingBar(Canvas canvas) {

        canvas.drawArc(bounds, START_ARC_POINTOUT + progress, barLength, false,
                progressPaint);

    }

    // Called only from onAttachedToWindow, so a color changed later through setBarColor reaches
    // progressPaint only on the next attach.
    private void setupPaints() {


        backgroundPaint.setColor(backgroundColor);
        backgroundPaint.setAntiAlias(true);
        backgroundPaint.setStyle(Paint.Style.STROKE);
        backgroundPaint.setStrokeWidth(strokeWidth);
        progressPaint.setColor(barColor);
        progressPaint.setAntiAlias(true);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(progressStrokeWidth);

        textPaint.setColor(textColor);
        textPaint.setAntiAlias(true);
        textPaint.setStyle(Paint.Style.STROKE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(textSize);

    }


    // Null until initBounds runs on attach; onDraw draws every arc inside it.
    private RectF bounds;

    // Canvas angles start at 3 o'clock and increase clockwise, so -90 puts the start of each arc
    // at 12 o'clock.
    private static final int START_ARC_POINTOUT = -90;


    // Uses the layout params size, not the measured size: with width and height 100 and padding 3
    // this gives the rectangle (3, 3, 97, 97).
    private void initBounds() {

        bounds = new RectF(padding, padding, this.getLayoutParams().width
                - padding, this.getLayoutParams().height - padding);

    }

    /**
     * 根据圆的宽度计算移动条的长度
     *
     * @param circleWidth width of the circle
     */
    private void setUpBarLength(int circleWidth) {
        // Divides the circumference of the inset circle by segmentCount and uses the result as
        // degrees. With width 100, padding 3 and 8 segments: PI * 94 / 8 ≈ 36.9 degrees.
        barLength = (float) (Math.PI * (circleWidth - 2 * padding)) / segmentCount;
    }

    // Removes every pending callback and message, including a queued animationTask. It does not
    // invalidate, so the last frame stays on screen until the next draw.
    public void stop() {
        progress = 0;
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }
    // percent drives the text and progress drives the arc independently; for half done, a caller
    // would pass 50 and 180.
    public void updateProgress( int percent ,float progress){
        this.percent = percent;
        this.progress = progress;
        this.invalidate();
    }

    public void setPadding(float padding) {
        this.padding = padding;
    }

    public void setBarColor(int barColor) {
        this.barColor = barColor;
    }

    // Unlike updateProgress this does not invalidate, so the change shows only on the next redraw.
    public void setProgress(float progress) {
        this.progress = progress;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();


        // MATCH_PARENT and WRAP_CONTENT are negative constants. Because bounds and bar length are
        // taken from layout params, those cases are replaced with a fixed 100 x 100 pixels.
        if (getLayoutParams().width < 0 || getLayoutParams().height < 0) {
            ViewGroup.LayoutParams mLayoutParams = getLayoutParams();
            getLayoutParams().height = 100;
            mLayoutParams.width = 100;
        }
        // Bar length and bounds must be set before the first onDraw, because drawing reads bounds.
        setUpBarLength(this.getLayoutParams().width);
        initBounds();
        setupPaints();

        invalidate();


    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops the reposting loop so the handler no longer schedules draws for a detached view.
        stop();
    }

    // Clamps progress to a full circle and redraws.
    private Runnable finishTask = new Runnable() {
        public void run() {
            if(progress >  360){
                progress = 360;
            }
            invalidate();
        }
    };

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if( showText ){
            // A start of 360 is the same as 0, and a 360-degree sweep draws the whole ring.
            canvas.drawArc(bounds, 360, 360, false, backgroundPaint);
            canvas.drawArc(bounds, START_ARC_POINTOUT, progress, false, progressPaint);

            Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();

            float textHeight = fontMetrics.bottom - fontMetrics.top;
            // Sets the baseline so the text box is vertically centered. With height 100, top -20
            // and bottom 5: textHeight is 25, so offset = 100 - 37.5 - 5 = 57.5, and the glyphs
            // span 37.5 to 62.5 around the midpoint 50.
            float offset=  this.getHeight() - (this.getHeight() - textHeight) / 2 - fontMetrics.bottom;

            // The x value is the horizontal center, rounded down by integer division; CENTER
            // alignment puts the middle of the text there.
            canvas.drawText(percent + "%" , this.getWidth()/2, offset, textPaint);


        } else{

            canvas.drawArc(bounds, 360, 360, false, backgroundPaint);
            switch (drawMode) {

                case 1:
                    drawMovingBar(canvas);
                    break;
                case 2:
                    drawProgressArc(canvas);
                    break;
            }
        }

    }
}
