/*
 * Implements InfoDialog's button callback so that either button, OK or Cancel, only closes the
 * dialog it was built with.
 */
package com.brilalor.audiomanagervault.secretvault.activities;

import com.brilalor.audiomanagervault.secretvault.ui.InfoDialog;

public final class DismissListener implements InfoDialog.ButtonListener {




    final InfoDialog dialog;

    DismissListener(InfoDialog dialog) {
        this.dialog = dialog;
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
