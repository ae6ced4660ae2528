package com.brilalor.audiomanagervault.secretvault.activities;

import com.brilalor.audiomanagervault.secretvault.ui.InfoDialog;

/**
 * Both buttons of the info dialog only close it; no other action follows.
 */
final class GalleryActivity$2 implements InfoDialog.ButtonListener {
    final GalleryActivity gal;
    final InfoDialog dialog;

    GalleryActivity$2(GalleryActivity gallery, InfoDialog dl) {
		this.gal = gallery;
        this.dialog = dl;
	}
    

	@Override
	public final void onOk() {
        this.dialog.dismiss();
	}

	@Override
	public final void onCancel() {
        this.dialog.dismiss();
	}
}
