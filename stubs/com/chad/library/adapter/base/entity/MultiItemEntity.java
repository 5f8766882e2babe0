package com.chad.library.adapter.base.entity;

/**
 * Stand-in for BaseRecyclerViewAdapterHelper's MultiItemEntity (the library is not served): a
 * list entry that tells which kind of row shows it.
 */
public interface MultiItemEntity {
    int getItemType();
}
