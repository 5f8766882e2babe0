package com.bigkoo.alertview;

/**
 * Stand-in for the AlertView library (not served): told which button of an {@link AlertView} was
 * chosen; o is the AlertView, position is {@link AlertView#CANCELPOSITION} for the cancel button,
 * else the index in destructive followed by others.
 */
public interface OnItemClickListener {

    void onItemClick(Object o, int position);
}
