package com.fenmevo.yxd.view.creatpdf.gallery;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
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

import e.i.c.c.d_2;
import e.i.c.c.l_2;
import e.i.c.c.n_2;
import e.i.c.c.r;
import e.i.c.c.u;
import e.i.c.d.a;

import f.a.e_2;
import f.a.p;
import f.a.w.g_2;

import io.reactivex.internal.functions.Functions;
import io.reactivex.internal.observers.LambdaObserver;
import io.reactivex.internal.operators.observable.ObservableObserveOn$ObserveOnObserver;

import java.util.Objects;
import java.util.concurrent.TimeUnit;

/**
 * A custom view for viewing images with scaler gesture and pinch to zoom.
 * <p>
 * 自定义视图，支持缩放，单击切换工具条的显示
 */
public class ZoomImageView extends FrescoView {

  /**
   * Cumulative zoom applied to imageMatrix; once a pinch ends it is snapped to 1 or capped at 3.
   */
  public float scale = 1f;

  public float pivotX;
  public float pivotY;

  public Matrix imageMatrix;

  public ScaleGestureDetector scaleDetector;
  public GestureDetector      gestureDetector;

  /**
   * These record whether the image edge touched the view edge at the last clamp.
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

  /**
   * Returns to the unzoomed identity state; it is called before a new image loads so zoom does not
   * carry over.
   */
  public void resetMatrix() {
    imageMatrix.reset();
    scale = 1f;
    leftBounded = true;
    rightBounded = true;
    invalidate();
  }

  @Override public void onDraw(Canvas canvas) {
    // The matrix applies only around super.onDraw, and restoreToCount undoes it for later drawing.
    int save = canvas.save();
    canvas.concat(imageMatrix);
    super.onDraw(canvas);
    canvas.restoreToCount(save);
  }

  /**
   * The scale detector sees every event; the gesture detector is skipped mid-pinch so the same
   * fingers do not also scroll. Returning true keeps the whole gesture coming here.
   */
  @Override public boolean onTouchEvent(MotionEvent event) {
    scaleDetector.onTouchEvent(event);
    if (!scaleDetector.isInProgress()) {
      gestureDetector.onTouchEvent(event);
    }
    return true;
  }

