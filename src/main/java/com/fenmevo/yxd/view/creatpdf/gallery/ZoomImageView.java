/*
 * A Fresco-based image view that zooms and pans by drawing its image through its own Matrix. Each
 * touch goes first to a scale detector, and to a gesture detector only while no pinch is in
 * progress. Pinch, double tap and drag each change imageMatrix and the scale field, and
 * clampTranslation then pulls the image edges back and records in leftBounded and rightBounded
 * whether each side of the image is inside the view. A single tap toggles the hosting activity's
 * toolbar, found through the tap listener's pager, and loading a new image resets the matrix.
 */
package com.fenmevo.yxd.view.creatpdf.gallery;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.fenmevo.yxd.R;
import com.fenmevo.yxd.activity.ImagePreviewActivity;
import com.fenmevo.yxd.view.creatpdf.FrescoView;

import app.ui.handler.GalleryPageListener;
import app.ui.handler.HideProgressConsumer;

import com.facebook.drawee.drawable.ScalingUtils;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.concurrent.TimeUnit;

/**
 * A custom view for viewing images with scaler gesture and pinch to zoom.
 * <p>
 * 自定义视图，支持缩放，单击切换工具条的显示
 */
public class ZoomImageView extends FrescoView {

  /**
   * This is the running product of applied scale factors; once a gesture ends it is kept between 1
   * and 3.
   */
  public float scale = 1f;

  /**
   * Both pivot fields stay 0 until the first pinch or double tap sets them to the view centre, and
   * they do not change after that.
   */
  public float pivotX;
  public float pivotY;

  public Matrix imageMatrix;

  public ScaleGestureDetector scaleDetector;
  public GestureDetector      gestureDetector;

  /**
   * Set by clampTranslation: true when that side of the image does not reach past the view edge.
   */
  public boolean leftBounded  = true;
  public boolean rightBounded = true;

  public TapListener tapListener;

  public ZoomImageView(Context context) {
    super(context);
    initGestures();
  }

  public ZoomImageView(Context context, AttributeSet attrs) {
    super(context, attrs);
    initGestures();
  }

  public void reset() {
    imageMatrix.reset();
    scale = 1f;
    leftBounded = true;
    rightBounded = true;
    invalidate();
  }

  @Override public void onDraw(Canvas canvas) {
    int save = canvas.save();
    // Concatenating the matrix makes everything FrescoView draws follow the zoom and pan.
    canvas.concat(imageMatrix);
    super.onDraw(canvas);
    canvas.restoreToCount(save);
  }

  @Override public boolean onTouchEvent(MotionEvent event) {
    scaleDetector.onTouchEvent(event);
    if (!scaleDetector.isInProgress()) {
      gestureDetector.onTouchEvent(event);
    }
    // Always returning true keeps the whole gesture stream coming to this view.
    return true;
  }

  public static void clampTranslation(ZoomImageView view) {
    Matrix imageMatrix = view.imageMatrix;
    RectF destRect = new RectF(0, view.getTop(), view.getRight() - view.getLeft(), view.getBottom());
    // The view's area is mapped through the matrix to find where the drawn content now lies.
    imageMatrix.mapRect(destRect);

    float offsetX = 0, offsetY = 0;
    boolean needsAdjustment = false;

    // Example: a 1000 px wide view zoomed to 3x about its centre maps to left -1000 and right
    // 2000; dragging 1200 px right gives left 200, so offsetX is -200 and leftBounded becomes
    // true.
    if (destRect.left >= 0) {
      offsetX = 0 - destRect.left;
      needsAdjustment = true;
      view.leftBounded = true;
    }
    else {
      view.leftBounded = false;
    }
    if (destRect.top >= 0) {
      offsetY = view.getTop() - destRect.top;
      needsAdjustment = true;
    }
    // If both the left and right tests hold, as at scale 1, this offsetX replaces the one set for
    // the left edge.
    if (destRect.right <=view.getRight() - view.getLeft()) {
      offsetX = view.getRight()-view.getLeft() -destRect.right;
      needsAdjustment = true;
      view.rightBounded = true;
    }
    else {
      view.rightBounded = false;
    }
    if (destRect.bottom <= view.getHeight()) {
      offsetY = view.getHeight() - destRect.bottom;
      needsAdjustment = true;
    }

    if (needsAdjustment) {
      view.imageMatrix.postTranslate(offsetX, offsetY);
      view.invalidate();
    }
  }

  public final void initGestures() {
    // The actual image layer is scaled to fit the view, keeping its aspect ratio.
    getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.FIT_CENTER);
    // Built here because onDraw, reset and both detectors use it; both constructors call
    // this first.
    imageMatrix = new Matrix();

