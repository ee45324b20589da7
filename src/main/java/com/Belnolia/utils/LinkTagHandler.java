/*
 * Html.TagHandler that puts a clickable span over the text between an opening and a closing mxgsa
 * tag, matched in any letter case. startIndex is stored as a field between the opening call and
 * the closing call, so a nested mxgsa tag would overwrite it.
 */
package com.Belnolia.utils;

import android.content.Context;
import android.text.Editable;
import android.text.Html;
import android.text.Spannable;
import android.text.style.ClickableSpan;
import android.view.View;

import org.xml.sax.XMLReader;

public class LinkTagHandler implements Html.TagHandler {
	private Context context;
	private int startIndex = 0;
	private int endIndex = 0;

	public LinkTagHandler(Context context) {
		this.context = context;
	}

	@Override
	public void handleTag(boolean opening, String tag, Editable output,
			XMLReader xmlReader) {

		if (tag.toLowerCase().equals("mxgsa")) {
			if (opening) {
				startIndex = output.length();
			}
			if (!opening) {
				endIndex = output.length();
				// SPAN_EXCLUSIVE_EXCLUSIVE keeps text inserted later at either edge outside the
				// span.
				output.setSpan(new ClickableLinkSpan(), startIndex, endIndex,
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
	}

	private class ClickableLinkSpan extends ClickableSpan implements
			View.OnClickListener {
		@Override
		public void onClick(View v) {
		}
	}
}
