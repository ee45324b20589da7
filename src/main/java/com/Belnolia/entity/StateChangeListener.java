package com.Belnolia.entity;

/**
 * What a live view tile reports to its screen. which is the tile's index.
 */
public interface StateChangeListener {
	void selectChannle(int which, String title);

	void stateChange(int which, int state, String message);

	void isPlaying(int which, boolean playing);

	void isRecord(int which, boolean recording);

	void isAudio(int which, boolean audio);

	void isTalk(int which, boolean talk);

	void isMainStream(int which, int stream);

	void showControlBtn(int which, boolean show);
}
