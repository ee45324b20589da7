/*
 * Shows local media files as a grid of thumbnails. A thumbnail that is not yet cached is decoded
 * in a ThumbnailLoadTask, kept on the MediaListItem and drawn only if the cell still shows that
 * item. In edit mode each cell shows a selected or clear marker from the checked array, which runs
 * parallel to items by index. setAllSelectable switches the mode and resets every choice to false.
 */
package com.Belnolia.adapter;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;

import com.Belnolia.entity.MediaListItem;
import com.Belnolia.utils.StorageUtil;
import com.umeye.PVMSPRO.R;

import java.io.File;
import java.util.HashMap;
import java.util.List;

public class LocalPhotoAdapter extends BaseAdapter {

    public class LocalPhotoHolder {
        ImageView image;
        ImageView check;
    }

    private static HashMap<Integer, Boolean> checkedMap;
    public static final int COLUMNS = 10;
    public static final String PHOTO_DIR = "/sdcard/DCIM/Camera/";
    private LayoutInflater inflater;
    public List<MediaListItem> items;
    /**
     * Sized to items in the constructor and in setAllSelectable only. If items changes size, the
     * array may no longer match it.
     */
    public boolean[] checked;
    public boolean editMode = false;
    public boolean showCheckBox = true;
    public LocalPhotoHolder holder;

    public LocalPhotoAdapter(Context context, List<MediaListItem> items,
            int screenWidth, int screenHeight) {
        super();
        inflater = LayoutInflater.from(context);
        this.items = items;
        checked = new boolean[items.size()];
    }

    @Override
    public Object getItem(int index) {
        // Returns the position itself, not the MediaListItem.
        return index;
    }

    public boolean isEditMode() {
        return this.editMode;
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
        this.notifyDataSetChanged();
    }

    public boolean isEditModeFlag() {
        return this.editMode;
    }

    public void setEditModeFlag(boolean editMode) {
        this.editMode = editMode;
        this.notifyDataSetChanged();
    }

    public List<MediaListItem> getItems() {
        return items;
    }

    /**
     * Besides setting the mode, this makes a fresh array sized to the current items, so every cell
     * shows as not chosen.
     */
    public void setAllSelectable(boolean isSelectable) {
        this.editMode = isSelectable;
        Log.d("convertView", " list.get(position).size():" + items.size());
        checked = new boolean[items.size()];
        this.notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            holder = new LocalPhotoHolder();
            convertView = inflater.inflate(R.layout.local_photo_gv_item,
                    null);
            holder.check = convertView.findViewById(R.id.photogp_ck);
            holder.image = convertView.findViewById(R.id.photogp_img);
            // The marker starts hidden, and each bind then sets it by mode.
            holder.check.setVisibility(View.INVISIBLE);
            convertView.setTag(holder);
        } else {
            holder = (LocalPhotoHolder) convertView.getTag();
        }

        Log.d("convertView", " list.size():" + items.size() + ",position:"
                + position);

        // With no items, nothing is bound and the view is returned as it is.
        if (items.size() != 0) {
            MediaListItem media = items.get(position);
            if (media != null) {
                // The cell's image remembers the item it shows now, for a decode still running.
                holder.image.setTag(media);
                if (media.thumbnail != null) {
                    holder.image.setBackgroundDrawable(new BitmapDrawable(
                            media.thumbnail));
                } else {
                    // The thumbnail is decoded off the UI thread and cached in media.thumbnail, so later
                    // binds of the item skip the decode.
                    new ThumbnailLoadTask(holder.image, media).execute();
                }
            }

            if (isEditMode()) {
                // 正在编辑
                if (checked.length > position) {
                    if (checked[position]) {
                        holder.check.setBackgroundResource(R.drawable.icon_selected);
                    } else {
                        holder.check.setBackgroundResource(R.drawable.trans);
                    }
                    holder.check.setVisibility(View.VISIBLE);
                }
            } else {
                // 不再编辑
                holder.check.setVisibility(View.GONE);
            }
        }

        return convertView;
    }

    public boolean[] getChecked() {
        return checked;
    }

    public void showDeleteAll() {
        setShowDelete(true);
    }

    public void hideDelete() {
        setShowDelete(false);
    }

    /**
     * Sets isShowDelete on every item, then redraws.
     */
    public void setShowDelete(boolean showDelete) {
        for (int i = 0; i < items.size(); i++) {
            MediaListItem item = items.get(i);
            item.isShowDelete = showDelete;
        }
        this.notifyDataSetChanged();
    }

    /**
     * Writes a check box's state into checked at the index fixed when it was created.
     */
    private class PhotoCheckListener implements CompoundButton.OnCheckedChangeListener {

        private int idx;

        public PhotoCheckListener(int pos) {
            super();
            idx = pos;
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            checked[idx] = isChecked;
        }
    }

    /**
     * Returns the parent directory as a string, or null when the path names no parent, as
     * File.getParent does.
     */
    public String getParentPath(String curPath) {
        File curFile = new File(curPath);
        return curFile.getParent();
    }

    public class ThumbnailLoadTask extends AsyncTask<Void, Void, Void> {
        MediaListItem item;
        ImageView imageView;

        public ThumbnailLoadTask(ImageView view, MediaListItem item) {
            this.imageView = view;
            this.item = item;
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Runs on a background thread; the bitmap is handed over through item.thumbnail.
            item.thumbnail = StorageUtil.decodeBitmap(item.fileName, 50, 50);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // onPostExecute runs on the UI thread, so the view is updated here, unless the cell
            // has been reused for another item meanwhile.
            if (imageView.getTag() == item) {
                imageView.setBackgroundDrawable(new BitmapDrawable(item.thumbnail));
            }
            super.onPostExecute(result);
        }
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

}
