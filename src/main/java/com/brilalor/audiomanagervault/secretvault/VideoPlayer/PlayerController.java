/*
 * Builds the on-video controls once, through ControllerBuilder.build, and then runs them on three
 * Runnables posted to a main-looper Handler: one hides the controls after a delay, one refreshes
 * the position every second while they show, and one clears the gesture overlays after a touch
 * ends. Playback is read and driven only through ControllerHost. The seeking flag and seekTarget
 * are shared between the seek bar, the touch listener and the gesture callbacks, so that a pending
 * seek is not overwritten by a progress refresh. PlayerPrefs is set up before the stored
 * brightness is read, and the swipe gestures write brightness and volume back to it.
 */
package com.brilalor.audiomanagervault.secretvault.VideoPlayer;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.brilalor.audiomanagervault.secretvault.R;

import java.util.Locale;

/**
 * The controls laid over the video: a top bar (back, title, audio track, rotate, scale), the
 * play/pause button and a bottom bar (lock, time, seek bar, duration). Touches on the anchor view
 * go through VideoGestureListener: a tap toggles the controls, vertical swipes on the left half
 * set the brightness and on the right half the volume, horizontal swipes seek. While locked only
 * the bottom bar (with the unlock button) shows and swipes do nothing.
 */
public final class PlayerController implements PlayerGestureCallback {

    /** What the controller drives: the player screen. */
    public interface ControllerHost {
        boolean isPlaying();

        boolean isCompleted();

        void play();

        void pause();

        /**
         * Takes the same units as getDuration and getCurrentPosition. refresh sets the seek bar's
         * max from getDuration, so seek bar progress is passed to this method unchanged.
         */
        void seekTo(int pos);

        int getCurrentPosition();

        int getDuration();

        void toggleOrientation();

        /**
         * Receives one of the scaleModes strings as it stands.
         */
        void setScaleMode(String mode);

        void close();
    }

    /**
     * anchorView must be set before build, because the constructor installs its touch listener on
     * it. With showTime false, the position and duration texts are hidden.
     */
    public static final class ControllerBuilder {
        final Activity activity;
        final ControllerHost host;
        public String title;
        public View anchorView;
        public boolean showTime;
        public boolean autoHide;

        public ControllerBuilder(Activity activity, ControllerHost host) {
            this.activity = activity;
            this.host = host;
        }

        /** Inflates the controls into the container, on top of what it already holds. */
        public PlayerController build(FrameLayout container) {
            return new PlayerController(this, container);
        }
    }

    /**
     * Milliseconds before hideRunnable runs; resetTimeout uses it.
     */
    static final int HIDE_DELAY = 3000;
    /**
     * The scale button cycles through these in order and starts on index 0.
     */
    static final String[] scaleModes = {"Fit Screen", "Stretch", "100%"};

    public boolean locked;
    /**
     * Set by a seek bar drag or a horizontal swipe. progressRunnable then skips one refresh and
     * clears it, so the bar does not jump back before the seek has taken effect.
     */
    public boolean seeking;
    public View bottomBar;
    public View trackButton;
    public TextView timeText;
    public AudioManager audioManager;
    public ControllerHost mediaControl;

    final Activity activity;
    final boolean autoHide;
    final Handler handler = new Handler(Looper.getMainLooper());
    final GestureDetector gestureDetector;
    View topBar;
    TextView titleText;
    TextView playButton;
    TextView lockButton;
    TextView scaleButton;
    TextView durationText;
    TextView gestureText;
    SeekBar seekBar;
    VaultVerticalProgressBar brightnessBar;
    VaultVerticalProgressBar volumeBar;
    boolean showing;
    int scaleIndex;
    /**
     * startBrightness and startVolume are captured as 0..100 percentages on ACTION_DOWN; vertical
     * swipes add their offset to these.
     */
    int startBrightness;
    int startVolume;
    /**
     * -1 means no horizontal seek is pending.
     */
    int seekTarget = -1;

