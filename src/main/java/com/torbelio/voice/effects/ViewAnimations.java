package com.torbelio.voice.effects;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.view.View;

/**
 * Animation helpers of the panels.
 */
public class ViewAnimations {

    /**
     * An animator listener that only needs the end.
     */
    public abstract static class AnimationEndListener implements Animator.AnimatorListener {
        public abstract void onAnimationDone();

        @Override
        public void onAnimationStart(Animator animation) {
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            onAnimationDone();
        }

        @Override
        public void onAnimationCancel(Animator animation) {
        }

        @Override
        public void onAnimationRepeat(Animator animation) {
        }
    }

    /**
     * Fades the view's alpha from one value to another, then hides it (GONE) and gives it back its
     * starting alpha, so it shows again when made visible.
     *
     * @return how long the fade takes in ms, after which the view is hidden
     */
    public static int fadeAndHide(final View view, final float from, float to, int durationMs) {
        ObjectAnimator fade = ObjectAnimator.ofFloat(view, View.ALPHA, from, to);
        fade.setDuration(durationMs);
        fade.addListener(new AnimationEndListener() {
            @Override
            public void onAnimationDone() {
                view.setVisibility(View.GONE);
                view.setAlpha(from);
            }
        });
        fade.start();
        return durationMs;
    }
}
