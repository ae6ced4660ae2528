/*
 * Runs the vault's home screen: taps on its tiles open the photo, video, audio, notes and settings
 * screens, and each launch decides which single prompt, if any, to show. Two counters kept in the
 * inherited appPreferences drive that choice: rate_counter picks the launch that gets a rating
 * dialog, and sequerity_counter spaces out reminders to set a security question while no answer is
 * stored. Both advance only when the launching intent carries FROM_PASSCODE set to YES. When no
 * prompt is shown, loadInterstitialAd may show an interstitial. Back navigation hands off to
 * AudioManagerSettingsActivity and finishes this screen.
 */
package com.brilalor.audiomanagervault.secretvault.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.ads.InterstitialAd;
import com.brilalor.audiomanagervault.secretvault.MyApplication;
import com.brilalor.audiomanagervault.secretvault.R;
import com.brilalor.audiomanagervault.secretvault.RateFeedbackDialog;
import com.brilalor.audiomanagervault.secretvault.admanager.googleads.AdManager;
import com.brilalor.audiomanagervault.secretvault.folders.AppPreferences;
import com.brilalor.audiomanagervault.secretvault.notes.ListNotesActivity;
import com.brilalor.audiomanagervault.secretvault.ui.InfoDialog;
import com.brilalor.audiomanagervault.secretvault.ui.PermissionActivity;
import com.brilalor.audiomanagervault.secretvault.ui.RatingDialog;
import com.brilalor.gallaryvault.safegallery.gallerylocker.videolocker.hidephotovideo.activities.FeedbackActivity;

public class HomeActivity extends PermissionActivity implements View.OnClickListener {

