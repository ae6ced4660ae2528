/*
 * ProgressBar that is measured and drawn vertically and is driven by touch drags. Measurement
 * swaps the width and height specs, drawing rotates the canvas, and size changes reach the
 * superclass with their axes swapped, so the stock horizontal logic runs on a rotated frame. A
 * drag sets progress from the finger's height, with the top giving max. Each setProgress call
 * replays the last recorded size so the bar redraws.
 */
package com.brilalor.audiomanagervault.secretvault.VideoPlayer;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ProgressBar;

public class VaultVerticalProgressBar extends ProgressBar {

    private int oldHeight;
    private int oldWidth;
    private int height;
    private int width;


    public VaultVerticalProgressBar(Context context) {
        super(context);
    }

    public VaultVerticalProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VaultVerticalProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    protected void drawableStateChanged() {
        super.drawableStateChanged();
    }

    protected void onDraw(Canvas canvas) {
        // Rotating by -90 degrees turns the horizontal bar so it grows upward, and translating by
        // -height moves it back into view.
        canvas.rotate(-90);
        canvas.translate(-getHeight(), 0);

        super.onDraw(canvas);
    }

    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Measures as if horizontal by swapping the specs, then swaps the result back.
        super.onMeasure(heightMeasureSpec, widthMeasureSpec);
        setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
    }

    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // The superclass gets swapped sizes to match the rotated drawing, while the unswapped
        // values are kept for setProgress to replay.
        super.onSizeChanged(h, w, oldh, oldw);
        width = w;
        height = h;
        oldWidth = oldw;
        oldHeight = oldh;

    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                setSelected(true);
                setPressed(true);
                break;
            case MotionEvent.ACTION_MOVE:
                // Progress grows as the finger moves up: with max 100 and height 400, y = 100
                // gives 100 - 25 = 75. A touch above the top gives more than max, which
                // ProgressBar clamps. A touch below the bottom gives a negative value, which
                // setProgress turns into 0.
                setProgress(getMax()
                        - (int) (getMax() * event.getY() / getHeight()));
                onSizeChanged(getWidth(), getHeight(), 0, 0);
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                setSelected(false);
                setPressed(false);
                break;
            default:
                break;

        }

        return true;
    }

    public synchronized void setProgress(int progress) {
        if (progress >= 0) {
            super.setProgress(progress);
        } else {
            super.setProgress(0);
        }
        // Replays the stored sizes, which are 0 until the first onSizeChanged call.
        onSizeChanged(width, height, oldWidth, oldHeight);
    }

}
