package app.helper;

import android.content.DialogInterface;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.fenmevo.yxd.R;

import app.permission.callback.PermissionCallback;
import app.permission.callback.PermissionDeniedCallback;
import app.permission.callback.PermissionRationaleCallback;
import app.permission.request.PermissionDeniedScope;
import app.permission.request.PermissionRationaleScope;
import app.permission.request.PermissionRequest;

import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import kotlin.collections.EmptyList;

/**
 * On API 23 and above, a confirm dialog is shown first whenever any permission is missing. Below
 * 23 the request starts directly.
 */
public final class PermissionRequestTask implements Runnable {
    public final List permissions;
    public final AppCompatActivity activity;
    public final String message;
    public final String deniedMessage;
    public final PermissionCallback callback;

    /**
     * When every permission is already granted, the callback gets true with two empty lists and no
     * dialog appears.
     */
    @Override
    public final void run() {
        int sdkInt = Build.VERSION.SDK_INT;
        if (sdkInt >= 23) {
            boolean allGranted;
            if (permissions instanceof Collection && permissions.isEmpty()) {
                allGranted = true;
            } else {
                Iterator iterator = permissions.iterator();

                while (true) {
                    if (iterator.hasNext()) {
                        String permission = (String) iterator.next();
                        // 0 is PackageManager.PERMISSION_GRANTED. The first missing permission
                        // ends the scan.
                        if (activity.checkSelfPermission(permission) == 0) {
                            continue;
                        }

                        allGranted = false;
                        break;
                    }

                    allGranted = true;
                    break;
                }
            }

            if (!allGranted) {
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setTitle("温馨提示");
                builder.setMessage(message);
                builder.setIcon(R.mipmap.ic_launcher);
                builder.setCancelable(false);
                builder.setPositiveButton(activity.getString(R.string.label_confirm), new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        AppCompatActivity currentActivity = PermissionRequestTask.this.activity;
                        // Copying into a set removes duplicates and keeps the removals below from
                        // touching the caller's list.
                        HashSet<String> permissions = new HashSet<>(PermissionRequestTask.this.permissions);
                        HashSet<String> deniedPermissions = new HashSet<>();
                        boolean isBackgroundLocationPermission;
                        if (permissions.contains("android.permission.ACCESS_BACKGROUND_LOCATION")) {
                            int sdk = Build.VERSION.SDK_INT;
                            int targetSdkVersion = currentActivity.getApplicationInfo().targetSdkVersion;
                            // On API 30 and above with target 30 and above, background location
                            // leaves the main set and is flagged for its own step. Below 29 it is
                            // reported as denied without asking. On 29, or with a lower target, it
                            // is requested with the rest.
                            if (sdk >= 30 && targetSdkVersion >= 30) {
                                permissions.remove("android.permission.ACCESS_BACKGROUND_LOCATION");
                                isBackgroundLocationPermission = true;
                            } else {
                                if (sdk < 29) {
                                    permissions.remove("android.permission.ACCESS_BACKGROUND_LOCATION");
                                    deniedPermissions.add("android.permission.ACCESS_BACKGROUND_LOCATION");
                                }
                                isBackgroundLocationPermission = false;
                            }
                        } else {
                            isBackgroundLocationPermission = false;
                        }

                        PermissionRequest permissionRequest = new PermissionRequest(currentActivity, null, permissions, isBackgroundLocationPermission, deniedPermissions);
                        permissionRequest.rationaleCallback = new PermissionRationaleCallback() {
                            @Override
                            public final void onRationale(PermissionRationaleScope scope, List<String> list) {
                                scope.showRationale(list, message, activity.getString(R.string.label_confirm));
                            }
                        };
                        permissionRequest.deniedCallback = new PermissionDeniedCallback() {
                            @Override
                            public final void onDenied(PermissionDeniedScope scope, List<String> list) {
                                String confirm = activity.getString(R.string.label_confirm);
                                scope.request.showPermissionDialog(scope.task, false, list, deniedMessage, confirm, null);
                            }
                        };
                        permissionRequest.request(callback);
                    }
                });
                // Cancel only dismisses the dialog, so the callback is never called on that path.
                builder.setNegativeButton(activity.getString(R.string.label_cancel), DismissClickListener.INSTANCE);
                AlertDialog dialog = builder.create();
                dialog.show();
                Window window = dialog.getWindow();
                if (window != null) {
                    DisplayMetrics dm = new DisplayMetrics();
                    WindowManager windowManager = window.getWindowManager();
                    windowManager.getDefaultDisplay().getMetrics(dm);
                    // The window is sized after show() so the layout takes effect. A 1080 px wide
                    // screen gives 972 px; -2 is WRAP_CONTENT and 17 is Gravity.CENTER.
                    window.setLayout((int) (dm.widthPixels * 0.9), -2);
                    window.setGravity(17);
                }
            } else {
                callback.onResult(true, EmptyList.INSTANCE, EmptyList.INSTANCE);
            }
        } else {
            // Here sdkInt is below 23, so the API 30 branch never runs and background location
            // always ends up in the denied set.
            HashSet<String> requestPermissions = new HashSet<>(permissions);
            HashSet<String> deniedPermissions = new HashSet<>();
            boolean isBackgroundLocationPermission;
            if (requestPermissions.contains("android.permission.ACCESS_BACKGROUND_LOCATION")) {
                int targetSdkVersion = activity.getApplicationInfo().targetSdkVersion;
                if (sdkInt >= 30 && targetSdkVersion >= 30) {
                    requestPermissions.remove("android.permission.ACCESS_BACKGROUND_LOCATION");
                    isBackgroundLocationPermission = true;
                } else {
                    if (sdkInt < 29) {
                        requestPermissions.remove("android.permission.ACCESS_BACKGROUND_LOCATION");
                        deniedPermissions.add("android.permission.ACCESS_BACKGROUND_LOCATION");
                    }
                    isBackgroundLocationPermission = false;
                }
            } else {
                isBackgroundLocationPermission = false;
            }

            PermissionRequest permissionRequest = new PermissionRequest(activity, null, requestPermissions, isBackgroundLocationPermission, deniedPermissions);
            permissionRequest.rationaleCallback = new PermissionRationaleCallback() {
                @Override
                public final void onRationale(PermissionRationaleScope scope, List<String> list) {
                    String confirm = activity.getString(R.string.label_confirm);
                    // Unlike the dialog path above, the rationale here goes through
                    // showPermissionDialog with the same message.
                    scope.request.showPermissionDialog(scope.task, true, list, message, confirm, null);
                }
            };
            permissionRequest.deniedCallback = new PermissionDeniedCallback() {
                @Override
                public final void onDenied(PermissionDeniedScope scope, List<String> list) {
                    String confirm = activity.getString(R.string.label_confirm);
                    scope.request.showPermissionDialog(scope.task, false, list, deniedMessage, confirm, null);
                }
            };
            permissionRequest.request(callback);
        }
    }

    public PermissionRequestTask(List permissions, AppCompatActivity activity, String message, String deniedMessage, PermissionCallback callback) {
        this.permissions = permissions;
        this.activity = activity;
        this.message = message;
        this.deniedMessage = deniedMessage;
        this.callback = callback;
    }

    /**
     * One shared, stateless listener is used for every cancel button.
     */
    public static final class DismissClickListener implements DialogInterface.OnClickListener {
        public static final PermissionRequestTask.DismissClickListener INSTANCE = new PermissionRequestTask.DismissClickListener();

        @Override
        public final void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
        }
    }
}
