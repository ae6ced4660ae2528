package com.brilalor.audiomanagervault.secretvault.activities;

import android.content.DialogInterface;

import com.brilalor.audiomanagervault.secretvault.VideoPlayer.PlayerController;

/**
 * Handles a pick in the audio track dialog. The chosen entry's maxHeight is used as the track
 * index.
 */
public final class VideoPlayerActivity$2 implements DialogInterface.OnClickListener {
	final VideoPlayerActivity activity;
	
	public VideoPlayerActivity$2(VideoPlayerActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		activity.mediaPlayer.selectTrack(activity.tracks.get(which).maxHeight);
		PlayerController controller = activity.controller;
		if(controller.mediaControl != null){
			controller.seeking = true;
			// After switching tracks, the player seeks 800 ms ahead of the current position, and
			// the time label shows that target.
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
