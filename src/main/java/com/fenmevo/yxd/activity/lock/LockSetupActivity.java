/*
 * Records a new gesture pattern by having the user draw it twice. onPatternDetected rejects
 * drawings of fewer than four cells, keeps the first valid drawing, and compares the second
 * against it. The step field selects what processStep does: 1 resets, 2 locks input, 3 shows the
 * first drawing on the indicator as a digit string, and 4 saves on a match or reports a mismatch.
 * A successful match stores the first pattern's string form through AppUtils.saveGesturesMd5 and
 * finishes.
 */
package com.fenmevo.yxd.activity.lock;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.widget.Toast;

import com.fenmevo.yxd.R;
import com.fenmevo.yxd.activity.BaseActivity;
import com.fenmevo.yxd.view.signatureLock.LockIndicator;
import com.fenmevo.yxd.view.signatureLock.LockPatternView;

import app.util.AppUtils;
import app.util2.Helpers;

import java.util.ArrayList;
import java.util.List;

/**
 * 设置解锁手势密码
 */
public class LockSetupActivity extends BaseActivity implements LockPatternView.OnPatternListener {

    public LockPatternView patternView;
    public LockIndicator indicator;
    /**
     * Maps each grid row and column to a digit from 1 to 9. It is used only to build the indicator
     * path.
     */
    public String[][] keyMatrix = new String[3][3];
    /**
     * Selects the processStep branch: 1 reset, 2 input off, 3 first drawing accepted, 4 compare
     * result.
     */
    public int step;
    /**
     * Null until a valid first drawing exists; processStep step 1 resets it.
     */
    public List<LockPatternView.Cell> firstPattern;
    public boolean patternsMatch = false;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lock_signature_set_activity);
        keyMatrix = new String[3][3];
        // Digits run left to right, top to bottom: (0,0) is "1" and (2,2) is "9".
        keyMatrix[0][0] = "1";
        keyMatrix[0][1] = "2";
        keyMatrix[0][2] = "3";
        keyMatrix[1][0] = "4";
        keyMatrix[1][1] = "5";
        keyMatrix[1][2] = "6";
        keyMatrix[2][0] = "7";
        keyMatrix[2][1] = "8";
        keyMatrix[2][2] = "9";
        step = 1;
        setTitleBar("绘制解锁图案", R.drawable.yqt_back_arrow, 0);
        patternView = findViewById(R.id.lock_pattern);
        indicator = findViewById(R.id.lock_indicator);
        patternView.setOnPatternListener(this);
        // Step 1 clears the pattern state and ends by enabling input.
        processStep();
    }

    @Override
    public void onPatternStart() {
        Log.d("LockSetupActivity", "onPatternStart");
    }

    @Override
    public void onPatternCleared() {
        Log.d("LockSetupActivity", "onPatternCleared");
    }

    @Override
    public void onPatternCellAdded(List<LockPatternView.Cell> pattern) {
        Log.d("LockSetupActivity", "onPatternCellAdded");
    }

    @Override
    public void onPatternDetected(List<LockPatternView.Cell> pattern) {
        Log.d("LockSetupActivity", "onPatternDetected");

        // A short drawing returns before anything is stored. A short second attempt leaves the
        // first drawing intact.
        if (pattern.size() < 4) {
            Toast.makeText(
                    this,
                    R.string.lockpattern_recording_incorrect_too_short, Toast.LENGTH_LONG)
                    .show();
            patternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
            Handler handler = new Handler();
            handler.postDelayed(new ResetSetupPatternRunnable(), 1000);
            return;
        }

        if (firstPattern == null) {// 没有第一次绘制成功
            // A copy is kept, independent of the list object passed in.
            firstPattern = new ArrayList<LockPatternView.Cell>(pattern);// 第一次按下绘制值
            step = 3;
            processStep();
            return;
        } else {
            // 第一次已经绘制成功，判断两次是否一致
            patternsMatch = firstPattern.equals(pattern);
            // On a mismatch firstPattern stays set, so the next drawing is again compared with the
            // same first drawing.
            step = 4;
            processStep();
            return;
        }
    }

    public final class ResetSetupPatternRunnable implements Runnable {
        @Override
        public void run() {
            patternView.clearPattern();
        }
    }

    /**
     * Cases that break fall through to re-enable input at the end. Step 2, a matched step 4 and
     * any unknown step return before that.
     */
    public final void processStep() {
        switch (step) {
            case 1:// 首次绘制值
                firstPattern = null;
                patternsMatch = false;
                patternView.clearPattern();
                break;
            case 2:// 禁止输入
                patternView.inputEnabled = false;
                return;
            case 3:// 指示第一次绘制成功，显示九宫格图
                if (patternView != null) {
                    String indicatorPath = "";
                    // Example: cells (0,0), (1,1) and (2,2) build the path "159".
                    for (LockPatternView.Cell cell : firstPattern) {
                        indicatorPath = Helpers.concatTwo(
                                indicatorPath, keyMatrix[cell.row][cell.column]);
                    }
                    indicator.setPath(indicatorPath);
                }
                Handler handler = new Handler();
                // The drawn pattern is cleared after 500 ms so the user can draw the confirmation.
                handler.postDelayed(new ResetSetupPatternRunnable(), 500);
                break;
            case 4:
                if (patternsMatch) {
                    // Input is switched off before saving so no further drawing is detected while
                    // the activity finishes.
                    patternView.inputEnabled = false;
                    AppUtils.saveGesturesMd5(
                            LockSetupActivity.this,
                            LockPatternView.patternToString(firstPattern));
                    AppUtils.showCenterToast(LockSetupActivity.this, "设置手势成功");
                    // The activity finishes with result code 0.
                    setResult(0);
                    finish();
                    return;
                } else {
                    patternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
                    patternView.inputEnabled = true;
                    Toast toast = Toast
                            .makeText(this,
                                    R.string.lockpattern_two_error,
                                    Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                    Handler resetHandler = new Handler();
                    // The mismatch stays visible for 1300 ms before the pattern is cleared. Input
                    // stays enabled for another attempt.
                    resetHandler.postDelayed(
                            new ResetSetupPatternRunnable(), 1300);
                }
                break;
            default:
                return;
        }
        this.patternView.inputEnabled = true;

    }

}
