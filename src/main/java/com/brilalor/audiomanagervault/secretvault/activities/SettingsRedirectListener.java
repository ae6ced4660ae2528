/*
 * Handles the buttons of PermissionActivity's storage dialog: OK opens this app's system details
 * page, and Cancel only closes the dialog.
 */
package com.brilalor.audiomanagervault.secretvault.activities;

import android.content.Intent;
import android.net.Uri;

import com.brilalor.audiomanagervault.secretvault.ui.BaseActivity;
import com.brilalor.audiomanagervault.secretvault.ui.InfoDialog;

public final class SettingsRedirectListener implements InfoDialog.ButtonListener {
    final PermissionActivity activity;
    final InfoDialog dialog;

    SettingsRedirectListener(PermissionActivity activity, InfoDialog dialog)
    {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public final void onOk() {

        // Marks the trip so that PermissionActivity.onResume re-checks the permission on return;
        // request code 1112 makes onActivityResult set exiting back to true.
        BaseActivity.permissionRequested = 1;
        Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS", Uri.parse("package:" + this.activity.getPackageName()));
        intent.addCategory("android.intent.category.DEFAULT");
        activity.exiting = false;
        activity.startActivityForResult(intent, 1112);
        dialog.dismiss();
    }

    @Override
    public final void onCancel() {
        dialog.dismiss();
    }
}
