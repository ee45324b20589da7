/*
 * Lets the playback layout report that a video canvas is ready for playback.
 */
package com.Belnolia.fragment;

import com.Belnolia.entity.VideoCanvas;

public interface VideoCanvasCallback {
    public void onVideoCanvasReady(VideoCanvas videoCanvas);
}