    final Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            hideControls();
        }
    };

    /** Moves the seek bar and time along while the controls show; a pending seek skips one turn. */
    final Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            if (seeking) {
                seeking = false;
            } else {
                updateProgress();
            }
            if (showing) {
                // Reposts itself only while showing; hideControls and hideOnLeave also remove it.
                handler.postDelayed(this, 1000);
            }
        }
    };

    /**
     * Posted one second after a touch ends. It is removed again on the next ACTION_DOWN, so the
     * overlays stay up across quick successive gestures.
     */
    final Runnable gestureEndRunnable = new Runnable() {
        @Override
        public void run() {
            brightnessBar.setVisibility(View.GONE);
            volumeBar.setVisibility(View.GONE);
            gestureText.setVisibility(View.GONE);
        }
    };

    PlayerController(ControllerBuilder builder, FrameLayout container) {
        activity = builder.activity;
        mediaControl = builder.host;
        autoHide = builder.autoHide;
        audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        // Called before any static PlayerPrefs read or write in this class.
        PlayerPrefs.getInstance(activity);

        // Inflated without attaching and then added, so the container's layout params apply and
        // the controls sit above its existing children.
        View root = LayoutInflater.from(activity).inflate(R.layout.player_controller, container, false);
        container.addView(root);
        topBar = root.findViewById(R.id.controllerTopBar);
        bottomBar = root.findViewById(R.id.controllerBottomBar);
        titleText = root.findViewById(R.id.controllerTitle);
        trackButton = root.findViewById(R.id.controllerAudioTrack);
        scaleButton = root.findViewById(R.id.controllerScale);
        playButton = root.findViewById(R.id.controllerPlay);
        lockButton = root.findViewById(R.id.controllerLock);
        timeText = root.findViewById(R.id.controllerTime);
        durationText = root.findViewById(R.id.controllerDuration);
        seekBar = root.findViewById(R.id.controllerSeekBar);
        brightnessBar = root.findViewById(R.id.controllerBrightness);
        volumeBar = root.findViewById(R.id.controllerVolume);
        gestureText = root.findViewById(R.id.controllerGestureText);

        titleText.setText(builder.title);
        if (!builder.showTime) {
            timeText.setVisibility(View.GONE);
            durationText.setVisibility(View.GONE);
        }
        // The label starts at index 0, but setScaleMode is not called until the first press.
        scaleButton.setText(scaleModes[0]);

        root.findViewById(R.id.controllerBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mediaControl.close();
            }
        });
        root.findViewById(R.id.controllerRotate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mediaControl.toggleOrientation();
                resetTimeout();
            }
        });
        scaleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Wraps around, e.g. index 2 gives (2 + 1) % 3 = 0, back to "Fit Screen".
                scaleIndex = (scaleIndex + 1) % scaleModes.length;
                scaleButton.setText(scaleModes[scaleIndex]);
                mediaControl.setScaleMode(scaleModes[scaleIndex]);
                resetTimeout();
            }
        });
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mediaControl.isPlaying()) {
                    mediaControl.pause();
                } else {
                    mediaControl.play();
                }
                // Runs after play or pause, so the label shows the new state.
                refresh();
                resetTimeout();
            }
        });
        lockButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                locked = !locked;
                lockButton.setText(locked ? "Unlock" : "Lock");
                seekBar.setEnabled(!locked);
                // Locking hides the top bar and play button at once; showControls then fades in
                // only the bottom bar. Unlocking lets showControls bring them back.
                if (locked) {
                    topBar.setVisibility(View.GONE);
                    playButton.setVisibility(View.GONE);
                }
                showControls();
                resetTimeout();
            }
        });
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                // Only user drags seek; the setProgress calls in updateProgress and
                // onHorizontalSeek arrive with fromUser false.
                if (fromUser) {
                    seeking = true;
                    mediaControl.seekTo(progress);
                    timeText.setText(formatTime(progress));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
                seeking = true;
                // The controls are not auto-hidden during a drag; onStopTrackingTouch restarts the
                // delay.
                handler.removeCallbacks(hideRunnable);
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
                seeking = false;
                resetTimeout();
            }
        });

        // the brightness chosen last time is applied again; 101 means none was stored yet
        float storedBrightness = PlayerPrefs.getFloat(PlayerPrefs.brightnessLevelKey);
        if (storedBrightness <= 100) {
            brightnessBar.setProgress((int) storedBrightness);
            applyBrightness((int) storedBrightness);
        } else {
            // Maps the system brightness from 0..255 to a percentage, e.g. 128 gives 128 * 100 /
            // 255 = 50. The window brightness is left unchanged in this branch.
            brightnessBar.setProgress(Settings.System.getInt(activity.getContentResolver(),
                    Settings.System.SCREEN_BRIGHTNESS, 128) * 100 / 255);
        }

        gestureDetector = new GestureDetector(activity, new VideoGestureListener(activity, this));
        builder.anchorView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                    handler.removeCallbacks(gestureEndRunnable);
                    startBrightness = brightnessBar.getProgress();
                    // Volume steps converted to a percentage, e.g. 7 of 15 gives 700 / 15 = 46.
                    startVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) * 100
                            / audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                    seekTarget = -1;
                }
                // The detector passes to VideoGestureListener, which calls back onTap,
                // onVerticalScroll and onHorizontalSeek.
                gestureDetector.onTouchEvent(event);
                if (event.getActionMasked() == MotionEvent.ACTION_UP
                        || event.getActionMasked() == MotionEvent.ACTION_CANCEL) {
                    // A horizontal swipe seeks only once, when the finger lifts, not on every
                    // step.
                    if (seekTarget >= 0) {
                        mediaControl.seekTo(seekTarget);
                        seekTarget = -1;
                    }
                    handler.postDelayed(gestureEndRunnable, 1000);
                }
                // Consuming every event keeps the rest of the gesture coming to this listener.
                return true;
            }
        });
    }

    /** "mm:ss", or "h:mm:ss" from an hour on. */
    public String formatTime(int millis) {
        // Worked example: 3725000 ms is 3725 s, which gives 1 h, 62 % 60 = 2 min and 5 s, so
        // "1:02:05"; 65000 ms gives "01:05".
        int totalSeconds = millis / 1000;
        int hours = totalSeconds / 3600;
        int minutes = (totalSeconds / 60) % 60;
        int seconds = totalSeconds % 60;
        if (hours > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds);
        }
        return String.format(Locale.US, "%02d:%02d", minutes, seconds);
    }

    public void setVideoTitle(String title) {
        titleText.setText(title);
    }

    /** Shows the controls (only the bottom bar while locked) and, with autoHide, hides them later. */
    public void showControls() {
        if (!locked) {
            fade(topBar, true);
            fade(playButton, true);
        }
        fade(bottomBar, true);
        showing = true;
        refresh();
        // Removed before posting, so repeated shows never run two progress loops.
        handler.removeCallbacks(progressRunnable);
        handler.postDelayed(progressRunnable, 1000);
        // Only this path depends on autoHide; the button handlers and scheduleHide call
        // resetTimeout in every case.
        if (autoHide) {
            resetTimeout();
        }
    }

    public void hideControls() {
        handler.removeCallbacks(hideRunnable);
        handler.removeCallbacks(progressRunnable);
        showing = false;
        fade(topBar, false);
        fade(playButton, false);
        fade(bottomBar, false);
    }

    /** Shows the controls now and hides them after the delay. */
    public void scheduleHide() {
        showControls();
        resetTimeout();
    }

    /** Restarts the hide delay. */
    public void resetTimeout() {
        // Removed first, so at most one hide is pending.
        handler.removeCallbacks(hideRunnable);
        handler.postDelayed(hideRunnable, HIDE_DELAY);
    }

    /** The user leaves the screen: the controls go at once, without animation. */
    public void hideOnLeave() {
        // Unlike hideControls, the views go GONE at once with no fade.
        handler.removeCallbacks(hideRunnable);
        handler.removeCallbacks(progressRunnable);
        showing = false;
        topBar.setVisibility(View.GONE);
        playButton.setVisibility(View.GONE);
        bottomBar.setVisibility(View.GONE);
    }

    /** Redraws the play state, the duration and the position. */
    public void refresh() {
        playButton.setText(mediaControl.isPlaying() ? "Pause" : "Play");
        int duration = mediaControl.getDuration();
        // The max is set before updateProgress, so the new position is not clamped to an old max.
        seekBar.setMax(duration);
        durationText.setText(formatTime(duration));
        updateProgress();
    }

    void updateProgress() {
        // A completed video shows a full bar and the time equal to the duration.
        int position = mediaControl.isCompleted() ? mediaControl.getDuration() : mediaControl.getCurrentPosition();
        seekBar.setProgress(position);
        timeText.setText(formatTime(position));
    }

    void fade(final View view, boolean show) {
        // Each call makes a new helper. When showing, only a view that is not visible starts from
        // alpha 0. When hiding, endAction makes the view GONE once the 200 ms fade ends.
        ViewAnimationHelper.AnimationHolder holder = new ViewAnimationHelper.AnimationHolder(new ViewAnimationHelper(view));
        if (show) {
            if (view.getVisibility() != View.VISIBLE) {
                view.setAlpha(0f);
                view.setVisibility(View.VISIBLE);
            }
            holder.animator.alpha(1f).setDuration(200).start();
        } else {
            holder.endAction = new ViewAnimationHelper.Callbacks.EndCallback() {
                @Override
                public void onAnimationDone() {
                    view.setVisibility(View.GONE);
                }
            };
            holder.animator.alpha(0f).setDuration(200).start();
        }
    }

    void applyBrightness(int level) {
        WindowManager.LayoutParams params = activity.getWindow().getAttributes();
        // Maps 0..100 to the window's 0..1 brightness, e.g. 50 gives 0.5; only this activity's
        // window changes.
        params.screenBrightness = level / 100f;
        activity.getWindow().setAttributes(params);
    }

    @Override
    public void onTap() {
        // While locked, a tap never hides the controls; it shows the bottom bar again.
        if (showing && !locked) {
            hideControls();
        } else {
            showControls();
        }
    }

    /** Left half (side 1): brightness; right half: volume; both 0..100 from where the swipe began. */
    @Override
    public void onVerticalScroll(float percent, int side) {
        if (locked) {
            return;
        }
        if (side == 1) {
            // percent * 100 is added to the starting level and the result is clamped, e.g. a start
            // of 40 with percent 0.25 gives 65.
            int level = Math.max(0, Math.min(100, startBrightness + (int) (percent * 100)));
            brightnessBar.setProgress(level);
            brightnessBar.setVisibility(View.VISIBLE);
            applyBrightness(level);
            // Stored as a float and read back by the constructor on the next build.
            PlayerPrefs.putFloat(PlayerPrefs.brightnessLevelKey, level);
            gestureText.setText("Brightness " + level + "%");
        } else {
            int level = Math.max(0, Math.min(100, startVolume + (int) (percent * 100)));
            volumeBar.setProgress(level);
            volumeBar.setVisibility(View.VISIBLE);
            // Converts the percentage to stream steps, e.g. 65% of a max of 15 gives 975 / 100 =
            // 9. Flag 0 sets the volume without showing the system volume UI.
            int volume = level * audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC) / 100;
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
            // Stores the step count, not the percentage.
            PlayerPrefs.putInt(PlayerPrefs.volumeSuffix, volume);
            gestureText.setText("Volume " + level + "%");
        }
        gestureText.setVisibility(View.VISIBLE);
    }

    /** Each step moves the target one second; the player seeks there when the finger lifts. */
    @Override
    public void onHorizontalSeek(boolean side) {
        if (locked) {
            return;
        }
        if (seekTarget < 0) {
            // The first step of a swipe starts from the current playback position, because
            // seekTarget is -1 after ACTION_DOWN and after each lift.
            seekTarget = mediaControl.getCurrentPosition();
        }
        // true adds a second and false takes one away, clamped to 0..duration; e.g. stepping back
        // from 500 gives max(0, -500) = 0.
        seekTarget = Math.max(0, Math.min(mediaControl.getDuration(), seekTarget + (side ? 1000 : -1000)));
        seeking = true;
        seekBar.setProgress(seekTarget);
        timeText.setText(formatTime(seekTarget));
        gestureText.setText(formatTime(seekTarget) + " / " + formatTime(mediaControl.getDuration()));
        gestureText.setVisibility(View.VISIBLE);
    }
}