  /**
   * This maps the view rect through the matrix and shifts it so no gap opens at an edge. When both
   * edges of an axis fit, the right or bottom offset overwrites the left or top one.
   */
  public static void clampTranslation(ZoomImageView view) {
    Matrix imageMatrix = view.imageMatrix;
    RectF destRect = new RectF(0, view.getTop(), view.getRight() - view.getLeft(), view.getBottom());
    imageMatrix.mapRect(destRect);

    float offsetX = 0, offsetY = 0;
    boolean needsAdjustment = false;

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
    a hierarchy = getHierarchy();
    int scaleTypeConstant = n_2.a;
    n_2 actualScaleType = r.b;
    Objects.requireNonNull(hierarchy);
    // 取实际图片层的缩放包装，没有则包装一层后再设置缩放类型
    d_2 parentDrawable = hierarchy.f(2);
    l_2 scaleTypeDrawable;
    if (parentDrawable instanceof l_2) {
      scaleTypeDrawable = (l_2) parentDrawable;
    }
    else {
      n_2 defaultScaleType = u.b;
      Drawable drawable = e.i.c.d.d_2.d(parentDrawable.b(e.i.c.d.d_2.a), defaultScaleType, null);
      parentDrawable.b(drawable);
      e.c.a.c_2.d(drawable, "Parent has no child drawable!");
      scaleTypeDrawable = (l_2) drawable;
    }
    scaleTypeDrawable.d = actualScaleType;
    scaleTypeDrawable.e_4 = null;
    scaleTypeDrawable.m();
    scaleTypeDrawable.invalidateSelf();
    // Built here because onDraw, resetMatrix and both detectors use it; both constructors call
    // this first.
    imageMatrix = new Matrix();

    scaleDetector = new ScaleGestureDetector(getContext(), new ScaleGestureDetector.SimpleOnScaleGestureListener() {
      @Override public boolean onScale(ScaleGestureDetector detector) {
        float scaleRate = detector.getScaleFactor();
        scale *= scaleRate;
        // Zero counts as unset: the pivot becomes the view centre once and is reused by later
        // pinches.
        if (pivotX == 0) {
          pivotX = getWidth() / 2f;
        }
        if (pivotY == 0) {
          pivotY = getHeight() / 2f;
        }
        // scale holds the product of per-event factors: 1.2 then 1.5 gives 1.8.
        imageMatrix.postScale(scaleRate, scaleRate, pivotX, pivotY);
        invalidate();
        return true;
      }

      @Override public void onScaleEnd(ScaleGestureDetector detector) {
        super.onScaleEnd(detector);
        // Zooming out below 1 snaps back to the identity.
        if (scale < 1) {
          resetMatrix();
        }
        else if (scale > 3) {
          // An overshoot is scaled back to 3: scale 4 gives rate 0.75.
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
        // Double tap toggles: exactly 1 zooms to 3 about the tapped point; any other scale resets.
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
          resetMatrix();
        }
        clampTranslation(ZoomImageView.this);
        return true;
      }

      @Override public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        // Scroll distances are last minus current, so negating them moves the image with the
        // finger.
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
          // These casts assume the listener is a GalleryViewPager.PageAdapter and its page
          // listener a GalleryPageListener; any other type throws ClassCastException.
          GalleryViewPager.PageListener pageListener = ((GalleryViewPager.PageAdapter) tapListener).viewPager.pageListener;
          if (null != pageListener) {
            ImagePreviewActivity activity = ((GalleryPageListener) pageListener).activity;
            if (activity.toolbarShown) {
              activity.toolbarShown = false;
              Animation animation = AnimationUtils.loadAnimation(activity, R.anim.action_bar_hide);
              // Fill-after keeps the end frame, so the toolbar stays hidden without a visibility
              // change.
              animation.setFillAfter(true);
              activity.toolbarView.startAnimation(animation);
              // 300毫秒后交由 HideProgressConsumer 处理
              f.a.l_2 timer = f.a.l_2.b(300L, TimeUnit.MILLISECONDS);
              p scheduler = f.a.t.a.a.a_4;
              Objects.requireNonNull(scheduler, "scheduler == null");
              int bufferSize = e_2.a_4;
              f.a.x.b.a.b(bufferSize, "bufferSize");
              HideProgressConsumer onNext = new HideProgressConsumer(activity);
              g_2 onError = Functions.ON_ERROR_MISSING;
              f.a.w.a onComplete = Functions.EMPTY_ACTION;
              g_2 onSubscribe = Functions.EMPTY_CONSUMER;
              LambdaObserver observer = new LambdaObserver<>(onNext, onError, onComplete, onSubscribe);
              try {
                if (scheduler instanceof f.a.x.g.g_2) {
                  timer.subscribe(observer);
                }
                else {
                  p.c_2 worker = scheduler.a();
                  timer.subscribe(new ObservableObserveOn$ObserveOnObserver<>(observer, worker, false, bufferSize));
                }
              }
              catch (NullPointerException npe) {
                throw npe;
              }
              catch (Throwable throwable) {
                e.r.a.a.q(throwable);
                f.a.z.a.o0(throwable);
                NullPointerException npe = new NullPointerException("Actually not, but can't throw other exceptions due to RS");
                npe.initCause(throwable);
                throw npe;
              }
            }
            else {
              activity.toolbarShown = true;
              // The toolbar is made visible first so the show animation is seen.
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
    // Zoom and pan are cleared before the new image is set.
    resetMatrix();
    super.setImageURI(uri);
  }

  @Override public void setImageBitmap(Bitmap bm) {
    resetMatrix();
    super.setImageBitmap(bm);
  }

  public void setOnClickListener(TapListener listener) {
    this.tapListener = listener;
  }

  public static interface TapListener {
  }

}
