package com.Belnolia.entity;

import android.graphics.Bitmap;

/**
 * One local photo or recording in the album lists.
 */
public class MediaListItem {
	/** The bare file name. */
	public String name;
	/** The full path, used to open and delete the file. */
	public String fileName;
	/** The folder that holds the file. */
	public String description;
	public Bitmap thumbnail;
	public boolean isSelected = false;
	public boolean isShowDelete = false;

	public String getFileName() {
		return fileName;
	}
}
