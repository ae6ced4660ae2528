/*
 * Implements an inline audio player view that plays a list of MediaFileInfo tracks with
 * MediaPlayer, starting at a given index. The view inflates player_dialog, and play() builds a
 * fresh MediaPlayer for the current track and starts a Runnable that refreshes the time label and
 * seek bar once a second. Previous, next and track completion each call release(), move the index
 * with wrap-around and call play() again. Close stops playback, removes the updater, tells
 * PlayerListener and hides the view.
 */
package com.brilalor.audiomanagervault.secretvault.ui;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.brilalor.audiomanagervault.secretvault.MyApplication;
import com.brilalor.audiomanagervault.secretvault.R;
import com.brilalor.audiomanagervault.secretvault.model.MediaFileInfo;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

public final class AudioPlayerView extends LinearLayout implements MediaPlayer.OnCompletionListener, View.OnClickListener {

    /**
     * Replaced on every play() call, and set to null when a track fails to load.
     */
    public MediaPlayer mediaPlayer;
    Context context;
    /**
     * Playback position in milliseconds, restored with seekTo when playback resumes. Pausing,
     * dragging and each seek bar progress change update it.
     */
    int savedPosition;
    TextView songName;
    TextView startTime;
    TextView endTime;
    SeekBar seekBar;
    android.widget.ImageView playPauseButton;
    android.widget.ImageView previousButton;
    android.widget.ImageView nextButton;
    PlayerListener listener;
    private ArrayList<MediaFileInfo> tracks;
    private int currentIndex;
    /**
     * Reposts itself every 1000 ms whatever the player state, so it keeps running until
     * removeCallbacks is called.
     */
    Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            if (mediaPlayer != null) {
                startTime.setText(formatTime(mediaPlayer.getCurrentPosition()));
                int pos = mediaPlayer.getCurrentPosition();
                // setMax in play() uses the duration in milliseconds, so progress and position
                // share one unit.
                seekBar.setProgress(pos);
            }

