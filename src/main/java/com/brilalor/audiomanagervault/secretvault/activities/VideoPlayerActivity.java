/*
 * Plays one video, or a list of stored videos from the launching intent's "video_info" bundle, on
 * a surface view with an on-screen controller that drives the player through the ControllerHost
 * methods here. Playback starts when the surface is created: startPlayback builds a fresh
 * MediaPlayer and, the first time, the controller. onPrepared then picks the orientation from the
 * video shape, starts playing, offers to resume from a saved position and sets up the audio-track
 * button. Positions are saved per list entry, under keys built from each StoredFile's position
 * field, on back press and when moving to the next video. Incoming calls and headset unplugging
 * pause playback.
 */
package com.brilalor.audiomanagervault.secretvault.activities;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.os.StrictMode;
import android.provider.OpenableColumns;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.core.widget.CompoundButtonCompat;

import com.brilalor.audiomanagervault.secretvault.R;
import com.brilalor.audiomanagervault.secretvault.VideoPlayer.FileUris;
import com.brilalor.audiomanagervault.secretvault.VideoPlayer.PlayerController;
import com.brilalor.audiomanagervault.secretvault.VideoPlayer.PlayerPrefs;
import com.brilalor.audiomanagervault.secretvault.VideoPlayer.TargetSize;
import com.brilalor.audiomanagervault.secretvault.VideoPlayer.VaultVideoPlayerSurfaceView;
import com.brilalor.audiomanagervault.secretvault.VideoPlayer.VideoGestureListener;
import com.brilalor.audiomanagervault.secretvault.ui.BaseActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import static android.content.Intent.ACTION_HEADSET_PLUG;

