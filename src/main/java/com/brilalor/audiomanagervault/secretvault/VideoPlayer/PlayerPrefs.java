/*
 * Static wrapper around one private SharedPreferences file that holds player settings such as
 * volume, brightness and per-track playback state. getInstance must run before any static getter
 * or putter, because it opens the file into the shared static prefs field. Until then, every
 * accessor would dereference null. Writes go through apply, so they are queued without waiting for
 * the disk, and every put method returns 0 whatever happens.
 */
package com.brilalor.audiomanagervault.secretvault.VideoPlayer;

import android.content.Context;
import android.content.SharedPreferences;

public final class PlayerPrefs{

    public static String volumeLevelKey = "vol_lev_video";
    static String brightnessLevelKey = "brightness_level";
    public static String autoStartTrackKey = "ALWASE_START_TRACK_";
    public static String isPlayingKey = "IS_PLAY_";
    public static String lastPlayedTrackKey = "LP_TRACK_";
    private static PlayerPrefs instance;
    private static String prefsName;
    static SharedPreferences prefs;
    public static String volumeSuffix = "_volume";
    public static String progressVolumeSuffix = "_progress_volume";
    static {
        prefsName = "VaultPlayerPref_Track";
    }

    private PlayerPrefs(Context context, String name) {
        // Assigns the static field, so each new instance would replace the file for all callers.
        prefs = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    static int putFloat(String key, float value) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putFloat(key, value);
        editor.apply();
        return 0;
    }

    public static int getInt(String key, int defaultValue) {
        return prefs.getInt(key, defaultValue);
    }

    public static int putLong(String key, long value) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong(key, value);
        editor.apply();
        return 0;
    }

    public static int putBoolean(String key, boolean value) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(key, value);
        editor.apply();
        return 0;
    }

    /**
     * Lazy singleton with no synchronization: only the first call's context opens the file, and
     * later contexts are ignored.
     */
    public static PlayerPrefs getInstance(Context context) {
        if (instance == null)
            instance = new PlayerPrefs(context, prefsName);
        return instance;
    }

    /**
     * A missing key reads as false.
     */
    public static boolean getBoolean(String key) {
        return prefs.getBoolean(key, false);
    }

    public  static  int putInt(String key, int value) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(key, value);
        editor.apply();
        return 0;
    }

    /**
     * A missing key reads as 0.
     */
    public static long getLong(String key) {
        return prefs.getLong(key, 0L);
    }

    /**
     * Defaults to 101.0 when the key is missing, and the result is boxed as a Float.
     */
    static Float getFloat(String key) {
        return Float.valueOf(prefs.getFloat(key, 101.0F));
    }
}
