/*
 * Draws its image scaled to cover the whole view and clipped to a rounded rectangle, then paints
 * flagged corners back to square. The image setters turn any bitmap, drawable or resource into a
 * bitmap. setupShader wraps that bitmap in a BitmapShader, and updateShaderMatrix scales and
 * centres it over the full view with no border inset. onSizeChanged repeats this on resize. The
 * corner radius defaults to 8dp and can be replaced with setDrawableRadius.
 */
package com.netease.cc.common.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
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
import com.netease.cclivetv.R;

/**
 * 部分圆角，部分直角
 */
@SuppressLint("AppCompatCustomView")
public class CircleRectangleImageView extends ImageView {

  private static final Bitmap.Config BITMAP_CONFIG = Bitmap.Config.ARGB_8888;

  private final RectF mViewBounds = new RectF();
  private final Matrix mShaderMatrix = new Matrix();
  private final Paint mBitmapPaint = new Paint();

  private Bitmap mBitmap;
  private BitmapShader mBitmapShader;
  private int mBitmapWidth;
  private int mBitmapHeight;
  /**
   * Serves as both x and y radius of every rounded corner and as the side of each squared-off
   * patch.
   */
  private float mCornerRadius;
  private Shader.TileMode mTileMode = Shader.TileMode.CLAMP;
  /**
   * This initializer runs only after the superclass constructor returns, so an image set from
   * inside it still sees false and only sets mPendingSetup. mPendingSetup and mBitmap have no
   * initializers and keep their values for the check at the end of the constructor.
   */
  private boolean mReady = true;
  private boolean mRoundTopLeft;
  private boolean mRoundTopRight;
  private boolean mRoundBottomLeft;
  private boolean mRoundBottomRight;
  private boolean mPendingSetup;


  public CircleRectangleImageView(Context context) {
    this(context, null);
  }

  public CircleRectangleImageView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public CircleRectangleImageView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);

    // defStyle is not passed here, so only attrs and the theme supply values; the radius default
    // is 8dp in pixels.
    TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.CircleRectangleImageView, 0, 0);

    try {
      mCornerRadius = a.getDimension(0, DensityUtil.dip2px(context, 8f));

      // Styleable indexes as used: 2 top-left, 4 top-right, 1 bottom-left, 3 bottom-right.
      mRoundTopLeft = a.getBoolean(2, false);
      mRoundTopRight = a.getBoolean(4, false);
      mRoundBottomLeft = a.getBoolean(1, false);
      mRoundBottomRight = a.getBoolean(3, false);
    } finally {
      a.recycle();
    }

    if (mPendingSetup) {
      setupShader();
      mPendingSetup = false;
    }
  }

  /**
   * A drawable with no positive intrinsic size is drawn into a 100x100 bitmap instead of failing;
   * only OutOfMemoryError returns null.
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
      } else if (drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0) {
        bitmap =
                Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(),
                        BITMAP_CONFIG);
      } else {
        bitmap = Bitmap.createBitmap(100, 100, BITMAP_CONFIG);
      }

      Canvas canvas = new Canvas(bitmap);
      drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
      drawable.draw(canvas);
      return bitmap;
    } catch (OutOfMemoryError e) {
      return null;
    }
  }

  private void setupShader() {
    if (!mReady) {
      mPendingSetup = true;
      return;
    }

    if (mBitmap == null) {
      return;
    }

    mBitmapShader = new BitmapShader(mBitmap, mTileMode, mTileMode);

    mBitmapPaint.setAntiAlias(true);
    mBitmapPaint.setShader(mBitmapShader);

    mBitmapHeight = mBitmap.getHeight();
    mBitmapWidth = mBitmap.getWidth();

    // With REPEAT tiling the view size replaces the bitmap size, so the ratio test ties and scale
    // comes out as 1, keeping tiles at native size.
    if (mTileMode == Shader.TileMode.REPEAT) {
      mBitmapHeight = getHeight();
      mBitmapWidth = getWidth();
    }

    mViewBounds.set(0, 0, getWidth(), getHeight());

    updateShaderMatrix();
    invalidate();
  }

  /**
   * Same centre-crop rule as in CircleImageView but over the full view. Example: a 100x300 bitmap
   * in a 200x200 view gives scale 2 and dy (200-600)/2 = -200, translated as -199.
   */
  private void updateShaderMatrix() {
    mShaderMatrix.set(null);

    float scale;
    float dx = 0;
    float dy = 0;

    if (mBitmapWidth * mViewBounds.height() > mViewBounds.width() * mBitmapHeight) {
      scale = mViewBounds.height() / mBitmapHeight;
      dx = (mViewBounds.width() - mBitmapWidth * scale) * 0.5f;
    } else {
      scale = mViewBounds.width() / mBitmapWidth;
      dy = (mViewBounds.height() - mBitmapHeight * scale) * 0.5f;
    }

    mShaderMatrix.setScale(scale, scale);
    mShaderMatrix.postTranslate((int) (dx + 0.5f), (int) (dy + 0.5f));

    mBitmapShader.setLocalMatrix(mShaderMatrix);
  }

  /**
   * drawRoundRect rounds all four corners; each flagged corner then gets a mCornerRadius square
   * from the same shader, whose matrix is in view coordinates, so the patch matches the image and
   * that corner shows square.
   */
  @Override
  protected void onDraw(Canvas canvas) {
    if (getDrawable() == null) {
      return;
    }

    canvas.drawRoundRect(mViewBounds, mCornerRadius, mCornerRadius, mBitmapPaint);
    if (mRoundTopLeft) {
      canvas.drawRect(0, 0, mCornerRadius, mCornerRadius, mBitmapPaint);
    }
    if (mRoundTopRight) {
      canvas.drawRect(mViewBounds.right-mCornerRadius, 0, mViewBounds.right, mCornerRadius, mBitmapPaint);
    }
    if (mRoundBottomLeft) {
      canvas.drawRect(0, mViewBounds.bottom - mCornerRadius, mCornerRadius, mViewBounds.bottom, mBitmapPaint);
    }
    if (mRoundBottomRight) {
      canvas.drawRect(mViewBounds.right - mCornerRadius, mViewBounds.bottom - mCornerRadius, mViewBounds.right, mViewBounds.bottom, mBitmapPaint);
    }
  }

  @Override
  protected void onSizeChanged(int w, int h, int oldw, int oldh) {
    super.onSizeChanged(w, h, oldw, oldh);

    setupShader();
  }

  /**
   * Takes effect on the next draw, since no invalidate is called here.
   */
  public void setDrawableRadius(int mRadius) {
    this.mCornerRadius = mRadius;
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
    mBitmap = toBitmap(getDrawable());
    setupShader();
  }

}
