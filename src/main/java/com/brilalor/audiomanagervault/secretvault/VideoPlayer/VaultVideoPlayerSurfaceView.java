/*
 * Custom SurfaceView that resizes itself to show a video in a chosen scale mode. applyScaleMode
 * picks a target height and width from the video size, the available area, the screen orientation
 * and the mode string. It writes them into the view's layout params and fields, fixes the surface
 * buffer to the source size and makes the view visible. Mode strings are compared literally:
 * "Stretch" takes the screen size, "Fit Screen" and any other string take separate branches for
 * each orientation, and "100%" runs as "Fit Screen" and is then shrunk. The min, max and zoom
 * fields are only read by getters here.
 */
package com.brilalor.audiomanagervault.secretvault.VideoPlayer;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

public class VaultVideoPlayerSurfaceView extends SurfaceView {
    private boolean ready = false;
    public int maxHeight = -1;
    public int maxWidth = -1;
    public int minHeight = -1;
    public int minWidth = -1;
    ViewGroup.LayoutParams layoutParams;


    private int videoHeight = -1;
    private int videoWidth = -1;
    TargetSize targetSize;
    private int zoomPercentage = -1;

    public VaultVideoPlayerSurfaceView(Context context) {
        super(context);
    }

    public VaultVideoPlayerSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Returns width/height in portrait but height/width in landscape, so the meaning of ratio
     * depends on orientation. For example, a 1920x1080 video gives about 1.78 in portrait and
     * 0.5625 in landscape.
     */
    public final float computeAspectRatio(int width, int height) {
        DisplayMetrics displayMetrics = getContext().getResources().getDisplayMetrics();
        if (displayMetrics.widthPixels < displayMetrics.heightPixels)
            return (float) width / height;
        return (float) height / width;
    }

