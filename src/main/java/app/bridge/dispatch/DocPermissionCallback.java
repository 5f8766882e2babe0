/*
 * Once permission is granted, it starts DocActivity for a result; a denial only shows a toast.
 */
package app.bridge.dispatch;

import android.content.Intent;

import com.fenmevo.yxd.activity.DocActivity;
import com.fenmevo.yxd.activity.web.WebViewActivity;

import rx.functions.Action1;

//文档访问权限
public class DocPermissionCallback implements Action1<Boolean> {
    private final WebViewActivity activity;

    public DocPermissionCallback(WebViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void call(Boolean granted) {
        if (granted) {
            Intent intent = new Intent();
            intent.setClass(activity, DocActivity.class);
            // Request code 2 is how the activity's result handling identifies the answer from
            // DocActivity.
            activity.startActivityForResult(intent, 2);
        } else {
            activity.showToast("用户未授权相关权限");
        }
    }
}
