package com.torbelio.voice.effects;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.view.View;

public class ViewAnimations {

    /**
     * Fades the view's alpha from `from` to `to` over durationMs, then hides it (GONE) and gives
     * it back its alpha, so it shows again when made visible. Returns the time until it is hidden.
     */
    public static int fadeAndHide(View view, float from, float to, int durationMs) {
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

    /**
     * An animator listener that only hears the end of the animation.
     */
    public abstract static class AnimationEndListener implements Animator.AnimatorListener {
        public abstract void onAnimationDone();

        @Override
        public void onAnimationEnd(Animator animation) {
            onAnimationDone();
        }

        @Override
        public void onAnimationStart(Animator animation) {
        }

        @Override
        public void onAnimationCancel(Animator animation) {
        }

        @Override
        public void onAnimationRepeat(Animator animation) {
        }
    }
}
