/*
 * Drives the vault home screen under Robolectric and checks several things: where each tile, menu
 * item and dialog leads; how the launch counters kept in preferences advance and reset; how the
 * rating dialog branches by star count to the store listing or to a feedback dialog; and that the
 * feedback screen sends mail through a chooser. Tests seed preferences before building
 * HomeActivity through launch, because the activity reads them during setup. Started intents are
 * consumed one at a time through nextStarted, so clicks and their assertions must stay in the same
 * order. The ad checks expect banners to stay GONE and the interstitial counter to stay unchanged.
 */
package com.brilalor.audiomanagervault.secretvault;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import com.brilalor.audiomanagervault.secretvault.activities.AudioGalleryActivity;
import com.brilalor.audiomanagervault.secretvault.activities.AudioManagerSettingsActivity;
import com.brilalor.audiomanagervault.secretvault.activities.HiddenAudioActivity;
import com.brilalor.audiomanagervault.secretvault.activities.HidePhotoVideoActivity;
import com.brilalor.audiomanagervault.secretvault.activities.HomeActivity;
import com.brilalor.audiomanagervault.secretvault.activities.SecurityQuestionActivity;
import com.brilalor.audiomanagervault.secretvault.activities.VaultSettingActivity;
import com.brilalor.audiomanagervault.secretvault.activities.VidGalleryActivity;
import com.brilalor.audiomanagervault.secretvault.activities.splash_screen;
import com.brilalor.audiomanagervault.secretvault.folders.AppPreferences;
import com.brilalor.audiomanagervault.secretvault.notes.ListNotesActivity;
import com.brilalor.audiomanagervault.secretvault.ui.InfoDialog;
import com.brilalor.audiomanagervault.secretvault.ui.RatingDialog;
import com.brilalor.gallaryvault.safegallery.gallerylocker.videolocker.hidephotovideo.activities.FeedbackActivity;

import devicestubs.MediaStoreProvider;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** The vault home, rating, feedback and the ad stand-in. */
public class HomeTest extends VaultTestBase {

