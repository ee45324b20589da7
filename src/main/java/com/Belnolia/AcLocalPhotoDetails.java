package com.Belnolia;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.Belnolia.view.MyImageView;
import com.umeye.PVMSPRO.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the local photos of the "photos" path list full screen, starting at "pos". A swipe goes
 * to the next photo, a pinch zooms the one shown.
 */
public class AcLocalPhotoDetails extends Activity {
	private ViewPager pager;
	private List<String> photos;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_local_photo_details);
		pager = findViewById(R.id.photo_pager);

		photos = getIntent().getStringArrayListExtra("photos");
		if (photos == null) {
			photos = new ArrayList<String>();
		}
		int pos = getIntent().getIntExtra("pos", 0);

		pager.setAdapter(new PhotoPagerAdapter());
		pager.setCurrentItem(pos);
	}

	/**
	 * Decodes a photo no larger than about twice the screen.
	 */
	Bitmap decodePhoto(String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		DisplayMetrics dm = getResources().getDisplayMetrics();
		int max = 2 * Math.max(dm.widthPixels, dm.heightPixels);
		int sample = 1;
		while (Math.max(options.outWidth, options.outHeight) / sample > max) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, options);
	}

	class PhotoPagerAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			return photos.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@SuppressLint("ClickableViewAccessibility")
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			final MyImageView image = new MyImageView(AcLocalPhotoDetails.this);
			image.setImageBitmap(decodePhoto(photos.get(position)));
			// The view must take the gesture for MyImageView to see the moves of a pinch.
			image.setClickable(true);
			image.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// While zoomed or pinched, a drag pans the photo instead of turning the page.
					if (image.isScaleMode() || event.getPointerCount() > 1) {
						pager.requestDisallowInterceptTouchEvent(true);
					}
					return false;
				}
			});
			container.addView(image, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			return image;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}
}
