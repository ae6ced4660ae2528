package com.brilalor.audiomanagervault.secretvault.ui;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.brilalor.audiomanagervault.secretvault.folders.AppPreferences;

/**
 * Base of every screen: the shared preferences, the storage permission and the common navigation
 * calls.
 */
public class BaseActivity extends AppCompatActivity {

    /** Set to 1 when the user is sent to the app's system settings to grant the permission. */
    public static int permissionRequested = 0;

    public AppPreferences appPreferences;

    /** Cleared while an external chooser, preview or settings screen is open, set again on return. */
    public boolean exiting = true;

    public String privacyUrl = "https://vault.example/privacy";
    public String helpUrl = "https://vault.example/terms";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appPreferences = AppPreferences.getInstance(this);
    }

    public boolean checkStoragePermission() {
        return ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED;
    }

    public void requestStoragePermission(int requestCode) {
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE}, requestCode);
    }

    /** True when the permission is denied and the system will no longer show its request. */
    public boolean needsStoragePermission(Activity activity) {
        return ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED
                && !ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    public void startActivityAndFinish(Intent intent, Activity activity) {
        startActivity(intent);
        activity.finish();
    }

    /** Lets ActivityNotFoundException reach the caller, which may try another intent. */
    public void startActivitySafely(Intent intent) {
        startActivity(intent);
    }

    public void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }
}
