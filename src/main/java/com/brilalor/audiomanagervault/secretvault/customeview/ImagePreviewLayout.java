package com.brilalor.audiomanagervault.secretvault.customeview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.b.a.e_2;
import com.b.a.h.d;
import com.brilalor.audiomanagervault.secretvault.R;

/**
 * Inflates the quick_preview layout and shows one image with a progress bar until loading
 * finishes.
 */
public final class ImagePreviewLayout extends RelativeLayout
{
    Context context;
    ImageView imageView;
    ProgressBar progressBar;

    public ImagePreviewLayout(Context paramContext) {
        super(paramContext);
        context = paramContext;
        View view = LayoutInflater.from(context).inflate(R.layout.quick_preview, null);
        addView(view);
        imageView =  view.findViewById(R.id.quickimage);
        progressBar =  view.findViewById(R.id.pbar);
    }

    /**
     * Does nothing if either child view could not be found in the inflated layout.
     */
    public final void setImagePreview(String filePath) {
        if (imageView != null && progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
            imageView.setOnTouchListener(new com.a.a.b(context, new com.a.a.b.a_2() {
                @Override
                public final void  a(){

                }
            }));
            // The progress bar is shown before the load starts and is hidden only from the second
            // callback. Returning false there still lets the image be set on imageView.
            e_2.b(context)
                    .a(filePath)
                    .a(new d<String, com.b.a.d.d.b.b>() {
                        @Override
                        public final boolean a() {
                            return false;
                        }

                        @Override
                        public final boolean b() {
                            progressBar.setVisibility(View.GONE);
                            return false;
                        }
                    })
                    .a(imageView);
        }
    }
}
