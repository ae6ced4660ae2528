/*
 * Exercises the vault's lock and recovery screens under Robolectric: the digit-pad lock screen,
 * fingerprint unlock through a shadowed FingerprintManager, the move of an old vault folder after
 * unlock, the forgot-passcode and security-question screens, ChangePasscode and the settings
 * screen. Most tests seed AppPreferences through prefs(), start a screen and click its views
 * directly. They then check stored preferences, MyApplication.isFakeMode, the AppStorage folders,
 * or the next intent the screen started through nextStarted(). Screens reached by an intent are
 * built from that same intent with open(), so each step of a flow is tied to the screen that
 * started it.
 */
package com.brilalor.audiomanagervault.secretvault;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import com.brilalor.audiomanagervault.secretvault.activities.ChangeDirActivity;
import com.brilalor.audiomanagervault.secretvault.activities.ChangePasscode;
import com.brilalor.audiomanagervault.secretvault.activities.ForgetPasscodeActivity;
import com.brilalor.audiomanagervault.secretvault.activities.HomeActivity;
import com.brilalor.audiomanagervault.secretvault.activities.NewPassCode;
import com.brilalor.audiomanagervault.secretvault.activities.SecurityQuestionActivity;
import com.brilalor.audiomanagervault.secretvault.activities.VaultSettingActivity;
import com.brilalor.audiomanagervault.secretvault.folders.AppPreferences;
import com.brilalor.audiomanagervault.secretvault.ui.AppStorage;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import devicestubs.AndroidKeyStoreProvider;

/** Passcode, fingerprint, migration, forgot passcode, security question, settings. */
public class PasscodeTest extends VaultTestBase {

    /**
     * Indexed by digit value, so digitIds[3] is the id of the 3 key; type() depends on this order.
     */
    private static final int[] digitIds = {R.id.number0, R.id.number1, R.id.number2, R.id.number3, R.id.number4,
            R.id.number5, R.id.number6, R.id.number7, R.id.number8, R.id.number9};

    private static NewPassCode lockScreen() {
        return Robolectric.buildActivity(NewPassCode.class).setup().get();
    }

