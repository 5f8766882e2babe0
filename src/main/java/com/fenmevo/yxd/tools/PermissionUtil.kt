/*
 * Checks a list of runtime permissions and reports the outcome to a PermissionX callback.
 * Everything runs on the UI thread. The first missing permission opens one explanation dialog and
 * ends the check. Confirming it asks PermissionX for the whole list, reusing explainReason as the
 * rationale text and forwardtoSettingReason as the settings prompt. Cancelling only dismisses the
 * dialog, so callBack is never called on that path.
 */
package com.fenmevo.yxd.tools

import android.content.pm.PackageManager
import android.util.DisplayMetrics
import android.view.Gravity
import android.widget.LinearLayout
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.FragmentActivity
import com.fenmevo.yxd.R
import com.permissionx.guolindev.PermissionX
import com.permissionx.guolindev.callback.RequestCallback

object PermissionUtil {

    fun checkPermission(
        activity: AppCompatActivity,
        permissions: List<String>,
        explainReason: String,
        forwardtoSettingReason: String,
        callBack: RequestCallback
    ) {
        activity.runOnUiThread {
            // Only the first denied permission matters here; the dialog and the later request
            // cover the entire list.
            permissions.forEach { permission ->
                if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                    val dialog = AlertDialog.Builder(activity)
                        .setTitle("温馨提示")
                        .setMessage(explainReason)
                        .setIcon(R.mipmap.ic_launcher)
                        .setCancelable(false)
                        .setPositiveButton(activity.getString(R.string.label_confirm)) { dialog, which ->
                            dialog.dismiss()
                            // AppCompatActivity extends FragmentActivity, so this cast always
                            // succeeds.
                            PermissionX.init(activity as FragmentActivity)
                                .permissions(permissions)
                                .onExplainRequestReason { scope, deniedList ->
                                    val message = explainReason
                                    val positiveText = activity.getString(R.string.label_confirm)
                                    // The rationale dialog lists only the permissions that are
                                    // still denied, not the full input list.
                                    scope.showRequestReasonDialog(deniedList, message, positiveText)
                                }
                                .onForwardToSettings { scope, deniedList ->
                                    val message = forwardtoSettingReason
                                    val positiveText = activity.getString(R.string.label_confirm)
                                    scope.showForwardToSettingsDialog(deniedList, message, positiveText)
                                }
                                .request(callBack)
                        }
                        .setNegativeButton(activity.getString(R.string.label_cancel)) { dialog, _ ->
                            dialog.dismiss()
                        }
                        .create()
                    dialog.show()
                    val window = dialog.window
                    if (window != null) {
                        val displayMetrics = DisplayMetrics()
                        window.windowManager.defaultDisplay.getMetrics(displayMetrics)
                        // The dialog takes 90% of the screen width; for example, 1080 px gives 972
                        // px, and the height follows the content.
                        val width = (0.9 *displayMetrics. widthPixels).toInt()
                        window.setLayout(width, LinearLayout.LayoutParams.WRAP_CONTENT)
                        window.setGravity(Gravity.CENTER) // 设置对话框在屏幕中央
                    }
                    // This returns only from the runOnUiThread lambda, skipping the immediate
                    // success callback below.
                    return@runOnUiThread
                }
            }
            // Reached when every permission is already granted, or when the list is empty; both
            // result lists are empty.
            callBack.onResult(true, emptyList(), emptyList())
        }
    }
}
