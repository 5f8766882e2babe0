/*
 * Common base for the app's screens. It fixes portrait orientation, fills the title bar from
 * layout views, and routes replies for the embedded JavaScript bridge through a LiveData event.
 * The send methods build a reply JSON for the callback held in DataCache and post it as a
 * "bridgeCall" LiveEvent. An observer added in onResume receives that event, and onPause clears
 * the value and removes the observer, so bridge events reach the screen only while it is resumed.
 * It also has helpers for relaunching MainActivity, logging out, requesting permissions and
 * showing toasts.
 */
package com.fenmevo.yxd.activity;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.MutableLiveData;

import com.fenmevo.yxd.R;
import com.fenmevo.yxd.tools.SharedPreferencesTools;
import com.fenmevo.yxd.bridge.JsToBean;
import com.fenmevo.yxd.data.LiveEvent;
import com.fenmevo.yxd.tools.HttpSender;
import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.github.lzyzsd.jsbridge.CallBackFunction;

import app.ui.handler.LoadFinishedCallback;
import app.ui.handler.BackClickListener;
import com.fenmevo.yxd.common.DataCache;
import app.seal.util.StringCallback;
import app.helper.StringUtils;
import com.fenmevo.yxd.data.BaseData;
import app.util.AppUtils;
import app.util2.Helpers;
import com.tbruyelle.rxpermissions.RxPermissions;

import java.util.Iterator;
import java.util.List;

import org.melrodex.AnySignApp;
import org.melrodex.pdfdroid.analysis.AES;
import org.melrodex.pdfdroid.analysis.Xmlread;
import org.json.JSONException;
import org.json.JSONObject;

import rx.functions.Action1;

public class BaseActivity extends AppCompatActivity {
    /**
     * logOut calls the bridge handler on this view, so it must hold the screen's web view before
     * logOut runs.
     */
    public BridgeWebView webView;

    /**
     * Holds the latest bridge reply for the observer added in onResume. Values are set with
     * postValue, so the send methods may run off the main thread.
     */
    public MutableLiveData<LiveEvent> eventLiveData = new MutableLiveData<>();

    public LinearLayout backLayout;
    public TextView titleView;
    public LinearLayout addLayout;
    public ImageView rightIconView;
    public ImageView leftIconView;
    public TextView leftTitleView;
    public TextView rightTitleView;

    public static final int DEFAULT_VALUE = 0;

    public boolean isActive;

    public void initData() {
    }

    public void initView() {
    }

