/*
 * Walks the user through granting storage access, then prepares storage before opening
 * AudioManagerSettingsActivity. The start button is enabled only while the privacy box is checked.
 * It either runs prepareStorage at once or requests the permission. The answer arrives in
 * onRequestPermissionsResult, or, after a trip to the system settings page, in onResume through
 * BaseActivity.permissionRequested. prepareStorage clears the cache, then either runs
 * GalleryVaultTask under a blocking progress dialog or goes straight to settings. The exiting flag
 * is cleared before each outside screen is launched and set again when its result comes back.
 */
package com.brilalor.audiomanagervault.secretvault.activities;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ProgressBar;

import androidx.core.content.ContextCompat;

import kotlin.io.FilesKt;

import com.brilalor.audiomanagervault.secretvault.MyApplication;
import com.brilalor.audiomanagervault.secretvault.R;
import com.brilalor.audiomanagervault.secretvault.ViewIds;
import com.brilalor.audiomanagervault.secretvault.ui.AppStorage;
import com.brilalor.audiomanagervault.secretvault.ui.BaseActivity;
import com.brilalor.audiomanagervault.secretvault.ui.InfoDialog;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;

import widgets.FontButton;
import widgets.FontTextView;

public final class PermissionActivity extends BaseActivity {


    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The views below are fetched through getCachedView, which looks each id up once.
        this.setContentView(R.layout.activity_permission);
        ((FontButton)this.getCachedView(ViewIds.Id.btnStart)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                if (PermissionActivity.this.checkStoragePermission()) {
                    PermissionActivity.runStartupCheck(PermissionActivity.this);
                } else {
                    PermissionActivity.this.exiting = false;
                    PermissionActivity.this.requestStoragePermission(getRequestCode(PermissionActivity.this));
                }

            }
        });
        ((CheckBox)this.getCachedView(ViewIds.Id.chPrivacy)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                int btnId;
                // Checking the privacy box enables the start button and gives it the filled
                // background; unchecking disables it and restores the bordered one.
                if (isChecked) {
                    FontButton startButton = (FontButton) PermissionActivity.this.getCachedView(ViewIds.Id.btnStart);
                    startButton.setEnabled(true);
                    btnId = R.drawable.btn_s;
                } else {
                    FontButton startButton = (FontButton) PermissionActivity.this.getCachedView(ViewIds.Id.btnStart);
                    startButton.setEnabled(false);
                    btnId = R.drawable.btnborder;
                }

                ((FontButton) PermissionActivity.this.getCachedView(ViewIds.Id.btnStart))
                        .setBackground(ContextCompat.getDrawable(PermissionActivity.this, btnId));
            }
        });
        ((FontTextView)this.getCachedView(ViewIds.Id.tvPrivacyPolicy)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                PermissionActivity.this.exiting = false;
                // Both links open in an outside viewer with request code 501, which
                // onActivityResult turns back into exiting set to true.
                PermissionActivity.this.startActivityForResult(new Intent("android.intent.action.VIEW", Uri.parse(PermissionActivity.this.privacyUrl)), 501);
            }
        });
        ((FontTextView)this.getCachedView(ViewIds.Id.tvTermsofCondition)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                PermissionActivity.this.exiting = false;
                PermissionActivity.this.startActivityForResult(new Intent("android.intent.action.VIEW", Uri.parse(PermissionActivity.this.helpUrl)), 501);
            }
        });
    }

    @Override
    public final void onRequestPermissionsResult (int requestCode, String[] permissions, int[] grantResults) {
        int granted;
        InfoDialog dialog;

        if (requestCode ==  storageRequestCode) {
            granted = (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) ? 1 : 0;
            // From API 30 a denial does nothing here; on older versions it leads to the settings
            // dialog or to a repeated request.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                if (granted != 0)
                    prepareStorage();
            } else if (granted != 0) {
                prepareStorage();
            } else if (needsStoragePermission(this)) {
                exiting = false;
                // When needsStoragePermission holds, the user is offered the app's settings page
                // through SettingsRedirectListener instead of being asked again.
                dialog = new InfoDialog(this);
                dialog.show();
                dialog.setTitle("Allow access");
                dialog.setMessageText("Safe Gallery need storage access to manage hidden data. without storage access app will not work properly. \nGo to app's settings and allow permission");
                dialog.setOkText("Settings");
                dialog.listener = new SettingsRedirectListener(this, dialog);
            } else {
                exiting = false;
                requestStoragePermission(storageRequestCode);
            }


        }

    }


    // Empties the cache directory, then migrates an existing vault before opening the settings screen.
    private final void prepareStorage() {


        try {
            File cacheDir = getCacheDir();
            // Bottom-up order yields each file before its parent directory, so directories are
            // already empty when their delete is tried; the cache directory itself comes last. A
            // failed delete is not treated as an error.
            Iterator iterator = FilesKt.walkBottomUp(cacheDir).iterator();
            while (iterator.hasNext()) {
                File cached = (File) iterator.next();
                if (!cached.delete()) {
                    cached.exists();
                }
            }

            // only reached when the cache walk did not fail
            try {
                // Errors from clearing the share temp area are swallowed so that they cannot stop
                // the vault check below.
                AppStorage.clearShareTemp();

            } catch (Throwable er) {
            }
        } catch (Throwable error) {
           error.printStackTrace();
        }



        File file = new File(MyApplication.vaultPath);
        // With an existing vault directory, a non-cancellable dialog with a progress bar and no
        // buttons stays up while GalleryVaultTask runs; without one the user goes straight to
        // settings.
        if (file.exists()) {


            InfoDialog dialog = new InfoDialog(this);
            dialog.show();
            dialog.setTitle("Security Update");
            dialog.setCancelable(false);
            dialog.setMessageText("Don't close app white updating. It takes few moments only. Dialog will autometically close after process completed ");
            dialog.setContent(new ProgressBar(this));
            dialog.hideCancelButton();
            dialog.hideOkButton();
            dialog.listener = new DismissListener(dialog);
            (new GalleryVaultTask(this)).execute(new Void[0]);
        } else {
            goToSettings();

        }



    }


    /**
     * Background task that moves the FakeGalleryVault folder inside the vault path into the app
     * files path, then opens settings.
     */
    public final class FakeGalleryVaultTask extends AsyncTask {

        @Override
        protected final void onPreExecute() {
            super.onPreExecute();
        }

        private Void copyToFakeGallery(Void... params)
        {
            String sourcePath=MyApplication.vaultPath+ File.separator+"FakeGalleryVault";
            String targetPath =   AppStorage.getFilesPath();

            try {
                // A failure is only printed; onPostExecute still opens settings, so the screen
                // moves on even if nothing was moved.
                AppStorage.moveRecursively(sourcePath,targetPath);
            }catch (Throwable er)
            {
                er.printStackTrace();

            }
            return null;



        }

        @Override
        public final Object doInBackground(Object[] params) {


            return copyToFakeGallery((Void[]) params);
        }

        @Override
        public final void onPostExecute(Object result) {
            super.onPostExecute(result);
            PermissionActivity.this.goToSettings();
        }



    }

    /**
     * Static entry points that the start button's listener uses to reach prepareStorage and the
     * request code.
     */
    public static final void runStartupCheck(PermissionActivity activity) {
        activity.prepareStorage();
    }

    public static final  int getRequestCode(PermissionActivity activity) {
        return activity.storageRequestCode;
    }

    /**
     * Maps view ids to the views found by findViewById; created on first use by getCachedView.
     */
    private HashMap viewCache;
    /**
     * Request code passed to requestStoragePermission and matched in onRequestPermissionsResult.
     */
    private  int storageRequestCode =110;
    public final void goToSettings()
    {

        startActivity(new Intent(this, AudioManagerSettingsActivity.class));
        // finishAffinity closes this activity and those under it in the task with the same
        // affinity, so Back from settings does not return here.
        finishAffinity();
    }

    public final View getCachedView(int viewId) {
        if (viewCache == null)
            viewCache = new HashMap();

        View view = (View) viewCache.get(viewId);
        // A null lookup is stored, but because get then returns null for it, the view is looked up
        // again on the next call.
        if (view == null) {
            view = this.findViewById(viewId);
            viewCache.put(viewId, view);
        }

        return view;
    }



    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {

    super.onActivityResult(requestCode, resultCode, data);
        // The results for 1112 (the settings page opened by SettingsRedirectListener), 2296 and
        // 501 (the policy links) set exiting back to true; any other code leaves it unchanged.
        if (requestCode != 1112 && requestCode != 2296) {
            if (requestCode == 501) {
                this.exiting = true;
            }
        } else {
            this.exiting = true;
        }

    }

    @Override
    public final void onResume() {
        super.onResume();
        // SettingsRedirectListener sets this flag to 1 before opening system settings. It is reset
        // first so the check runs once per visit; a granted permission then continues to
        // prepareStorage.
        if (permissionRequested == 1) {
            permissionRequested = 0;
            if (checkStoragePermission())
                prepareStorage();
            else
                showToast("Allow permission for storage access");

        }

    }

}
