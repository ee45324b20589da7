/*
 * Lists device and camera play nodes with a select button per row, and keeps each node's
 * addToPlaySelectState in step with the app-wide selection. getView inflates or reuses a row,
 * bindItem paints it from the node's state, and ChannelClickListener rewrites states when a select
 * button is tapped. After every tap the listener recounts checked cameras in AppMain's play list,
 * relabels remoteViewText and calls notifyDataSetChanged. That redraws every row, and through
 * updateRemoteViewCount relabels the text again. remoteViewText must be set before rows are drawn
 * with selection enabled, and updateNodes must run before putBitmap.
 */
package com.Belnolia.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.Belnolia.AppMain;
import com.Belnolia.entity.OnClickItemToAddListener;
import com.Belnolia.entity.PlayNode;
import com.Belnolia.utils.DeviceListCache;
import com.Player.Source.TDevNodeInfor;
import com.umeye.PVMSPRO.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 设备播放节点适配器类
 */
public class DeviceChannelAdapter extends BaseAdapter {

    /**
     * addToPlaySelectState meanings follow onClick: a camera row uses 0 for unchecked and 1 for checked,
     * and a DVR row uses 0 for no children checked, 1 for some and 2 for all.
     */
    Context context;
    /**
     * Label that shows the Remote_View text plus the count of checked cameras, for example "(3)"
     * appended when three are checked; it is written both by updateRemoteViewCount and by each
     * click.
     */
    private TextView remoteViewText;
    /**
     * Thumbnail slots written by putBitmap and resized by updateNodes; the array stays null until
     * updateNodes first runs.
     */
    private Bitmap[] bitmaps;
    private Drawable noConnectedIcon;
    private Drawable offlineIcon;
    private Drawable equipmentIcon;
    AppMain app;
    /**
     * Shared field that getView overwrites on every call with the holder of the row being bound,
     * so it only refers to the most recently bound row.
     */
    private ChannelViewHolder holder = new ChannelViewHolder();
    private LayoutInflater inflater;
    private List<PlayNode> nodes;
    private List<Bitmap[]> bitmapList;
    public static TDevNodeInfor devNodeInfo;

    public TextView getRemoteViewText() {
        return remoteViewText;
    }

    public void setRemoteViewText(TextView remoteViewText) {
        this.remoteViewText = remoteViewText;
    }

    /**
     * An index at or past the array end is ignored, so a thumbnail that arrives after the array
     * has shrunk is dropped instead of throwing.
     */
    public void putBitmap(int index, Bitmap bitmap){
        if (bitmaps.length > index){
            bitmaps[index] = bitmap;
        }
    }
    /**
     * Swaps in the node list and resizes the thumbnail array to bitmapSize, keeping the
     * overlapping slots. Going from 4 slots to 6 copies slots 0 to 3 and leaves 4 and 5 null.
     * Going from 6 to 4 keeps slots 0 to 3 and drops the rest.
     */
    public void updateNodes(List<PlayNode> nodes, int bitmapSize) {
        this.nodes = nodes;
        if (null == bitmaps){
            bitmaps = new Bitmap[bitmapSize];
        }
        Bitmap[] newBitmaps = new Bitmap[bitmapSize];
        // 保留已有的缩略图
        for(int loop=0; loop<newBitmaps.length && loop != bitmaps.length; loop++){
            if (null != bitmaps[loop]){
                newBitmaps[loop] = bitmaps[loop];
            }
        }
        bitmaps = newBitmaps.clone();
        this.notifyDataSetChanged();
    }

    public List<PlayNode> getNodes() {
        return nodes;
    }

    OnClickItemToAddListener itemAddListener;

    boolean hideSelect = false;

    @SuppressLint("HandlerLeak")
    public DeviceChannelAdapter(Context context, boolean hideSelect) {
        this.context = context;
        this.hideSelect = hideSelect;
        inflater = LayoutInflater.from(context);
        nodes = new ArrayList<PlayNode>();
        this.noConnectedIcon = context.getResources().getDrawable(R.drawable.no_conencted);
        this.offlineIcon = context.getResources().getDrawable(R.drawable.list_equipment_dis);
        this.equipmentIcon = context.getResources().getDrawable(R.drawable.list_equipment);
        // The cast requires the application object to be an AppMain, otherwise the constructor
        // throws ClassCastException.
        app =(AppMain) context.getApplicationContext();
    }