    /**
     * leftIcon and rightIcon pick the left and right icons: 0 hides the icon, 1 shows it with its
     * click area, and any other value is used as a drawable resource id. Views are looked up only
     * on the first call, so the layout must already be set.
     */
    public void setTitleBar(String title, int leftIcon, int rightIcon) {
        if (this.titleView == null) {
            this.titleView = findViewById(R.id.app_title);
            this.rightIconView = findViewById(R.id.app_title_iv_right);
            this.leftIconView = findViewById(R.id.app_title_iv_left);
            this.backLayout = findViewById(R.id.app_back_click);
            this.addLayout = findViewById(R.id.app_add_click);
        }
        this.titleView.setText(title);
        switch (leftIcon) {
            case 0:
                this.leftIconView.setVisibility(View.GONE);
                break;
            case 1:
                this.leftIconView.setVisibility(View.VISIBLE);
                this.backLayout.setVisibility(View.VISIBLE);
                break;
            default:
                this.leftIconView.setVisibility(View.VISIBLE);
                this.leftIconView.setImageResource(leftIcon);
                this.backLayout.setVisibility(View.VISIBLE);
                break;
        }
        switch (rightIcon) {
            case 0:
                this.rightIconView.setVisibility(View.GONE);
                break;
            case 1:
                this.rightIconView.setVisibility(View.VISIBLE);
                this.addLayout.setVisibility(View.VISIBLE);
                break;
            default:
                this.addLayout.setVisibility(View.VISIBLE);
                this.rightIconView.setVisibility(View.VISIBLE);
                this.rightIconView.setImageResource(rightIcon);
                break;
        }
        // The back area gets the back click listener on every call, even when leftIcon is 0. In
        // that case only the icon is hidden and backLayout's visibility is left as it was.
        this.backLayout.setOnClickListener(new BackClickListener(this));
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Every screen is locked to portrait here, before the subclasses set their layouts.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        Log.e(getClass().getSimpleName(), "=============================" + getClass().getSimpleName() + "=============================");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A new observer is added on each resume; onPause removes all of them, so they do not pile
        // up across resume cycles.
        this.eventLiveData.observe(this, new LiveEventObserver(this));
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Clearing the value first means the last event is not handed again to the observer added
        // on the next resume.
        this.eventLiveData.postValue(null);
        this.eventLiveData.removeObservers(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        String packageName = getApplicationContext().getPackageName();
        List<ActivityManager.RunningAppProcessInfo> runningAppProcesses = activityManager.getRunningAppProcesses();
        if (runningAppProcesses != null) {
            // Scans for this app's foreground process; the result is not used
            Iterator<ActivityManager.RunningAppProcessInfo> it = runningAppProcesses.iterator();
            while (true) {
                if (!it.hasNext()) {
                    break;
                }
                ActivityManager.RunningAppProcessInfo next = it.next();
                if (next.processName.equals(packageName) && next.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    break;
                }
            }
        }
    }

    /**
     * Replies go to the callback named by DataCache.getJsBean(), so that static must be set before
     * any of the send methods run.
     */
    public <T> void sendMessageToWeb(int code, String message, T data) {
        String callbackJson = AppUtils.buildCallbackJson(code, DataCache.getJsBean().getCallback(), message, data);
        AppUtils.logVerbose("send:" + callbackJson);
        postBridgeEvent(callbackJson);
    }

    public <T> void callBridge(T t) {
        // Unlike the other send methods, the cached bean itself is passed along with t as data.
        // The JSON arrives later through the callback and is only then posted.
        AppUtils.sendWithCallback(DataCache.getJsBean(), t, new StringCallback() {
            @Override
            public void onCallBack(String jsonData) {
                postBridgeEvent(jsonData);
            }
        });
    }

    /**
     * A fresh bean copies just the callback name from the cached one and is marked as failed, so
     * the web side gets the message with no data.
     */
    public void sendErrorMessage(String message) {
        JsToBean jsToBean = new JsToBean();
        jsToBean.setCallback(DataCache.getJsBean().getCallback());
        jsToBean.setSuceed(false);
        jsToBean.setMessage(message);
        AppUtils.sendWithCallback(jsToBean, null, new StringCallback() {

            @Override
            public void onCallBack(String jsonData) {
                postBridgeEvent(jsonData);
            }
        });
    }

    /**
     * Same as sendErrorMessage, except the success flag keeps the bean's default value.
     */
    public void sendMessage(String message) {
        JsToBean jsToBean = new JsToBean();
        jsToBean.setCallback(DataCache.getJsBean().getCallback());
        jsToBean.setMessage(message);
        AppUtils.sendWithCallback(jsToBean, null, new StringCallback() {

            @Override
            public void onCallBack(String jsonData) {
                BaseActivity.this.postBridgeEvent(jsonData);
            }
        });
    }

    public BaseActivity() {
        new Handler() {

            @Override
            public void handleMessage(Message message) {
                // On message code 200, builds a logOut request body with the token passed through
                // AES.jiami and the login name as userId. It encodes the body with
                // Xmlread.getFromBASE64ByteEncode and posts it to BaseData.BASE_URL with a
                // LoadFinishedCallback.
                if (message.what == 200) {
                    BaseActivity baseActivity = BaseActivity.this;
                    String token = AppUtils.getToken(baseActivity);
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("token", AES.jiami(token));
                        jsonObject.put("method", "logOut");
                        jsonObject.put("userId", AppUtils.getLoginName(baseActivity));
                    } catch (JSONException e) {
                        // A JSONException is only logged; the request is still sent with whatever
                        // fields were put before the failure.
                        e.printStackTrace();
                    }
                    new HttpSender(BaseData.BASE_URL, "一签通设置", Xmlread.getFromBASE64ByteEncode(jsonObject.toString()), baseActivity, new LoadFinishedCallback(baseActivity), false).sendRequest(HttpSender.HttpMode.Post);
                }
            }
        };
    }

    /**
     * Generic lookup, so the view type is inferred at the call site and no cast is needed.
     */
    public <T extends View> T findTypedView(int id) {
        return super.findViewById(id);
    }

    public BaseActivity getActivity() {
        return this;
    }