    /**
     * Checks that the intent targets the expected class before building the screen, so a flow that
     * started the wrong screen fails here and not later at some view lookup.
     */
    private static <T extends Activity> T open(Class<T> type, Intent started) {
        assertEquals(type.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(type, started).setup().get();
    }

    /** Types on the lock screen's digit pad; 'x' presses Del. */
    private static void type(Activity lock, String keys) {
        for (char key : keys.toCharArray()) {
            // A digit picks its key by its value minus '0', so '7' - '0' = 7 selects number7. Any
            // character other than 'x' or a digit would index outside the array. For "12x234" the
            // keys are 1, 2, Del, 2, 3, 4, which leaves "1234".
            lock.findViewById(key == 'x' ? R.id.numberDelete : digitIds[key - '0']).performClick();
        }
    }

    /**
     * An unlock is judged by three signs together: the next started intent is HomeActivity, it
     * carries FROM_PASSCODE set to "YES", and the lock screen is finishing.
     */
    private static void assertUnlockedToHome(Activity lock) {
        Intent home = nextStarted(lock);
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        assertEquals("YES", home.getStringExtra("FROM_PASSCODE"));
        assertTrue(lock.isFinishing());
    }

    private static void fill(Activity screen, int fieldId, String text, int buttonId) {
        ((EditText) screen.findViewById(fieldId)).setText(text);
        screen.findViewById(buttonId).performClick();
    }

    /**
     * Returns null when the field has no error, so comparing the result with a message also fails
     * when validation let the input through.
     */
    private static String error(Activity screen, int fieldId) {
        CharSequence error = ((EditText) screen.findViewById(fieldId)).getError();
        return error == null ? null : error.toString();
    }

    @Test
    public void firstEntrySetsPasscode_rightOneUnlocks_wrongRefused_fakeOpensDecoy() {
        // With no passcode stored, the tip asks for one to be set; the first four digits typed
        // become the passcode and unlock at once.
        NewPassCode first = lockScreen();
        assertEquals(first.getString(R.string.passcode_tip_set),
                ((TextView) first.findViewById(R.id.tv_input_tip)).getText().toString());
        type(first, "12x234");
        assertEquals("1234", prefs().getString(AppPreferences.passcodeKey));
        assertUnlockedToHome(first);

        // Stores a fake passcode beside the real "1234" set above.
        prefs().putString(AppPreferences.fakePasscodeKey, "9999");
        NewPassCode lock = lockScreen();
        // A code that matches neither passcode shows the "Wrong!!" toast, starts nothing and
        // leaves the lock screen open.
        type(lock, "5555");
        assertEquals("Wrong!!", ShadowToast.getTextOfLatestToast());
        assertNull(nextStarted(lock));
        assertFalse(lock.isFinishing());

        // The fake passcode sets MyApplication.isFakeMode and switches AppStorage's folder getters
        // to the fake folders before going home.
        type(lock, "9999");
        assertTrue(MyApplication.isFakeMode);
        assertEquals(AppStorage.fakeImagesDir, AppStorage.getImagesFolder());
        assertEquals(AppStorage.fakeSettingsDir, AppStorage.getSettingsFolder());
        assertUnlockedToHome(lock);

        NewPassCode again = lockScreen();
        // The real passcode entered afterwards clears the flag and points the folders back at the
        // real ones.
        type(again, "1234");
        assertFalse(MyApplication.isFakeMode);
        assertEquals(AppStorage.imagesDir, AppStorage.getImagesFolder());
        assertUnlockedToHome(again);
    }

    @Test
    public void emptyStoredPasscodeLetsTheFirstEntrySetIt() {
        // An empty stored passcode is handled like a missing one, so the next four digits become
        // the passcode.
        prefs().putString(AppPreferences.passcodeKey, "");
        NewPassCode first = lockScreen();
        type(first, "2580");
        assertEquals("2580", prefs().getString(AppPreferences.passcodeKey));
        assertUnlockedToHome(first);
    }

    /**
     * Registers AndroidKeyStoreProvider, declares the fingerprint feature to the package manager,
     * and sets the shadow FingerprintManager to detected hardware with the given number of
     * enrolled fingerprints. The returned shadow lets a test report a scan result.
     */
    private static ShadowFingerprintManager fingerprintPhone(int enrolled) {
        AndroidKeyStoreProvider.register();
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_FINGERPRINT, true);
        ShadowFingerprintManager fingerprints = Shadow.extract(
                RuntimeEnvironment.getApplication().getSystemService(FingerprintManager.class));
        fingerprints.setIsHardwareDetected(true);
        fingerprints.setDefaultFingerprints(enrolled);
        return fingerprints;
    }

