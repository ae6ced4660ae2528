package com.brilalor.audiomanagervault.secretvault;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import androidx.core.content.FileProvider;

import com.brilalor.audiomanagervault.secretvault.activities.HidePhotoVideoActivity;
import com.brilalor.audiomanagervault.secretvault.database.NoteDatabaseManager;
import com.brilalor.audiomanagervault.secretvault.folders.AppPreferences;
import com.brilalor.audiomanagervault.secretvault.VideoPlayer.PlayerPrefs;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Map;

/**
 * Shared set-up of the screen tests: the app's process-wide singletons are cleared after each
 * test, as a new process would find them, and a few shorthands for the emulated phone.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class VaultTestBase {

    @After
    public void clearProcessState() throws Exception {
        clearStatic(AppPreferences.class, "instance");
        clearStatic(NoteDatabaseManager.class, "instance");
        clearStatic(NoteDatabaseManager.class, "helper");
        clearStatic(NoteDatabaseManager.class, "database");
        clearStatic(PlayerPrefs.class, "instance");
        // FileProvider keeps each authority's roots, taken from the storage folder of the test that
        // asked first; a new process would read them from this test's folder.
        Field fileProviderRoots = FileProvider.class.getDeclaredField("sCache");
        fileProviderRoots.setAccessible(true);
        ((Map<?, ?>) fileProviderRoots.get(null)).clear();
        // The vault list's selection count is static, as a new process would find it zero.
        HidePhotoVideoActivity.selectedCount = 0;
        MyApplication.isFakeMode = false;
        MyApplication.fingerprintEnabled = true;
    }

    protected static void clearStatic(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, null);
    }

    protected static void grantStorage() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    protected static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    protected static AppPreferences prefs() {
        return AppPreferences.getInstance(RuntimeEnvironment.getApplication());
    }

    /** The activity the given one started last, or null. */
    protected static Intent nextStarted(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }
}
