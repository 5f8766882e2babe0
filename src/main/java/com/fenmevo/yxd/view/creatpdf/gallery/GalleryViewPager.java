package com.fenmevo.yxd.view.creatpdf.gallery;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.List;

/**
 * A ViewPager of ZoomImageView pages. While the current page is zoomed in, a horizontal drag
 * pans the image; the pager takes the drag over only once the image edge on that side touches the
 * view edge (ZoomImageView.leftBounded / rightBounded).
 */
public class GalleryViewPager extends ViewPager {

  /**
   * Receives the single taps of the pages (read by ZoomImageView).
   */
  public GalleryListener pageListener;

  public float downX;

  public GalleryViewPager(Context context) {
    super(context);
  }

  public GalleryViewPager(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  @Override public boolean onInterceptTouchEvent(MotionEvent event) {
    if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
      downX = event.getX();
    }
    else if (event.getActionMasked() == MotionEvent.ACTION_MOVE && getAdapter() instanceof PageAdapter
        && getAdapter().getCount() > 0) {
      // A pinch stays with the image.
      if (event.getPointerCount() > 1) {
        return false;
      }
      ZoomImageView page = ((PageAdapter) getAdapter()).pageViews.get(getCurrentItem());
      float dx = event.getX() - downX;
      // Dragging right shows the left part of the image, dragging left the right part.
      if ((dx > 0 && !page.leftBounded) || (dx < 0 && !page.rightBounded)) {
        return false;
      }
    }
    return super.onInterceptTouchEvent(event);
  }

  /**
   * Shows the given pages in order and passes their taps on to the pager's listener.
   */
  public static class PageAdapter extends PagerAdapter implements ZoomImageView.TapListener {

    public final GalleryViewPager viewPager;
    public final List<ZoomImageView> pageViews;

    public PageAdapter(GalleryViewPager viewPager, List<ZoomImageView> pageViews) {
      this.viewPager = viewPager;
      this.pageViews = pageViews;
    }

    @Override public int getCount() {
      return pageViews.size();
    }

    @Override public boolean isViewFromObject(View view, Object object) {
      return view == object;
    }

    @Override public Object instantiateItem(ViewGroup container, int position) {
      ZoomImageView page = pageViews.get(position);
      page.setOnClickListener(this);
      container.addView(page);
      return page;
    }

    @Override public void destroyItem(ViewGroup container, int position, Object object) {
      container.removeView((View) object);
    }
  }

  public static interface GalleryListener {
  }
}
