/*
 * Draws the current image through a BitmapShader into a rounded rectangle. Chosen corners can be
 * painted square again, and a stroked rounded border is drawn while the view is focused. Each
 * image setter turns its input into a bitmap, then updateShader rebuilds the shader, the
 * center-crop matrix and the border paint for the current size, and onSizeChanged runs the same
 * rebuild. Calls that reach updateShader during ImageView's constructor only set pendingUpdate,
 * and the three-argument constructor replays them once its attributes are read. onDraw only uses
 * the state prepared there and never calls super.onDraw.
 */
package com.netease.cclivetv.activity.main.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.netease.cc.utils.DensityUtil;
import com.netease.cclivetv.ResourceIds;

@SuppressLint("AppCompatCustomView")
public class FocusRectangleImageView extends ImageView {

    /**
     * ARGB_8888 keeps an alpha channel, so rasterized drawables keep their transparency.
     */
    private static final Bitmap.Config BITMAP_CONFIG = Bitmap.Config.ARGB_8888;

    /**
     * The view's bounds as last set by updateShader; the rounded fill, the corner patches and the
     * matrix all read it.
     */
    private final RectF viewRect;
    private final Matrix shaderMatrix = new Matrix();
    private final Paint paint = new Paint();

    /**
     * Radius in pixels of the rounded image; the attribute default is 8dp converted to pixels.
     */
    private float drawableRadius;

    /**
     * When a flag is set, that corner is filled square over the rounding, but only while the focus
     * border is not shown.
     */
    private boolean showTopLeftCorner;
    private boolean showTopRightCorner;
    private boolean showBottomLeftCorner;
    private boolean showBottomRightCorner;

    private float borderWidth;
    private int borderColor;
    private float borderRadius;
    private boolean showBorderOnFocus;
    private Paint borderPaint;
    private RectF borderRect;

    private Bitmap bitmap;
    private BitmapShader shader;
    /**
     * Source size that updateMatrix scales from; in REPEAT mode it is replaced by the view size.
     */
    private int bitmapWidth;
    private int bitmapHeight;
    private Shader.TileMode tileMode = Shader.TileMode.CLAMP;

    /**
     * This initializer runs only after the super constructor returns, so during ImageView's
     * constructor the flag is still false and updateShader just records pendingUpdate.
     */
    private boolean shaderReady = true;
    private boolean pendingUpdate;

    public FocusRectangleImageView(Context context) {
        this(context, null);
    }

    public FocusRectangleImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FocusRectangleImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        viewRect = new RectF();