    // Sizes the surface for the video size and the chosen scale mode; "100%" is laid out as "Fit Screen" and then scaled down.
    public final void applyScaleMode(float availableWidth, float availableHeight, int sourceWidth, int sourceHeight, String scaleMode) {
        // If either source dimension is 0 or negative, the sizing block is skipped and this
        // TargetSize is applied as built.
        TargetSize targetSize = new TargetSize();
        String zoomMode = null;
        if ("100%".equals(scaleMode)) {
            scaleMode ="Fit Screen";
            zoomMode = "100%";
        }
        if (sourceWidth > 0 && sourceHeight > 0) {
            double scaledValue;
            DisplayMetrics displayMetrics = getContext().getResources().getDisplayMetrics();
            int screenWidth = displayMetrics.widthPixels;
            int screenHeight = displayMetrics.heightPixels;
            // Evaluates to 0 pixels at any density, so subtracting it leaves heights unchanged.
            int margin = (int)(0.0F * (getContext().getResources().getDisplayMetrics()).density);
            float ratio = computeAspectRatio(sourceWidth, sourceHeight);
            if (!"Stretch".equals(scaleMode)) {
                if (screenWidth < screenHeight) {
                    if (sourceWidth > sourceHeight) {
                        if ("Fit Screen".equals(scaleMode)) {
                            // In portrait the ratio is width/height. A 1920x1080 video in a
                            // 1080x1500 area gives 1080 / 1.78 ≈ 607, which fits, so the size
                            // becomes 1080x607.
                            float fittedHeight = availableWidth / ratio;
                            if (fittedHeight > availableHeight) {
                                targetSize.maxHeight = (int)availableHeight;
                                float fittedWidth = availableHeight * ratio;
                                targetSize.width = (int)fittedWidth;
                            } else {
                                targetSize.maxHeight = (int)fittedHeight;
                                targetSize.width = (int)availableWidth;
                            }
                        } else {
                            // Non-fit portrait fills the screen height, so a wide video overflows
                            // horizontally: 2400 * 1.78 ≈ 4266 wide.
                            targetSize.maxHeight = screenHeight;
                            float scaledWidth = screenHeight * ratio;
                            targetSize.width = (int)scaledWidth;
                        }
                    } else if (sourceWidth <= sourceHeight) {
                        if ("Fit Screen".equals(scaleMode)) {
                            float fittedWidth = availableHeight * ratio;
                            if (fittedWidth > availableWidth) {
                                float fittedHeight = availableWidth / ratio;
                                targetSize.maxHeight = (int)fittedHeight;
                                targetSize.width = (int)availableWidth;
                            } else {
                                targetSize.maxHeight = (int)availableHeight;
                                targetSize.width = (int)fittedWidth;
                            }
                        } else {
                            targetSize.maxHeight = screenHeight;
                            float scaledWidth = screenHeight * ratio;
                            targetSize.width = (int)scaledWidth;
                        }
                    }
                } else if (screenWidth > screenHeight) {
                    if (sourceWidth > sourceHeight) {
                        // In landscape the ratio is height/width, so this is the height that fills
                        // the screen width: 2400 * 0.5625 = 1350, and spareHeight is then 1080 -
                        // 1350 = -270.
                        float scaledHeight = screenWidth * ratio;
                        int scaledHeightPx = (int)scaledHeight;
                        int spareHeight = screenHeight - scaledHeightPx;
                        if ("Fit Screen".equals(scaleMode)) {
                            // If the fill-width height is no larger than the source height, the
                            // full screen height is used. Otherwise the fill-width size is kept
                            // when it is shorter than the screen.
                            if (!(scaledHeight <= sourceHeight)) {
                                if (scaledHeightPx < screenHeight) {
                                    targetSize.maxHeight = scaledHeightPx;
                                    targetSize.width = screenWidth;
                                } else {
                                    // scaledHeightPx plus spareHeight is exactly screenHeight, so
                                    // the video takes the full screen height with width 1080 /
                                    // 0.5625 = 1920.
                                    int extra = spareHeight;
                                    int base = scaledHeightPx;
                                    scaledValue = base;
                                    double extraValue = extra;
                                    targetSize.maxHeight = (int)(scaledValue + extraValue);
                                    targetSize.width = (int)(targetSize.maxHeight / ratio);
                                }
                            } else {
                                targetSize.maxHeight = screenHeight - margin;
                                float scaledWidth = targetSize.maxHeight / ratio;
                                targetSize.width = (int)scaledWidth;
                            }
                        } else {
                            double base = scaledHeightPx;
                            // Moves the height 1.5 times the absolute spare height above the
                            // fill-width height. With spare -270, the height becomes 1350 + 405 =
                            // 1755 and the width 1755 / 0.5625 = 3120.
                            double sign = !(spareHeight < 0) ? 1.0D : -1;
                            double spare = spareHeight;
                            targetSize.maxHeight = (int)(base + sign * 1.5D * spare);
                            float scaledWidth = targetSize.maxHeight / ratio;
                            targetSize.width = (int)scaledWidth;
                        }
                    } else if (sourceWidth >= sourceHeight) {
                        targetSize.maxHeight = screenHeight - margin;
                        targetSize.width = targetSize.maxHeight;
                    } else if (!"Fit Screen".equals(scaleMode)) {
                        // For a tall video in landscape the ratio is above 1: a 1080x1920 source
                        // gives 2400 * 1.78 ≈ 4266 high at full screen width.
                        float scaledHeight = screenWidth * ratio;
                        targetSize.maxHeight = (int)scaledHeight;
                        targetSize.width = screenWidth;
                    } else {
                        // Fit uses the full screen height with width = height / ratio, for example
                        // 1080 / 1.78 ≈ 607.
                        targetSize.maxHeight = screenHeight - margin;
                        float scaledWidth = targetSize.maxHeight / ratio;
                        targetSize.width = (int)scaledWidth;
                    }
                }
            } else {
                targetSize.maxHeight = screenHeight;
                targetSize.width = screenWidth;
            }
            // zoomMode is either null or the literal set above, so this reference test is true
            // only for the "100%" mode.
            if (zoomMode == "100%")
                if (sourceWidth > sourceHeight) {
                    if (screenWidth > screenHeight) {
                        // Halves the fitted width and rebuilds the height with the landscape
                        // ratio, which keeps the shape.
                        targetSize.width /= 2;
                        float scaledHeight = targetSize.width * ratio;
                        targetSize.maxHeight = (int)scaledHeight;
                    } else {
                        // Takes two-thirds of the available width, for example 1080 / 1.5 = 720,
                        // giving a height of 720 / 1.78 ≈ 405.
                        double widthValue = availableWidth;
                        scaledValue = widthValue / 1.5D;
                        targetSize.width = (int)scaledValue;
                        float scaledHeight = targetSize.width / ratio;
                        targetSize.maxHeight = (int)scaledHeight;
                    }
                } else if (screenWidth > screenHeight) {
                    // Halves the fitted height, and the width follows because the landscape ratio
                    // is height/width.
                    targetSize.maxHeight /= 2;
                    float scaledWidth = targetSize.maxHeight / ratio;
                    targetSize.width = (int)scaledWidth;
                } else {
                    // Takes two-thirds of the available height and derives the width with the
                    // portrait ratio, width/height.
                    double heightValue = availableHeight;
                    scaledValue = heightValue / 1.5D;
                    targetSize.maxHeight = (int)scaledValue;
                    float scaledWidth = targetSize.maxHeight * ratio;
                    targetSize.width = (int)scaledWidth;
                }
        }
        this.targetSize = targetSize;
        this.layoutParams = getLayoutParams();
        // getLayoutParams returns null until the view has layout params, as it gets once added to
        // a parent, so this call needs that first.
        layoutParams.height = this.targetSize.maxHeight;
        layoutParams.width = this.targetSize.width;
        videoWidth = this.targetSize.width;
        videoHeight = this.targetSize.maxHeight;
        setLayoutParams(layoutParams);
        // The on-screen size comes from the layout params, while the surface buffer keeps the
        // video's own pixel size and is scaled into that box.
        getHolder().setFixedSize(sourceWidth, sourceHeight);
        setVisibility(View.VISIBLE);
    }
    public int getMaxHeight() {
        return this.maxHeight;
    }

    public int getMaxWidth() {
        return this.maxWidth;
    }

    public int getMinHeight() {
        return this.minHeight;
    }

    public int getMinWidth() {
        return this.minWidth;
    }

    public int getZoomPercentage() {
        return this.zoomPercentage;
    }
}