    /**
     * Scratch field reused by the notes and music cases in onClick; it only holds the most recent
     * intent started from those tiles.
     */
    Intent intent;
    Toolbar toolbar;
    /**
     * Kept as a field so the object passed to AdManager.loadInterstitialAd stays referenced while
     * its callback is pending; each new load replaces it.
     */
    private InterstitialAd interstitialAd;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.home_activity);
        MyApplication.initialize();

        toolbar = findViewById(R.id.tool_bar);
        setupToolbar(toolbar);
        setActionBarTitle("Vault");
        // first_time_open is false only on the very first launch, whose else branch sets it, so
        // that launch never counts toward rating or ads.
        if (appPreferences.getBoolean("first_time_open", false)) {
            String stringExtra = getIntent().getStringExtra("FROM_PASSCODE");
            // The comparison ignores case; a missing extra skips every counter, prompt and ad
            // below.
            if (stringExtra != null && stringExtra.equalsIgnoreCase("YES")) {
                // The check comes before the increment, so from 0 the counter reaches 8 on the
                // eighth counted launch and the dialog appears on the ninth. That launch shows no
                // security reminder and no ad.
                if (appPreferences.getInt("rate_counter") == 8) {
                    // Reset before the dialog is built, so even if construction throws and is
                    // swallowed below, the next cycle starts again from 0.
                    appPreferences.putInt("rate_counter", 0);
                    try {
                        RatingDialog ratingDialog = new RatingDialog(this);
                        // A dialog needs a live window, so nothing is shown while the activity is
                        // finishing; the counter stays reset either way.
                        if (!isFinishing()) {
                            ratingDialog.show();
                            ratingDialog.hideThirdButton();
                            ratingDialog.listener = new RatingDialog.RatingListener() {
                                @Override
                                public void onRate(float rating) {
                                    appPreferences.putInt("rate_counter", 0);
                                    // Only a full five-star rating goes to the store listing; any
                                    // lower value opens RateFeedbackDialog carrying that rating.
                                    if (rating == 5.0f) {
                                        ratingDialog.dismiss();
                                        HomeActivity.this.openStoreListing();
                                        return;
                                    }
                                    HomeActivity.this.showRatingDialog(rating);
                                    ratingDialog.dismiss();
                                }

                                @Override
                                public void onNegativeClick() {
                                    appPreferences.putInt("rate_counter", 0);
                                    ratingDialog.dismiss();
                                }

                                @Override
                                public void onThirdClick() {
                                    appPreferences.putInt("rate_counter", 0);
                                    ratingDialog.dismiss();
                                }
                            };
                        }
                    } catch (Throwable th) {
                        th.printStackTrace();
                    }
                } else {
                    // Every counted launch that does not show the rating dialog advances
                    // rate_counter by one.
                    int rateCount = appPreferences.getInt("rate_counter") + 1;
                    appPreferences.putInt("rate_counter", rateCount);
                    // A null stored answer means no security question is set yet; once one exists,
                    // the launch goes straight to the interstitial check.
                    if (appPreferences.getString(AppPreferences.securityAnswerKey) == null) {
                        String stringExtra2 = getIntent().getStringExtra("FROM_PASSCODE");
                        if (stringExtra2 != null && stringExtra2.equalsIgnoreCase("YES")) {
                            // Until a security question is set, ask again on every fourth unlock
                            int securityCount = appPreferences.getInt("sequerity_counter");
                            // Worked example: launches finding 0, 1 and 2 store 1, 2 and 3 and may
                            // each show an ad; the launch finding 3 shows the reminder instead and
                            // leaves the counter for the dialog buttons to reset.
                            if (securityCount == 3) {
                                // Posting the dialog with a 300 ms delay lets onCreate return
                                // first; isFinishing is checked again inside because the user may
                                // leave during the wait.
                                new Handler().postDelayed(() -> {
                                    if (!HomeActivity.this.isFinishing()) {
                                        InfoDialog infoDialog = new InfoDialog(HomeActivity.this);
                                        infoDialog.show();
                                        // Not cancelable, so the user must press a button, and
                                        // both buttons reset sequerity_counter to 0 whatever the
                                        // choice.
                                        infoDialog.setCancelable(false);
                                        infoDialog.setTitle("Security setup");
                                        infoDialog.setMessageText("Set your security question, it may help you for password recovery in case you forgot your password.");
                                        infoDialog.setOkText("Setup Now");
                                        infoDialog.setCancelText("Later");
                                        infoDialog.listener = new InfoDialog.ButtonListener() {
                                            @Override
                                            public void onOk() {
                                                infoDialog.dismiss();
                                                appPreferences.putInt("sequerity_counter", 0);
                                                startActivity(new Intent(HomeActivity.this, SecurityQuestionActivity.class));
                                            }

                                            @Override
                                            public void onCancel() {
                                                infoDialog.dismiss();
                                                appPreferences.putInt("sequerity_counter", 0);
                                            }
                                        };
                                    }
                                }, 300);
                            } else {
                                int nextSecurityCount = securityCount + 1;
                                // Wraps any stored value above 3 back to 0, keeping the counter
                                // within 0 to 3.
                                if (nextSecurityCount > 3) {
                                    nextSecurityCount = 0;
                                }
                                appPreferences.putInt("sequerity_counter", nextSecurityCount);
                                loadInterstitialAd();
                            }
                        }
                    } else {
                        loadInterstitialAd();
                    }
                }
            }
        } else {
            // Set first so later launches take the counted branch above.
            appPreferences.putBoolean("first_time_open", true);
            if (appPreferences.getString(AppPreferences.securityAnswerKey) == null) {
                // Same reminder as the counted path, shown on the very first launch whenever no
                // answer is stored, without consulting sequerity_counter.
                new Handler().postDelayed(() -> {
                    if (!HomeActivity.this.isFinishing()) {
                        InfoDialog infoDialog = new InfoDialog(HomeActivity.this);
                        infoDialog.show();
                        infoDialog.setCancelable(false);
                        infoDialog.setTitle("Security setup");
                        infoDialog.setMessageText("Set your security question, it may help you for password recovery in case you forgot your password.");
                        infoDialog.setOkText("Setup Now");
                        infoDialog.setCancelText("Later");
                        infoDialog.listener = new InfoDialog.ButtonListener() {
                            @Override
                            public void onOk() {
                                infoDialog.dismiss();
                                appPreferences.putInt("sequerity_counter", 0);
                                startActivity(new Intent(HomeActivity.this, SecurityQuestionActivity.class));
                            }

                            @Override
                            public void onCancel() {
                                infoDialog.dismiss();
                                appPreferences.putInt("sequerity_counter", 0);
                            }
                        };
                    }
                }, 300);
            }
        }

        // Runs on every launch, whichever branch ran above, as do the tile listeners below.
        AdManager.loadNativeAd(this, findViewById(R.id.tmplate));

        findViewById(R.id.ivIA).setOnClickListener(this);
        findViewById(R.id.aaa).setOnClickListener(this);
        findViewById(R.id.ivOpenMusic).setOnClickListener(this);
        findViewById(R.id.ivNotesMaker).setOnClickListener(this);
        findViewById(R.id.ivSettingsMenu).setOnClickListener(this);
        findViewById(R.id.ivRateMenu).setOnClickListener(this);
    }

    private void loadInterstitialAd() {
        // When _ready_to_show is false, nothing is loaded or shown.
        if (appPreferences.getBoolean("_ready_to_show", false)) {
            // An ad that is already ready is shown after 500 ms; otherwise a new load starts and
            // the ad is shown from its callback.
            if (AdManager.AdStatus.readiness.isReady()) {
                new Handler().postDelayed(() -> {
                    if (!HomeActivity.this.isFinishing()) {
                        MyApplication application = MyApplication.getInstance();
                        // showAdKey is reset even when adsEnabled is false; in the load path below
                        // the reset goes through appPreferences instead of the application's
                        // prefs.
                        application.prefs.putInt(AppPreferences.showAdKey, 0);
                        if (application.adsEnabled) {
                            AdManager.showInterstitialAd();
                        }
                    }
                }, 500);
            } else {
                interstitialAd = new InterstitialAd(this);
                // Only a successful load on a still-running activity leads to a show.
                AdManager.loadInterstitialAd(interstitialAd, hasInterstitialAdLoaded -> {
                    if (hasInterstitialAdLoaded) {
                        if (!HomeActivity.this.isFinishing()) {
                            HomeActivity.this.appPreferences.putInt(AppPreferences.showAdKey, 0);
                            AdManager.showInterstitialAd();
                        }
                    }
                });
            }
        }
    }

    /**
     * Second-stage dialog for ratings below five, called from both rating flows; it displays the
     * given rating and offers FeedbackActivity, while cancelling just dismisses.
     */
    public void showRatingDialog(float rating) {
        RateFeedbackDialog rateFeedbackDialog = new RateFeedbackDialog(this);
        rateFeedbackDialog.show();
        rateFeedbackDialog.setRating(rating);
        rateFeedbackDialog.listener = new RateFeedbackDialog.RateFeedbackListener() {
            @Override
            public void onFeedback() {
                rateFeedbackDialog.dismiss();
                HomeActivity.this.startActivity(new Intent(HomeActivity.this, FeedbackActivity.class));
            }

            @Override
            public void onCancel() {
                rateFeedbackDialog.dismiss();
            }
        };
    }

    /**
     * Tries the market scheme first; if starting it throws, the catch retries with the web listing
     * for the same package name.
     */
    public void openStoreListing() {
        try {
            startActivitySafely(new Intent("android.intent.action.VIEW", Uri.parse("market://details?id=" + getPackageName())));
        } catch (Exception unused) {
            startActivitySafely(new Intent("android.intent.action.VIEW", Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName())));
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // aaa and ivIA open the same HidePhotoVideoActivity; only the Type extra, Video or
            // Image, differs between them.
            case R.id.aaa:
                Intent videoIntent = new Intent(getApplicationContext(), HidePhotoVideoActivity.class);
                videoIntent.putExtra("Type", "Video");
                startActivity(videoIntent);
                break;
            case R.id.ivIA:
                // A failure to start is logged and the tap then does nothing.
                try {
                    Intent imageIntent = new Intent(getApplicationContext(), HidePhotoVideoActivity.class);
                    imageIntent.putExtra("Type", "Image");
                    startActivity(imageIntent);
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
            case R.id.ivNotesMaker:
                intent = new Intent(getApplicationContext(), ListNotesActivity.class);
                startActivity(intent);
                break;
            case R.id.ivOpenMusic:
                intent = new Intent(getApplicationContext(), HiddenAudioActivity.class);
                startActivity(intent);
                break;
            case R.id.ivRateMenu:
                // Manual rating bypasses rate_counter's value and resets it to 0 on every outcome,
                // postponing the automatic prompt by a full cycle.
                RatingDialog ratingDialog = new RatingDialog(this);
                ratingDialog.show();
                ratingDialog.hideThirdButton();
                ratingDialog.listener = new RatingDialog.RatingListener() {
                    @Override
                    public void onRate(float rating) {
                        if (rating == 5.0f) {
                            ratingDialog.dismiss();
                            HomeActivity.this.openStoreListing();
                        } else {
                            HomeActivity.this.showRatingDialog(rating);
                            ratingDialog.dismiss();
                        }
                        HomeActivity.this.appPreferences.putInt("rate_counter", 0);
                    }

                    @Override
                    public void onNegativeClick() {
                        HomeActivity.this.appPreferences.putInt("rate_counter", 0);
                        ratingDialog.dismiss();
                    }

                    @Override
                    public void onThirdClick() {
                        HomeActivity.this.appPreferences.putInt("rate_counter", 0);
                        ratingDialog.dismiss();
                    }
                };
                break;
            case R.id.ivSettingsMenu:
                startActivity(new Intent(this, VaultSettingActivity.class));
                break;
        }
    }

    @Override
    public void onBackPressed() {

        try {
            // Starts AudioManagerSettingsActivity with a launch flag instead of returning to a
            // previous screen; the catch still finishes, so this screen closes even if the start
            // throws.
            startActivity(new Intent(this, AudioManagerSettingsActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
            finish();
        } catch (Throwable throwable) {
            finish();
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.home_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            // The toolbar's up arrow reuses the back behaviour.
            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.m_share_app:
                Intent intent = new Intent();
                intent.setAction("android.intent.action.SEND");
                intent.setType("text/plain");
                // The share text builds its store link from getPackageName at run time and is sent
                // through a chooser.
                intent.putExtra("android.intent.extra.TEXT", "Check out " + getResources().getString(R.string.app_name) + ", app for hide media. https://play.google.com/store/apps/details?id=" + getPackageName());
                startActivity(Intent.createChooser(intent, "Share " + getResources().getString(R.string.app_name)));
                break;
        }
        // Returns true for every item, including unhandled ones, so every selection is reported as
        // consumed.
        return true;
    }
}
