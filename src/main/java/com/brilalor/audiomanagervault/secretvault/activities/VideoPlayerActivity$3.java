package com.brilalor.audiomanagervault.secretvault.activities;

import android.content.DialogInterface;

/**
 * Cancelling the track dialog restarts the auto-hide only while the video is paused.
 */
public final class VideoPlayerActivity$3 implements DialogInterface.OnCancelListener {
	final VideoPlayerActivity activity;
	
	public VideoPlayerActivity$3(VideoPlayerActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onCancel(DialogInterface dialog) {
		if (activity.mediaPlayer != null && !activity.mediaPlayer.isPlaying()) {
			activity.controller.scheduleHide();
		}
	}
}
