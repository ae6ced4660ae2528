/*
 * Wraps one private SharedPreferences file named "audio_manager_plus" in a lazily created
 * singleton. It offers typed getters and setters plus a set of public key-name constants that
 * callers pass in. The context from the first getInstance call opens the file, and later calls
 * ignore their context.
 */
package com.brilalor.audiomanagervault.secretvault.folders;

import android.content.Context;
import android.content.SharedPreferences;

public final class AppPreferences {

    /**
     * Null until the first getInstance call, after which it is reused for the rest of the process.
     */
    static AppPreferences instance;
    private SharedPreferences preferences;

    private AppPreferences(Context context, String name) {
        // Mode 0 is Context.MODE_PRIVATE.
        this.preferences = context.getSharedPreferences(name, 0);
    }

    /**
     * Only the first caller's context is used; later contexts are ignored once instance is set.
     */
    public static AppPreferences getInstance(Context context) {
        if (instance == null) {
            instance = new AppPreferences(context, "audio_manager_plus");
        }
        return instance;
    }

    /**
     * These key names are public static fields that are not final, so every caller reads the same
     * current values.
     */
    public static String agreementKey = "_agreement";
    public static String alertDialogKey = "AlertDialog";
    public  static   String vaultKey = "MyVault";
    public static String dialogTooltipKey = "dialog_tooltip";

    public static String passcodeKey = "Passcode";

    public static String fakePasscodeKey = "FakePasscode";

    public static String securityAnswerKey = "SecurityAnswer";
    public static String securityQuestionKey = "SecurityQuestionNumber";
    public static String useFingerprintKey = "useFingerPrint";
    public static String alertKey = "Alert";
    public  static String recoveryEmailKey = "recovery_email";
    public static String uninstallProtectionKey = "un_install_protection";
    public static String homeCounterKey = "home_activty_counter";
    public  static String videoCounterKey = "video_counter";

    public static String photoCounterKey = "photo_counter";

    public static String imageCounterKey = "image_counter";

    public static String settingCounterKey = "setting_counter";

    public static String galleryCounterKey = "gallery_counter";

    public static String videoGalleryCounterKey = "video_gallery_counter";

    public static String layoutManagerHelperKey = "layout_manager_helper";

    public static String showAdKey = "show_ad";


    public final String getString(String key) {
        // Returns null when the key was never stored.
        return this.preferences.getString(key, null);
    }

    public final int getInt(String key) {
        // Returns 0 for a missing key, so a stored 0 cannot be told apart from no value.
        return this.preferences.getInt(key, 0);
    }

    public final int putInt(String key, int value) {
        SharedPreferences.Editor edit = this.preferences.edit();
        edit.putInt(key, value);
        // apply writes to disk in the background, but the new value is visible to the getters on
        // this instance at once.
        edit.apply();
        // Always returns 0, whatever the write outcome.
        return 0;
    }

    public final int putString(String key, String value) {
        SharedPreferences.Editor edit = this.preferences.edit();
        edit.putString(key, value);
        edit.apply();
        return 0;
    }

    /**
     * Returns the caller's default when the key is absent.
     */
    public final boolean getBoolean(String key, boolean defValue) {
        return this.preferences.getBoolean(key, defValue);
    }

    public final int putBoolean(String key, boolean value) {
        SharedPreferences.Editor edit = this.preferences.edit();
        edit.putBoolean(key, value);
        edit.apply();
        return 0;
    }
}