            handler.postDelayed(progressUpdater, 1000);
        }
    };
    /**
     * new Handler() binds to the looper of the thread that builds the view, which is where the
     * updater runs.
     */
    Handler handler = new Handler();

    /**
     * position is an index into tracks. play() runs before the listeners are attached and before
     * the inflated layout is added to this view.
     */
    public AudioPlayerView(Context context, ArrayList<MediaFileInfo> tracks, int position, PlayerListener listener) {
        super(context);
        this.tracks = tracks;
        this.context = context;
        currentIndex = position;
        this.listener = listener;
        removeAllViews();
        View dialogView = LayoutInflater.from(context).inflate(R.layout.player_dialog, null);
        songName = (TextView) dialogView.findViewById(R.id.tvSongName);
        startTime = (TextView) dialogView.findViewById(R.id.tvStartTime);
        endTime = (TextView) dialogView.findViewById(R.id.tvEndTime);
        seekBar = (SeekBar) dialogView.findViewById(R.id.sbPlayer);
        playPauseButton = (android.widget.ImageView) dialogView.findViewById(R.id.ivPlayPause);
        previousButton = (android.widget.ImageView) dialogView.findViewById(R.id.ivPrevious);
        nextButton = (android.widget.ImageView) dialogView.findViewById(R.id.ivNext);
        play();

        playPauseButton.setOnClickListener(this);
        previousButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // fromUser is not checked, so the updater's ticks and the setProgress(0) calls
                // before a track change also overwrite savedPosition. In the second case this
                // resets it to 0, so the next track starts from the beginning.
                savedPosition = progress;
                startTime.setText(formatTime(savedPosition));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                try {
                    if (AudioPlayerView.this.mediaPlayer.isPlaying()) {
                        AudioPlayerView.this.mediaPlayer.pause();
                        AudioPlayerView.this.savedPosition = AudioPlayerView.this.mediaPlayer.getCurrentPosition();
                        Glide.with(AudioPlayerView.this.context).load(Integer.valueOf(R.drawable.ic_play_audio)).diskCacheStrategy(DiskCacheStrategy.ALL).into(playPauseButton);
                        AudioPlayerView.this.handler.removeCallbacks(progressUpdater);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Resumes from the dragged position and restarts the one-second ticks.
                if (mediaPlayer != null) {
                    mediaPlayer.start();
                    mediaPlayer.seekTo(savedPosition);
                    Glide.with(AudioPlayerView.this.context).load(Integer.valueOf(R.drawable.ic_pause_audio)).diskCacheStrategy(DiskCacheStrategy.ALL).into(playPauseButton);
                    AudioPlayerView.this.handler.postDelayed(AudioPlayerView.this.progressUpdater, 1000);
                }
            }
        });
        // Close stops and releases the player, removes the updater, calls the listener and then
        // hides this view.
        dialogView.findViewById(R.id.tvClose).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mediaPlayer != null) {
                    mediaPlayer.stop();
                    mediaPlayer.release();
                }
                try {
                    handler.removeCallbacks(progressUpdater);
                } catch (Throwable t) {
                    t.printStackTrace();
                }
                AudioPlayerView.this.listener.onClose();
                AudioPlayerView.this.setVisibility(GONE);
            }
        });
        this.addView(dialogView);
    }

    /**
     * For example, 3,725,000 ms has 1 hour, 62 − 60 = 2 minutes and 3725 − 3720 = 5 seconds,
     * giving "01:02:05". 65,000 ms is under an hour and gives "01:05".
     */
    private static String formatTime(long millis) {
        String output;
        if (TimeUnit.MILLISECONDS.toHours(millis) > 0) { // check if has hours format then change output
            output = String.format("%02d:%02d:%02d", TimeUnit.MILLISECONDS.toHours(millis),
                    TimeUnit.MILLISECONDS.toMinutes(millis) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(millis)),
                    TimeUnit.MILLISECONDS.toSeconds(millis) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millis)));
        } else {
            output = String.format("%02d:%02d", TimeUnit.MILLISECONDS.toMinutes(millis), TimeUnit.MILLISECONDS.toSeconds(millis) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millis)));
        }
        return output;
    }

    private void play() {
        mediaPlayer = new MediaPlayer();
        try {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
                mediaPlayer.release();
                setVisibility(GONE);
            } else {
                // prepare() is synchronous, so the duration read below is already known. Playback
                // starts, then seeks to savedPosition.
                mediaPlayer.setDataSource(tracks.get(currentIndex).path);
                mediaPlayer.prepare();
                mediaPlayer.start();
                mediaPlayer.setOnCompletionListener(this);
                mediaPlayer.seekTo(savedPosition);
                endTime.setText(formatTime(mediaPlayer.getDuration()));
                seekBar.setMax(mediaPlayer.getDuration());
                Glide.with(context).load(Integer.valueOf(R.drawable.ic_pause_audio)).diskCacheStrategy(DiskCacheStrategy.ALL).into(playPauseButton);
                handler.removeCallbacks(progressUpdater);
                handler.postDelayed(progressUpdater, 1000);
                String strSongName = tracks.get(currentIndex).title;
                // lastIndexOf keeps any earlier text, so "song.mp3.jPlus" shows as "song.mp3".
                if (strSongName.contains(AppStorage.encryptedSuffix)) {
                    strSongName = strSongName.substring(0, strSongName.lastIndexOf(AppStorage.encryptedSuffix));
                }
                songName.setText(strSongName);
            }


        } catch (Throwable t) {
            // the track could not be played, so its player is released and dropped
            MyApplication.showMessage("audio might be currepted");
            t.printStackTrace();
            // Setting the field to null makes the null checks in the click, seek and close
            // handlers skip this track.
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    public void release() {
        // Each step has its own try, so a failure while stopping the player does not skip removing
        // the updater.
        try {
            if (mediaPlayer != null) {
                mediaPlayer.stop();
                mediaPlayer.release();
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
        try {
            handler.removeCallbacks(progressUpdater);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * Returns false when the player is null or throws.
     */
    public boolean isPlaying() {
        boolean isPlaying = false;
        try {
            isPlaying = mediaPlayer.isPlaying();
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return isPlaying;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ivPlayPause:
                // Pause records the position and stops the ticks, and play resumes from
                // savedPosition and restarts them.
                if (mediaPlayer != null) {
                    if (mediaPlayer.isPlaying()) {
                        mediaPlayer.pause();
                        savedPosition = mediaPlayer.getCurrentPosition();
                        Glide.with(context).load(Integer.valueOf(R.drawable.ic_play_audio)).diskCacheStrategy(DiskCacheStrategy.ALL).into(playPauseButton);
                        handler.removeCallbacks(progressUpdater);
                    } else {
                        mediaPlayer.start();
                        mediaPlayer.seekTo(savedPosition);
                        Glide.with(context).load(Integer.valueOf(R.drawable.ic_pause_audio)).diskCacheStrategy(DiskCacheStrategy.ALL).into(playPauseButton);
                        handler.postDelayed(progressUpdater, 1000);
                    }
                }
                break;
            case R.id.ivPrevious:
                release();
                // Wraps backward: with 5 tracks, index 0 goes to −1 and then to 4.
                currentIndex--;
                if (currentIndex == -1) {
                    currentIndex = tracks.size() - 1;
                }
                seekBar.setProgress(0);
                play();
                break;

            case R.id.ivNext:
                release();
                // Wraps forward: with 5 tracks, index 4 goes to 5 and then to 0.
                currentIndex++;
                if (currentIndex >= tracks.size()) {
                    currentIndex = 0;
                }
                seekBar.setProgress(0);
                play();
                break;
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // Advances exactly like the next button, so the list loops without end.
        release();
        currentIndex++;
        if (currentIndex >= tracks.size()) {
            currentIndex = 0;
        }
        seekBar.setProgress(0);
        play();
    }

    public interface PlayerListener {
        void onClose();
    }

}
