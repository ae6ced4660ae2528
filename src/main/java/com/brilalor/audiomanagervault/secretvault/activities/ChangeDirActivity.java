/*
 * Moves the settings folders from a legacy storage directory into the current files path, then
 * opens HomeActivity after a one-second delay. If the legacy directory does not exist, it only
 * waits and opens the home screen. The moves run on an AsyncTask background thread and report
 * through the shared copySucceeded flag. onPostExecute deletes the legacy directory only when both
 * moves succeeded. Storage-permission results for request 801 either retry the whole flow or send
 * the user to the app's system settings page. returnedFromSettings makes onResume retry once the
 * user comes back from there.
 */
package com.brilalor.audiomanagervault.secretvault.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;

import androidx.appcompat.app.AlertDialog;

import com.brilalor.audiomanagervault.secretvault.MyApplication;
import com.brilalor.audiomanagervault.secretvault.R;
import com.brilalor.audiomanagervault.secretvault.folders.VaultFileUtils;
import com.brilalor.audiomanagervault.secretvault.ui.AppStorage;
import com.brilalor.audiomanagervault.secretvault.ui.PermissionActivity;

import java.io.File;

public class ChangeDirActivity extends PermissionActivity {
    /**
     * copySucceeded is written in doInBackground and read in onPostExecute. returnedFromSettings
     * is 1 only between tapping "Settings" and the next onResume.
     */
    boolean copySucceeded = false; int returnedFromSettings = 0;

    // Moves the settings folders out of the old storage directory, then opens the home screen
    private void startCopyOrGoHome() {
        if (new File(MyApplication.legacyStoragePath).exists()) {
            new AsyncTask<Void, Void, Void>() {

                public void onPreExecute() {
                    super.onPreExecute();
                }

                public Void doInBackground(Void... args) {
                    // Folders are initialised before getFilesPath is read for the destination.
                    AppStorage.initFolders();
                    String oldSettingsPath = MyApplication.legacyStoragePath + File.separator + AppStorage.settingsName;
                    String newSettingsPath = AppStorage.getFilesPath();
                    try {
                        // Set to true before the first move so that any Throwable from either move
                        // leaves it false. The second move can clear the flag but never sets it,
                        // and both moves target the same destination path.
                        ChangeDirActivity.this.copySucceeded = true;
                        AppStorage.moveRecursively(oldSettingsPath, newSettingsPath);
                    } catch (Throwable t) {
                        t.printStackTrace();
                        ChangeDirActivity.this.copySucceeded = false;
                    }
                    String oldSettingsPath2 = MyApplication.legacyStoragePath + File.separator + AppStorage.fakeSettingsName;
                    String newSettingsPath2 = AppStorage.getFilesPath();
                    try {
                        AppStorage.moveRecursively(oldSettingsPath2, newSettingsPath2);
                        return null;
                    } catch (Throwable t2) {
                        t2.printStackTrace();
                        ChangeDirActivity.this.copySucceeded = false;
                        return null;
                    }
                }

                public void onProgressUpdate(Void... res) {
                    super.onProgressUpdate(res);
                }

                public void onPostExecute(Void result) {
                    super.onPostExecute(result);
                    File fileSettings = new File(MyApplication.legacyStoragePath);
                    // The legacy directory is kept unless it still exists and both moves
                    // succeeded, so a failed move never deletes the only copy.
                    if (fileSettings.exists() && ChangeDirActivity.this.copySucceeded) {
                        VaultFileUtils.deleteRecursively(fileSettings);
                    }
                    // Asks the media scanner to rescan the legacy path; the completion callback
                    // does nothing.
                    MediaScannerConnection.scanFile(ChangeDirActivity.this, new String[]{fileSettings.getAbsolutePath()}, null, new MediaScannerConnection.OnScanCompletedListener() {
                        public final void onScanCompleted(String path, Uri uri) {
                        }
                    });
                    // After a successful copy, home is opened with CLEAR_TOP; the no-legacy branch
                    // below opens it without that flag.
                    new Handler().postDelayed(new Runnable() {
                        public final void run() {
                            ExitActivity.markLeaving();
                            ChangeDirActivity.this.startActivity(new Intent(ChangeDirActivity.this, HomeActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                            ChangeDirActivity.this.finish();
                        }
                    }, 1000);
                }
            }.execute(new Void[0]);
            // Returns so the delayed home launch below is not queued a second time.
            return;
        }
        new Handler().postDelayed(new Runnable() {
            public final void run() {
                ExitActivity.markLeaving();
                ChangeDirActivity.this.startActivity(new Intent(ChangeDirActivity.this.getApplicationContext(), HomeActivity.class));
                ChangeDirActivity.this.finish();
            }
        }, 1000);
    }

    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_change_dir);
        // Must run before startCopyOrGoHome, which reads MyApplication.legacyStoragePath.
        MyApplication.initStoragePaths();
        startCopyOrGoHome();
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only request 801 with a non-empty result is handled; an empty grantResults array is
        // ignored.
        if (requestCode == 801 && grantResults.length > 0) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                this.exiting = false;
                MyApplication.initStoragePaths();
                startCopyOrGoHome();
            } else if (needsStoragePermission(this)) {
                AlertDialog.Builder builder2 = new AlertDialog.Builder(this);
                builder2.setTitle("Permission needed");
                builder2.setMessage("Grant permission to access storage");
                builder2.setCancelable(false);
                builder2.setPositiveButton("Settings", new DialogInterface.OnClickListener() {
                    public final void onClick(DialogInterface dialog, int which) {
                        // Tells onResume to rerun the path setup and copy when the user returns
                        // from the settings page.
                        ChangeDirActivity.this.returnedFromSettings = 1;
                        Intent i = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS", Uri.parse("package:" + ChangeDirActivity.this.getPackageName()));
                        i.addCategory("android.intent.category.DEFAULT");
                        ChangeDirActivity.this.exiting = true;
                        ChangeDirActivity.this.startActivityForResult(i, 1112);
                        dialog.dismiss();
                    }
                });
                builder2.setNegativeButton("Exit", new DialogInterface.OnClickListener() {
                    public final void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        ExitActivity.markLeaving();
                        ChangeDirActivity.this.finish();
                    }
                });
                builder2.create().show();
            } else {
                this.exiting = true;
                requestStoragePermission(801);
            }
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result from the 1112 settings request clears the inherited exiting flag.
        if (resultCode == RESULT_OK && requestCode == 1112) {
            this.exiting = false;
        }
    }

    public void onResume() {
        super.onResume();
        // Reset before retrying, so later resumes do not start the copy again.
        if (this.returnedFromSettings == 1) {
            this.returnedFromSettings = 0;
            MyApplication.initStoragePaths();
            startCopyOrGoHome();
        }
    }
}
