package com.brilalor.audiomanagervault.secretvault.activities;

import android.view.View;

final class GalleryActivity$ImageAdapter$2$1 implements View.OnClickListener {
	final GalleryActivity$ImageAdapter$2 listener;
	
	GalleryActivity$ImageAdapter$2$1(GalleryActivity$ImageAdapter$2 am) {
	    this.listener = am;
	}

	/**
	 * Hides the preview overlay and drops its content, so a later long-press starts from an empty
	 * container.
	 */
	public final void onClick(View v) {
		this.listener.adapter.this$0.previewContainer.setVisibility(View.GONE);
		this.listener.adapter.this$0.previewContainer.removeAllViews();
	}
}