    @Override
    public int getCount() {
        return nodes.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns null for every position, so callers must read nodes through getNodes instead.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PlayNode node = nodes.get(position);

        // A recycled row carries its ChannelViewHolder as its tag; a new row is inflated and its
        // views are looked up once and stored in the tag.
        if (convertView != null) {
            holder = (ChannelViewHolder) convertView.getTag();
        } else {
            holder = new ChannelViewHolder();
            convertView = inflater.inflate(R.layout.item_channel_list2, null);
            holder.nameView = convertView.findViewById(R.id.show_name);
            holder.selectBtn = convertView.findViewById(R.id.item_select);
            holder.iconView = convertView.findViewById(R.id.item_img);
            holder.expandArrow = convertView.findViewById(R.id.item_img1);
            convertView.setTag(holder);
        }

        // Binding runs on every call, recycled or not, because a reused row still shows the
        // previous node's name, icons and state. The click listener set next is rebuilt for the
        // same reason, so a tap acts on the node now shown.
        bindItem(node, holder.nameView, holder.iconView, holder.selectBtn, holder.arrowBtn, holder.expandArrow, position);
        // 播放标识选择
        holder.selectBtn.setOnClickListener(new ChannelClickListener(node));
        // Shown only when hideSelect is false and one of three holds: a checked camera in the
        // app-wide list belongs to this node, isAddToPlayExpanded is set, or the node is a camera. When
        // hideSelect is true the short-circuit skips updateRemoteViewCount. Otherwise
        // remoteViewText must already be set.
        holder.selectBtn.setVisibility(!hideSelect && (updateRemoteViewCount(node) || node.isAddToPlayExpanded || node.isCamera()) ? View.VISIBLE : View.GONE);
        return convertView;
    }