public class VideoPlayerActivity extends BaseActivity implements MediaPlayer.OnCompletionListener
        , MediaPlayer.OnPreparedListener, MediaPlayer.OnVideoSizeChangedListener, SurfaceHolder.Callback,
        PlayerController.ControllerHost {
    /**
     * Passed to setDataSource through Uri.parse. For list playback it is a StoredFile path;
     * otherwise it is the intent's data URI as a string.
     */
    public String videoPath;
    public AlertDialog trackDialog;
    /**
     * Refilled by showTrackDialog with one entry per audio track, in dialog order, so a dialog
     * pick index maps straight to an entry.
     */
    public ArrayList<TargetSize> tracks = new ArrayList<>();
    /**
     * Index into videoList of the video now playing. playNext briefly sets it to -1 while wrapping
     * to the start.
     */
    public int currentIndex;
    public MediaPlayer mediaPlayer;
    public PlayerController controller;
    PlayerPrefs playbackStore;
    Bundle videoInfo;
    VaultVideoPlayerSurfaceView surfaceView;
    /**
     * Set alongside each orientation request in onPrepared and toggleOrientation.
     */
    boolean isLandscape = false;
    public List<com.brilalor.audiomanagervault.secretvault.model.StoredFile> videoList = new ArrayList<>();
    private String videoTitle;
    private int videoHeight;
    private int videoWidth;
    private Uri videoUri;
    private int audioSessionId = 0;
    /**
     * True from onCompletion until play() or the next onPrepared, and reported to the controller
     * through isCompleted.
     */
    private boolean completed;
    /**
     * Mode string handed to applyScaleMode on configuration changes. It starts as "Fit Screen" and
     * is replaced by setScaleMode.
     */
    private String scaleMode = "Fit Screen";
    private View videoContainer;
    private View loadingView;
    /**
     * Registered in onCreate and unregistered in onDestroy. On ringing it pauses a playing video,
     * then hides and shows the controls so they end up visible. Exceptions are printed and
     * swallowed, so super still receives the state.
     */
    PhoneStateListener phoneStateListener = new PhoneStateListener() {
        @Override
        public void onCallStateChanged(final int state, final String incomingNumber) {

            try {
                if (state == TelephonyManager.CALL_STATE_RINGING) {
                    if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                        mediaPlayer.pause();
                        controller.hideControls();
                        controller.showControls();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }


            super.onCallStateChanged(state, incomingNumber);
        }
    };
    /**
     * Created in onCreate, registered in onResume and unregistered in onPause, so it only receives
     * broadcasts between those two calls.
     */
    private HeadsetReceiver headsetReceiver;

    /**
     * Replaces any existing player with a new one for videoPath. The controller is built only once
     * and reused across videos; after that only its hide timeout is reset. setDataSource and
     * prepare() run synchronously, so a failure there shows a toast and finishes the activity. The
     * surface holder is attached afterwards and the audio session id is recorded.
     */
    private void startPlayback() {
        // Releasing first keeps a single MediaPlayer alive when moving from one video to the next.
        releasePlayer();

        // keep screen on

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // initialize player

        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnVideoSizeChangedListener(this);

        if (controller == null) {
            PlayerController.ControllerBuilder controllerBuilder = new PlayerController.ControllerBuilder(this, this);
            controllerBuilder.title = videoTitle;
            controllerBuilder.anchorView = surfaceView;
            controllerBuilder.showTime = true;
            controllerBuilder.autoHide = true;
            controller = controllerBuilder.build((FrameLayout) findViewById(R.id.videoSurfaceContainer));
        } else {
            controller.resetTimeout();
        }

        // The loading view stays visible until onPrepared hides it.
        loadingView.setVisibility(View.VISIBLE);

        try {
            mediaPlayer.setDataSource(this, Uri.parse(videoPath));
            mediaPlayer.prepare();
            mediaPlayer.setOnPreparedListener(this);
        } catch (Exception e) {
            e.printStackTrace();
            mediaPlayer.setDisplay(surfaceView.getHolder());

            showToast("Can't play this video");
            finish();
        }

        try {
            mediaPlayer.setDisplay(surfaceView.getHolder());
            audioSessionId = mediaPlayer.getAudioSessionId();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Resets and releases the player, then nulls the field so the null checks elsewhere treat the
     * player as gone. It does nothing when no player exists.
     */
    private void releasePlayer() {
        if (mediaPlayer != null) {
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    /**
     * The player-facing ControllerHost methods below check for a null player and then return false
     * or 0, or do nothing.
     */
    @Override
    public final boolean isPlaying() {
        return mediaPlayer != null && mediaPlayer.isPlaying();
    }

    @Override
    public final boolean isCompleted() {
        return completed;
    }

    @Override
    public final void play() {
        // Starting again clears the completion flag that isCompleted reports.
        if (mediaPlayer != null) {
            mediaPlayer.start();
            completed = false;
        }
    }

    @Override
    public final void toggleOrientation() {
        // Only sensor landscape switches to sensor portrait. Any other requested orientation,
        // including the portrait set by onPrepared, switches to sensor landscape.
        int currentOrientation = getRequestedOrientation();
        boolean isLandscape = currentOrientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
        if (isLandscape) {
            this.isLandscape = false;
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        } else {
            this.isLandscape = true;
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }
    }

    @Override
    public final void close() {
        // Goes through onBackPressed, so the position is saved and the player released. While the
        // controller is locked, nothing happens.
        onBackPressed();
    }

    @Override
    public final void seekTo(int pos) {
        if (mediaPlayer != null) {
            mediaPlayer.seekTo(pos);
        }
    }

    @Override
    public final void setScaleMode(String mode) {
        scaleMode = mode;
        // Uses the screen size from VideoGestureListener and the video size captured in
        // onPrepared. Before that, the video size is still 0 x 0.
        surfaceView.applyScaleMode(VideoGestureListener.getScreenWidth(this), VideoGestureListener.getScreenHeight(this), videoWidth, videoHeight, scaleMode);
    }

    @Override
    public final int getCurrentPosition() {
        return mediaPlayer != null ? mediaPlayer.getCurrentPosition() : 0;
    }

    @Override
    public final int getDuration() {
        return mediaPlayer != null ? mediaPlayer.getDuration() : 0;
    }

    @Override
    public final void pause() {
        if (mediaPlayer != null && mediaPlayer.isPlaying()) mediaPlayer.pause();
    }

    private String getDisplayName(@NonNull Uri uri) {
        String result = null;
        if (Objects.equals(uri.getScheme(), ContentResolver.SCHEME_CONTENT)) {
            Cursor cursor = this.getContentResolver().query(uri, null, null, null, null);
            try {
                if (cursor != null && cursor.moveToFirst()) {
                    result = cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));
                }
            } finally {
                // The cursor is closed in every case where a content query returned one.
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        if (result == null) {
            result = uri.getPath();
            assert result != null;
            int cut = result.lastIndexOf('/');
            if (cut != -1) {
                result = result.substring(cut + 1);
            }
        }
        return result;
    }

    // saves the current position and plays the next video, wrapping around to the first one
    @SuppressLint("RestrictedApi")
    public final void playNext() {
        // For a non-empty list the loop runs at most twice. With three entries and currentIndex 2,
        // the first pass saves entry 2's position and sets -1; the second pass skips the save,
        // finds 0 < 3 and plays entry 0. An empty list finishes the activity instead.
        while (true) {
            String key;
            if (videoList != null) {
                if (videoList.size() == 0) {
                    finish();
                    return;
                }
                if (currentIndex >= 0 && currentIndex < videoList.size()) {
                    // Read before playCurrent replaces the player, because startPlayback releases
                    // it.
                    long seekPos = mediaPlayer.getCurrentPosition();
                    // The key suffix is the StoredFile's position field, not currentIndex.
                    key = "" + videoList.get(currentIndex).position;
                    PlayerPrefs.putLong(PlayerPrefs.lastPlayedTrackKey + key, seekPos);
                }
            }

            assert videoList != null;

            if (currentIndex + 1 < videoList.size()) {
                currentIndex = currentIndex + 1;
                playCurrent();
                break;
            } else {
                currentIndex = -1;
            }
        }
    }

    /**
     * Copies the path and title of videoList[currentIndex] into the fields startPlayback reads,
     * and marks the entry as playing under isPlayingKey plus its position. currentIndex must be
     * within the list, and the controller must already exist because its title is updated before
     * playback starts.
     */
    @SuppressLint("RestrictedApi")
    public final void playCurrent() {
        String key = "" + videoList.get(currentIndex).position;
        PlayerPrefs.putBoolean(PlayerPrefs.isPlayingKey + key, true);
        videoPath = videoList.get(currentIndex).path;
        videoTitle = videoList.get(currentIndex).title;
        videoUri = FileUris.getUri(this, new File(videoPath));
        controller.setVideoTitle(videoTitle);
        startPlayback();
    }

    @Override
    public void onBackPressed() {
        // Back is ignored entirely while the controller is locked or before it exists.
        if (controller == null || controller.locked) {
            return;
        }

        if (videoList != null) {
            if (currentIndex >= 0 && currentIndex < videoList.size()) {


                // The position has to be read here, before stop and release below.
                long seekPos = mediaPlayer.getCurrentPosition();
                String key = "" + videoList.get(currentIndex).position;
                PlayerPrefs.putLong(PlayerPrefs.lastPlayedTrackKey + key, seekPos);
            }
        }

        mediaPlayer.stop();
        mediaPlayer.release();
        mediaPlayer = null;
        // With controller null, later back presses return early, and surfaceDestroyed takes its
        // release path.
        controller = null;
        finish();
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // Completion is marked first, then playNext moves on. Every finished video advances to the
        // next one, wrapping to the first, so list playback loops. With an empty list, as when
        // opened from an intent URI, playNext finishes the activity.
        completed = true;
        controller.resetTimeout();
        playNext();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Skipped until onPrepared has recorded a non-zero video size, so scaling never works from
        // 0 x 0.
        if (videoWidth > 0 && videoHeight > 0) {
            surfaceView.applyScaleMode(VideoGestureListener.getScreenWidth(this)
                    , VideoGestureListener.getScreenHeight(this), videoWidth, videoHeight, scaleMode);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // Installs a VM policy built with no options. This replaces whatever VM policy was active
        // with one that enables no checks.
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());

        super.onCreate(savedInstanceState);
        // Must come before setContentView; window features requested after the content is set
        // raise an exception.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        final Window window = getWindow();
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_video_player);

        playbackStore = PlayerPrefs.getInstance(this);

        surfaceView = findViewById(R.id.videoSurface);
        videoContainer = findViewById(R.id.video_container);
        loadingView = findViewById(R.id.loading);

        Intent intent = getIntent();
        // A "video_info" bundle means list playback. Without one, the intent's data URI is played
        // alone and videoList stays the empty list.
        videoInfo = intent.getBundleExtra("video_info");

        if (videoInfo != null) {
            // Unchecked cast. The bundle must hold a serializable list of StoredFile under
            // "video_list" and an in-range index under "video_index".
            videoList = (List<com.brilalor.audiomanagervault.secretvault.model.StoredFile>) videoInfo.getSerializable("video_list");
            currentIndex = videoInfo.getInt("video_index");
            videoPath = videoList.get(currentIndex).path;
            videoTitle = videoList.get(currentIndex).title;

            // videoUri is only set for a non-empty path; playback itself reads videoPath.
            if (videoPath != null && !videoPath.equals("")) {
                videoUri = FileUris.getUri(this, new File(videoPath));
            }


        } else {
            videoUri = intent.getData();
            assert videoUri != null;
            videoPath = videoUri.toString();
            // In the URI case the controller is built here, titled with the URI's display name, so
            // startPlayback later only resets its timeout.
            if (controller == null) {
                PlayerController.ControllerBuilder controllerBuilder = new PlayerController.ControllerBuilder(this, this);
                controllerBuilder.title = getDisplayName(videoUri);
                controllerBuilder.anchorView = surfaceView;
                controllerBuilder.showTime = true;
                controllerBuilder.autoHide = true;
                controller = controllerBuilder.build((FrameLayout) findViewById(R.id.videoSurfaceContainer));
            }
        }

        // Playback is started by surfaceCreated once the surface exists, not in onCreate.
        surfaceView.getHolder().addCallback(this);
        videoContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap shows the full controls when unlocked. When locked, only the bottom bar
                // appears, and it is made invisible again after 5000 ms.
                if (!controller.locked) {
                    controller.showControls();
                } else {
                    controller.bottomBar.setVisibility(View.VISIBLE);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            controller.bottomBar.setVisibility(View.INVISIBLE);
                        }
                    }, 5000);
                }
            }
        });

        TelephonyManager telephonyManager = ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE));
        if (telephonyManager != null) {
            telephonyManager.
                    listen(phoneStateListener,
                            PhoneStateListener.LISTEN_CALL_STATE);
        }

        headsetReceiver = new HeadsetReceiver();
    }

    @Override
    public void onDestroy() {
        try {
            // Stops call-state updates before releasing the player. An exception anywhere in the
            // block is printed, and the remaining steps are skipped.
            TelephonyManager telephonyManager = ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE));
            if (telephonyManager != null) {
                telephonyManager.
                        listen(phoneStateListener,
                                PhoneStateListener.LISTEN_NONE);
            }
            releasePlayer();
            super.onDestroy();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onPause() {
        super.onPause();

        PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // isInteractive is used from API 20 (KITKAT_WATCH) on, and isScreenOn before that.
        boolean screenIsOff = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) ? !powerManager.isInteractive() : !powerManager.isScreenOn();

        // Playback is paused here only when the screen has gone off. Otherwise it keeps running
        // through the pause.
        if (screenIsOff) {
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
                controller.hideControls();
            }
        }

        // Pairs with the registerReceiver call in onResume.
        unregisterReceiver(headsetReceiver);
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        loadingView.setVisibility(View.GONE);
        surfaceView.setVisibility(View.VISIBLE);
        completed = false;
        videoHeight = mp.getVideoHeight();
        videoWidth = mp.getVideoWidth();
        int orientation;
        if (videoWidth > videoHeight) {
            orientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
            isLandscape = true;
        } else {
            orientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT;
            isLandscape = false;
        }
        setRequestedOrientation(orientation);
        mediaPlayer.start();
        controller.hideControls();
        // Attached after start, so each prepared player moves on through the list when it
        // completes.
        mediaPlayer.setOnCompletionListener(this);

        assert videoList != null;

        // Resume is offered only for list playback, when the saved position is neither -1 nor 0,
        // the duration is at least 1000 ms and the flag stored by the checkbox is false. When the
        // flag is true, no dialog appears and nothing here seeks.
        if ((videoList.size() > 0)) {
            String key = "" + videoList.get(currentIndex).position;
            final long seekPos = PlayerPrefs.getLong(PlayerPrefs.lastPlayedTrackKey + key);
            boolean positionSatisfied = seekPos != -1 && seekPos != 0;
            boolean sizeSatisfied = mediaPlayer.getDuration() >= 1000;
            if (positionSatisfied && sizeSatisfied && !PlayerPrefs.getBoolean(PlayerPrefs.autoStartTrackKey)) {
                controller.scheduleHide();
                CheckBox checkBox = new CheckBox(this);
                checkBox.setText(getString(R.string.use_by_default));
                checkBox.setTextColor(Color.WHITE);

                // Both states share one gray tint, so the box colour does not change when checked.
                // The minus sign marks the unchecked state.
                int[][] states = new int[][]{
                        new int[]{-android.R.attr.state_checked},  // unchecked
                        new int[]{android.R.attr.state_checked}    // checked
                };
                int[] colors = new int[]{
                        Color.parseColor("#cccccc"), Color.parseColor("#cccccc")};
                ColorStateList colorStateList = new ColorStateList(states, colors);
                CompoundButtonCompat.setButtonTintList(checkBox, colorStateList);

                // The preference is written as soon as the box changes, whichever dialog button is
                // pressed afterwards.
                checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (isChecked) {
                            PlayerPrefs.putBoolean(PlayerPrefs.autoStartTrackKey, true);
                        } else {
                            PlayerPrefs.putBoolean(PlayerPrefs.autoStartTrackKey, false);
                        }
                    }
                });

                LinearLayout layout = new LinearLayout(this);
                LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                layout.setLayoutParams(linearParams);
                layout.setOrientation(LinearLayout.VERTICAL);
                LinearLayout.LayoutParams checkBoxParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
                checkBoxParam.weight = 1;
                checkBoxParam.gravity = Gravity.START;
                checkBox.setLayoutParams(checkBoxParam);

                layout.setPadding(55, 10, 10, 10);
                layout.addView(checkBox);


                AlertDialog.Builder gotoBox = new AlertDialog.Builder(this, AlertDialog.THEME_DEVICE_DEFAULT_DARK);
                gotoBox.setView(layout);
                gotoBox.setTitle(videoList.get(currentIndex).title);
                gotoBox.setMessage(getString(R.string.resume_message));
                gotoBox.setPositiveButton(getString(R.string.resume), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Playback is already running from the start, so Resume seeks to the saved
                        // position through the controller's mediaControl. Start over and cancel
                        // only schedule the controls to hide, leaving playback where it is.
                        controller.mediaControl.seekTo((int) seekPos);
                        controller.scheduleHide();
                    }
                });
                gotoBox.setNegativeButton(getString(R.string.start_over), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        controller.scheduleHide();
                    }
                });
                gotoBox.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    public void onCancel(DialogInterface dialog) {
                        controller.scheduleHide();
                    }
                });
                gotoBox.show();
            }
        }

        int count;
        MediaPlayer.TrackInfo[] trackInfo = mediaPlayer.getTrackInfo();
        count = 0;

        // the track button is only useful with more than one audio track
        for (int i = 0; i < trackInfo.length; ++i) {
            if (trackInfo[i].getTrackType() == MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_AUDIO) {
                ++count;
            }
        }

        // A file with one video track and two audio tracks gives count 2, so the button is shown
        // and opens showTrackDialog.
        if (count > 1) {
            controller.trackButton.setVisibility(View.VISIBLE);
            controller.trackButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showTrackDialog();
                }
            });
        } else {
            controller.trackButton.setVisibility(View.GONE);
        }

        controller.refresh();

        // When locked, the bottom bar is shown for 5000 ms and then set to GONE.
        if (controller.locked) {
            controller.bottomBar.setVisibility(View.VISIBLE);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    controller.bottomBar.setVisibility(View.GONE);
                }
            }, 5000);
        }

        // Sets the music stream to the level from PlayerPrefs under volumeSuffix, with 8 passed as
        // the default. Flag 0 means no system volume UI is shown.
        controller.audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, PlayerPrefs.getInt(PlayerPrefs.volumeSuffix, 8), 0);
    }

    /**
     * Lists the player's audio tracks; each entry keeps the track's index in maxHeight. A pick
     * selects it (TrackPickListener), cancelling goes back to the controls (TrackDialogCancelListener).
     */
    public final void showTrackDialog() {
        // Cleared first so the entries line up with this dialog's items only.
        tracks.clear();
        ArrayList<String> names = new ArrayList<>();
        MediaPlayer.TrackInfo[] trackInfo = mediaPlayer.getTrackInfo();
        for (int i = 0; i < trackInfo.length; ++i) {
            if (trackInfo[i].getTrackType() == MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_AUDIO) {
                TargetSize track = new TargetSize();
                track.maxHeight = i;
                tracks.add(track);
                // Item numbers count audio tracks from 1, independent of the player's track index.
                // With tracks [video, audio eng, audio fra], the items are "Track 1 (eng)" and
                // "Track 2 (fra)", with stored indices 1 and 2.
                names.add("Track " + tracks.size() + " (" + trackInfo[i].getLanguage() + ")");
            }
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Audio Track");
        builder.setItems(names.toArray(new String[0]), new TrackPickListener(this));
        builder.setOnCancelListener(new TrackDialogCancelListener(this));
        // Kept so TrackPickListener can dismiss it.
        trackDialog = builder.show();
    }

    @Override
    public void onResume() {
        super.onResume();

        IntentFilter intentFilter = new IntentFilter(ACTION_HEADSET_PLUG);
        registerReceiver(headsetReceiver, intentFilter);

        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            controller.hideControls();
        }
    }

    @Override
    protected void onUserLeaveHint() {
        try {
            // Passes leaving via Home on to the controller through hideOnLeave. Exceptions are
            // printed and swallowed.
            controller.hideOnLeave();
            super.onUserLeaveHint();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {

        // Ignored until onPrepared has recorded a non-zero size, so events fired during prepare()
        // are dropped. The width and height arguments are unused; the player's current size is
        // read instead, and the surface is always fitted with "Fit Screen".
        if (videoHeight <= 0 || videoWidth <= 0) return;

        surfaceView.applyScaleMode(videoContainer.getWidth(), videoContainer.getHeight(), mediaPlayer.getVideoWidth(), mediaPlayer.getVideoHeight(), "Fit Screen");

        // derive the zoom limits of the surface from the screen and video sizes
        int sourceWidth = mediaPlayer.getVideoWidth();
        int sourceHeight = mediaPlayer.getVideoHeight();
        DisplayMetrics displayMetrics = surfaceView.getContext().getResources().getDisplayMetrics();
        int screenWidth = displayMetrics.widthPixels;
        int screenHeight = displayMetrics.heightPixels;
        float ratio = surfaceView.computeAspectRatio(sourceWidth, sourceHeight);
        // Limits come from the width (screen width x 3, source width / 3) when the video and
        // screen share an orientation, and from the height (screen height x 4, source height / 3)
        // when they differ. For a 1920x1080 video on a 2400x1080 screen, maxWidth is 7200 and
        // minWidth is 640, and both heights are those widths times ratio.
        if (sourceWidth > sourceHeight) {
            if (screenWidth > screenHeight) {
                surfaceView.maxWidth = screenWidth * 3;
                surfaceView.minWidth = sourceWidth / 3;
                surfaceView.minHeight = (int) (surfaceView.minWidth * ratio);
                surfaceView.maxHeight = (int) (surfaceView.maxWidth * ratio);
                return;
            }
            surfaceView.maxHeight = screenHeight * 4;
            surfaceView.minHeight = sourceHeight / 3;
            surfaceView.minWidth = (int) (surfaceView.minHeight * ratio);
            surfaceView.maxWidth = (int) (surfaceView.maxHeight * ratio);
            return;
        }
        // A video that is not wider than tall, square included, lands here. The other dimension is
        // divided by ratio instead of multiplied.
        if (screenWidth > screenHeight) {
            surfaceView.maxHeight = screenHeight * 4;
            surfaceView.minHeight = sourceHeight / 3;
            surfaceView.minWidth = (int) (surfaceView.minHeight / ratio);
            surfaceView.maxWidth = (int) (surfaceView.maxHeight / ratio);
            return;
        }
        surfaceView.maxWidth = screenWidth * 3;
        surfaceView.minWidth = sourceWidth / 3;
        surfaceView.minHeight = (int) (surfaceView.minWidth / ratio);
        surfaceView.maxHeight = (int) (surfaceView.maxWidth / ratio);
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceholder, int format, int width, int height) {

    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {

        if (mediaPlayer == null) {
            startPlayback();
        }

        mediaPlayer.setDisplay(surfaceView.getHolder());
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {

        if (controller == null) {
            releasePlayer();
        } else if (mediaPlayer != null) {
            mediaPlayer.pause();
            mediaPlayer.setDisplay(null);
        }
    }

    /**
     * The ACTION_HEADSET_PLUG "state" extra is 0 for unplugged and 1 for plugged, and -1 here
     * means it was missing. Only an unplug while playing acts: the controls are shown and playback
     * paused.
     */
    public final class HeadsetReceiver extends BroadcastReceiver {
        @Override
        public final void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(ACTION_HEADSET_PLUG)) {
                int state = intent.getIntExtra("state", -1);

                if (state == 0) {
                    if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                        controller.showControls();
                        mediaPlayer.pause();
                    }
                }
            }
        }
    }

    /**
     * Selects the audio track whose player index is stored in the picked entry. It then sets the
     * controller's seeking flag, seeks 800 ms past the current position and shows that time: a
     * pick at 61200 ms seeks to 62000 ms. Finally it dismisses the dialog.
     */
    public static final class TrackPickListener implements DialogInterface.OnClickListener {
        final VideoPlayerActivity activity;

        public TrackPickListener(VideoPlayerActivity activity) {
            this.activity = activity;
        }

        @Override
        public final void onClick(DialogInterface dialog, int which) {
            activity.mediaPlayer.selectTrack(activity.tracks.get(which).maxHeight);
            PlayerController controller = activity.controller;
            if(controller.mediaControl != null){
                controller.seeking = true;
                long pos = controller.mediaControl.getCurrentPosition() + 800;
                controller.mediaControl.seekTo((int)pos);
                controller.scheduleHide();
                if(controller.timeText != null){
                    controller.timeText.setText(controller.formatTime((int) pos));
                }
            }
            activity.trackDialog.dismiss();
        }
    }

    /**
     * Schedules the controls to hide on cancel only when a player exists and is paused.
     */
    public static final class TrackDialogCancelListener implements DialogInterface.OnCancelListener {
        final VideoPlayerActivity activity;

        public TrackDialogCancelListener(VideoPlayerActivity activity) {
            this.activity = activity;
        }

        @Override
        public final void onCancel(DialogInterface dialog) {
            if (activity.mediaPlayer != null && !activity.mediaPlayer.isPlaying()) {
                activity.controller.scheduleHide();
            }
        }
    }
}
