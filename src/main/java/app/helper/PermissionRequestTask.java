/*
 * Asks the user for a list of Android runtime permissions, with a rationale dialog first. On API
 * 23 and up, run checks each permission. If all are held it reports success to the callback at
 * once; otherwise it shows a non-cancelable dialog whose confirm button leads to
 * requestPermissions. Below API 23 it goes straight to requestPermissions, where PermissionX
 * drives the prompts and delivers the result to the callback.
 */
package app.helper;

import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.fenmevo.yxd.R;

import com.permissionx.guolindev.PermissionX;
import com.permissionx.guolindev.callback.ExplainReasonCallback;
import com.permissionx.guolindev.callback.ForwardToSettingsCallback;
import com.permissionx.guolindev.callback.RequestCallback;
import com.permissionx.guolindev.request.ExplainScope;
import com.permissionx.guolindev.request.ForwardScope;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import kotlin.collections.EmptyList;

public final class PermissionRequestTask implements Runnable {
    /**
     * Raw list of permission name strings; each element is cast to String when checked.
     */
    public final List permissions;
    public final AppCompatActivity activity;
    public final String message;
    public final String deniedMessage;
    public final RequestCallback callback;

    @Override
    public final void run() {
        // Runtime permission checks exist from API 23; below it, permissions are granted at
        // install.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            boolean allGranted;
            // An empty list counts as all granted, so no dialog is shown and success is reported.
            if (permissions instanceof Collection && permissions.isEmpty()) {
                allGranted = true;
            } else {
                Iterator iterator = permissions.iterator();

                while (true) {
                    if (iterator.hasNext()) {
                        String permission = (String) iterator.next();
                        // The first missing permission ends the scan.
                        if (activity.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED) {
                            continue;
                        }

                        allGranted = false;
                        break;
                    }

                    // Reached only when the iterator runs out without finding a missing
                    // permission.
                    allGranted = true;
                    break;
                }
            }

            if (!allGranted) {
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setTitle("温馨提示");
                builder.setMessage(message);
                builder.setIcon(R.mipmap.ic_launcher);
                // Back presses and outside taps do not close it; only the two buttons do.
                builder.setCancelable(false);
                builder.setPositiveButton(activity.getString(R.string.label_confirm), new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // The dialog is closed before PermissionX shows its own prompts.
                        requestPermissions();
                    }
                });
                // Cancel only dismisses; the callback is never called on this path.
                builder.setNegativeButton(activity.getString(R.string.label_cancel), DismissClickListener.INSTANCE);
                AlertDialog dialog = builder.create();
                dialog.show();
                Window window = dialog.getWindow();
                if (window != null) {
                    DisplayMetrics dm = new DisplayMetrics();
                    WindowManager windowManager = window.getWindowManager();
                    windowManager.getDefaultDisplay().getMetrics(dm);
                    // The window is sized after show() so the layout takes effect. A 1080 px wide
                    // screen gives 972 px.
                    window.setLayout((int) (dm.widthPixels * 0.9), ViewGroup.LayoutParams.WRAP_CONTENT);
                    window.setGravity(Gravity.CENTER);
                }
            } else {
                // Reports success with empty granted and denied lists rather than listing the
                // permissions.
                callback.onResult(true, EmptyList.INSTANCE, EmptyList.INSTANCE);
            }
        } else {
            // Still goes through PermissionX so the callback is invoked the same way on every
            // version.
            requestPermissions();
        }
    }

    /**
     * PermissionX asks for the permissions, explains them with message when some are denied, and
     * offers the settings page with deniedMessage when they are denied for good.
     */
    private void requestPermissions() {
        // The confirm label serves as the positive button of both PermissionX dialogs.
        final String confirm = activity.getString(R.string.label_confirm);
        PermissionX.init(activity)
                .permissions(permissions)
                .onExplainRequestReason(new ExplainReasonCallback() {
                    @Override
                    public final void onExplainReason(ExplainScope scope, List<String> list) {
                        scope.showRequestReasonDialog(list, message, confirm);
                    }
                })
                .onForwardToSettings(new ForwardToSettingsCallback() {
                    @Override
                    public final void onForwardToSettings(ForwardScope scope, List<String> list) {
                        scope.showForwardToSettingsDialog(list, deniedMessage, confirm);
                    }
                })
                .request(callback);
    }

    public PermissionRequestTask(List permissions, AppCompatActivity activity, String message, String deniedMessage, RequestCallback callback) {
        this.permissions = permissions;
        this.activity = activity;
        this.message = message;
        this.deniedMessage = deniedMessage;
        this.callback = callback;
    }

    /**
     * Stateless listener shared through INSTANCE; it only closes the dialog it is attached to.
     */
    public static final class DismissClickListener implements DialogInterface.OnClickListener {
        public static final PermissionRequestTask.DismissClickListener INSTANCE = new PermissionRequestTask.DismissClickListener();

        @Override
        public final void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
        }
    }
}