    /**
     * For a DVR row, an addToPlaySelectState value outside 0, 1 and 2 leaves the recycled button background
     * as it was. Non-DVR rows show checked only for state 1.
     */
    void bindItem(PlayNode node, TextView nameView, ImageView iconView, Button selBtn, Button arrowBtn, ImageView expandArrow, int position) {
        // The empty-string prefix forces a String, so a null name is shown as the text "null".
        nameView.setText("" + node.getName());
        // DVR rows get the three-state button and a visible expand arrow. Camera rows get the
        // two-state checkbox, and their arrow is made INVISIBLE rather than GONE, so it keeps its
        // space in the row layout.
        if (node.IsDvr()) {
            if (node.addToPlaySelectState == 1) {
                // A DVR with some cameras checked (state 1) uses the radio-box drawable rather
                // than a checkbox drawable.
                selBtn.setBackgroundResource(R.drawable.list_rabiobox_btn_sel);
            } else if (node.addToPlaySelectState == 0) {
                selBtn.setBackgroundResource(R.drawable.list_checkbox_btn);
            } else if (node.addToPlaySelectState == 2) {
                selBtn.setBackgroundResource(R.drawable.list_checkbox_btn_sel);
            }

            if (node.isOnline()) {
                iconView.setImageDrawable(context.getResources().getDrawable(R.drawable.list_equipment));
            } else {
                iconView.setImageDrawable(context.getResources().getDrawable(R.drawable.list_equipment_dis));
            }

            expandArrow.setVisibility(View.VISIBLE);
            if (node.isAddToPlayExpanded) {
                expandArrow.setBackgroundResource(R.drawable.list_arrow_open);
            } else {
                expandArrow.setBackgroundResource(R.drawable.list_arrow_away);
            }

        } else {
            //播放标识
            if (node.addToPlaySelectState == 1) {
                selBtn.setBackgroundResource(R.drawable.list_checkbox_btn_sel);
            } else {
                selBtn.setBackgroundResource(R.drawable.list_checkbox_btn);
            }
            if (node.isOnline())
                iconView.setImageDrawable(context.getResources().getDrawable(R.drawable.list_channel));
            else
                iconView.setImageDrawable(context.getResources().getDrawable(R.drawable.list_channel_offline));
            expandArrow.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Holds the row's looked-up views in the row's tag so recycled rows skip findViewById.
     */
    class ChannelViewHolder {
        TextView nameView;
        ImageView iconView;
        Button selectBtn;
        Button arrowBtn;
        ImageView expandArrow;

    }
    /**
     * Counts every camera at state 1 in AppMain's play list and relabels remoteViewText with that
     * count. It returns true only when node is a DVR and one of those checked cameras has a
     * dwParentNodeId equal to the DVR's dwNodeId; for a camera node it returns false. Example: two
     * checked cameras under DVR A and one under DVR B give the label suffix "(3)", and true for
     * both A and B.
     */
    public boolean updateRemoteViewCount(PlayNode node){
        boolean isContain = false;
        int count = 0;//遥控数量
        List<PlayNode> playNodes =((AppMain)context.getApplicationContext()).getPlayNodes();
        for (int i = 0; i < playNodes.size(); i++) {
            PlayNode playNode = playNodes.get(i);
            if (playNode.isCamera() && playNode.addToPlaySelectState == 1) {
                count++;
                if (node.IsDvr()){
                    if (node.node.dwNodeId.equals(playNode.node.dwParentNodeId)){
                        isContain = true;
                    }
                }
            }
        }

        //更新遥控按钮
        if (count != 0) {
            remoteViewText.setText(context.getText(R.string.Remote_View) + "(" + count + ")");

        }
        else {
            remoteViewText.setText(context.getResources().getString(R.string.Remote_View));
        }
        return isContain;
    }

    public class ChannelClickListener implements View.OnClickListener {
        PlayNode node;

        public ChannelClickListener(PlayNode node) {
            this.node = node;
        }

        /**
         * Each tap moves the states: a camera goes 0 to 1 or 1 to 0; a DVR at 2 goes to 0 with all
         * its cameras at 0; a DVR at any other state goes to 2 with all its cameras at 1. Children
         * are found in AppMain's list by getParentId equal to the DVR's dwNodeId. A camera's
         * parent, however, is looked up only in this adapter's nodes, so the camera's DVR must be
         * in the shown list.
         */
        @Override
        public void onClick(View v) {

            //更新底部播放按钮
            List<PlayNode> playNodes = ((AppMain) context.getApplicationContext()).getPlayNodes();
            int count = 0;//遥控数量

            //获取父级节点
            PlayNode parentNode = DeviceListCache.findNodeById(node.getNode().dwParentNodeId, nodes);
            boolean isCamera = node.isCamera();

            //播放按钮处理
            if (isCamera) {
                if (node.addToPlaySelectState == 0) {
                    node.addToPlaySelectState = 1;

                    //检查平级同胞节点状态
                    boolean isAll = true;
                    // After checking, the parent becomes 2 if no sibling (the tapped camera
                    // included, now at 1) is still at 0, and otherwise 1. Example: a DVR with
                    // three cameras, two already checked; checking the third leaves none at 0 and
                    // the DVR turns 2.
                    for (int i = 0; i < playNodes.size(); i++) {
                        PlayNode childNode = playNodes.get(i);
                        if (childNode.getParentId().equals(parentNode.getNode().dwNodeId)) {
                            if (childNode.addToPlaySelectState == 0) {
                                isAll = false;
                                break;
                            }
                        }
                    }

                    //判断是否全选
                    if (isAll) {
                        parentNode.addToPlaySelectState = 2;
                    } else {
                        parentNode.addToPlaySelectState = 1;
                    }
                } else {
                    node.addToPlaySelectState = 0;

                    boolean isAll = true;
                    // After unchecking, the parent drops to 0 only if no sibling is still at 1.
                    // Example: of three cameras one is still checked, so the parent stays 1.
                    for (int i = 0; i < playNodes.size(); i++) {
                        PlayNode childNode = playNodes.get(i);
                        if (childNode.getParentId().equals(parentNode.getNode().dwNodeId)) {
                            if (childNode.addToPlaySelectState == 1) {
                                isAll = false;
                            }
                        }
                    }

                    if (isAll) {
                        parentNode.addToPlaySelectState = 0;
                    } else {
                        parentNode.addToPlaySelectState = 1;
                    }
                }
            } else {
                // Only a fully checked DVR clears its cameras. A DVR at 0 or 1 checks all of them,
                // so tapping a partly checked DVR fills it instead of clearing it.
                if (node.addToPlaySelectState == 2) {
                    node.addToPlaySelectState = 0;
                    //将子节点都设置为未选中

                    for (int i = 0; i < playNodes.size(); i++) {
                        PlayNode childNode = playNodes.get(i);
                        if (childNode.getParentId().equals(node.getNode().dwNodeId)) {
                            childNode.addToPlaySelectState = 0;
                        }
                    }
                } else {
                    //将子节点都设置为选中
                    node.addToPlaySelectState = 2;
                    for (int i = 0; i < playNodes.size(); i++) {
                        PlayNode childNode = playNodes.get(i);
                        if (childNode.getParentId().equals(node.getNode().dwNodeId)) {
                            childNode.addToPlaySelectState = 1;
                        }
                    }
                }
            }

            //计算当前选中摄像头
            for (int i = 0; i < playNodes.size(); i++) {
                PlayNode playNode = playNodes.get(i);
                if (playNode.isCamera() && playNode.addToPlaySelectState == 1) {
                    count++;
                }
            }
            //更新遥控按钮
            if (count != 0) {
                remoteViewText.setText(context.getText(R.string.Remote_View) + "(" + count + ")");
            } else {
                remoteViewText.setText(context.getResources().getString(R.string.Remote_View));
            }
            // Redraws every row so bindItem shows the new states of the tapped node, its parent
            // and its siblings.
            notifyDataSetChanged();
        }
    }
}
