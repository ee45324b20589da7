/*
 * Lists device PlayNodes with a name, a snapshot bitmap taken by position, an edit button and a
 * select button. The edit button opens AcAddDevice for the node through the host fragment.
 * Selection is kept on the PlayNode objects of the app-wide play-node list. A tap on a select
 * button changes camera states, then updateSelection works out each DVR's three-way state from its
 * channels and writes the count of chosen cameras into the view given by setStartLiveView. bitmaps
 * runs parallel to nodes by index, and setNodes resizes it while keeping the slots that overlap.
 */
package com.Belnolia.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.Belnolia.AcAddDevice;
import com.Belnolia.AppMain;
import com.Belnolia.entity.PlayNode;
import com.Belnolia.fragment.DeviceListFragment;
import com.umeye.PVMSPRO.R;

import java.util.ArrayList;
import java.util.List;

public class DeviceGroupAdapter extends BaseAdapter {

    class DeviceGroupHolder {
        TextView txtDevice;
        TextView txtIp;
        TextView txtSn;
        TextView stateView;
        ImageButton editButton;
        ImageView deviceIcon;
        Button selectBtn;
    }

    AppMain app;
    public static final int TYPE_PLACEHOLDER = 4;
    public static final int TYPE_PLACEHOLDER2 = 5;
    public TextView nameText;
    public TextView infoText;
    public TextView stateText;
    private final int colFirst = 2;
    private final int colSecond = 3;
    private LayoutInflater inflater;
    private List<PlayNode> nodes;
    private boolean editing;
    private Drawable noConnectIcon;
    private Context context;
    /**
     * Snapshot per row index. A null slot shows noConnectIcon.
     */
    private Bitmap[] bitmaps;
    int unusedIndex;
    DeviceListFragment host;
    private TextView startLiveView;

    public void setStartLiveView(TextView startLiveView) {
        this.startLiveView = startLiveView;
    }
    private DeviceGroupHolder holder = new DeviceGroupHolder();

    public Bitmap[] getBitmaps() {
        return this.bitmaps;
    }

    /**
     * Indexes past the end are ignored. No redraw is asked for here, so the image appears on the
     * next bind.
     */
    public void setBitmap(int index, Bitmap bitmap) {
        if (this.bitmaps.length > index) {
            this.bitmaps[index] = bitmap;
        }
    }

    /**
     * The array is taken as given, with its length not matched to nodes.
     */
    public void setBitmaps(Bitmap[] images) {
        this.bitmaps = images;
    }

    public List<PlayNode> getNodes() {
        return nodes;
    }

    public void setNodes(List<PlayNode> nodes) {
        this.nodes = nodes;
        // On the first call there is no old array, so an empty one of the new size lets the copy
        // below run.
        if (bitmaps == null) {
            bitmaps = new Bitmap[nodes.size()];
        }
        // Old bitmaps keep their index. For example, 3 old slots and 5 nodes give the 3 old slots
        // plus 2 nulls, and 5 old slots with 2 nodes keep the first 2.
        Bitmap[] newBitmaps = new Bitmap[nodes.size()];
        for (int i = 0; i < newBitmaps.length; i++) {
            // This stops once the old array runs out.
            if (i == bitmaps.length) {
                break;
            }
            if (bitmaps[i] != null) {
                newBitmaps[i] = bitmaps[i];
            }
        }

        bitmaps = newBitmaps.clone();
        this.notifyDataSetChanged();
    }

    public boolean isEditing() {
        return editing;
    }

    public void setEditing(boolean editing) {
        this.editing = editing;
        this.notifyDataSetChanged();
    }

    public boolean checked = false;

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public DeviceGroupAdapter(Activity activity, DeviceListFragment host) {
        this.context = activity;
        this.host = host;
        inflater = LayoutInflater.from(activity);
        nodes = new ArrayList<PlayNode>();
        // Loaded once and shared by every row without a snapshot.
        noConnectIcon = activity.getResources().getDrawable(
                R.drawable.no_conencted);
        app = ((AppMain) activity.getApplicationContext());
    }

    public class DeviceEditClickListener implements View.OnClickListener {
        PlayNode node;

        public DeviceEditClickListener(PlayNode node) {
            this.node = node;
        }

        @Override
        public void onClick(View v) {
            // Opens the edit screen in modify mode with this node; the result returns to the
            // fragment with request code 10001, which makes it fetch the list again.
            host.startActivityForResult(new Intent(context,
                    AcAddDevice.class).putExtra("isModify", true).putExtra(
                    "node", node), 10001);
        }
    }

    @Override
    public int getCount() {
        return nodes.size();
    }

