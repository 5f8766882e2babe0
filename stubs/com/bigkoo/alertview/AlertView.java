/*
 * Every choice, cancel included, dismisses the dialog before the listener is told, and the dialog
 * starts out not cancelable. An ActionSheet, and an Alert with more than two destructive and other
 * buttons, show those buttons as a plain list without the message. A null listener only closes the
 * dialog.
 */
package com.bigkoo.alertview;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the AlertView library (not served), built on android.app.AlertDialog: a title, a
 * message, a cancel button and the destructive and other buttons. A choice is reported to the
 * {@link OnItemClickListener} and closes the dialog.
 */
public class AlertView {

    /** Position reported for the cancel button. */
    public static final int CANCELPOSITION = -1;

    public enum Style {
        ActionSheet,
        Alert
    }

    private final AlertDialog dialog;

    public AlertView(String title, String msg, String cancel, String[] destructive, String[] others,
                     Context context, Style style, final OnItemClickListener onItemClickListener) {
        final List<String> items = new ArrayList<>();
        if (destructive != null) {
            for (String s : destructive) {
                items.add(s);
            }
        }
        if (others != null) {
            for (String s : others) {
                items.add(s);
            }
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        if (title != null) {
            builder.setTitle(title);
        }
        if (cancel != null) {
            builder.setNegativeButton(cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface d, int which) {
                    choose(onItemClickListener, CANCELPOSITION);
                }
            });
        }
        if (style == Style.Alert && items.size() <= 2) {
            // An alert shows its message, with at most two buttons beside cancel.
            if (msg != null) {
                builder.setMessage(msg);
            }
            if (items.size() > 0) {
                builder.setPositiveButton(items.get(0), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        choose(onItemClickListener, 0);
                    }
                });
            }
            if (items.size() > 1) {
                builder.setNeutralButton(items.get(1), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        choose(onItemClickListener, 1);
                    }
                });
            }
        } else {
            builder.setItems(items.toArray(new String[0]), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface d, int which) {
                    choose(onItemClickListener, which);
                }
            });
        }
        dialog = builder.create();
        setCancelable(false);
    }

    private void choose(OnItemClickListener listener, int position) {
        dialog.dismiss();
        if (listener != null) {
            listener.onItemClick(this, position);
        }
    }

    /** Whether back and a touch outside the dialog close it. */
    public AlertView setCancelable(boolean isCancelable) {
        dialog.setCancelable(isCancelable);
        dialog.setCanceledOnTouchOutside(isCancelable);
        return this;
    }

    public void show() {
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }
}
