package com.Belnolia.entity;

import android.content.Context;

/**
 * The video tile that the live grid (PlayLayout) and the playback grid (PlayBackLayout2) hold.
 * Its frame, player, snapshot, recording, audio, talk, stream and playback range are those of
 * VideoCanvasPlayBack.
 */
public class VideoCanvas extends VideoCanvasPlayBack {

	public VideoCanvas(int width, int height, Context context, boolean isScale) {
		super(width, height, context, isScale);
	}
}
