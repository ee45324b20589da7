/*
 * Lists alarm messages with device name, alarm type, time and a marker for new messages. In edit
 * mode each row shows a selection icon. Its state lives in the public selected array, which runs
 * parallel to messages by index, and a tap on the icon toggles it. Tapping the picture button or
 * the new marker clears the message's new flag. The app's cached messages are then written to an
 * XML file, and the adapter reloads from that cache, keeping edit mode and selection.
 */
package com.Belnolia.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.Belnolia.AppMain;
import com.Belnolia.entity.MessageInfo;
import com.Belnolia.utils.AlarmListManager;
import com.Belnolia.utils.XmlWriter;
import com.umeye.PVMSPRO.R;

import java.util.ArrayList;
import java.util.List;

public class AlarmEventAdapter extends BaseAdapter {

    /**
     * Of its fields, onClick uses only position.
     */
    class AlarmEventClickListener implements View.OnClickListener {
        boolean isPicture;
        boolean isPlay;
        int position;
        String messageId;

        public AlarmEventClickListener(int position, String messageId,
                boolean isPlay, boolean isPicture) {
            super();
            this.isPicture = isPicture;
            this.isPlay = isPlay;
            this.position = position;
            this.messageId = messageId;
        }

        @Override
        public void onClick(View view) {
            // This changes the MessageInfo in the adapter's list before the cache is saved and
            // read back.
            messages.get(position).setNew(false);
            // The save path is under the app's data directory and is named by its package name.
            AlarmListManager.alarmFilePath = "//data//data//"
                    + activity.getPackageName() + "//AlarmList.xml";
            XmlWriter.saveAlarmList(AlarmListManager.alarmFilePath,
                    app.getCachedMessages());

            // Passing false, false keeps edit mode. It also keeps the selected array, unless the
            // cache has a different length.
            setMessages(app.getCachedMessages(), false, false);
        }
    }

    class AlarmEventHolder {
        TextView nameView;
        ImageView playIcon;
        ImageView newIcon;
        FrameLayout layout;
        TextView messageView;
        TextView timeView;
        ImageButton showPicButton;
        ImageView deleteIcon;
    }

    private AppMain app;
    /**
     * One holder field is shared by all rows. Each getView call sets it before using it.
     */
    private AlarmEventHolder holder = null;
    private LayoutInflater inflater;
    private List<MessageInfo> messages = new ArrayList<MessageInfo>();
    /**
     * selected[i] true marks messages[i] as chosen while in edit mode.
     */
    public boolean[] selected;
    public boolean editMode = false;
    private Activity activity;
    private String deviceLabel;
    private String alarmTypeLabel;
    private String label;

    public AlarmEventAdapter(Activity activity) {
        super();
        this.activity = activity;
        app = (AppMain) activity.getApplicationContext();
        inflater = LayoutInflater.from(activity);
        deviceLabel = activity.getString(R.string.wifi_device_name);
        alarmTypeLabel = activity.getString(R.string.alarm_type);
    }

    public List<MessageInfo> getMessages() {
        return messages;
    }

    /**
     * leaveEditMode true leaves edit mode. resetSelection true, or a list of another length, resets
     * every selection to false, sized to the new list. Otherwise the old array is kept.
     */
    public void setMessages(List<MessageInfo> messages,
            boolean leaveEditMode, boolean resetSelection) {
        if (leaveEditMode) {
            editMode = false;
        }
        if (resetSelection || selected.length != messages.size()) {
            selected = new boolean[messages.size()];
        }
        this.messages = messages;
        this.notifyDataSetChanged();
    }

    public boolean isEditMode() {
        return editMode;
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return messages.size();
    }

    @Override
    public Object getItem(int index) {
        return messages.get(index);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            holder = new AlarmEventHolder();
            convertView = inflater.inflate(R.layout.layout_alarm_event_item,
                    null);
            holder.layout = convertView
                    .findViewById(R.id.layout_view);
            holder.nameView = convertView.findViewById(R.id.show_name);
            holder.playIcon = convertView.findViewById(R.id.item_play);
            holder.timeView = convertView.findViewById(R.id.show_time);
            holder.newIcon = convertView.findViewById(R.id.item_new);
            holder.messageView = convertView
                    .findViewById(R.id.tv_message);
            holder.showPicButton = convertView
                    .findViewById(R.id.btn_showpic);
            holder.deleteIcon = convertView
                    .findViewById(R.id.delete2);
            convertView.setTag(holder);
        } else {
            holder = (AlarmEventHolder) convertView.getTag();
        }

        if (isEditMode()) {
            // 正在编辑
            if (selected.length > position) {
                if (selected[position]) {
                    holder.deleteIcon
                            .setImageResource(R.drawable.add_dev_expand_normal);
                } else {
                    // Resource id 0 leaves the icon with no image, which shows the row as not
                    // chosen.
                    holder.deleteIcon.setImageResource(0);
                }
                holder.deleteIcon.setVisibility(View.VISIBLE);
            }
        } else {
            holder.deleteIcon.setVisibility(View.GONE);
        }

        // The toggle listener is attached in every mode, but the icon can be tapped only while it
        // is visible, that is in edit mode.
        holder.deleteIcon
                .setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // This flips the flag, then redraws so the icon shows the new state.
                        if (selected[position]) {
                            selected[position] = false;
                        } else {
                            selected[position] = true;
                        }
                        AlarmEventAdapter.this.notifyDataSetChanged();
                    }
                });

        final MessageInfo message = messages.get(position);

        // 设置按钮显示
        if (!TextUtils.isEmpty(message.getAlarm_small_image())) {
            holder.showPicButton.setVisibility(View.VISIBLE);
            holder.showPicButton.setOnClickListener(new AlarmEventClickListener(
                    position, message.getId(), false, true));
        } else {
            holder.showPicButton.setVisibility(View.GONE);
        }

        // Only new messages show the marker, and tapping it clears the flag through
        // AlarmEventClickListener.
        if (message.isNew()) {
            holder.newIcon.setVisibility(View.VISIBLE);
            holder.newIcon.setOnClickListener(new AlarmEventClickListener(
                    position, message.getId(), false, false));
        } else {
            holder.newIcon.setVisibility(View.GONE);
        }

        holder.playIcon.setOnClickListener(new AlarmEventClickListener(
                position, message.getId(), true, false));
        holder.playIcon.setVisibility(View.GONE);

        holder.showPicButton.setVisibility(View.GONE);

        // The label prefixes were read once from string resources in the constructor.
        holder.nameView.setText(deviceLabel + message.getName());
        holder.messageView.setText(alarmTypeLabel + message.getMessage());
        holder.timeView.setText(message.getTime());

        return convertView;
    }

}
