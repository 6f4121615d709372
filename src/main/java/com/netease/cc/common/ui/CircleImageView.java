/*
 * Draws its image as a centred circle cropped to fill the view, inside a ring border, or under an
 * upper half-circle arc when the half-circle attribute is set. Each bitmap, drawable or resource
 * set on it becomes a bitmap that a BitmapShader paints through mBitmapPaint. setupShader derives
 * the border and image radii from the current size, and updateShaderMatrix scales and centres the
 * bitmap to cover the inner area. Setup waits until the constructor has read its attributes and is
 * redone on each size, border-width or image change. Only CENTER_CROP is accepted as scale type.
 */
package com.netease.cc.common.ui;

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

import com.netease.cclivetv.R;

public class CircleImageView extends ImageView {
  private static final ScaleType SCALE_TYPE = ScaleType.CENTER_CROP;
  private static final Bitmap.Config BITMAP_CONFIG = Bitmap.Config.ARGB_8888;

  /**
   * Area inside the border, inset by mBorderWidth on every side; the image circle and the shader
   * scaling are based on it.
   */
  private final RectF mInnerBounds = new RectF();
  private final RectF mViewBounds = new RectF();
  private final Matrix mShaderMatrix = new Matrix();

  private final Paint mBitmapPaint = new Paint();
  private final Paint mBorderPaint = new Paint();

  private int mBorderColor = Color.BLACK;
  private int mBorderWidth = 0;
  private boolean mHalfCircle = false;
  private Bitmap mBitmap;
  private BitmapShader mBitmapShader;
  private int mBitmapWidth;
  private int mBitmapHeight;
  /**
   * Radius of the border stroke's centre line. Example: 100x100 view with border 4 gives 48, so
   * the stroke spans 46 to 50 and its outer edge touches the view edge.
   */
  private float mBorderRadius;
  private float mImageRadius;


  /**
   * When true the border paint fills, giving a solid disc of mBorderRadius under the image.
   */
  private boolean mFillBorder = false;
  private RectF mBorderBounds = new RectF();

  /**
   * Stays false while the superclass constructor runs, where ImageView may already call
   * setImageDrawable; setupShader then only sets mPendingSetup. Neither field has an initializer,
   * so both keep those values until the check at the end of the constructor.
   */
  private boolean mReady;
  private boolean mPendingSetup;

  public CircleImageView(Context context) {
    this(context, null);
  }

