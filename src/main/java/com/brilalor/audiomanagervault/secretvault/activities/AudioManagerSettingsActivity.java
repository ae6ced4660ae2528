/*
 * Shows a seek bar and a "level/max" label for each of six audio streams, reads their levels from
 * the system AudioManager on create and resume, and writes a level back whenever a bar moves.
 * Volume keys are handled here instead of by the system: after adjusting the volume, the activity
 * compares each bar with its stream's live level in a fixed order and updates the first bar that
 * differs. The static level and max fields hold what the labels show and are shared by every
 * callback. A long press on the background layout opens NewPassCode and finishes this screen. A
 * saved tooltip flag chooses between a dimmed background with a banner and a plain one.
 */
package com.brilalor.audiomanagervault.secretvault.activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.brilalor.audiomanagervault.secretvault.MyApplication;
import com.brilalor.audiomanagervault.secretvault.R;
import com.brilalor.audiomanagervault.secretvault.folders.AppPreferences;
import com.brilalor.audiomanagervault.secretvault.ui.PermissionActivity;

public class AudioManagerSettingsActivity extends PermissionActivity
        implements SeekBar.OnSeekBarChangeListener {
    LinearLayout bannerLayout;
    LinearLayout imageLayout;
    LinearLayout tooltipLayout;
    /**
     * Static and set once in onCreate, then used by onKeyDown, onProgressChanged and onResume; it
     * stays null until the first onCreate runs.
     */
    static AudioManager audioManager = null;
    SeekBar alarmBar;
    /**
     * Each stream has a max/level pair of statics, and its label always shows them as level + "/"
     * + max, e.g. "7/15".
     */
    static int alarmMaxVolume = 0;

    static int alarmVolume = 0;
    SeekBar musicBar;
    TextView maxMusicVolText;
    static int musicMaxVolume = 0;

    static int musicVolume = 0;
    SeekBar notificationBar;
    static int notificationMaxVolume = 0;

    static int notificationVolume = 0;
    TextView maxRingVolText;
    static int ringMaxVolume = 0;
    SeekBar ringBar;
    static int ringVolume = 0;
    TextView maxSystemVolText;
    TextView maxAlarmVolText;
    TextView maxVoiceCallVolText;
    TextView maxNotificationVolText;
    SeekBar systemBar;
    static int systemMaxVolume = 0;
    static int systemVolume = 0;
    AppPreferences prefs;
    SeekBar voiceCallBar;
    static int voiceCallMaxVolume = 0;
    static int voiceCallVolume = 0;
    ImageView volumeImage;

    public void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature has to run before setContentView, so the window is set up before
        // the layout is inflated.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        MyApplication.registerActivity(this);
        setContentView(R.layout.activity_audio_manager);
        this.prefs = AppPreferences.getInstance(this);
        this.tooltipLayout = (LinearLayout) findViewById(R.id.llTooltip);
        this.volumeImage = (ImageView) findViewById(R.id.imgvolume);
        this.maxMusicVolText = (TextView) findViewById(R.id.maxMusicVol);
        this.maxRingVolText = (TextView) findViewById(R.id.maxRingVol);
        this.maxAlarmVolText = (TextView) findViewById(R.id.maxAlarmVol);
        this.maxVoiceCallVolText = (TextView) findViewById(R.id.maxVoiceCallVol);
        this.ringBar = (SeekBar) findViewById(R.id.ringBar);
        this.notificationBar = (SeekBar) findViewById(R.id.notificationBar);
        this.alarmBar = (SeekBar) findViewById(R.id.alarmBar);
        this.systemBar = (SeekBar) findViewById(R.id.systemBar);
        this.voiceCallBar = (SeekBar) findViewById(R.id.voiceCallBar);
        this.musicBar = (SeekBar) findViewById(R.id.musicBar);
        this.maxSystemVolText = (TextView) findViewById(R.id.maxSystemVol);
        this.maxNotificationVolText = (TextView) findViewById(R.id.maxNotificationVol);
        this.bannerLayout = (LinearLayout) findViewById(R.id.bann);
        this.imageLayout = (LinearLayout) findViewById(R.id.imgl);
        // The flag defaults to false, so until it is stored as true the banner is shown and the
        // image layout is tinted.
        if (!this.prefs.getBoolean(AppPreferences.dialogTooltipKey, false)) {
            this.bannerLayout.setVisibility(View.VISIBLE);
            this.tooltipLayout.setBackgroundResource(R.drawable.btn_s);
            // ARGB colour: alpha 0xC3 (195 of 255, about 76% opaque) over black.
            this.imageLayout.setBackgroundColor(Color.parseColor("#C3000000"));
        } else {
            this.tooltipLayout.setBackgroundResource(R.drawable.btn_ss);
            this.imageLayout.setBackgroundColor(0);
            this.bannerLayout.setVisibility(View.GONE);
        }
        // Stream types: 0 voice call, 1 system, 2 ring, 3 music, 4 alarm, 5 notification
        audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        // The max for each stream comes from the device, so bars and labels adapt to whatever
        // range the system reports.
        musicMaxVolume = audioManager.getStreamMaxVolume(3);
        musicVolume = audioManager.getStreamVolume(3);
        this.maxMusicVolText.setText(musicVolume + "/" + musicMaxVolume);
        ringMaxVolume = audioManager.getStreamMaxVolume(2);
        ringVolume = audioManager.getStreamVolume(2);
        this.maxRingVolText.setText(ringVolume + "/" + ringMaxVolume);
        alarmMaxVolume = audioManager.getStreamMaxVolume(4);
        alarmVolume = audioManager.getStreamVolume(4);
        this.maxAlarmVolText.setText(alarmVolume + "/" + alarmMaxVolume);
        notificationMaxVolume = audioManager.getStreamMaxVolume(5);
        notificationVolume = audioManager.getStreamVolume(5);
        this.maxNotificationVolText.setText(notificationVolume + "/" + notificationMaxVolume);
        systemMaxVolume = audioManager.getStreamMaxVolume(1);
        systemVolume = audioManager.getStreamVolume(1);
        this.maxSystemVolText.setText(systemVolume + "/" + systemMaxVolume);
        voiceCallMaxVolume = audioManager.getStreamMaxVolume(0);
        voiceCallVolume = audioManager.getStreamVolume(0);
        this.maxVoiceCallVolText.setText(voiceCallVolume + "/" + voiceCallMaxVolume);
        // Each listener is attached only after its progress and max are set, so these first
        // assignments do not trigger onProgressChanged and write the levels straight back.
        this.musicBar.setProgress(audioManager.getStreamVolume(3));
        this.musicBar.setMax(musicMaxVolume);
        this.musicBar.setOnSeekBarChangeListener(this);
        this.ringBar.setProgress(audioManager.getStreamVolume(2));
        this.ringBar.setMax(ringMaxVolume);
        this.ringBar.setOnSeekBarChangeListener(this);
        this.alarmBar.setProgress(audioManager.getStreamVolume(4));
        this.alarmBar.setMax(alarmMaxVolume);
        this.alarmBar.setOnSeekBarChangeListener(this);
        this.notificationBar.setProgress(audioManager.getStreamVolume(5));
        this.notificationBar.setMax(notificationMaxVolume);
        this.notificationBar.setOnSeekBarChangeListener(this);
        this.systemBar.setProgress(audioManager.getStreamVolume(1));
        this.systemBar.setMax(systemMaxVolume);
        this.systemBar.setOnSeekBarChangeListener(this);
        this.voiceCallBar.setProgress(audioManager.getStreamVolume(0));
        this.voiceCallBar.setMax(voiceCallMaxVolume);
        this.voiceCallBar.setOnSeekBarChangeListener(this);

        // Returning true marks the long press as handled, so holding the volume icon does nothing.
        volumeImage.setOnLongClickListener(new View.OnLongClickListener() {public final boolean onLongClick(View view) {return true;}});

        // Long press on the background opens the passcode screen
        findViewById(R.id.imgl).setOnLongClickListener(new View.OnLongClickListener() {
            public final boolean onLongClick(View view) {
                ExitActivity.markLeaving();
                // finish() takes this screen off the back stack, so Back from the passcode screen
                // does not return here.
                AudioManagerSettingsActivity.this.startActivity(new Intent(AudioManagerSettingsActivity.this.getApplicationContext(), NewPassCode.class));
                AudioManagerSettingsActivity.this.finish();
                return true;
            }
        });

    }

    /**
     * adjustVolume with flags 0 lets the system pick the stream and shows no system volume UI. The
     * chain then syncs the first out-of-date bar in the order music, ring, alarm, notification,
     * system, voice call. For example, with music at 5 of 15 and the system adjusting music,
     * Volume Up makes stream 3 read 6; musicBar still shows 5, so it moves to 6 and the label
     * reads "6/15".
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
                audioManager.adjustVolume(-1, 0);

            } else {
                audioManager.adjustVolume(1, 0);

            }
            if (this.musicBar.getProgress() != audioManager.getStreamVolume(3)) {
                musicVolume = audioManager.getStreamVolume(3);
                // setProgress fires onProgressChanged, which calls setStreamVolume with this same
                // level, so the write-back changes nothing.
                this.musicBar.setProgress(musicVolume);
                this.maxMusicVolText.setText(musicVolume + "/" + musicMaxVolume);
                return true;
            } else if (this.ringBar.getProgress() != audioManager.getStreamVolume(2)) {
                ringVolume = audioManager.getStreamVolume(2);
                this.ringBar.setProgress(ringVolume);
                this.maxRingVolText.setText(ringVolume + "/" + ringMaxVolume);
                return true;
            } else if (this.alarmBar.getProgress() != audioManager.getStreamVolume(4)) {
                alarmVolume = audioManager.getStreamVolume(4);
                this.alarmBar.setProgress(alarmVolume);
                this.maxAlarmVolText.setText(alarmVolume + "/" + alarmMaxVolume);
                return true;
            } else if (this.notificationBar.getProgress() != audioManager.getStreamVolume(5)) {
                notificationVolume = audioManager.getStreamVolume(5);
                this.notificationBar.setProgress(notificationVolume);
                this.maxNotificationVolText.setText(notificationVolume + "/" + notificationMaxVolume);
                return true;
            } else if (this.systemBar.getProgress() != audioManager.getStreamVolume(1)) {
                systemVolume = audioManager.getStreamVolume(1);
                this.systemBar.setProgress(systemVolume);
                this.maxSystemVolText.setText(systemVolume + "/" + systemMaxVolume);
                return true;
            } else if (this.voiceCallBar.getProgress() == audioManager.getStreamVolume(0)) {
                return true;
            } else {
                voiceCallVolume = audioManager.getStreamVolume(0);
                this.voiceCallBar.setProgress(voiceCallVolume);
                this.maxVoiceCallVolText.setText(voiceCallVolume + "/" + voiceCallMaxVolume);
                return true;
            }
        } else {
            // Any other key goes to the default handling.
            return super.onKeyDown(keyCode, event);
        }
    }

    public void onPause() {
        super.onPause();
    }

    /**
     * Runs for user drags and for programmatic setProgress calls alike, because isFromUser is
     * ignored. The bar's id selects the stream, and its level is set with flags 0, with no system
     * UI or sound.
     */
    public void onProgressChanged(SeekBar seek, int pro, boolean isFromUser) {
        switch (seek.getId()) {
            case R.id.alarmBar:
                audioManager.setStreamVolume(4, pro, 0);
                alarmVolume = pro;
                this.maxAlarmVolText.setText(alarmVolume + "/" + alarmMaxVolume);
                return;
            case R.id.musicBar:
                audioManager.setStreamVolume(3, pro, 0);
                musicVolume = pro;
                this.maxMusicVolText.setText(musicVolume + "/" + musicMaxVolume);
                return;
            case R.id.notificationBar:
                audioManager.setStreamVolume(5, pro, 0);
                notificationVolume = pro;
                this.maxNotificationVolText.setText(notificationVolume + "/" + notificationMaxVolume);
                return;
            case R.id.ringBar:
                audioManager.setStreamVolume(2, pro, 0);
                ringVolume = pro;
                this.maxRingVolText.setText(ringVolume + "/" + ringMaxVolume);
                return;
            case R.id.systemBar:
                audioManager.setStreamVolume(1, pro, 0);
                systemVolume = pro;
                this.maxSystemVolText.setText(systemVolume + "/" + systemMaxVolume);
                return;
            case R.id.voiceCallBar:
                audioManager.setStreamVolume(0, pro, 0);
                voiceCallVolume = pro;
                this.maxVoiceCallVolText.setText(voiceCallVolume + "/" + voiceCallMaxVolume);
                return;
            // Seek bars this activity does not know about are ignored.
            default:
                return;
        }
    }

    @SuppressLint("SetTextI18n")
    public void onResume() {
        super.onResume();
        // Guards the refresh on the views having been bound. Levels are read again because they
        // may have changed while the screen was away, but the max values from onCreate are reused.
        if (this.voiceCallBar != null) {
            musicVolume = audioManager.getStreamVolume(3);
            ringVolume = audioManager.getStreamVolume(2);
            alarmVolume = audioManager.getStreamVolume(4);
            notificationVolume = audioManager.getStreamVolume(5);
            systemVolume = audioManager.getStreamVolume(1);
            voiceCallVolume = audioManager.getStreamVolume(0);
            this.musicBar.setProgress(musicVolume);
            this.ringBar.setProgress(ringVolume);
            this.alarmBar.setProgress(alarmVolume);
            this.notificationBar.setProgress(notificationVolume);
            this.systemBar.setProgress(systemVolume);
            this.voiceCallBar.setProgress(voiceCallVolume);
            this.maxMusicVolText.setText(musicVolume + "/" + musicMaxVolume);
            this.maxRingVolText.setText(ringVolume + "/" + ringMaxVolume);
            this.maxAlarmVolText.setText(alarmVolume + "/" + alarmMaxVolume);
            this.maxNotificationVolText.setText(notificationVolume + "/" + notificationMaxVolume);
            this.maxSystemVolText.setText(systemVolume + "/" + systemMaxVolume);
            this.maxVoiceCallVolText.setText(voiceCallVolume + "/" + voiceCallMaxVolume);
        }
    }

    /**
     * No-op; needed only to satisfy SeekBar.OnSeekBarChangeListener.
     */
    public void onStartTrackingTouch(SeekBar arg0) {
    }

    public void onStopTrackingTouch(SeekBar arg0) {
    }
}
