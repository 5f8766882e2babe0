/*
 * Ends each step animation by resetting it, counting the step in the activity's shared stepIndex,
 * then changing the tip and, after two steps, starting the next step.
 */
package com.megvii.meglive_sdk.detect.color;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import com.megvii.meglive_sdk.f.d;

final class StepEndListener extends AnimatorListenerAdapter {
    final FmpColorfulActivity activity;

    StepEndListener(FmpColorfulActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onAnimationEnd(Animator animation) {
        super.onAnimationEnd(animation);
        FmpColorfulActivity.resetStepAnimation(this.activity);
        FmpColorfulActivity fmpColorfulActivity = this.activity;
        fmpColorfulActivity.stepIndex++;
        // First finished step only updates the tip; the second also moves on
        if (this.activity.stepIndex == 1) {
            FmpColorfulActivity.setTip(this.activity, d.a(2));
        } else if (this.activity.stepIndex == 2) {
            FmpColorfulActivity.setTip(this.activity, d.a(1));
            FmpColorfulActivity.startNextStep(this.activity);
        }
    }
}
