/*
 * Drives drag-to-reorder and swipe-to-remove for a RecyclerView. The adapter is held as a
 * ReorderableList but cast to ImageAdapter at each use, so it must be one. Moves and swipes edit
 * imageAdapter.items directly and then notify the adapter. While an item is held it is dimmed and
 * enlarged; clearView undoes this, rebinds every row and reveals the controller's bottom bar when
 * the list is not empty. Neither gesture starts from touch until the matching enabled flag is set
 * to true.
 */
package app.ui.reorder;

import android.graphics.Canvas;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.fenmevo.yxd.R;
import com.fenmevo.yxd.bean.ImageItem;

import app.gallery.FragmentCallback;
import app.gallery.ImageBrowserController;
import app.ui.browser.ImageAdapter;

import org.melrodex.AnySignApp;

public class ItemTouchCallback extends ItemTouchHelper.Callback {

    public boolean isLongPressDragEnabled = false;  // 是否启用长按拖拽
    public boolean isItemViewSwipeEnabled = false;  // 是否启用滑动删除
    public ReorderableList adapter;                 // 可重新排序的适配器

    /**
     * 构造函数，传入可重新排序的适配器。
     */
    public ItemTouchCallback(ReorderableList adapter) {
        this.adapter = adapter;
    }

    /**
     * 设置拖拽和滑动方向的标志。
     */
    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // Dragging is allowed in all four directions, which suits a grid. Swiping is allowed only
        // toward the start edge.
        final int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
        final int swipeFlags = ItemTouchHelper.START;
        return makeMovementFlags(dragFlags, swipeFlags);
    }

    /**
     * 处理项目移动的逻辑。
     */
    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        int fromPosition = viewHolder.getAdapterPosition();
        int toPosition = target.getAdapterPosition();
        ImageAdapter imageAdapter = (ImageAdapter) adapter;
        // 位置等于列表大小的项不参与移动
        if (toPosition != imageAdapter.items.size() && fromPosition != imageAdapter.items.size()) {
            ImageItem item = imageAdapter.items.get(fromPosition);
            // Removing and then inserting shifts the items in between by one, matching
            // notifyItemMoved. For example, [A,B,C] moved from 0 to 2 becomes [B,C,A].
            imageAdapter.items.remove(fromPosition);
            imageAdapter.items.add(toPosition, item);
            imageAdapter.notifyItemMoved(fromPosition, toPosition);
        }
        // Returns true even when the move was skipped.
        return true;
    }

    /**
     * 处理项目滑动的逻辑。
     */
    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int i) {
        int position = viewHolder.getAdapterPosition();
        ImageAdapter imageAdapter = (ImageAdapter) adapter;
        // The swiped entry is removed from the list at once, with no confirmation step.
        imageAdapter.items.remove(position);
        imageAdapter.notifyItemRemoved(position);
    }

    /**
     * 是否启用长按拖拽功能。
     */
    @Override
    public boolean isLongPressDragEnabled() {
        return isLongPressDragEnabled;
    }

    /**
     * 是否启用项目滑动功能。
     */
    @Override
    public boolean isItemViewSwipeEnabled() {
        return isItemViewSwipeEnabled;
    }

    /**
     * 移动的触发阈值。
     */
    @Override
    public float getMoveThreshold(RecyclerView.ViewHolder viewHolder) {
        return 0.5f;  // 移动过半则触发
    }

    @Override
    public float getSwipeThreshold(RecyclerView.ViewHolder viewHolder) {
        return 0.5f;  // 滑动过半则触发
    }

    /**
     * 返回大于最大滑动速度的值，使快速滑动不会触发删除。
     */
    @Override
    public float getSwipeEscapeVelocity(float velocity) {
        return ViewConfiguration.get(AnySignApp.getAppContext()).getScaledMaximumFlingVelocity() + 1;
    }

    /**
     * 设置项目分离后的收尾工作。
     */
    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);

        // 恢复原始效果
        viewHolder.itemView.setAlpha(1.0f);
        viewHolder.itemView.setScaleX(1.0f);
        viewHolder.itemView.setScaleY(1.0f);

        // Notify adapter that data has changed to update all their visual states
        ImageAdapter imageAdapter = (ImageAdapter) adapter;
        // Every row is rebound so that all items pick up their state after the drag.
        imageAdapter.notifyDataSetChanged();

        // 列表不为空时显示底部栏
        if (imageAdapter.listener != null && imageAdapter.items.size() != 0) {
            // The adapter's listener must be a FragmentCallback, or this cast throws
            // ClassCastException.
            ImageBrowserController controller = ((FragmentCallback) imageAdapter.listener).fragment;
            // The bar is shown and animated only while bottomBarShown is false. This method then
            // sets the flag to true, so the animation runs once.
            if (!controller.bottomBarShown) {
                controller.bottomBarShown = true;
                controller.contentView.setPadding(0, 0, 0, 0);
                controller.bottomBar.setVisibility(View.VISIBLE);
                Animation animation = AnimationUtils.loadAnimation(controller.context, R.anim.up_to_show);
                // setFillAfter keeps the bar at the animation's final state after the animation
                // ends.
                animation.setFillAfter(true);
                controller.bottomBar.startAnimation(animation);
            }
        }
    }

    /**
     * 设置项目被选中拖拽时触发。
     */
    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        // 仅在拖拽或滑动状态下
        if (actionState != ItemTouchHelper.ACTION_STATE_IDLE) {
            // 我们给被拖拽的项目加上效果
            viewHolder.itemView.setAlpha(0.7f);
            // 我们缩放项目以对用户产生视觉反馈
            viewHolder.itemView.setScaleX(1.03f);
            viewHolder.itemView.setScaleY(1.03f);
        }
        // super runs after the visual changes, so the default handling of selection still happens.
        super.onSelectedChanged(viewHolder, actionState);
    }

    @Override
    public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
        super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
    }
}
