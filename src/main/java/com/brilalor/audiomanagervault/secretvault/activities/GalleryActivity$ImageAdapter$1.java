package com.brilalor.audiomanagervault.secretvault.activities;

import android.view.View;

final class GalleryActivity$ImageAdapter$1 implements View.OnClickListener {
	final GalleryActivity.ImageAdapter adapter;
	final int pos;

	GalleryActivity$ImageAdapter$1(GalleryActivity.ImageAdapter adp, int po) {
	    this.adapter = adp;
	    this.pos = po;
	}

    /**
     * Toggles selection of one image and keeps the activity's selected count within 0 and the list
     * size.
     */
    public void onClick(View v) {
        if (this.adapter.images.get(this.pos).selected) {
            this.adapter.images.get(this.pos).selected = false;
            adapter.this$0.selectedCount--;
            if (adapter.this$0.selectedCount < 0) {
                adapter.this$0.selectedCount = 0;
            }
        } else {
            this.adapter.images.get(this.pos).selected = true;
            adapter.this$0.selectedCount++;
            if (adapter.this$0.selectedCount > this.adapter.images.size()) {
                adapter.this$0.selectedCount = this.adapter.images.size();
            }
        }
        // Passes the new count to the activity after every toggle.
        GalleryActivity.access$000(adapter.this$0, adapter.this$0.selectedCount);
        // Updates only this item's view with the new selection state.
        this.adapter.notifyItemChanged(this.pos);
    }
}