    @Override
    public Object getItem(int index) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final PlayNode node = nodes.get(position);
        if (convertView == null) {
            holder = new DeviceGroupHolder();
            convertView = inflater
                    .inflate(R.layout.device_list_group, null);
            holder.txtDevice = convertView
                    .findViewById(R.id.txt_device);
            holder.txtIp = convertView.findViewById(R.id.txt_ip);
            holder.txtSn = convertView.findViewById(R.id.txt_sn);
            holder.stateView = convertView
                    .findViewById(R.id.tv_state);
            holder.editButton = convertView
                    .findViewById(R.id.btn_edit);
            holder.deviceIcon = convertView
                    .findViewById(R.id.img_device);
            holder.selectBtn = convertView
                    .findViewById(R.id.item_select);
            convertView.setTag(holder);

        } else {
            holder = (DeviceGroupHolder) convertView.getTag();
        }
        // The listeners are created again on every bind, so a recycled row acts for the node it
        // shows now.
        bindNode(node, holder.txtDevice, holder.txtIp, holder.txtSn,
                holder.deviceIcon, holder.stateView, position);
        holder.editButton.setOnClickListener(new DeviceEditClickListener(node));
        bindSelect(node, holder.selectBtn);
        holder.selectBtn.setOnClickListener(new SelectClickListener(node));
        return convertView;
    }

    /**
     * A camera shows checked for selectState 1; a DVR shows 0 none, 1 some and 2 all of its
     * channels chosen. The button shows on cameras, expanded DVRs and DVRs with a choice.
     */
    void bindSelect(PlayNode node, Button selBtn) {
        if (node.IsDvr()) {
            selBtn.setBackgroundResource(node.selectState == 2 ? R.drawable.list_checkbox_btn_sel
                    : node.selectState == 1 ? R.drawable.list_rabiobox_btn_sel : R.drawable.list_checkbox_btn);
        } else {
            selBtn.setBackgroundResource(node.selectState == 1 ? R.drawable.list_checkbox_btn_sel
                    : R.drawable.list_checkbox_btn);
        }
        selBtn.setVisibility(node.isCamera() || node.isExpanded || node.selectState != 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * Chooses channels for live view in the app-wide list, which the fragment's start button
     * reads. A DVR with all its channels chosen clears them, otherwise it chooses them all.
     */
    public class SelectClickListener implements View.OnClickListener {
        PlayNode node;

        public SelectClickListener(PlayNode node) {
            this.node = node;
        }

        @Override
        public void onClick(View v) {
            List<PlayNode> playNodes = app.getPlayNodes();
            if (node.isCamera()) {
                node.selectState = node.selectState == 1 ? 0 : 1;
            } else {
                // A full DVR (2) clears its channels, and none (0) or some (1) chooses all of
                // them. The DVR's own selectState is not set here, only by updateSelection.
                int state = node.selectState == 2 ? 0 : 1;
                for (PlayNode child : playNodes) {
                    // A DVR's channels are the cameras whose parent id equals the DVR's dwNodeId.
                    if (child.isCamera() && child.getParentId().equals(node.getNode().dwNodeId)) {
                        child.selectState = state;
                    }
                }
            }
            // This runs after every tap so DVR states and the label match the cameras.
            updateSelection(playNodes);
            notifyDataSetChanged();
        }
    }

    /**
     * Sets each DVR's selectState from its channels and writes the count of chosen cameras into
     * the live-view label, for example "(3)" for three.
     */
    void updateSelection(List<PlayNode> playNodes) {
        int count = 0;
        for (PlayNode item : playNodes) {
            if (item.IsDvr()) {
                int children = 0;
                int chosen = 0;
                for (PlayNode child : playNodes) {
                    if (child.isCamera() && child.getParentId().equals(item.getNode().dwNodeId)) {
                        children++;
                        if (child.selectState == 1) {
                            chosen++;
                        }
                    }
                }
                // For example, 4 channels with 2 chosen give 1, all 4 give 2, and 0 give 0. A DVR
                // with no channels also gets 0.
                item.selectState = chosen == 0 ? 0 : (chosen == children ? 2 : 1);
            } else if (item.isCamera() && item.selectState == 1) {
                count++;
            }
        }
        if (startLiveView != null) {
            String label = context.getString(R.string.help_monitor);
            startLiveView.setText(count > 0 ? label + "(" + count + ")" : label);
        }
    }

    void bindNode(PlayNode node, TextView txtDevice, TextView txtIp,
            TextView txtSn, ImageView deviceIcon, TextView stateView, int index) {
        // Appending an empty string shows a null name as the text "null" instead of failing.
        txtDevice.setText(node.getName() + "");
        txtIp.setCompoundDrawablePadding(5);
        txtSn.setCompoundDrawablePadding(5);

        // A row at or past the end of bitmaps keeps whatever icon and state view the recycled view
        // had.
        if (bitmaps.length > index) {
            stateView.setVisibility(View.GONE);
            Bitmap icon = bitmaps[index];
            if (icon != null) {
                deviceIcon.setImageBitmap(icon);
            } else {
                deviceIcon.setImageDrawable(noConnectIcon);
            }
        }

    }

}