    /**
     * Set when the screen comes back from another app or a relaunch, so the session state is to
     * be checked again.
     */
    public void setIsActive(boolean isActive) {
        this.isActive = isActive;
    }

    /**
     * Relaunches MainActivity with the saved frgId, so MainActivity can tell a relaunch from a
     * fresh start. The new activity is started before the user is cleared and this activity is
     * finished.
     */
    public void getrelogin(Context context) {
        String mFrgId = SharedPreferencesTools.getFrgId(context);
        Intent i = new Intent();
        i.setClassName(context, "com.fenmevo.yxd.activity.homePage.MainActivity");
        // FLAG_ACTIVITY_CLEAR_TOP reuses a MainActivity already in the task and finishes the
        // activities above it.
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        i.putExtra("frgId", mFrgId);
        startActivity(i);
        AnySignApp.getInstance().clearUser();
        finish();
    }

    public void setTitleTexts(String leftText, String rightText) {
        this.leftTitleView = findViewById(R.id.app_title_tv_left);
        this.rightTitleView = findViewById(R.id.app_title_tv_right);
        // An empty text makes the view INVISIBLE, which keeps its space. backLayout and
        // addLayout come from setTitleBar, so setTitleBar must be called first.
        if (!TextUtils.isEmpty(leftText)) {
            this.leftTitleView.setText(leftText);
            this.leftTitleView.setVisibility(View.VISIBLE);
            this.backLayout.setVisibility(View.VISIBLE);
        } else {
            this.leftTitleView.setVisibility(View.INVISIBLE);
        }
        if (!TextUtils.isEmpty(rightText)) {
            this.rightTitleView.setText(rightText);
            this.rightTitleView.setVisibility(View.VISIBLE);
            this.addLayout.setVisibility(View.VISIBLE);
            return;
        }
        this.rightTitleView.setVisibility(View.INVISIBLE);
    }

    public String getEncryptedData() {
        // Reads encData from the cached param object, passes it through
        // Xmlread.getFromBASE64String and then AES.jiami, and logs the result.
        // DataCache.getParamObj() must already be set.
        String jiami = AES.jiami(Xmlread.getFromBASE64String(DataCache.getParamObj().getEncData()));
        Helpers.logConcatenated("jiami:", jiami);
        return jiami;
    }

    public void logOut() {
        AppUtils.logVerbose("====loginOutCallback===");
        JsToBean jsToBean = new JsToBean();
        // The fixed callback name logOutCallback is used, so this reply does not depend on the
        // bean cached in DataCache.
        jsToBean.setCallback("logOutCallback");
        jsToBean.setMessage("退出登录");
        AppUtils.sendWithCallback(jsToBean, null, new StringCallback() {
            @Override
            public void onCallBack(String jsonData) {
                // This JSON goes straight to the web view's nativeCallback handler instead of
                // through eventLiveData, so it does not need a registered observer.
                webView.callHandler("nativeCallback", jsonData, new CallBackFunction() {
                    @Override
                    public void onCallBack(String result) {
                        AppUtils.logVerbose("====logOutCallback===");
                        // All activities are finished only after the web side answers, and then
                        // after a further 100 ms delay.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                AnySignApp.getInstance().finishAllActivity();
                            }
                        }, 100);
                    }
                });
            }
        });

    }

    public void postBridgeEvent(String jsonData) {
        // postValue may be called from any thread. If several posts arrive before the main thread
        // runs, LiveData dispatches only the last value.
        this.eventLiveData.postValue(new LiveEvent("bridgeCall", jsonData));
    }

    public void checkPermissions(Action1<Boolean> objectCallback, String... permissions) {
        // RxPermissions requests every listed permission and passes objectCallback one Boolean for
        // the whole set.
        RxPermissions.getInstance(this).request(permissions).subscribe(objectCallback);
    }

    /**
     * Empty here; showToast calls it first so that a subclass showing a loading view can close it.
     */
    public void hideLoading() {
    }

    public void showToast(final String message) {
        // Messages that StringUtils.isStringEmpty reports as empty are dropped. Others are shown
        // on the UI thread, so callers may be on any thread.
        if (!StringUtils.isStringEmpty(message)) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    hideLoading();
                    AppUtils.showToast(BaseActivity.this, message);
                }
            });
        }
    }
}
