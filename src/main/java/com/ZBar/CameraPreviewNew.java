package com.ZBar;

import android.content.Context;
import android.hardware.Camera;
import android.hardware.Camera.AutoFocusCallback;
import android.hardware.Camera.PreviewCallback;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/**
 * Shows the camera preview of the scan screen. Once its surface exists it starts the preview with
 * the given frame callback and asks for the first autofocus, whose callback keeps focusing. When
 * the surface goes, the preview stops and the camera is released.
 */
public class CameraPreviewNew extends SurfaceView implements SurfaceHolder.Callback {
	private Camera camera;
	private PreviewCallback previewCallback;
	private AutoFocusCallback autoFocusCallback;

	public CameraPreviewNew(Context context, Camera camera, PreviewCallback previewCallback,
			AutoFocusCallback autoFocusCallback) {
		super(context);
		this.camera = camera;
		this.previewCallback = previewCallback;
		this.autoFocusCallback = autoFocusCallback;
		getHolder().addCallback(this);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		if (camera == null) {
			return;
		}
		try {
			camera.setPreviewDisplay(holder);
		} catch (Exception e) {
			Log.e("CameraPreviewNew", "setPreviewDisplay failed", e);
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		if (camera == null || holder.getSurface() == null) {
			return;
		}
		try {
			camera.stopPreview();
		} catch (Exception e) {
			// No preview was running yet.
		}
		try {
			// The scan screen stays in portrait.
			camera.setDisplayOrientation(90);
			camera.setPreviewDisplay(holder);
			camera.setPreviewCallback(previewCallback);
			camera.startPreview();
			camera.autoFocus(autoFocusCallback);
		} catch (Exception e) {
			Log.e("CameraPreviewNew", "starting the preview failed", e);
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		if (camera == null) {
			return;
		}
		try {
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
		} catch (Exception e) {
			Log.e("CameraPreviewNew", "releasing the camera failed", e);
		}
		camera = null;
	}
}