    scaleDetector = new ScaleGestureDetector(getContext(), new ScaleGestureDetector.SimpleOnScaleGestureListener() {
      @Override public boolean onScale(ScaleGestureDetector detector) {
        float scaleRate = detector.getScaleFactor();
        // Factors multiply: 1.2 and then 1.5 give a scale of 1.8.
        scale *= scaleRate;
        if (pivotX == 0) {
          pivotX = getWidth() / 2f;
        }
        if (pivotY == 0) {
          pivotY = getHeight() / 2f;
        }
        imageMatrix.postScale(scaleRate, scaleRate, pivotX, pivotY);
        invalidate();
        return true;
      }

      @Override public void onScaleEnd(ScaleGestureDetector detector) {
        super.onScaleEnd(detector);
        // Zooming out past 1 snaps straight back to the identity matrix.
        if (scale < 1) {
          reset();
        }
        else if (scale > 3) {
          // For example, a scale of 4 gives a rate of 0.75, which shrinks the image back to
          // exactly 3 about the pivot.
          float scaleRate = 3 / scale;
          scale = 3;
          imageMatrix.postScale(scaleRate, scaleRate, pivotX, pivotY);
          invalidate();
        }
        clampTranslation(ZoomImageView.this);
      }
    });

    gestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
      @Override public boolean onDoubleTap(MotionEvent e) {
        float posX = e.getX();
        float posY = e.getY();
        // This is an exact comparison, so only an unzoomed image zooms in; any other scale resets.
        if (scale == 1) {
          float scaleRate = 3 / scale;
          scale = 3;
          if (pivotX == 0) {
            pivotX = getWidth() / 2f;
          }
          if (pivotY == 0) {
            pivotY = getHeight() / 2f;
          }
          //以双击点作为中心缩放
          imageMatrix.postScale(scaleRate, scaleRate, posX, posY);
          invalidate();
        }
        else {
          reset();
        }
        clampTranslation(ZoomImageView.this);
        return true;
      }

      @Override public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        // distanceX and distanceY are the previous position minus the current one, so they are
        // negated to make the image follow the finger.
        imageMatrix.postTranslate(-distanceX, -distanceY);
        invalidate();
        clampTranslation(ZoomImageView.this);
        return false;
      }

      /**
       * 单击图片 加载或者关闭工具条
       */
      @Override public boolean onSingleTapConfirmed(MotionEvent event) {
        if (null != tapListener) {
          // These casts require tapListener to be a GalleryViewPager.PageAdapter and its
          // pageListener a GalleryPageListener; any other types throw ClassCastException.
          GalleryViewPager.GalleryListener pageListener = ((GalleryViewPager.PageAdapter) tapListener).viewPager.pageListener;
          if (null != pageListener) {
            ImagePreviewActivity activity = ((GalleryPageListener) pageListener).activity;
            if (activity.toolbarShown) {
              activity.toolbarShown = false;
              Animation animation = AnimationUtils.loadAnimation(activity, R.anim.action_bar_hide);
              // setFillAfter keeps the toolbar at the animation's end state after it finishes.
              animation.setFillAfter(true);
              activity.toolbarView.startAnimation(animation);
              // 300毫秒后交由 HideProgressConsumer 处理
              Observable.timer(300L, TimeUnit.MILLISECONDS)
                  .observeOn(AndroidSchedulers.mainThread())
                  .subscribe(new HideProgressConsumer(activity));
            }
            else {
              activity.toolbarShown = true;
              // The toolbar is made visible before the show animation starts.
              activity.toolbarView.setVisibility(View.VISIBLE);
              Animation animation = AnimationUtils.loadAnimation(activity, R.anim.action_bar_show);
              animation.setFillAfter(true);
              activity.toolbarView.startAnimation(animation);
            }
          }
        }
        return true;
      }
    });
  }

  @Override public void setImageURI(Uri uri) {
    // The matrix is reset first so a new image is never shown with the previous zoom or pan.
    reset();
    super.setImageURI(uri);
  }

  @Override public void setImageBitmap(Bitmap bm) {
    reset();
    super.setImageBitmap(bm);
  }

  /**
   * This overload takes a TapListener, not a View.OnClickListener, and only stores it for
   * onSingleTapConfirmed.
   */
  public void setOnClickListener(TapListener listener) {
    this.tapListener = listener;
  }

  /**
   * This interface declares no methods; tapListener is used only through the cast in
   * onSingleTapConfirmed.
   */
  public static interface TapListener {
  }

}
