/*
 * A non-cancelable dialog plays one audio file with MediaPlayer and shows its file name, elapsed
 * and total time and a seek bar. onCreate binds the views and wires the play button, close button
 * and seek bar, and startPlayback then opens the file and starts the once-a-second progress
 * updates. The Handler reposts progressRunnable until pause, a seek drag or stopPlayback removes
 * it. pausePosition is shared by the play button and the seek bar, and playback resumes from it.
 * Completion and the close button both end in stopPlayback, which releases the player and
 * dismisses the dialog.
 */
package com.brilalor.audiomanagervault.secretvault.customeview;

import android.app.AlertDialog;
import android.content.Context;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.brilalor.audiomanagervault.secretvault.MyApplication;
import com.brilalor.audiomanagervault.secretvault.R;

import java.io.File;
import java.util.concurrent.TimeUnit;

public final class AudioPreviewDialog extends AlertDialog implements MediaPlayer.OnCompletionListener
{
    public MediaPlayer mediaPlayer;
    TextView closeButton;
    Context context;
    TextView endTimeView;
    ImageView playButton;
    /**
     * Resume point in milliseconds. Pausing and every seek bar progress change write it, and each
     * resume seeks to it.
     */
    int pausePosition;
    SeekBar seekBar;
    TextView songNameView;
    TextView startTimeView;
    /**
     * Reschedules itself every 1000 ms whether or not a player exists, so only
     * handler.removeCallbacks stops the chain. The seek bar's max is the duration in ms, so the
     * current position can be passed to setProgress unchanged.
     */
    Runnable progressRunnable = new Runnable() {
        @Override
        public final void run() {
            if (mediaPlayer != null) {
                startTimeView.setText(formatTime(mediaPlayer.getCurrentPosition()));
                seekBar.setProgress(mediaPlayer.getCurrentPosition());
            }
            handler.postDelayed(this, 1000);
        }
    };
    /**
     * The no-argument Handler binds to the looper of the thread that builds the dialog, so updates
     * run on that thread. progressRunnable reads this field only when it runs, so declaring it
     * after the runnable causes no null access.
     */
    Handler handler = new Handler();

