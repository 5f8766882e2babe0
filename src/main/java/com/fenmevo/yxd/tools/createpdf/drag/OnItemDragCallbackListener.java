/*
 * Callbacks reporting an item moved, an item swiped, and drag completion.
 */
package com.fenmevo.yxd.tools.createpdf.drag;

/***
 * 拖拽监听类
 */

public interface OnItemDragCallbackListener {

    void onMove(int fromPosition, int toPosition);
    void onSwipe(int position);
    void onComplete();
}
