// Stand-in for the closed camera SDK class TMp4FileInfo: what the SDK player reads from a recording.
package com.Player.Source;

public class TMp4FileInfo {
	public int fps;
	public int totaltime;		// milliseconds
	public int width;
	public int height;
}
