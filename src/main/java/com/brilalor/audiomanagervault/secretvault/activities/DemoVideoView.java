package com.brilalor.audiomanagervault.secretvault.activities;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;

import com.brilalor.audiomanagervault.secretvault.R;
import com.brilalor.audiomanagervault.secretvault.ViewIds;

import java.util.HashMap;

import kotlin.jvm.internal.Intrinsics;

public final class DemoVideoView extends AppCompatActivity {
    private HashMap viewCache;
    public MediaController mediaController;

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

    public final MediaController requireMediaController() {
        MediaController mediaController = this.mediaController;
        if (mediaController == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mMediaController");
        }
        return mediaController;
    }

    public final void onBackPressed() {
        finish();
    }

    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        requestWindowFeature(1);
        getWindow().setFlags(1024, 1024);
        setContentView((int) R.layout.activity_demo_video_view);
        String stringExtra = getIntent().getStringExtra("path");
        if (stringExtra != null) {
            this.mediaController = new MediaController((Context) this);
            ((VideoView) findCachedViewById(ViewIds.Id.preview_vv)).setVideoPath(stringExtra);
            ((VideoView) findCachedViewById(ViewIds.Id.preview_vv)).start();
            ((VideoView) findCachedViewById(ViewIds.Id.preview_vv)).setOnPreparedListener((MediaPlayer.OnPreparedListener) new MediaPlayer.OnPreparedListener() {
                public final void onPrepared(MediaPlayer mediaPlayer) {
                    ((VideoView) DemoVideoView.this.findCachedViewById(ViewIds.Id.preview_vv)).setMediaController(DemoVideoView.this.requireMediaController());
                    DemoVideoView.this.requireMediaController().setAnchorView((VideoView) DemoVideoView.this.findCachedViewById(ViewIds.Id.preview_vv));
                    ((VideoView) DemoVideoView.this.findCachedViewById(ViewIds.Id.preview_vv)).requestFocus();
                    new Handler().postDelayed((Runnable) new Runnable() {
                        public final void run() {
                            DemoVideoView.this.requireMediaController().show(0);
                        }
                    }, 500);
                }
            });
        }
        ((TextView) findCachedViewById(ViewIds.Id.rlbbtm)).setOnClickListener((View.OnClickListener) new View.OnClickListener() {
            public final void onClick(View view) {
                DemoVideoView.this.onBackPressed();
            }
        });
    }
}
