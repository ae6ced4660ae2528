package com.brilalor.audiomanagervault.secretvault.activities;

/**
 * Records whether the user is leaving the vault's screens on purpose (to the disguise screen, a
 * picker or a passcode change) or the session has been closed.
 */
public final class ExitActivity {

    static boolean leaving = false;

    public static void clearSession() {
        leaving = false;
    }

    public static void markLeaving() {
        leaving = true;
    }

    public static void reset() {
        leaving = false;
    }

    public static void prepareNavigation() {
        leaving = true;
    }
}