    /**
     * Gives the resource id the fingerprint image was created from, so a test can tell red_fingure
     * from setting_finger.
     */
    private static int shownImage(Activity lock) {
        return shadowOf(((ImageView) lock.findViewById(R.id.fingureImage)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void fingerprintSwitchedOnInSettingsUnlocks_unrecognisedStaysLocked() {
        ShadowFingerprintManager fingerprints = fingerprintPhone(1);
        prefs().putString(AppPreferences.passcodeKey, "1234");
        VaultSettingActivity settings = Robolectric.buildActivity(VaultSettingActivity.class).setup().get();
        // With one fingerprint enrolled, turning the switch on in settings stores
        // useFingerprintKey as true.
        settings.findViewById(R.id.switchFingerprint).performClick();
        assertTrue(prefs().getBoolean(AppPreferences.useFingerprintKey, false));

        NewPassCode lock = lockScreen();
        // A failed scan shows the red image. After 1100 ms it has gone back to setting_finger, and
        // nothing has been started.
        fingerprints.authenticationFails();
        assertEquals(R.drawable.red_fingure, shownImage(lock));
        idle(1100);
        assertEquals(R.drawable.setting_finger, shownImage(lock));
        assertNull(nextStarted(lock));

        fingerprints.authenticationSucceeds();
        // The unlock after a good scan happens only after a delay, which idle(600) covers before
        // the check.
        idle(600);
        assertUnlockedToHome(lock);
    }

    @Test
    public void fingerprintWithNoneEnrolledTurnsTheSwitchOff_passcodeStillUnlocks() {
        fingerprintPhone(0);
        prefs().putString(AppPreferences.passcodeKey, "1234");
        prefs().putBoolean(AppPreferences.useFingerprintKey, true);
        NewPassCode lock = lockScreen();
        // Reading with a default of true proves that the lock screen wrote false when it found no
        // enrolled fingerprints.
        assertFalse(prefs().getBoolean(AppPreferences.useFingerprintKey, true));
        type(lock, "1234");
        assertUnlockedToHome(lock);
    }

    @Test
    public void fingerprintScanStartsAgainWhenTheLockScreenResumes() {
        ShadowFingerprintManager fingerprints = fingerprintPhone(1);
        prefs().putString(AppPreferences.passcodeKey, "1234");
        prefs().putBoolean(AppPreferences.useFingerprintKey, true);
        ActivityController<NewPassCode> controller = Robolectric.buildActivity(NewPassCode.class).setup();
        // A scan reported after pause and resume still unlocks, so the scan is started again on
        // resume.
        controller.pause().resume();
        fingerprints.authenticationSucceeds();
        idle(600);
        assertUnlockedToHome(controller.get());
    }

    /**
     * Leaves the given photo and a decoy video in the old vault folder, each holding its own name,
     * then unlocks with the passcode and lets the migration screen run.
     */
    private ChangeDirActivity unlockWithOldFolder(File oldPhoto) throws Exception {
        // The migration's AsyncTasks run on the calling thread.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // The decoy file sits under FakeSampleAudioSettings/video in the old vault path; the photo
        // passed in sits under that same path.
        File oldDecoy = new File(MyApplication.vaultPath, "FakeSampleAudioSettings/video/b.mp4");
        for (File file : new File[]{oldPhoto, oldDecoy}) {
            file.getParentFile().mkdirs();
            // Each file holds its own name, so after the move its content shows which file ended
            // up where and that its bytes are unchanged.
            Files.write(file.toPath(), file.getName().getBytes(StandardCharsets.UTF_8));
        }
        prefs().putString(AppPreferences.passcodeKey, "1234");

        NewPassCode lock = lockScreen();
        type(lock, "1234");
        // While the old folder exists, unlocking starts ChangeDirActivity instead of HomeActivity;
        // idle(1100) lets the migration finish before the caller checks it.
        ChangeDirActivity migration = open(ChangeDirActivity.class, nextStarted(lock));
        idle(1100);
        return migration;
    }

    @Test
    public void oldFolderIsMigratedOnUnlockOnce_thenStraightToHome() throws Exception {
        ChangeDirActivity migration = unlockWithOldFolder(new File(MyApplication.vaultPath, "SampleAudioSettings/images/a.jpg"));
        Intent home = nextStarted(migration);
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        // The photo moves into imagesDir with AppStorage.encryptedSuffix appended, and its content
        // is unchanged.
        assertEquals("a.jpg", new String(Files.readAllBytes(
                new File(AppStorage.imagesDir, "a.jpg" + AppStorage.encryptedSuffix).toPath()), StandardCharsets.UTF_8));
        assertTrue(new File(AppStorage.fakeVideoDir, "b.mp4" + AppStorage.encryptedSuffix).isFile());
        // The decoy video goes to fakeVideoDir, and the whole old vault path is removed.
        assertFalse(new File(MyApplication.vaultPath).exists());

        // With the old folder gone, the next unlock goes straight to HomeActivity.
        NewPassCode next = lockScreen();
        type(next, "1234");
        assertUnlockedToHome(next);
    }

    @Test
    public void migrationThatCannotMoveAFileKeepsTheOldFolder() throws Exception {
        // a 255-character name fits the old folder, but not with the vault's suffix added
        File longName = new File(MyApplication.vaultPath, "SampleAudioSettings/images/" + "p".repeat(251) + ".jpg");
        // The migration still ends at HomeActivity and moves the video, but the photo it cannot
        // rename stays where it was, so the old folder is kept.
        ChangeDirActivity migration = unlockWithOldFolder(longName);
        assertEquals(HomeActivity.class.getName(), nextStarted(migration).getComponent().getClassName());
        assertTrue(new File(AppStorage.fakeVideoDir, "b.mp4" + AppStorage.encryptedSuffix).isFile());
        assertTrue(longName.isFile());
    }

    @Test
    public void forgotPasscode_answerChecked_thenChangePasscodeRulesAndNewPasscodeUnlocks() {
        prefs().putString(AppPreferences.passcodeKey, "1234");
        prefs().putString(AppPreferences.securityAnswerKey, "Rex");
        // Stores "Rex" as the answer to question index 2; the forget screen must preselect that
        // same question.
        prefs().putInt(AppPreferences.securityQuestionKey, 2);
        NewPassCode lock = lockScreen();
        lock.findViewById(R.id.tvForgetPasscode).performClick();
        ForgetPasscodeActivity forget = open(ForgetPasscodeActivity.class, nextStarted(lock));
        assertEquals(2, ((Spinner) forget.findViewById(R.id.spQuestionsForget)).getSelectedItemPosition());

        // An answer made only of spaces is refused with its own message before it is compared.
        fill(forget, R.id.txtbx_security_answer, "  ", R.id.btn_security_answer);
        assertEquals("Please enter answer", error(forget, R.id.txtbx_security_answer));
        fill(forget, R.id.txtbx_security_answer, "Max", R.id.btn_security_answer);
        assertEquals("Incorrect answer", error(forget, R.id.txtbx_security_answer));
        // A wrong answer shows an error and starts nothing.
        assertNull(nextStarted(forget));
        // "rex" is accepted against the stored "Rex", so the answer is compared without regard to
        // case.
        fill(forget, R.id.txtbx_security_answer, "rex", R.id.btn_security_answer);
        ChangePasscode change = open(ChangePasscode.class, nextStarted(forget));

        // ChangePasscode checks in this order: a new code of four digits, then a re-entered code,
        // then that the two match. The stored passcode stays "1234" until all three checks pass.
        fill(change, R.id.edtNewpasscode, "12", R.id.btnChangepasscode);
        assertEquals("Enter new 4 digit passcode", error(change, R.id.edtNewpasscode));
        fill(change, R.id.edtNewpasscode, "4321", R.id.btnChangepasscode);
        assertEquals("Re-enter new 4 digit passcode", error(change, R.id.edtReenterNewpasscode));
        fill(change, R.id.edtReenterNewpasscode, "4322", R.id.btnChangepasscode);
        assertEquals("Passcode and confirm passcode not match", error(change, R.id.edtReenterNewpasscode));
        assertEquals("1234", prefs().getString(AppPreferences.passcodeKey));
        fill(change, R.id.edtReenterNewpasscode, "4321", R.id.btnChangepasscode);
        // Success starts the lock screen again; the old passcode is now refused and the new one
        // unlocks.
        NewPassCode relock = open(NewPassCode.class, nextStarted(change));
        type(relock, "1234");
        assertEquals("Wrong!!", ShadowToast.getTextOfLatestToast());
        type(relock, "4321");
        assertUnlockedToHome(relock);
    }

    @Test
    public void securityQuestionFromSettings_emptyRefused_savedAnswerIsChecked_returnsToSettings() {
        VaultSettingActivity settings = Robolectric.buildActivity(VaultSettingActivity.class).setup().get();
        settings.findViewById(R.id.tvSecurityQuestion).performClick();
        SecurityQuestionActivity question = open(SecurityQuestionActivity.class, nextStarted(settings));
        ActionBar actionBar = question.getSupportActionBar();
        // Opened from settings, the question screen shows an up button.
        assertTrue((actionBar.getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
        ((Spinner) question.findViewById(R.id.security_question_spinner)).setSelection(3);
        // The idle lets the spinner deliver its selection of index 3 before the answer is saved.
        idle(100);

        fill(question, R.id.txtbx_security_question, " ", R.id.btn_security_question);
        assertEquals("Enter answer of question", error(question, R.id.txtbx_security_question));
        assertFalse(question.isFinishing());
        fill(question, R.id.txtbx_security_question, "Paris", R.id.btn_security_question);
        // Saved from settings, the screen only finishes and starts nothing, which returns the user
        // to settings.
        assertTrue(question.isFinishing());
        assertNull(nextStarted(question));

        ForgetPasscodeActivity forget = Robolectric.buildActivity(ForgetPasscodeActivity.class).setup().get();
        // A fresh forget screen preselects index 3 and accepts "paris" in lower case, so both the
        // question and the answer were stored.
        assertEquals(3, ((Spinner) forget.findViewById(R.id.spQuestionsForget)).getSelectedItemPosition());
        fill(forget, R.id.txtbx_security_answer, "paris", R.id.btn_security_answer);
        assertEquals(ChangePasscode.class.getName(), nextStarted(forget).getComponent().getClassName());
    }

    @Test
    public void securityQuestionFromHomeReminderGoesOnToHome() {
        prefs().putBoolean(AppPreferences.agreementKey, true);
        // Built with no FromSetting extra, the question screen goes on to HomeActivity once the
        // answer is saved.
        SecurityQuestionActivity question = Robolectric.buildActivity(SecurityQuestionActivity.class).setup().get();
        fill(question, R.id.txtbx_security_question, "Paris", R.id.btn_security_question);
        assertEquals(HomeActivity.class.getName(), nextStarted(question).getComponent().getClassName());
        assertTrue(question.isFinishing());
    }

    @Test
    public void settingsItemsDoWhatTheySay() {
        VaultSettingActivity settings = Robolectric.buildActivity(VaultSettingActivity.class).setup().get();
        settings.findViewById(R.id.switchFingerprint).performClick();
        settings.findViewById(R.id.switchFingerprint).performClick();
        // Two clicks turn the switch on and then off; reading with a default of true proves that
        // false was written.
        assertFalse(prefs().getBoolean(AppPreferences.useFingerprintKey, true));

        settings.findViewById(R.id.tvChangePasscode).performClick();
        assertEquals(ChangePasscode.class.getName(), nextStarted(settings).getComponent().getClassName());
        settings.findViewById(R.id.tvSecurityQuestion).performClick();
        // The security question item sends the FromSetting extra, which makes the question screen
        // return to settings instead of going home.
        assertTrue(nextStarted(settings).hasExtra("FromSetting"));

        // The fake passcode field follows the same rules and messages as ChangePasscode, and
        // nothing is stored until both entries match.
        fill(settings, R.id.edtFakePasscode, "77", R.id.btnFakePasscode);
        assertEquals("Enter new 4 digit passcode", error(settings, R.id.edtFakePasscode));
        fill(settings, R.id.edtFakePasscode, "7777", R.id.btnFakePasscode);
        assertEquals("Re-enter new 4 digit passcode", error(settings, R.id.edtReenterFakePasscode));
        fill(settings, R.id.edtReenterFakePasscode, "7778", R.id.btnFakePasscode);
        assertEquals("Passcode and confirm passcode not match", error(settings, R.id.edtReenterFakePasscode));
        assertNull(prefs().getString(AppPreferences.fakePasscodeKey));
        fill(settings, R.id.edtReenterFakePasscode, "7777", R.id.btnFakePasscode);
        assertEquals("7777", prefs().getString(AppPreferences.fakePasscodeKey));

        prefs().putString(AppPreferences.passcodeKey, "1234");
        NewPassCode lock = lockScreen();
        // The fake passcode saved in settings opens decoy mode from the lock screen.
        type(lock, "7777");
        assertTrue(MyApplication.isFakeMode);
        assertUnlockedToHome(lock);
    }

    @Test
    public void migrationScreenClearsExitingWhenSettingsReturnOk() {
        ChangeDirActivity migration = Robolectric.buildActivity(ChangeDirActivity.class).setup().get();
        migration.exiting = true;
        // A RESULT_OK result for request code 1112 clears the exiting flag that was set just
        // before.
        migration.onActivityResult(1112, Activity.RESULT_OK, null);
        assertFalse(migration.exiting);
    }
}
