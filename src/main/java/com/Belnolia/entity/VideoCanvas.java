package com.Belnolia.entity;

import android.content.Context;

/**
 * The video tile that the live grid (PlayLayout) and the playback grid (PlayBackLayout2) hold.
 * Its frame, player, snapshot, recording, audio, talk, stream and playback range are those of
 * VideoCanvasPlayBack.
 */
public class VideoCanvas extends VideoCanvasPlayBack {
	private String imageDir;
	private String videoDir;

	public VideoCanvas(int width, int height, Context context, boolean isScale) {
		super(width, height, context, isScale);
	}

	/**
	 * Moves the playback start to the time the player has reached, so a later PlayBack goes on
	 * from there.
	 */
	@Override
	public void setStartTime() {
		super.setStartTime();
	}

	/**
	 * The folders for this tile's snapshots and recordings, taken by the next Prepare in place of
	 * those built from the route; null keeps the route's.
	 */
	public void setDirs(String imageDir, String videoDir) {
		this.imageDir = imageDir;
		this.videoDir = videoDir;
	}

	@Override
	public String getCurrentImageDir(String route) {
		return imageDir != null ? imageDir : super.getCurrentImageDir(route);
	}

	@Override
	public String getCurrentVideoDir(String route) {
		return videoDir != null ? videoDir : super.getCurrentVideoDir(route);
	}
}