    public AudioPreviewDialog(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * Uses mm:ss below one hour and hh:mm:ss otherwise; in the hour form the minute and second
     * fields are remainders: 3,725,000 ms gives "01:02:05".
     */
    private static String formatTime(long millis) {
        String text;
        Object[] args;
        if (TimeUnit.MILLISECONDS.toHours(millis) > 0L) {
            text = "%02d:%02d:%02d";
            args = new Object[] {
                    TimeUnit.MILLISECONDS.toHours(millis),
                    TimeUnit.MILLISECONDS.toMinutes(millis) -
                            TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(millis)),
                    TimeUnit.MILLISECONDS.toSeconds(millis) -
                            TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millis))
            };
        } else {
            // Short form example: 65,000 ms gives minutes 1 and seconds 65 − 60 = 5, so "01:05".
            text = "%02d:%02d";
            args = new Object[] {
                    TimeUnit.MILLISECONDS.toMinutes(millis),
                    TimeUnit.MILLISECONDS.toSeconds(millis) -
                            TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millis))
            };
        }
        return String.format(text, args);
    }

    public final void stopPlayback() {
        // If stop() or release() throws, the catch only logs it, and the removeCallbacks and
        // dismiss steps below are skipped.
        try {
            if (mediaPlayer != null) {
                mediaPlayer.stop();
                mediaPlayer.release();
            }
            handler.removeCallbacks(progressRunnable);
            dismiss();
            return;
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Needs onCreate to have run first, because the views it fills are bound there. Every call
     * releases the previous player and creates a new one, so the isPlaying branch never runs on a
     * fresh instance.
     */
    public final void startPlayback(String filePath) {
        // Frees the native resources of any earlier player before the field is replaced.
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
        mediaPlayer = new MediaPlayer();
        try {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
                mediaPlayer.release();
                return;
            }
            mediaPlayer.setDataSource(filePath);
            // prepare() is synchronous and blocks the calling thread until the file is ready.
            mediaPlayer.prepare();
            mediaPlayer.start();
            // At the end of the track onCompletion runs, which closes the dialog through
            // stopPlayback.
            mediaPlayer.setOnCompletionListener(this);
            endTimeView.setText(formatTime(mediaPlayer.getDuration()));
            // Progress values are positions in ms from 0 to the duration, the same unit seekTo and
            // formatTime take.
            seekBar.setMax(mediaPlayer.getDuration());
            Glide.with(context).load(Integer.valueOf(R.drawable.ic_pause_audio)).diskCacheStrategy(DiskCacheStrategy.ALL).into(playButton);
            // Removing first keeps repeated calls from running two update chains at once.
            handler.removeCallbacks(progressRunnable);
            handler.postDelayed(progressRunnable, 1000);
            songNameView.setText(new File(filePath).getName());
            return;
        } catch (Throwable e) {
            // Any failure in opening, preparing or starting the file, or in updating the views,
            // ends here. The new player is released and the dialog closes.
            MyApplication.showMessage("audio might be currepted");
            e.printStackTrace();
            mediaPlayer.release();
            dismiss();
            return;
        }
    }

    @Override
    public final void onCompletion(MediaPlayer paramMediaPlayer) {
        stopPlayback();
    }

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.music_quick_preview);
        // Back presses and outside taps cannot close the dialog, so the only ways out shown here
        // are the close button and completion, and both release the player.
        setCancelable(false);
        seekBar = findViewById(R.id.sbpreviewsong);
        playButton = findViewById(R.id.ivpp);
        songNameView = findViewById(R.id.ttsongname);
        startTimeView = findViewById(R.id.tvpstart);
        endTimeView = findViewById(R.id.tvend);
        closeButton = findViewById(R.id.ttcls);
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                if (mediaPlayer != null) {
                    // Toggles between pause and resume. With no player yet a tap does nothing.
                    if (mediaPlayer.isPlaying()) {
                        mediaPlayer.pause();
                        pausePosition = mediaPlayer.getCurrentPosition();
                        Glide.with(context).load(Integer.valueOf(R.drawable.ic_play_audio)).diskCacheStrategy(DiskCacheStrategy.ALL).into(playButton);
                        handler.removeCallbacks(progressRunnable);
                        return;
                    }
                    // start() followed by seekTo(pausePosition) resumes at the last paused or
                    // dragged-to position.
                    mediaPlayer.start();
                    mediaPlayer.seekTo(pausePosition);
                    Glide.with(context).load(Integer.valueOf(R.drawable.ic_pause_audio)).diskCacheStrategy(DiskCacheStrategy.ALL).into(playButton);
                    handler.postDelayed(progressRunnable, 1000);
                }
            }
        });
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                stopPlayback();
                dismiss();
            }
        });
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public final void onProgressChanged(SeekBar paramSeekBar, int progress, boolean paramBoolean) {
                // setProgress calls from progressRunnable also land here, so pausePosition follows
                // playback every second, not only on user drags.
                pausePosition = progress;
                startTimeView.setText(formatTime(pausePosition));
            }

            @Override
            public final void onStartTrackingTouch(SeekBar paramSeekBar) {
                try {
                    // The catch also covers a drag made before any player exists.
                    if (mediaPlayer.isPlaying()) {
                        mediaPlayer.pause();
                        pausePosition = mediaPlayer.getCurrentPosition();
                        Glide.with(context).load(Integer.valueOf(R.drawable.ic_play_audio)).diskCacheStrategy(DiskCacheStrategy.ALL).into(playButton);
                        handler.removeCallbacks(progressRunnable);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public final void onStopTrackingTouch(SeekBar paramSeekBar) {
                // Always resumes after a drag, even if playback was paused when the drag began.
                mediaPlayer.start();
                mediaPlayer.seekTo(pausePosition);
                Glide.with(context).load(Integer.valueOf(R.drawable.ic_pause_audio)).diskCacheStrategy(DiskCacheStrategy.ALL).into(playButton);
                handler.postDelayed(progressRunnable, 1000);
            }
        });
    }
}
