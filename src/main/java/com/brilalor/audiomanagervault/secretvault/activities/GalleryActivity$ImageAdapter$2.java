package com.brilalor.audiomanagervault.secretvault.activities;

import android.view.View;
import android.widget.TextView;

import com.brilalor.audiomanagervault.secretvault.R;
import com.brilalor.audiomanagervault.secretvault.customeview.ImagePreviewLayout;

final class GalleryActivity$ImageAdapter$2 implements View.OnLongClickListener {
	final GalleryActivity.ImageAdapter adapter;
	final int pos;

	GalleryActivity$ImageAdapter$2(GalleryActivity.ImageAdapter adp, int po) {
	    this.adapter = adp;
	    this.pos = po;
	}

    @Override
    public boolean onLongClick(View v) {
        ImagePreviewLayout il = new ImagePreviewLayout(this.adapter.this$0);
        il.setImagePreview(this.adapter.images.get(this.pos).path);
        ((TextView) il
                .findViewById(R.id.ttclose))
                .setOnClickListener(new GalleryActivity$ImageAdapter$2$1(this));
        this.adapter.this$0.previewContainer.setVisibility(View.VISIBLE);
        // Any previous preview is removed first, so only one is ever shown.
        this.adapter.this$0.previewContainer.removeAllViews();
        this.adapter.this$0.previewContainer.addView(il);
        // Returning true consumes the long-press, so no click is also fired and selection does not
        // toggle.
        return true;
    }
}
