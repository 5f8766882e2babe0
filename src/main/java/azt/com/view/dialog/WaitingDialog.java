/*
 * Fills a Dialog that the caller created with a centred spinner and a loading label, and makes it
 * non-cancellable. Showing and dismissing the dialog stay with the caller.
 */
package azt.com.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 加载中对话框：把加载视图放进调用方创建的 Dialog
 */
public class WaitingDialog {

    public static void createCustomDialog(Context context, Dialog dialog) {
        // Converts 20 dp to pixels, e.g. 60 px at density 3.0.
        int padding = (int) (20 * context.getResources().getDisplayMetrics().density);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        layout.setPadding(padding, padding, padding, padding);
        layout.addView(new ProgressBar(context));
        TextView textView = new TextView(context);
        textView.setText("加载中...");
        textView.setGravity(Gravity.CENTER);
        layout.addView(textView);
        dialog.setContentView(layout);
        // The back key and outside taps cannot close it, so only a dismiss call ends it.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
    }
}
