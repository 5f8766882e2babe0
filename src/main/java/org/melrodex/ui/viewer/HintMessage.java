package org.melrodex.ui.viewer;

import android.content.Context;
import android.widget.Toast;

/**
 * 提示信息
 */
public class HintMessage {

    public static void presentation(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }
}
