/*
 * Checks a drawn gesture against the pattern stored for the logged-in user, then acts according to
 * the "lockState" extra. onCreate reads the pattern string from the "YXD" preferences and parses
 * it; if none is stored, the activity finishes at once. Each detected pattern is compared with the
 * stored one. A match acts per lockState. A mismatch counts toward five tries, after which the
 * pattern is cleared and the session torn down, except in state "2". The back key finishes the
 * page in states "2" and "4" and otherwise sends the task to the background.
 */
package com.fenmevo.yxd.activity.lock;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenmevo.yxd.R;
import com.fenmevo.yxd.activity.BaseActivity;
import com.fenmevo.yxd.view.signatureLock.LockPatternView;

import com.fenmevo.yxd.data.BaseData;
import org.melrodex.AnySignApp;
import app.util.AppUtils;
import app.util2.Helpers;

import java.util.List;

/**
     * 锁屏和解锁
     */
public class LockActivity extends BaseActivity implements LockPatternView.OnPatternListener, View.OnClickListener {

    public LockPatternView patternView;
    public TextView passwordHint;
    public TextView forgetPasswordView;
    public List<LockPatternView.Cell> correctPattern;
    /**
     * Counts failed attempts for this activity instance. A correct pattern never resets it.
     */
    public int errorCount = 0;
    public String lockState;// 启动时传入的锁屏状态

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String loginName = AppUtils.getLoginName(this);
        SharedPreferences sp = getSharedPreferences("YXD",
                MODE_PRIVATE);
        // The key is the trimmed login name followed by "GesturesMd5". The empty default means no
        // pattern is stored.
        String gesturesMd5 = sp.getString(loginName.trim() + "GesturesMd5", "");
        // 无手势密码，直接关闭
        if (TextUtils.isEmpty(gesturesMd5)) {
            finish();
            return;
        }
        // The pattern is parsed once here, and every later attempt is compared against this list.
        correctPattern = LockPatternView.stringToPattern(gesturesMd5);

        setContentView(R.layout.lock_signature_activity);
        patternView = findViewById(R.id.lock_pattern);
        patternView.setOnPatternListener(this);
        passwordHint = findViewById(R.id.lock_password_hint);
        forgetPasswordView = findTypedView(R.id.lock_forget_pw);
        forgetPasswordView.setOnClickListener(this);
        // Kept in a field for onKeyDown. onPatternDetected reads the extra again itself.
        lockState = getIntent().getExtras().getString("lockState");
        RelativeLayout lock_back = findTypedView(R.id.lock_back);
        RelativeLayout lock_relat_title = findTypedView(R.id.lock_relat_title);

    }

    @Override
    public void onPatternStart() {
        Log.d("LockActivity", "onPatternStart");

    }

    @Override
    public void onPatternCleared() {
        Log.d("LockActivity", "onPatternCleared");
    }

    @Override
    public void onPatternCellAdded(List<LockPatternView.Cell> pattern) {
        Log.d("LockActivity", "onPatternCellAdded");
    }

    @Override
    public void onPatternDetected(List<LockPatternView.Cell> pattern) {
        Log.d("LockActivity", "onPatternDetected");
        Intent intent = getIntent();
        String lockState = intent.getExtras().getString("lockState");

        // List.equals compares element by element, so the same cells in the same order are
        // required.
        if (pattern.equals(correctPattern)) {
            // Without a "lockState" extra, a correct pattern does nothing and the page stays open.
            if (intent.hasExtra("lockState")) {
                if (!TextUtils.isEmpty(lockState)
                        && lockState.equals("1")) {
                    Intent mIntent = new Intent();
                    // State "1" returns result code 1 with an empty intent and then finishes.
                    setResult(1, mIntent);
                } else if (!TextUtils.isEmpty(lockState)
                        && lockState.equals("2")) {
                    // State "2" stores an empty pattern, which onCreate treats as no pattern, and
                    // returns result code 111.
                    AppUtils.saveGesturesMd5(LockActivity.this, "");
                    setResult(111);
                } else if (!TextUtils.isEmpty(lockState)
                        && lockState.equals("4")) {
                    Intent mIntent = new Intent();
                    mIntent.setClass(LockActivity.this, LockSetupActivity.class);
                    // State "4" opens LockSetupActivity to draw a new pattern, then finishes this
                    // page.
                    startActivity(mIntent);
                } else if (!((!TextUtils.isEmpty(lockState) && lockState
                        .equals("3"))
                        || (!TextUtils.isEmpty(lockState) && lockState
                        .equals("5")))) {
                    // 其他状态不关闭页面
                    return;
                }
                finish();
            }
        } else {
            errorCount++;
            // "> 4" triggers on the fifth failure. Example: after the first failure the hint says
            // 4 tries remain, and the fifth failure takes this branch.
            if (errorCount > 4) {
                // State "2" only closes the page, keeping the stored pattern and the login.
                if (!TextUtils.isEmpty(lockState)
                        && lockState.equals("2")) {
                    finish();
                } else {
                    // 错误次数过多，清除手势密码
                    AppUtils.saveGesturesMd5(LockActivity.this, "");
                    // Other states clear the pattern, mark the user logged out and tear down the
                    // app's activities, the same as the forgot-password action.
                    BaseData.isLogin = false;
                    AnySignApp.getInstance().onDestoryAll();
                }
            } else {
                // Example: when errorCount is 2, the hint reads "密码错误，还可以再试3次".
                passwordHint.setText(Helpers.newStringBuilder("密码错误，还可以再试")
                        .append(5 - errorCount).append("次").toString());
            }
            // This runs on every failure, the fifth included. The red pattern is cleared after 500
            // ms.
            patternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
            Handler handler = new Handler();
            handler.postDelayed(new ResetPatternRunnable(), 500);
        }
    }

    /**
     * An inner class, so it reaches the outer activity's patternView.
     */
    public final class ResetPatternRunnable implements Runnable {
        @Override
        public void run() {
            patternView.clearPattern();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lock_back:
                finish();
                break;
            case R.id.lock_forget_pw:
                // Forgetting the pattern clears it and logs out, exactly like the fifth failed
                // attempt.
                AppUtils.saveGesturesMd5(LockActivity.this, "");
                BaseData.isLogin = false;
                AnySignApp.getInstance().onDestoryAll();
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {// 返回键
            // && binds tighter than ||, so the page finishes when lockState is "4" or "2".
            if (!TextUtils.isEmpty(lockState) && lockState.equals("4") || (!TextUtils.isEmpty(lockState) && lockState.equals("2"))) {
                finish();
            } else {
                // Backgrounding the task leaves the lock page in place, so back cannot skip the
                // check in the other states.
                moveTaskToBack(true);
            }
            // Returning true consumes the key, which stops the default back handling from
            // finishing the activity.
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }

    }
}
