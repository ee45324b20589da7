/*
 * Scans a barcode with the back camera and returns its text to the caller. onResume opens the
 * camera, builds a ZBar scanner and a preview view wired to previewCallback and autoFocusCallback.
 * Each preview frame is decoded, and the first result that is not all digits is returned as the
 * "resultCode" extra with RESULT_OK before the activity finishes. The scanning flag is shared by
 * the autofocus loop and the decode path; stopDecoding in onPause clears it and releases the
 * camera. If the camera cannot be opened, an error dialog finishes the activity when dismissed,
 * and a button toggles the torch.
 */
package com.Belnolia;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Camera;
import android.hardware.Camera.AutoFocusCallback;
import android.hardware.Camera.CameraInfo;
import android.hardware.Camera.Parameters;
import android.hardware.Camera.PreviewCallback;
import android.hardware.Camera.Size;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ZBar.CameraPreviewNew;
import com.ZBar.SurfaceTopView;
import com.umeye.PVMSPRO.R;

import java.io.ByteArrayOutputStream;

import net.sourceforge.zbar.Config;
import net.sourceforge.zbar.Image;
import net.sourceforge.zbar.ImageScanner;
import net.sourceforge.zbar.Symbol;
import net.sourceforge.zbar.SymbolSet;

public class AcScanCode extends Activity implements OnClickListener,Runnable {

