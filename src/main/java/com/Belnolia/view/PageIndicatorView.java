/*
 * Shows a paged view's current page either as "n/total" text or as a row of dot images, rebuilding
 * its children on each updateIndicator call. Only the three-argument constructor draws a default
 * of four dots with the first lit. The plain setters store values without redrawing.
 */
package com.Belnolia.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.umeye.PVMSPRO.R;

public class PageIndicatorView extends LinearLayout {

	int pageTotal=1;
	int currentPage=0;
	
	public PageIndicatorView(Context context) {
		super(context);
	}

	public PageIndicatorView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@SuppressLint("NewApi")
	public PageIndicatorView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		updateIndicator(0,4) ; 
	}

	/**
	 * Clears all children first. A total of 1 leaves the view empty; above 4, text replaces the
	 * dots, so currentPage 2 of 7 shows "3/7". Otherwise one square dot is added per page, the one
	 * at currentPage bright. A total below 1 adds nothing.
	 */
	public void updateIndicator(int currentPage,final int total)
	{
		this.pageTotal = total ; 
		this.currentPage = currentPage ; 
		this.removeAllViews(); 
		if (total == 1)
			return ; 
		if (total > 4)
		{
			TextView textView = new TextView(getContext()); 
			textView.setTextSize(15); 
			textView.setText((currentPage+1)+ "/" + total);
			textView.setTextColor(getResources().getColor(R.color.black)); 
			addView(textView); 
		}
		else
		{
			for (int i = 0; i < total; i++) {
				ImageView imageView = new ImageView(this.getContext());
				int dimen = (int) this.getResources().getDimension(R.dimen.indicator_width);
				int margin = (int) this.getResources().getDimension(R.dimen.gallery_spacing);
				LayoutParams layoutParams = new LayoutParams(dimen, dimen);
				layoutParams.leftMargin = margin;
				layoutParams.rightMargin = margin;
				layoutParams.topMargin = margin;
				layoutParams.bottomMargin = margin;
				imageView.setLayoutParams(layoutParams);
				if (currentPage == i)
					imageView.setImageResource(R.drawable.liveview_skate_bright);
				else
					imageView.setImageResource(R.drawable.liveview_skate_dark);
				addView(imageView);
			}
		}
		
	}
	
	
	public int getPageTotal() {
		return pageTotal;
	}

	public void setPageTotal(int pageTotal) {
		this.pageTotal = pageTotal;
	}

	public int getCurrentPage() {
		return currentPage;
	}

	public void setCurrentPage(int currentPage) {
		this.currentPage = currentPage;
	}

	
	
    
}
