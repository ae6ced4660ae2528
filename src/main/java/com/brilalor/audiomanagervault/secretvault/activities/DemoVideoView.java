/*
 * Plays, full screen, the video file named by the "path" intent extra. Playback starts at once,
 * and a MediaController is attached only after the video is prepared, then shown 500 ms later with
 * no timeout. Views are fetched through a lazy id-to-view cache. Tapping the rlbbtm view closes
 * the screen.
 */
package com.brilalor.audiomanagervault.secretvault.activities;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.MediaController;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;

import com.brilalor.audiomanagervault.secretvault.R;
import com.brilalor.audiomanagervault.secretvault.ViewIds;

import java.util.HashMap;

public final class DemoVideoView extends AppCompatActivity {
    /**
     * Created on first lookup and maps a view id to its View.
     */
    private HashMap viewCache;
    public MediaController mediaController;

    /**
     * The first call for an id runs findViewById and stores the result; later calls return the
     * stored view. A null result is stored too, so that id is looked up again on each call.
     */
    public final View findCachedViewById(int i) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        View view = (View) this.viewCache.get(Integer.valueOf(i));
        if (view == null) {
            view = findViewById(i);
            this.viewCache.put(Integer.valueOf(i), view);
        }
        return view;
    }

    /**
     * Returns null when no "path" extra was given, because the controller is created only in that
     * branch.
     */
    public final MediaController requireMediaController() {
        return mediaController;
    }

    /**
     * Just finishes, without the superclass back handling.
     */
    public final void onBackPressed() {
        finish();
    }

    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_demo_video_view);
        String path = getIntent().getStringExtra("path");
        // Without a path, nothing is played and no controller exists, but the close view below is
        // still wired.
        if (path != null) {
            this.mediaController = new MediaController(this);
            ((VideoView) findCachedViewById(ViewIds.Id.preview_vv)).setVideoPath(path);
            ((VideoView) findCachedViewById(ViewIds.Id.preview_vv)).start();
            ((VideoView) findCachedViewById(ViewIds.Id.preview_vv)).setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                // The controller is attached and anchored to the video view only once the player
                // is prepared.
                public final void onPrepared(MediaPlayer mediaPlayer) {
                    ((VideoView) DemoVideoView.this.findCachedViewById(ViewIds.Id.preview_vv)).setMediaController(DemoVideoView.this.requireMediaController());
                    DemoVideoView.this.requireMediaController().setAnchorView(DemoVideoView.this.findCachedViewById(ViewIds.Id.preview_vv));
                    ((VideoView) DemoVideoView.this.findCachedViewById(ViewIds.Id.preview_vv)).requestFocus();
                    new Handler().postDelayed(new Runnable() {
                        public final void run() {
                            // A timeout of 0 keeps the controls visible until they are hidden.
                            DemoVideoView.this.requireMediaController().show(0);
                        }
                    }, 500);
                }
            });
        }
        // Tapping this view closes the screen the same way as Back.
        findCachedViewById(ViewIds.Id.rlbbtm).setOnClickListener(new View.OnClickListener() {
            public final void onClick(View view) {
                DemoVideoView.this.onBackPressed();
            }
        });
    }
}
