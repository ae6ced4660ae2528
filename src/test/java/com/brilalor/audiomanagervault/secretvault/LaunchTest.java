/*
 * Follows app start under Robolectric from the splash screen through the storage consent screen to
 * the volume settings screen that disguises the vault, and checks that screen's sliders and hidden
 * long press. Splash timing is probed with idle calls. Permission results are fed straight into
 * onRequestPermissionsResult with request code 110, and grantStorage decides which branch the
 * splash and consent screens take. startedClass maps the next started intent to its class name, or
 * returns null when nothing was started.
 */
package com.brilalor.audiomanagervault.secretvault;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.view.KeyEvent;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.TextView;

import com.brilalor.audiomanagervault.secretvault.activities.AudioManagerSettingsActivity;
import com.brilalor.audiomanagervault.secretvault.activities.NewPassCode;
import com.brilalor.audiomanagervault.secretvault.activities.PermissionActivity;
import com.brilalor.audiomanagervault.secretvault.activities.splash_screen;
import com.brilalor.audiomanagervault.secretvault.ui.AppStorage;
import com.brilalor.audiomanagervault.secretvault.ui.BaseActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileWriter;

/** The launch through the consent screen, and the disguise screen. */
public class LaunchTest extends VaultTestBase {

    private static String startedClass(android.app.Activity activity) {
        Intent intent = nextStarted(activity);
        return intent == null ? null : intent.getComponent().getClassName();
    }

    @Test
    public void splashWithoutPermissionOpensConsentScreenThenDisguiseScreen() {
        splash_screen splash = Robolectric.buildActivity(splash_screen.class).setup().get();
        // At 2000 ms the splash has started nothing, and by 2600 ms it has opened the consent
        // screen and is finishing, so its delay falls between those two times.
        idle(2000);
        assertNull(nextStarted(splash));
        idle(600);
        assertEquals(PermissionActivity.class.getName(), startedClass(splash));
        assertTrue(splash.isFinishing());

        PermissionActivity consent = Robolectric.buildActivity(PermissionActivity.class).setup().get();
        TextView start = consent.findViewById(R.id.btnStart);
        // Start stays disabled until the privacy box is checked.
        assertFalse(start.isEnabled());
        ((CheckBox) consent.findViewById(R.id.chPrivacy)).setChecked(true);
        assertTrue(start.isEnabled());

        start.performClick();
        // Clicking Start requests permissions with storage write as the second entry. The result
        // is then delivered by hand with both permissions granted, since 0 is PERMISSION_GRANTED.
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                shadowOf(consent).getLastRequestedPermission().requestedPermissions[1]);
        grantStorage();
        consent.onRequestPermissionsResult(110, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{0, 0});
        assertEquals(AudioManagerSettingsActivity.class.getName(), startedClass(consent));
    }

    @Test
    public void splashWithPermissionGoesStraightToDisguiseScreen() {
        grantStorage();
        splash_screen splash = Robolectric.buildActivity(splash_screen.class).setup().get();
        idle(2600);
        assertEquals(AudioManagerSettingsActivity.class.getName(), startedClass(splash));
    }

    @Test
    public void grantedPermissionMovesAnOldVaultBeforeTheDisguiseScreen() throws Exception {
        // Running AsyncTasks on the calling thread makes the file move finish inside the test.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // One file sits in an old vault folder under MyApplication.vaultPath. After the grant it
        // must be gone and must reappear under AppStorage.getFilesPath with encryptedSuffix
        // appended, before the disguise screen opens.
        File old = new File(MyApplication.vaultPath, "GalleryVaultPlus/photo.jpg");
        old.getParentFile().mkdirs();
        try (FileWriter writer = new FileWriter(old)) {
            writer.write("jpeg");
        }
        grantStorage();
        PermissionActivity consent = Robolectric.buildActivity(PermissionActivity.class).setup().get();
        consent.onRequestPermissionsResult(110, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{0});
        idle(100);

        assertFalse(old.exists());
        assertTrue(new File(AppStorage.getFilesPath(), "GalleryVaultPlus/photo.jpg" + AppStorage.encryptedSuffix).isFile());
        assertEquals(AudioManagerSettingsActivity.class.getName(), startedClass(consent));
    }

    @Test
    public void returningFromAppSettingsChecksThePermissionAgain() {
        PermissionActivity consent = Robolectric.buildActivity(PermissionActivity.class).setup().get();
        // With permissionRequested at 1, onResume checks the permission again. While the
        // permission is denied it shows a toast and starts nothing; once granted it opens the
        // disguise screen and resets the flag to 0.
        BaseActivity.permissionRequested = 1;
        consent.onResume();
        assertEquals("Allow permission for storage access", ShadowToast.getTextOfLatestToast());
        assertNull(nextStarted(consent));

        BaseActivity.permissionRequested = 1;
        grantStorage();
        consent.onResume();
        assertEquals(AudioManagerSettingsActivity.class.getName(), startedClass(consent));
        assertEquals(0, BaseActivity.permissionRequested);
    }

    @Test
    public void slidersSetTheirStreamsAndLongPressOpensThePasscodeScreen() {
        AudioManager audio = (AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE);
        AudioManagerSettingsActivity screen = Robolectric.buildActivity(AudioManagerSettingsActivity.class).setup().get();
        // Both arrays follow AudioManager stream order, 0 to 5: voice call, system, ring, music,
        // alarm, notification. This lets the loop index double as the stream type.
        int[] bars = {R.id.voiceCallBar, R.id.systemBar, R.id.ringBar, R.id.musicBar, R.id.alarmBar, R.id.notificationBar};
        int[] labels = {R.id.maxVoiceCallVol, R.id.maxSystemVol, R.id.maxRingVol, R.id.maxMusicVol, R.id.maxAlarmVol, R.id.maxNotificationVol};
        for (int stream = 0; stream < bars.length; stream++) {
            ((SeekBar) screen.findViewById(bars[stream])).setProgress(2);
            assertEquals(2, audio.getStreamVolume(stream));
            // Each label reads current over maximum, so for a stream whose maximum is m it shows
            // 2/m.
            assertEquals("2/" + audio.getStreamMaxVolume(stream),
                    ((TextView) screen.findViewById(labels[stream])).getText().toString());
        }

        // Ring volume is changed outside the screen, and the screen handles volume up by returning
        // true. The ring bar and its label then resync to the stream's value of 5.
        audio.setStreamVolume(AudioManager.STREAM_RING, 5, 0);
        assertTrue(screen.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
        assertEquals(5, ((SeekBar) screen.findViewById(R.id.ringBar)).getProgress());
        assertEquals("5/" + audio.getStreamMaxVolume(AudioManager.STREAM_RING),
                ((TextView) screen.findViewById(R.id.maxRingVol)).getText().toString());

        // A long press on imgl opens the passcode screen and finishes the disguise screen.
        assertTrue(screen.findViewById(R.id.imgl).performLongClick());
        assertEquals(NewPassCode.class.getName(), startedClass(screen));
        assertTrue(screen.isFinishing());
    }
}
