/*
 * Forwards the end of an animation to FmpColorfulActivity's static finishAnimation hook for the
 * activity this listener was built with.
 */
package com.megvii.meglive_sdk.detect.color;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

final class AnimationEndListener extends AnimatorListenerAdapter {
    final FmpColorfulActivity activity;

    AnimationEndListener(FmpColorfulActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onAnimationEnd(Animator animation) {
        super.onAnimationEnd(animation);
        FmpColorfulActivity.finishAnimation(activity);
    }
}
