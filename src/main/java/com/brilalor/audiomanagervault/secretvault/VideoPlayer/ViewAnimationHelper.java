/*
 * Wraps a view so that an AndroidX property animator can report its end through a one-method
 * callback. An AnimationHolder creates the animator for the helper's view and attaches a listener
 * that calls the holder's endAction when the animation ends, if one is set. Start and cancel
 * events are ignored.
 */
package com.brilalor.audiomanagervault.secretvault.VideoPlayer;

import android.view.View;

import androidx.core.view.ViewCompat;
import androidx.core.view.ViewPropertyAnimatorCompat;
import androidx.core.view.ViewPropertyAnimatorListener;

final class ViewAnimationHelper {
    View view;

    ViewAnimationHelper(View view) {
        this.view = view;
    }

    final static class ViewAnimatorListener implements ViewPropertyAnimatorListener {
        ViewAnimationHelper.AnimationHolder holder;

        ViewAnimatorListener(ViewAnimationHelper.AnimationHolder holder) {
            this.holder = holder;
        }

        @Override
        public final void onAnimationCancel(View view) {}

        @Override
        public final void onAnimationEnd(View view) {
            // endAction is read when the animation ends, so it can be set after the holder is
            // built.
            if (view != null && this.holder.endAction != null)
                holder.endAction.onAnimationDone();
        }

        @Override
        public final void onAnimationStart(View view) {}
    }
    final static class Callbacks {

        public interface EndCallback {
            void onAnimationDone();
        }
    }

    public final static class AnimationHolder {
        Callbacks.EndCallback endAction;

        final ViewPropertyAnimatorCompat animator;

        final ViewAnimationHelper owner;

        AnimationHolder(ViewAnimationHelper helper) {
            animator = ViewCompat.animate(helper.view);
            this.owner = helper;
            animator.setListener(new ViewAnimatorListener(this));
        }
    }
}
