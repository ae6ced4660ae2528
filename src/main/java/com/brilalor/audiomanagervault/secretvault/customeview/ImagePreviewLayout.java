/*
 * A RelativeLayout shows an image file with pinch zoom and a progress bar while the image loads.
 * The constructor inflates the preview layout, adds it as a child and keeps its image view and
 * progress bar. setImagePreview shows the bar, attaches a PinchZoomTouchListener to the image, and
 * starts a Glide load of the path into the image view. Both Glide callbacks hide the bar.
 */
package com.brilalor.audiomanagervault.secretvault.customeview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import android.graphics.drawable.Drawable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.brilalor.audiomanagervault.secretvault.R;

import pinchzoom.PinchZoomTouchListener;

public final class ImagePreviewLayout extends RelativeLayout
{
    Context context;
    ImageView imageView;
    ProgressBar progressBar;

    public ImagePreviewLayout(Context paramContext) {
        super(paramContext);
        context = paramContext;
        // Inflated with a null root and then added, so the layout_ attributes of the inflated root
        // are not applied at inflation time.
        View view = LayoutInflater.from(context).inflate(R.layout.quick_preview, null);
        addView(view);
        imageView =  view.findViewById(R.id.quickimage);
        progressBar =  view.findViewById(R.id.pbar);
    }

    public final void setImagePreview(String filePath) {
        // If the inflated layout lacks either id, findViewById gave null and the call does
        // nothing.
        if (imageView != null && progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
            // Each call replaces the previous touch listener. The single-tap callback is empty, so
            // a tap has no effect beyond what the zoom listener does itself.
            imageView.setOnTouchListener(new PinchZoomTouchListener(context, new PinchZoomTouchListener.OnSingleTapListener() {
                @Override
                public final void  onSingleTap(){

                }
            }));
            // The progress bar is shown before the load starts and is hidden by either callback.
            // Returning false lets Glide go on to update imageView.
            Glide.with(context)
                    .load(filePath)
                    .listener(new RequestListener<Drawable>() {
                        @Override
                        public final boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            progressBar.setVisibility(View.GONE);
                            return false;
                        }

                        @Override
                        public final boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            progressBar.setVisibility(View.GONE);
                            return false;
                        }
                    })
                    .into(imageView);
        }
    }
}
