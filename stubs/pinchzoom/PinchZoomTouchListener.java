/*
 * Stand-in for the pinch-zoom touch listener of the full-screen image viewer and the gallery's
 * long-press preview (outside code that no registry serves). Set on an ImageView: two fingers zoom
 * the image (1x to 5x of its fitted size), one finger pans it while zoomed, and a single tap is
 * reported to the callback OnSingleTapListener.onSingleTap().
 */
package pinchzoom;

import android.content.Context;
import android.graphics.Matrix;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;

public class PinchZoomTouchListener implements View.OnTouchListener {

    /** Told about a single tap on the image. */
    public interface OnSingleTapListener {
        void onSingleTap();
    }

    private static final float MAX_ZOOM = 5f;

    private final OnSingleTapListener callback;
    private final GestureDetector gestureDetector;
    private final ScaleGestureDetector scaleDetector;
    private ImageView imageView;
    private Matrix baseMatrix;
    private final Matrix matrix = new Matrix();
    private float zoom = 1f;

    public PinchZoomTouchListener(Context context, OnSingleTapListener callback) {
        this.callback = callback;
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (PinchZoomTouchListener.this.callback != null) {
                    PinchZoomTouchListener.this.callback.onSingleTap();
                }
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                if (zoom <= 1f || imageView == null) {
                    return false;
                }
                matrix.postTranslate(-distanceX, -distanceY);
                imageView.setImageMatrix(matrix);
                return true;
            }
        });
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                if (imageView == null) {
                    return false;
                }
                float newZoom = Math.max(1f, Math.min(MAX_ZOOM, zoom * detector.getScaleFactor()));
                float factor = newZoom / zoom;
                zoom = newZoom;
                if (zoom == 1f) {
                    matrix.set(baseMatrix);
                } else {
                    matrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                }
                imageView.setImageMatrix(matrix);
                return true;
            }
        });
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        if (view instanceof ImageView && imageView != view) {
            // Start from the matrix the view draws with now, so the first zoom does not jump.
            imageView = (ImageView) view;
            baseMatrix = new Matrix(imageView.getImageMatrix());
            matrix.set(baseMatrix);
            zoom = 1f;
            imageView.setScaleType(ImageView.ScaleType.MATRIX);
            imageView.setImageMatrix(matrix);
        }
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        return true;
    }
}