        TypedArray array = context.getTheme().obtainStyledAttributes(attrs,
                ResourceIds.StyleableIds.FocusRectangleImageView, 0, 0);
        try {
            // The numeric indexes are positions in the styleable array, not attribute ids.
            drawableRadius = array.getDimension(4, DensityUtil.dp2px(context, 8f));

            showTopLeftCorner = array.getBoolean(6, false);
            showTopRightCorner = array.getBoolean(8, false);
            showBottomLeftCorner = array.getBoolean(5, false);
            showBottomRightCorner = array.getBoolean(7, false);

            showBorderOnFocus = array.getBoolean(2, false);
            borderWidth = array.getDimension(3, 0f);
            // The default is fully transparent, so a focus border stays invisible unless a color
            // is set.
            borderColor = array.getColor(0, Color.parseColor("#00000000"));
            borderRadius = array.getDimension(1, 0f);
        } finally {
            array.recycle();
        }
        // Image setters called from the super constructor run before the field
        // initializers, so their shader update is deferred until here.
        if (pendingUpdate) {
            updateShader();
            pendingUpdate = false;
        }
    }

    /**
     * A BitmapDrawable hands back its own bitmap. A ColorDrawable is drawn into 1x1, which the
     * shader matrix then stretches over the view. A drawable with no intrinsic size is drawn into
     * 100x100, and any other drawable at its intrinsic size. On OutOfMemoryError it returns null,
     * so updateShader returns early and paint keeps its previous shader.
     */
    private Bitmap createBitmapFromDrawable(Drawable drawable) {
        if (drawable == null) {
            return null;
        }
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        try {
            Bitmap bitmap;
            if (drawable instanceof ColorDrawable) {
                bitmap = Bitmap.createBitmap(1, 1, BITMAP_CONFIG);
            } else {
                if (drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
                    bitmap = Bitmap.createBitmap(100, 100, BITMAP_CONFIG);
                } else {
                    bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(),
                            drawable.getIntrinsicHeight(), BITMAP_CONFIG);
                }
            }
            Canvas canvas = new Canvas(bitmap);
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);
            return bitmap;
        } catch (OutOfMemoryError e) {
            return null;
        }
    }

    private void updateShader() {
        if (!shaderReady) {
            pendingUpdate = true;
            return;
        }
        if (null == bitmap) {
            return;
        }
        // CLAMP, the default tile mode, repeats the edge pixels wherever the shader area goes past
        // the scaled bitmap.
        shader = new BitmapShader(bitmap, tileMode, tileMode);
        paint.setAntiAlias(true);
        paint.setShader(shader);

        bitmapHeight = bitmap.getHeight();
        bitmapWidth = bitmap.getWidth();
        // With the view size as the source size, updateMatrix computes a scale of 1 and no offset,
        // so tiles repeat at their natural size.
        if (tileMode == Shader.TileMode.REPEAT) {
            bitmapHeight = getHeight();
            bitmapWidth = getWidth();
        }

        // viewRect must be set before updateMatrix, which reads it. Before layout the size is 0,
        // which yields an empty rect, and onSizeChanged redoes the work once a size is known.
        viewRect.set(0, 0, getWidth(), getHeight());
        updateMatrix();

        borderPaint = new Paint();
        borderPaint.setColor(borderColor);
        borderPaint.setStrokeWidth(borderWidth);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setAntiAlias(true);

        // The stroke is centered on these bounds, so half of borderWidth lies outside the view.
        borderRect = new RectF(0, 0, getWidth(), getHeight());

        invalidate();
    }

    /**
     * Works as a center crop. The bitmap is scaled to cover the view along its tighter side and
     * centered along the other side. For example, a 200x100 bitmap in a 100x100 view gives 200*100
     * > 100*100, so scale = 100/100 = 1 and dx = (100-200)/2 = -50, which shows the middle strip.
     */
    private void updateMatrix() {
        shaderMatrix.set(null);

        float dx = 0, dy = 0;
        float scale;

        if (bitmapWidth * viewRect.height() > viewRect.width() * bitmapHeight) {
            scale = viewRect.height() / bitmapHeight;
            dx = (viewRect.width() - bitmapWidth * scale) * 0.5f;
        } else {
            scale = viewRect.width() / bitmapWidth;
            dy = (viewRect.height() - bitmapHeight * scale) * 0.5f;
        }

        shaderMatrix.setScale(scale, scale);
        shaderMatrix.postTranslate((int) (dx + 0.5f), (int) (dy + 0.5f));

        // The local matrix maps bitmap pixels into view coordinates for every shape drawn with
        // paint.
        shader.setLocalMatrix(shaderMatrix);
    }

    /**
     * Replaces ImageView drawing entirely. Nothing is drawn at all when there is no drawable.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        if (getDrawable() == null) {
            return;
        }

        canvas.drawRoundRect(viewRect, drawableRadius, drawableRadius, paint);

        // Each patch is a radius-sized square painted with the same shader, which fills in the
        // rounded-off area. The patches are skipped while the focus border shows, so all four
        // corners then stay round.
        if (!isFocused() || !showBorderOnFocus) {
            if (showTopLeftCorner) {
                canvas.drawRect(0, 0, drawableRadius, drawableRadius, paint);
            }
            if (showTopRightCorner) {
                canvas.drawRect(viewRect.right - drawableRadius, 0,
                        viewRect.right, drawableRadius, paint);
            }
            if (showBottomLeftCorner) {
                canvas.drawRect(0, viewRect.bottom - drawableRadius,
                        drawableRadius, viewRect.bottom, paint);
            }
            if (showBottomRightCorner) {
                canvas.drawRect(viewRect.right - drawableRadius,
                        viewRect.bottom - drawableRadius,
                        viewRect.right, viewRect.bottom, paint);
            }
        }

        // The border is drawn last so that it sits on top of the image.
        if (showBorderOnFocus && isFocused()) {
            canvas.drawRoundRect(borderRect, borderRadius, borderRadius, borderPaint);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateShader();
    }

    /**
     * Only stores the value. There is no invalidate, so it takes effect on the next draw.
     */
    public void setDrawableRadius(int radius) {
        this.drawableRadius = radius;
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        bitmap = bm;
        updateShader();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        bitmap = createBitmapFromDrawable(drawable);
        updateShader();
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        // The bitmap is read back through getDrawable because super has already resolved the
        // resource id.
        bitmap = createBitmapFromDrawable(getDrawable());
        updateShader();
    }
}