    /**
     * Runs HomeActivity through its full setup lifecycle. Passing true adds FROM_PASSCODE set to
     * YES, and the counter test shows that only such launches are counted; launches with false
     * leave both counters at 0.
     */
    private static HomeActivity launch(boolean fromPasscode) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class);
        if (fromPasscode) {
            intent.putExtra("FROM_PASSCODE", "YES");
        }
        return Robolectric.buildActivity(HomeActivity.class, intent).setup().get();
    }

    /**
     * Consumes the next intent the activity started and checks its target class and its Type
     * extra. A null type asserts that the extra is absent, because getStringExtra returns null in
     * that case.
     */
    private static void assertOpens(Activity from, Class<?> screen, String type) {
        Intent started = nextStarted(from);
        assertEquals(screen.getName(), started.getComponent().getClassName());
        assertEquals(type, started.getStringExtra("Type"));
    }

    /**
     * Searches the dialog's own window, so ids must belong to the dialog layout, not the activity.
     */
    private static void click(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
    }

    /** Opens the rating dialog from its tile and rates with the given stars. */
    private static RatingDialog rate(HomeActivity home, float stars) {
        home.findViewById(R.id.ivRateMenu).performClick();
        RatingDialog rating = (RatingDialog) ShadowDialog.getLatestDialog();
        // The positive button starts disabled before any stars are chosen, so setting the rating
        // is what lets the click below take effect.
        assertFalse(rating.findViewById(R.id.btnIswiftPositive).isEnabled());
        ((RatingBar) rating.findViewById(R.id.rb)).setRating(stars);
        click(rating, R.id.btnIswiftPositive);
        assertFalse(rating.isShowing());
        return rating;
    }

    @Test
    public void tilesOpenTheirScreens() {
        // Storing first_time_open as true marks the security setup as already offered, so no setup
        // dialog interrupts the tile clicks.
        prefs().putBoolean("first_time_open", true);
        HomeActivity home = launch(false);
        // Each click is asserted at once because intents are taken in start order. ivIA and aaa
        // open the same screen and differ only in the Type extra.
        home.findViewById(R.id.ivIA).performClick();
        assertOpens(home, HidePhotoVideoActivity.class, "Image");
        home.findViewById(R.id.aaa).performClick();
        assertOpens(home, HidePhotoVideoActivity.class, "Video");
        home.findViewById(R.id.ivOpenMusic).performClick();
        assertOpens(home, HiddenAudioActivity.class, null);
        home.findViewById(R.id.ivNotesMaker).performClick();
        assertOpens(home, ListNotesActivity.class, null);
        home.findViewById(R.id.ivSettingsMenu).performClick();
        assertOpens(home, VaultSettingActivity.class, null);
    }

    @Test
    public void firstLaunchAsksForSecurityQuestion() {
        // With no first_time_open stored, a passcode launch shows the security setup dialog after
        // a short delay, which idle(300) lets run.
        HomeActivity home = launch(true);
        idle(300);
        InfoDialog dialog = (InfoDialog) ShadowDialog.getLatestDialog();
        assertEquals("Security setup", ((TextView) dialog.findViewById(R.id.tvInfoTitle)).getText().toString());
        click(dialog, R.id.btnInfoOk);
        assertOpens(home, SecurityQuestionActivity.class, null);
        assertFalse(dialog.isShowing());
        // Accepting the dialog stores first_time_open, which the other tests seed to skip this
        // dialog.
        assertTrue(prefs().getBoolean("first_time_open", false));
        // the first launch counts nothing
        assertEquals(0, prefs().getInt("rate_counter"));
    }

    @Test
    public void countedLaunchesAdvanceCountersAndNinthAsksForRating() {
        prefs().putBoolean("first_time_open", true);
        // A launch without the passcode extra counts nothing and shows no dialog.
        launch(false);
        idle(300);
        assertEquals(0, prefs().getInt("rate_counter"));
        assertNull(ShadowDialog.getLatestDialog());
        // Worked trace: launches 1 to 3 raise sequerity_counter to 1, 2 and 3. Launches 4 to 8
        // find it at 3, keep it there and show the security reminder. Meanwhile rate_counter
        // climbs from 1 to 8.
        for (int launch = 1; launch <= 8; launch++) {
            launch(true);
            idle(300);
            assertEquals(launch, prefs().getInt("rate_counter"));
            assertEquals(Math.min(launch, 3), prefs().getInt("sequerity_counter"));
            // the launch that finds sequerity_counter at 3 reminds instead of advancing it
            assertEquals(launch >= 4, ShadowDialog.getLatestDialog() instanceof InfoDialog);
        }
        InfoDialog reminder = (InfoDialog) ShadowDialog.getLatestDialog();
        // Cancelling the reminder resets sequerity_counter to 0.
        click(reminder, R.id.btnInfoCancel);
        assertEquals(0, prefs().getInt("sequerity_counter"));

        // The ninth counted launch finds rate_counter at 8, so it shows the rating dialog and
        // zeroes rate_counter. On this launch sequerity_counter stays at 0 rather than advancing.
        launch(true);
        idle(300);
        assertTrue(ShadowDialog.getLatestDialog() instanceof RatingDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(0, prefs().getInt("rate_counter"));
        assertEquals(0, prefs().getInt("sequerity_counter"));
    }

    @Test
    public void shareAndBack() {
        prefs().putBoolean("first_time_open", true);
        HomeActivity home = launch(false);
        // clickMenuItem returns true only when the options menu handles the id. The share text
        // must end with the store listing address built from the app's own package name.
        assertTrue(shadowOf(home).clickMenuItem(R.id.m_share_app));
        Intent chooser = nextStarted(home);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith(
                "https://play.google.com/store/apps/details?id=" + home.getPackageName()));

        // Back does not just close the vault: it starts the disguise settings screen with
        // CLEAR_TOP and finishes home.
        home.onBackPressed();
        Intent disguise = nextStarted(home);
        assertEquals(AudioManagerSettingsActivity.class.getName(), disguise.getComponent().getClassName());
        assertTrue((disguise.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertTrue(home.isFinishing());
    }

    @Test
    public void fiveStarsOpenTheStoreListing() {
        prefs().putBoolean("first_time_open", true);
        // rate_counter starts at 5 so the test can show that a 5-star rating resets it to 0.
        prefs().putInt("rate_counter", 5);
        HomeActivity home = launch(false);
        // Robolectric does not check by default whether an intent resolves, so the market intent
        // is recorded as started.
        rate(home, 5f);
        assertEquals("market://details?id=" + home.getPackageName(), nextStarted(home).getDataString());
        assertEquals(0, prefs().getInt("rate_counter"));

        // without a store app the web listing opens instead
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        Intent web = new Intent(Intent.ACTION_VIEW,
                Uri.parse("http://play.google.com/store/apps/details?id=" + home.getPackageName()));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        shadowOf(home.getPackageManager()).addResolveInfoForIntent(web, browser);
        rate(home, 5f);
        assertEquals(web.getData(), nextStarted(home).getData());
    }

    @Test
    public void fewerStarsLeadToFeedbackScreen() {
        prefs().putBoolean("first_time_open", true);
        HomeActivity home = launch(false);
        // Three stars open a feedback dialog that carries the same rating over; cancelling it
        // starts nothing.
        rate(home, 3f);
        Dialog feedback = ShadowDialog.getLatestDialog();
        assertEquals(3f, ((RatingBar) feedback.findViewById(R.id.rbRateFeedback)).getRating(), 0f);
        click(feedback, R.id.btnRateFeedbackCancel);
        assertFalse(feedback.isShowing());
        assertNull(nextStarted(home));

        // Two stars lead to feedback again, and confirming this time starts FeedbackActivity.
        rate(home, 2f);
        feedback = ShadowDialog.getLatestDialog();
        click(feedback, R.id.btnRateFeedback);
        assertFalse(feedback.isShowing());
        assertEquals(FeedbackActivity.class.getName(), nextStarted(home).getComponent().getClassName());
    }

    @Test
    public void feedbackMailsTheTypedText() {
        FeedbackActivity screen = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        View submit = screen.findViewById(R.id.btnSubmitFeedback);
        EditText text = screen.findViewById(R.id.edtFeedback);
        // Submit is enabled only when the text has non-blank content. Empty and whitespace-only
        // text keep it disabled, while surrounding spaces around real text are allowed.
        assertFalse(submit.isEnabled());
        text.setText("   ");
        assertFalse(submit.isEnabled());
        text.setText("  Please add folders  ");
        assertTrue(submit.isEnabled());
        text.setText("");
        assertFalse(submit.isEnabled());
        text.setText("Please add folders");
        submit.performClick();

        // The chooser is read as a started-for-result intent so that receiveResult below can
        // deliver a result to it.
        ShadowActivity.IntentForResult sent = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, sent.intent.getAction());
        Intent mail = sent.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:", mail.getDataString());
        // The body begins with the typed text followed by a newline; anything appended after that
        // is not checked.
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).startsWith("Please add folders\n"));
        // whatever the mail app answers, the screen closes
        shadowOf(screen).receiveResult(sent.intent, Activity.RESULT_CANCELED, null);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void adsRunThroughTheStandInAndShowNothing() {
        // showAdKey is set to 1 here, and the home checks at the end expect it to still be 1.
        prefs().putInt(AppPreferences.showAdKey, 1);
        splash_screen splash = Robolectric.buildActivity(splash_screen.class).setup().get();
        // The splash sets _ready_to_show during setup. With no storage permission granted, by 2500
        // ms it has finished and opened the consent screen.
        assertTrue(prefs().getBoolean("_ready_to_show", false));
        idle(2500);
        assertTrue(splash.isFinishing());
        assertEquals(com.brilalor.audiomanagervault.secretvault.activities.PermissionActivity.class.getName(),
                nextStarted(splash).getComponent().getClassName());

        prefs().putBoolean("first_time_open", true);
        prefs().putString(AppPreferences.securityAnswerKey, "blue");
        // With first_time_open and a security answer stored, this passcode launch should show no
        // dialog. The null dialog below therefore reflects only the absence of an ad.
        HomeActivity home = launch(true);
        idle(1000);
        assertEquals(View.GONE, home.findViewById(R.id.tmplate).getVisibility());
        assertNull(nextStarted(home));
        assertNull(ShadowDialog.getLatestDialog());
        // a shown interstitial would have reset the counter
        assertEquals(1, prefs().getInt(AppPreferences.showAdKey));
    }

    @Test
    public void bannerScreensShowNoAd() {
        // Registers a test content provider under the MediaStore authority and grants storage
        // before any screen is built.
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        grantStorage();
        Intent photos = new Intent(RuntimeEnvironment.getApplication(), HidePhotoVideoActivity.class)
                .putExtra("Type", "Image");
        // Each screen is paired with the id of its own banner view.
        assertBannerHidden(Robolectric.buildActivity(HidePhotoVideoActivity.class, photos), R.id.adView2);
        assertBannerHidden(Robolectric.buildActivity(HiddenAudioActivity.class), R.id.adView3);
        assertBannerHidden(Robolectric.buildActivity(ListNotesActivity.class), R.id.adViewNote);
        assertBannerHidden(Robolectric.buildActivity(VidGalleryActivity.class), R.id.videoA);
        assertBannerHidden(Robolectric.buildActivity(AudioGalleryActivity.class), R.id.photo);
    }

    private static void assertBannerHidden(ActivityController<? extends Activity> screen, int adView) {
        screen.setup();
        idle(1000);
        assertEquals(View.GONE, screen.get().findViewById(adView).getVisibility());
        // Ends each screen's lifecycle before the next screen is built.
        screen.pause().stop().destroy();
    }
}
