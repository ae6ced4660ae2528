/*
 * Turns touch gestures into player callbacks: a single tap becomes onTap, and a scroll becomes
 * either a horizontal seek or a vertical change for the left or right half of the screen.
 * Direction comes from the total travel since the down event, not from the per-call distance
 * arguments. Movement must pass 60 pixels on the dominant axis before anything fires. Screen size
 * is read from the default display on every check.
 */
package com.brilalor.audiomanagervault.secretvault.VideoPlayer;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.WindowManager;

public final class VideoGestureListener extends GestureDetector.SimpleOnGestureListener {

    private Context context;
    private PlayerGestureCallback listener;

    VideoGestureListener(Context context, PlayerGestureCallback callback) {
        this.context = context;
        listener = callback;
    }


    public static int getScreenWidth(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);
        return metrics.widthPixels;
    }

    public static int getScreenHeight(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);
        return metrics.heightPixels;
    }

    @Override
    public final boolean onScroll(MotionEvent downEvent, MotionEvent currentEvent,
                                  float distanceX, float distanceY) {

        // Down minus current, so dx is negative when the finger moved right and dy is positive
        // when it moved up.
        float dx = downEvent.getRawX() - currentEvent.getRawX();
        float dy = downEvent.getRawY() - currentEvent.getRawY();
        if (Math.abs(dx) > Math.abs(dy)) {
            if (Math.abs(dx) > 60) {
                // A move to the right passes true.
                listener.onHorizontalSeek(dx < 0);
                return true;
            }
        } else if (Math.abs(dy) > 60) {
            // 2.5 / 5 is half the screen width, so a press exactly on the midpoint matches neither
            // branch. For example, dy 120 on a 2400-pixel-tall screen passes 0.05.
            if (downEvent.getX() < (double) getScreenWidth(context) * 2.5 / 5) {
                listener.onVerticalScroll(dy / getScreenHeight(context), 1);
                return true;
            } else if (downEvent.getX() > (double) getScreenWidth(context) * 2.5 / 5) {
                listener.onVerticalScroll(dy / getScreenHeight(context), 2);
            }
        }
        // Returns true even below the threshold, so every scroll is consumed.
        return true;
    }

    @Override
    public final boolean onSingleTapUp(MotionEvent e) {
        listener.onTap();
        return true;
    }
}
