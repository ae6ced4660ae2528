/*
 * Holds process-wide state in static fields: the vault storage paths, the fake-mode flag and the
 * one Application instance. onCreate stores that instance, loads the preferences and then builds
 * the paths. The static helpers for ads and toasts read the stored instance, so they rely on
 * onCreate having run first; showInterstitial alone checks for null.
 */
package com.brilalor.audiomanagervault.secretvault;

import android.app.Activity;
import android.app.Application;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import com.brilalor.audiomanagervault.secretvault.admanager.googleads.AdManager;
import com.brilalor.audiomanagervault.secretvault.folders.AppPreferences;
import com.brilalor.audiomanagervault.secretvault.ui.AppStorage;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;

public class MyApplication extends Application {

    /** Root of the old vault; while it exists, unlocking migrates it (ChangeDirActivity). */
    public static String vaultPath;
    /** The old storage folder whose settings folders ChangeDirActivity moves, then deletes. */
    public static String legacyStoragePath;

    /** True while the fake passcode is in force: the decoy folders and notes are used. */
    public static boolean isFakeMode = false;

    public static boolean fingerprintEnabled = true;

    /**
     * Set in onCreate; getInstance, loadInterstitial and showMessage return or use it without a
     * null check.
     */
    private static MyApplication instance;
    private static Activity currentActivity;

    public AppPreferences prefs;
    public boolean adsEnabled = true;

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned before anything else, so getInstance already works for the rest of startup.
        instance = this;
        prefs = AppPreferences.getInstance(this);
        initStoragePaths();
    }

    public static MyApplication getInstance() {
        return instance;
    }

    public static void initStoragePaths() {
        // External storage root plus a dot-prefixed folder, e.g. "/storage/emulated/0" gives
        // "/storage/emulated/0/.AudioManagerPlus"; legacyStoragePath gets the same string.
        vaultPath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + ".AudioManagerPlus";
        legacyStoragePath = vaultPath;
        // Called only after both paths are assigned.
        AppStorage.initFolders();
    }

    public static void initialize() {
        initStoragePaths();
    }

    /** Starts loading the interstitial that showInterstitial() displays. */
    public static void loadInterstitial() {
        AdManager.loadInterstitialAd(new InterstitialAd(instance), loaded -> log("interstitial loaded: " + loaded));
    }

    public static void showInterstitial() {
        // Does nothing before onCreate or while adsEnabled is false.
        if (instance != null && instance.adsEnabled) {
            AdManager.showInterstitialAd();
        }
    }

    /**
     * Keeps only the latest activity; each call replaces the one before.
     */
    public static void registerActivity(Activity activity) {
        currentActivity = activity;
    }

    public static void log(Object message) {
        Log.d("MyApplication", String.valueOf(message));
    }

    public static void showMessage(Object message) {
        // Uses the application instance as the Toast context, so it needs onCreate to have run.
        Toast.makeText(instance, String.valueOf(message), Toast.LENGTH_SHORT).show();
    }
}