  public CircleImageView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public CircleImageView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);

    // Calls super because this class's setScaleType only validates and never forwards.
    super.setScaleType(SCALE_TYPE);

    TypedArray a =
            context.obtainStyledAttributes(attrs, R.styleable.CircleImageView, defStyle, 0);

    // Styleable indexes as used: 3 border width in pixels, 0 border color, 1 fill flag, 2
    // half-circle flag.
    mBorderWidth = a.getDimensionPixelSize(3, 0);
    mBorderColor = a.getColor(0, Color.BLACK);
    mFillBorder = a.getBoolean(1, false);
    mHalfCircle = a.getBoolean(2, false);

    a.recycle();

    mReady = true;

    if (mPendingSetup) {
      setupShader();
      mPendingSetup = false;
    }
  }

  /**
   * A ColorDrawable becomes a 1x1 bitmap that the shader stretches. Other drawables are rasterized
   * at their intrinsic size. On OutOfMemoryError, or when the drawable has no valid intrinsic size,
   * this returns null and nothing is drawn.
   */
  private Bitmap toBitmap(Drawable drawable) {
    if (drawable == null) {
      return null;
    } else if (drawable instanceof BitmapDrawable) {
      return ((BitmapDrawable) drawable).getBitmap();
    }

    try {
      Bitmap bitmap;

      if (drawable instanceof ColorDrawable) {
        bitmap = Bitmap.createBitmap(1, 1, BITMAP_CONFIG);
      } else {
        bitmap =
                Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(),
                        BITMAP_CONFIG);
      }

      Canvas canvas = new Canvas(bitmap);
      drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
      drawable.draw(canvas);
      return bitmap;
    } catch (OutOfMemoryError e) {
      return null;
    } catch (IllegalArgumentException e) {
      return null;
    }
  }

  /**
   * Before the first layout getWidth and getHeight are 0, so radii and bounds come from a 0x0
   * view; onSizeChanged runs this again with the real size.
   */
  private void setupShader() {
    if (!mReady) {
      mPendingSetup = true;
      return;
    }

    if (mBitmap == null) {
      return;
    }

    mBitmapShader = new BitmapShader(mBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);

    mBitmapPaint.setAntiAlias(true);
    mBitmapPaint.setShader(mBitmapShader);

    mBorderPaint.setStyle(mFillBorder ? Paint.Style.FILL : Paint.Style.STROKE);
    mBorderPaint.setAntiAlias(true);
    mBorderPaint.setColor(mBorderColor);
    mBorderPaint.setStrokeWidth(mBorderWidth);

    mBitmapHeight = mBitmap.getHeight();
    mBitmapWidth = mBitmap.getWidth();

    mViewBounds.set(0, 0, getWidth(), getHeight());

    mBorderRadius = Math.min((mViewBounds.height() - mBorderWidth) / 2.0f,
            (mViewBounds.width() - mBorderWidth) / 2.0f);

    mInnerBounds.set(mBorderWidth, mBorderWidth, mViewBounds.width() - mBorderWidth,
            mViewBounds.height() - mBorderWidth);
    // Continuing the 100x100, border 4 example: inner bounds are 4..96, so the image radius is 46
    // and meets the stroke's inner edge.
    mImageRadius = Math.min(mInnerBounds.height() / 2.0f, mInnerBounds.width() / 2.0f);

    updateShaderMatrix();
    invalidate();
  }

  /**
   * Compares aspect ratios by cross-multiplying: a bitmap relatively wider than the inner box is
   * scaled to its height and centred horizontally, otherwise to its width and centred vertically.
   * Example: a 200x100 bitmap in a 92x92 box gives scale 0.92 and dx (92-184)/2 = -46.
   */
  private void updateShaderMatrix() {
    mShaderMatrix.set(null);

    float scale;
    float dx = 0;
    float dy = 0;

    if (mBitmapWidth * mInnerBounds.height() > mInnerBounds.width() * mBitmapHeight) {
      scale = mInnerBounds.height() / mBitmapHeight;
      dx = (mInnerBounds.width() - mBitmapWidth * scale) * 0.5f;
    } else {
      scale = mInnerBounds.width() / mBitmapWidth;
      dy = (mInnerBounds.height() - mBitmapHeight * scale) * 0.5f;
    }

    mShaderMatrix.setScale(scale, scale);
    // Adding 0.5 then casting to int truncates toward zero, so -46 becomes -45; the border width
    // then shifts the bitmap into the inner box, giving -41 in the example.
    mShaderMatrix.postTranslate((int) (dx + 0.5f) + mBorderWidth,
            (int) (dy + 0.5f) + mBorderWidth);

    mBitmapShader.setLocalMatrix(mShaderMatrix);
  }

  public int getBorderColor() {
    return mBorderColor;
  }

  public int getBorderWidth() {
    return mBorderWidth;
  }

  @Override
  public ScaleType getScaleType() {
    return SCALE_TYPE;
  }

  /**
   * The border is drawn first so the image circle covers its inner part; the arc starts at 180
   * degrees and sweeps 180 clockwise, covering the top half.
   */
  @Override
  protected void onDraw(Canvas canvas) {
    if (getDrawable() == null) {
      return;
    }
    if (mHalfCircle) {
      mBorderBounds.set(getWidth() / 2 - mBorderRadius, getHeight() / 2 - mBorderRadius,
              getWidth() / 2 + mBorderRadius, getHeight() / 2 + mBorderRadius);
      canvas.drawArc(mBorderBounds, 180, 180, false, mBorderPaint);
    } else {
      canvas
              .drawCircle(getWidth() / 2, getHeight() / 2, mBorderRadius,
                      mBorderPaint);
    }

    canvas.drawCircle(getWidth() / 2, getHeight() / 2, mImageRadius,
            mBitmapPaint);
  }

  @Override
  protected void onSizeChanged(int w, int h, int oldw, int oldh) {
    super.onSizeChanged(w, h, oldw, oldh);

    setupShader();
  }

  /**
   * Only the paint color changes, so radii and shader need no recompute.
   */
  public void setBorderColor(int borderColor) {
    if (borderColor == mBorderColor) {
      return;
    }

    mBorderColor = borderColor;
    mBorderPaint.setColor(mBorderColor);
    invalidate();
  }

  /**
   * Width changes the radii, inner bounds and shader offset, so full setup reruns.
   */
  public void setBorderWidth(int borderWidth) {
    if (borderWidth == mBorderWidth) {
      return;
    }

    mBorderWidth = borderWidth;
    setupShader();
  }

  @Override
  public void setImageBitmap(Bitmap bm) {
    super.setImageBitmap(bm);
    mBitmap = bm;
    setupShader();
  }

  @Override
  public void setImageDrawable(Drawable drawable) {
    super.setImageDrawable(drawable);
    mBitmap = toBitmap(drawable);
    setupShader();
  }

  @Override
  public void setImageResource(int resId) {
    super.setImageResource(resId);
    // The drawable that super loaded is read back through getDrawable and converted.
    mBitmap = toBitmap(getDrawable());
    setupShader();
  }

  /**
   * Accepts only CENTER_CROP and then does nothing, since the constructor already set it on super.
   */
  @Override
  public void setScaleType(ScaleType scaleType) {
    if (scaleType != SCALE_TYPE) {
      throw new IllegalArgumentException(String.format("ScaleType %s not supported.", scaleType));
    }
  }

}
