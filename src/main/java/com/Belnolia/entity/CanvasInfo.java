package com.Belnolia.entity;

/**
 * The bounds of a video tile inside its page, used to find the tile under a touch.
 */
public class CanvasInfo {
	public int left;
	public int top;
	public int right;
	public int bottom;
}
