/*
 * Runnable that starts WebViewActivity from the welcome screen and then finishes WelcomeActivity.
 */
package app.ui.handler;

import android.content.Intent;

import com.fenmevo.yxd.activity.WelcomeActivity;
import com.fenmevo.yxd.activity.web.WebViewActivity;

/**
 * 打开WebViewActivity并关闭当前页面
 */
public class OpenWebViewTask implements Runnable {

	public final WelcomeActivity activity;

	public OpenWebViewTask(WelcomeActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		Intent intent = new Intent();
		intent.setClass(activity, WebViewActivity.class);
		activity.startActivity(intent);
		// Finishing after startActivity removes the welcome screen from the back stack, so back
		// from the web view does not return to it.
		activity.finish();
	}
}
