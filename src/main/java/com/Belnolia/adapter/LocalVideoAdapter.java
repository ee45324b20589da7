/*
 * Binds MediaListItem entries to grid cells showing a thumbnail, the file name, the folder and, in
 * delete mode, a selection mark. The list is held by reference and is public, so a caller that
 * changes the items or their flags must ask for a redraw; setShowDelete does this for the delete
 * flag. getView recycles cells through LocalVideoHolder, and getFolder derives the folder text
 * from rootDir.
 */
package com.Belnolia.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.Belnolia.entity.MediaListItem;
import com.umeye.PVMSPRO.R;

import java.io.File;
import java.util.List;

/**
 * Grid of local recordings: thumbnail, file name and folder. While the items' isShowDelete is
 * set, each shows its selection mark (isSelected).
 */
public class LocalVideoAdapter extends BaseAdapter {

    class LocalVideoHolder {
        ImageView image;
        ImageView check;
        TextView name;
        TextView folder;
    }

    /**
     * Stored as given, not copied; getCount calls size() on it, so it must be non-null.
     */
    public List<MediaListItem> items;
    private Context context;
    /** The user's video folder; a recording's folder is shown relative to it. */
    private String rootDir;

    public LocalVideoAdapter(List<MediaListItem> items, Context context, String rootDir) {
        super();
        this.items = items;
        this.context = context;
        this.rootDir = rootDir;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they do not stay with an item when the list changes.
        return position;
    }

    public void showDeleteAll() {
        setShowDelete(true);
    }

    public void hideDelete() {
        setShowDelete(false);
    }

    /**
     * Sets the delete flag on every item, then redraws.
     */
    public void setShowDelete(boolean showDelete) {
        // isSelected is left untouched, so hiding delete mode and showing it again keeps earlier
        // selections.
        for (int i = 0; i < items.size(); i++) {
            items.get(i).isShowDelete = showDelete;
        }
        this.notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LocalVideoHolder holder;
        if (convertView == null) {
            holder = new LocalVideoHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.local_video_gv_item, parent, false);
            holder.image = convertView.findViewById(R.id.video_img);
            holder.check = convertView.findViewById(R.id.video_ck);
            holder.name = convertView.findViewById(R.id.video_name);
            holder.folder = convertView.findViewById(R.id.video_folder);
            convertView.setTag(holder);
        } else {
            holder = (LocalVideoHolder) convertView.getTag();
        }

        MediaListItem item = items.get(position);
        // The image is cleared when there is no thumbnail, so a recycled cell never shows the
        // previous item's picture.
        if (item.thumbnail != null) {
            holder.image.setImageBitmap(item.thumbnail);
        } else {
            holder.image.setImageDrawable(null);
        }
        holder.name.setText(item.name);
        holder.folder.setText(getFolder(item));
        if (item.isShowDelete) {
            // In delete mode an unselected item shows the trans drawable instead of hiding the
            // mark.
            holder.check.setImageResource(item.isSelected ? R.drawable.icon_selected : R.drawable.trans);
            holder.check.setVisibility(View.VISIBLE);
        } else {
            // Outside delete mode the mark takes no space in the cell.
            holder.check.setVisibility(View.GONE);
        }
        return convertView;
    }

    /**
     * The folder below the user's video folder, for example "dvr/cam1"; the item's own
     * description when the file lies elsewhere or directly in it.
     */
    String getFolder(MediaListItem item) {
        // For example, rootDir "/sdcard/video/" and fileName "/sdcard/video/dvr/cam1/a.mp4" leave
        // "dvr/cam1/a.mp4", whose parent is "dvr/cam1". A file "a.mp4" directly in rootDir has no
        // parent and falls through.
        if (!TextUtils.isEmpty(rootDir) && item.fileName != null && item.fileName.startsWith(rootDir)) {
            String parent = new File(item.fileName.substring(rootDir.length())).getParent();
            if (!TextUtils.isEmpty(parent)) {
                return parent;
            }
        }
        // Used for files outside rootDir, for a null path, or when rootDir is empty.
        return item.description;
    }
}