	private Camera camera;
	private ImageScanner scanner;
	private Handler handler;
	private TextView resultText;
	private CameraPreviewNew previewView;
	private SurfaceTopView overlayView;
	private ImageButton flashButton;
	/**
	 * Set whenever a frame yields symbols, including all-digit reads that are then rejected.
	 */
	private boolean resultFound = false;
	private boolean scanning = true;
	/**
	 * Set once an open fails, so onResume builds the dialog only once and onStart can show it
	 * again.
	 */
	private boolean cameraFailed = false;
	private AlertDialog errorDialog;
	private ImageButton extraButton;
	private Camera.Parameters cameraParameters;
	private ImageView scanIcon;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.code_scanner_new);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		scanIcon  = findViewById(R.id.img11);
		findViewById(R.id.back_btn).setOnClickListener(this);
		flashButton = findViewById(R.id.ScanButton);
		flashButton.setOnClickListener(this);
		setTitle(R.string.title_scan);
	}

	/**
	 * Runs on every return to the foreground: the camera released in onPause is reopened here, and
	 * a new preview view is added to the layout each time.
	 */
	@Override
	protected void onResume() {
		super.onResume();

		handler = new Handler();
		camera = openCamera();

		if (camera != null) {
			scanning = true;
			scanner = new ImageScanner();
			// ZBar density 3 scans only every third pixel column and row, trading accuracy for
			// speed.
			scanner.setConfig(0, Config.X_DENSITY, 3);
			scanner.setConfig(0, Config.Y_DENSITY, 3);

			Parameters parameters = camera.getParameters();
			camera.setParameters(parameters);

			previewView = new CameraPreviewNew(this, camera,
					previewCallback, autoFocusCallback);
			RelativeLayout preview = findViewById(R.id.cameraPreview);
			preview.addView(previewView);

			overlayView = findViewById(R.id.childView);
			resultText = findViewById(R.id.scanText);
		} else if (!cameraFailed) {
			// The dialog is built and shown here; onStart shows it again when the screen comes back.
			showCameraError();
		}
	}

	void showCameraError()
	{
		cameraFailed = true;
		// The only button dismisses the dialog and finishes, and no result has been set, so the
		// caller sees RESULT_CANCELED.
		errorDialog = new AlertDialog.Builder(this)
				.setTitle("摄像头开启失败")
				.setMessage("请检查摄像头权限是否开启")
				.setNegativeButton("确定", new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						dialog.dismiss();
						finish();
					}
				}).show();
	}

	@Override
	public void onPause() 
	{
		super.onPause();
		stopDecoding();
	}

	@Override
	protected void onStart() 
	{
		super.onStart();

		if (cameraFailed)
		{
			// Shows the dialog kept from showCameraError again once the activity is back in view.
			errorDialog.show();
		}
	}

	private Camera openCamera() 
	{
		// Camera.open throws when the camera is in use or access is denied; the exception is only
		// printed and null is returned, which onResume treats as a failure.
		Camera camera = null;
		try
		{
			camera = Camera.open(CameraInfo.CAMERA_FACING_BACK);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return camera;
	}

	private void stopDecoding() {
		// Clears the flag that the autofocus loop and the digit-check path read, and gives the
		// camera back; onResume opens it again.
		if (this.camera != null) {
			scanning = false;
			// The frame callback is removed before stopPreview and release, so no frame reaches
			// previewCallback for a released camera.
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	// Mimic continuous auto-focusing
	AutoFocusCallback autoFocusCallback = new AutoFocusCallback() {
		@Override
		public void onAutoFocus(boolean success, Camera camera) {
			// Each finished focus pass schedules the next one 500 ms later, so focusing repeats
			// while scanning stays true; clearing the flag ends the loop at its next step.
			if (scanning)
				handler.postDelayed(autoFocusRunnable, 500);
		}
	};

	private Runnable autoFocusRunnable = new Runnable() {
		@Override
		public void run() {
			// camera is null after stopDecoding, so a runnable still queued at that point does
			// nothing.
			if (scanning && camera != null)
				camera.autoFocus(autoFocusCallback);
		}
	};

	PreviewCallback previewCallback = new PreviewCallback() {
		@Override
		public void onPreviewFrame(byte[] data, Camera camera) 
		{
			// The preview size is read once, from the first non-null frame, and reused for all
			// later frames.
			if(data!=null&&firstFrame)
			{
				Size size = camera.getParameters().getPreviewSize();
				previewWidth = size.width;
				previewHeight = size.height;
				
				firstFrame = false;
			}
			previewData = data;
			frameCount++;
			// Y800 reads the buffer as one gray byte per pixel, so only the first width × height
			// bytes of the frame are used.
			Image barcode = new Image(previewWidth,	previewHeight, "Y800");
			barcode.setData(data);
			int result = scanner.scanImage(barcode);
			String resultStr = "";
			if (result != 0) 
			{
				SymbolSet syms = scanner.getResults();
				// With several symbols, resultStr keeps the last one's data.
				for (Symbol sym : syms) 
				{
					resultText.setText("barcode result " + sym.getData());
					resultStr = sym.getData();
					
					Log.d("AcScanCode", "this time, resultCode = "+resultStr);
					resultFound = true;
				}

				// A result made only of digits is treated as a false read
				if (!isAllDigits(resultStr)) {
					scanning = false;
					AcScanCode.this.camera.setPreviewCallback(null);
					AcScanCode.this.camera.stopPreview();

					Intent intent = new Intent();
					intent.putExtra("resultCode", resultStr);
					AcScanCode.this.setResult(RESULT_OK, intent);
					AcScanCode.this.finish();
				} else {
					Log.e("AcScanCode","全TM是数字,假的");
				}

			}
		}
	};
	boolean firstFrame = true;
	
	static {
		// Loads the native iconv library once, when the class is initialized, before any instance
		// exists.
		System.loadLibrary("iconv");
	}

	int[] previewPixels;
	Bitmap bitmap ;

	/**
	 * Returns false at the first non-digit character. Character.isDigit accepts any Unicode
	 * decimal digit, not only ASCII 0 to 9, and an empty string returns true. Each character is
	 * also printed to standard output.
	 */
	public static boolean isAllDigits(String s) {
		for (int i = 0; i < s.length(); i++) {
			System.out.println(s.charAt(i));
			if (!Character.isDigit(s.charAt(i))) {
				return false;
			}
		}
		return true;
	}

	
	/**
	 * Holds the latest frame; previewCallback writes it and run reads it, along with the cached
	 * size.
	 */
	byte[] previewData;
	int previewWidth;
	int previewHeight;
	int frameCount;
	private final int baseValue = 0;

 

	/**
	 * The callback returns false for every message, so Handler's own handleMessage still runs
	 * afterwards.
	 */
	private Handler messageHandler = new Handler(new Handler.Callback() {
		public boolean handleMessage(Message msg) {

			switch (msg.what) {

			default:
				break;
			}
			return false;
		}
	});
	/**
	 * PNG is lossless, so the quality value 100 does not change the output.
	 */
	byte[] toPngBytes(Bitmap bitmap){
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
		return baos.toByteArray();
	}

	@Override
	public void onClick(View v) 
	{
		switch (v.getId())
		{
			case R.id.back_btn:
				errorDialog = null;
				finish();
				break;
			case R.id.ScanButton:

				// camera is null after onPause or after a failed open.
				if (camera == null)
				{
					return;
				}

				cameraParameters = camera.getParameters();

				// A camera without a flash has no flash mode.
				if (cameraParameters.getFlashMode() == null) {
					return;
				}
				// If the torch is on, it is switched off; any other mode, such as auto or off,
				// switches to torch. The icon is updated to match.
				if (cameraParameters.getFlashMode().equals(Parameters.FLASH_MODE_TORCH))
				{
					cameraParameters.setFlashMode(Parameters.FLASH_MODE_OFF);
					flashButton.setImageResource(R.drawable.ico_light_close);
				}
				else
				{
					cameraParameters.setFlashMode(Parameters.FLASH_MODE_TORCH);
					flashButton.setImageResource(R.drawable.ico_light_open);
				}
				camera.setParameters(cameraParameters);

				break;
			default:
				break;
		}
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
	}
	
	
	int decodeCount = 0;
	/**
	 * Decodes one frame cropped to the overlay's scan frame, using the preview size read when the
	 * task is built. Any symbol, even digits only, stops the preview and returns the last symbol's
	 * data, with no digit check.
	 */
	class DecodeTask implements Runnable 
	{
		byte[] data;
		int width;
		int height;
		
		public DecodeTask(byte[] data,Camera camera)
		{
			Camera.Parameters parameters = camera.getParameters();
			width  = parameters.getPreviewSize().width;
			height  = parameters.getPreviewSize().height;
			
			this.data = data;
		}
		
		@Override
		public void run() 
		{
			decodeCount++;
			Image barcode = new Image(width, height, "Y800");
			barcode.setCrop(overlayView.frameTop, overlayView.frameLeft, overlayView.frameHeight, overlayView.frameWidth);
			barcode.setData(data);

			int result = scanner.scanImage(barcode);
			String resultStr = "";

			if (result != 0) 
			{
				scanning = false;
				AcScanCode.this.camera.setPreviewCallback(null);
				AcScanCode.this.camera.stopPreview();

				SymbolSet syms = scanner.getResults();
				for (Symbol sym : syms) 
				{
					resultText.setText("barcode result " + sym.getData());
					resultStr = sym.getData();

					resultFound = true;
				}

				Intent intent = new Intent();
				intent.putExtra("resultCode", resultStr);
				AcScanCode.this.setResult(RESULT_OK, intent);
				AcScanCode.this.finish();
			}
		}
		
	}
	
	/**
	 * Decodes the latest stored frame inside a crop widened around the overlay frame; any symbols
	 * stay in the scanner for getResults.
	 */
	public void run() 
	{
		decodeCount++;
		Log.e("onPreviewFrame", "DecodeRunnable..."+decodeCount);
		Image barcode = new Image(previewWidth,	previewHeight, "Y800");
		// Widen the scan frame by a quarter of its left offset on each side
        int offset = overlayView.frameLeft / 4;
		// Example: frameTop 40, frameLeft 100, frameHeight 200 and frameWidth 300 give offset 25
		// and a crop of 15, 75, 250, 350, passed in the order top, left, height, width.
		barcode.setCrop(overlayView.frameTop - offset, overlayView.frameLeft - offset, overlayView.frameHeight + 2 * offset, overlayView.frameWidth + 2 * offset);

		barcode.setData(previewData);
		scanner.scanImage(barcode);
	}

	@SuppressLint("NewApi")
	void hideSystemUi()
	{
		// Below Lollipop nothing changes; from Lollipop on, content is laid out behind a
		// transparent status bar and navigation bar.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) 
		{
			Window window = getWindow();

			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
			window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);

			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.setStatusBarColor(Color.TRANSPARENT);
			window.setNavigationBarColor(Color.TRANSPARENT);
		}
	}
}
