/*
 * Shows the splash layout without an action bar and updates a launch counter that decides whether
 * an interstitial ad is loaded and shown. After 2500 ms it opens AudioManagerSettingsActivity when
 * storage permission is granted, or PermissionActivity otherwise, and finishes itself.
 */
package com.brilalor.audiomanagervault.secretvault.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import androidx.appcompat.app.ActionBar;

import com.brilalor.audiomanagervault.secretvault.MyApplication;
import com.brilalor.audiomanagervault.secretvault.R;
import com.brilalor.audiomanagervault.secretvault.folders.AppPreferences;
import com.brilalor.audiomanagervault.secretvault.ui.BaseActivity;

public final class splash_screen extends BaseActivity {
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_splash_screen);

        try {

            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                actionBar.hide();
            }
        } catch (Throwable e) {
            e.getStackTrace();
        }

        // The ad is shown only when the stored count is exactly 1. Every other launch increments
        // the count; HomeActivity sets it back to 0 once it has shown the ad.
        if (appPreferences.getInt(AppPreferences.showAdKey) == 1) {
            // The "_ready_to_show" flag is true only on the launch that requests the ad, and false
            // on every other launch.
            appPreferences.putBoolean("_ready_to_show", true);

            MyApplication.loadInterstitial();
            MyApplication.showInterstitial();

        } else {
            appPreferences.putBoolean("_ready_to_show", false);

            // A stored 0 becomes 1, so the next launch shows the ad. In this class alone, a count
            // above 1 only keeps growing.
            int count = appPreferences.getInt(AppPreferences.showAdKey);
            count++;
            appPreferences.putInt(AppPreferences.showAdKey, count);
        }

        // Permission is checked when the delay ends, not at creation, so the choice reflects the
        // state 2500 ms later.
        new Handler().postDelayed(new Runnable() {
            @Override
            public final void run() {
                Intent mainIntent;

                if (checkStoragePermission()) {
                    mainIntent = new Intent(splash_screen.this, AudioManagerSettingsActivity.class);
                    startActivityAndFinish(mainIntent, splash_screen.this);
                } else {
                    mainIntent = new Intent(splash_screen.this, PermissionActivity.class);
                    startActivityAndFinish(mainIntent, splash_screen.this);
                }

            }
        }, 2500L);
    }

    @Override
    public final void onResume() {
        super.onResume();
    }
}
