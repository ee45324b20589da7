/*
 * Draws a barcode-scanner overlay on a translucent SurfaceView: a dark mask around a centred
 * square frame, corner icons, a hint line, and a gradient band that sweeps down the frame. The
 * constructors register the view as its own surface callback. surfaceCreated computes the frame
 * geometry and paints, draws one static frame, and builds the shader the animation needs.
 * surfaceChanged then starts a background thread whose run loop redraws until surfaceDestroyed
 * clears the running flag or no canvas is returned. The UI thread writes the running flag and the
 * paint and shader fields, and the render thread reads them.
 */
package com.ZBar;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff.Mode;
import android.graphics.Shader;
import android.graphics.Shader.TileMode;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.Belnolia.utils.DensityUtil;
import com.umeye.PVMSPRO.R;

public class SurfaceTopView extends SurfaceView implements
		SurfaceHolder.Callback, Runnable {

	private SurfaceHolder holder;
	int viewHeight = 0;
	int viewWidth;
	Shader gradientShader;
	GradientDrawable glowDrawable;
	Paint borderPaint = null;
	Paint scanPaint = null;
	Paint textPaint = null;
	int highlightColor, currentColor, borderColor;
	Bitmap topLeftIcon, bottomLeftIcon, topRightIcon, bottomRightIcon;

	/**
	 * Frame edges in pixels, all zero until initLayout runs from surfaceCreated.
	 */
	public int frameLeft, frameRight, frameTop, frameBottom;
	public int frameSide, frameWidth, frameHeight;
	public boolean running = true;
	private Thread renderThread;
	public SurfaceTopView(Context context) {
		super(context);
		initHolder();
	}

	public SurfaceTopView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initHolder();
	}

	public SurfaceTopView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initHolder();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		// A thread is started unless one is still drawing; surfaceCreated has already set the
		// shader and drawable that run() uses.
		if (renderThread == null || !renderThread.isAlive()) {
			renderThread = new Thread(SurfaceTopView.this);
			renderThread.start();
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// Resetting the flag here lets a thread started after a destroy and re-create loop again.
		running = true;
		int[] gradientColors =
		{ Color.parseColor("#DDCCCCCC"), Color.parseColor("#88CCCCCC") };
		Canvas canvas = holder.lockCanvas();
		initLayout(canvas);
		drawOverlay(canvas);

		gradientShader = new LinearGradient(frameLeft, frameTop, frameLeft,
				frameTop + frameSide / 2, Color.parseColor("#44CCCCCC"),
				Color.parseColor("#CCFFFFFF"), TileMode.MIRROR);
		glowDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, gradientColors);

		holder.unlockCanvasAndPost(canvas);
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		running = false;
	}

	void initLayout(Canvas canvas) {
		highlightColor = Color.RED;
		borderColor = Color.parseColor("#000000");
		currentColor = highlightColor;

		borderPaint = new Paint();
		borderPaint.setStyle(Style.FILL_AND_STROKE);
		borderPaint.setColor(borderColor);
		borderPaint.setAlpha(155);

		scanPaint = new Paint();
		scanPaint.setColor(Color.GRAY);

		textPaint = new Paint();
		textPaint.setColor(Color.WHITE);
		textPaint.setTextAlign(Paint.Align.CENTER);
		textPaint.setTextSize(DensityUtil.dip2px(getContext(), 14.0F));
		textPaint.setAntiAlias(true);

		topLeftIcon = BitmapFactory.decodeResource(getResources(),
				R.drawable.ico_left_top);
		bottomLeftIcon = BitmapFactory.decodeResource(getResources(),
				R.drawable.ico_left_bottom);
		topRightIcon = BitmapFactory.decodeResource(getResources(),
				R.drawable.ico_right_top);
		bottomRightIcon = BitmapFactory.decodeResource(getResources(),
				R.drawable.ico_right_bottom);

		viewWidth = canvas.getWidth();
		viewHeight = canvas.getHeight();
		// The frame is a square three quarters of the width, centred horizontally and lifted 100
		// px above centre; for a 1080x1920 canvas, side 810 gives left 135, right 945, top
		// (1920-810)/2-100 = 455 and bottom 1265.
		frameSide = viewWidth * 3 / 4;

		frameLeft = (viewWidth - frameSide) / 2;
		frameRight = frameLeft + frameSide;
		frameTop = (viewHeight - frameSide) / 2 - 100;
		frameBottom = frameTop + frameSide;
		frameWidth = frameHeight = frameSide;
	}

	void initHolder() {
		holder = getHolder();
		holder.addCallback(this);
		holder.setFormat(PixelFormat.TRANSLUCENT);
		if (!isInEditMode())
			setZOrderOnTop(false);
	}

	private void drawOverlay(Canvas canvas) {
		// 绘制半透明浮层
		canvas.drawRect(0, 0, viewWidth, frameTop, borderPaint);
		canvas.drawRect(0, frameTop, frameLeft, frameBottom + 1, borderPaint);
		canvas.drawRect(0, frameBottom + 1, viewWidth, viewHeight, borderPaint);
		canvas.drawRect(frameRight + 1, frameTop, viewWidth, frameBottom + 1,
				borderPaint);
		// 绘制四个角
		canvas.drawBitmap(topLeftIcon, frameLeft, frameTop, borderPaint);
		canvas.drawBitmap(topRightIcon, frameRight - topRightIcon.getWidth(),
				frameTop, borderPaint);
		canvas.drawBitmap(bottomLeftIcon, frameLeft, frameBottom
				- bottomLeftIcon.getHeight(), borderPaint);
		canvas.drawBitmap(bottomRightIcon, frameRight
				- topRightIcon.getWidth(), frameBottom
				- bottomLeftIcon.getHeight(), borderPaint);
		// 绘制文字
		canvas.drawText("放入框内，自动扫描", viewWidth / 2, frameBottom + 100,
				textPaint);
	}

	public static Bitmap drawableToBitmap(Drawable drawable) {

		// A drawable with no intrinsic size reports -1 here, and createBitmap rejects such a size.
		int width = drawable.getIntrinsicWidth();
		int height = drawable.getIntrinsicHeight();

		// Opaque drawables use RGB_565, which stores no alpha and takes half the memory of
		// ARGB_8888.
		Bitmap bitmap = Bitmap.createBitmap(width, height,
				drawable.getOpacity() != PixelFormat.OPAQUE ? Config.ARGB_8888
						: Config.RGB_565);

		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, width, height);
		drawable.draw(canvas);

		return bitmap;
	}

	/**
	 * Only the render thread reads and advances this offset.
	 */
	int scanOffset = 0;
	Bitmap scanBitmap;

	@Override
	public void run() {
		while (running) {
			Canvas canvas = holder.lockCanvas();
			// lockCanvas returns null once the surface is gone, which ends the thread even if
			// running is still true.
			if (canvas == null)
				break;

			// The surface is translucent, so the old frame is cleared first; otherwise earlier
			// band positions would stay on screen.
			canvas.drawColor(Color.TRANSPARENT, Mode.CLEAR);
			drawOverlay(canvas);

			// Clipping to the frame keeps the wide band from painting over the mask.
			canvas.clipRect(frameLeft, frameTop,
					frameRight, frameBottom);
			glowDrawable.draw(canvas);
			scanPaint.setShader(gradientShader);
			// A stroke half the frame side wide centred on the line gives a band; with side 810
			// the band is 405 px tall.
			scanPaint.setStrokeWidth(frameSide / 2);
			canvas.drawLine(frameLeft, frameTop - frameSide / 4 + (scanOffset),
					frameRight, frameTop - frameSide / 4 + (scanOffset),
					scanPaint);
			// The test reduces to scanOffset >= 1.5 x frameSide; with side 810 the offset wraps at
			// 1215, which is a multiple of 5, so the band restarts from above the frame.
			if (frameTop + scanOffset >= frameBottom + frameSide / 2) {
				scanOffset = 0;
			}
			scanOffset += 5;
			holder.unlockCanvasAndPost(canvas);
			try {
				// A 5 ms pause plus 5 px per frame sets the sweep speed.
				Thread.sleep(5);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}
}
