/*
 * Shows devices and their camera channels as list rows, and lets the user turn alarm push on or
 * off for each camera. Each time a camera row is bound, it asks ClientCore for that device's alarm
 * settings. A Handler on the UI thread takes the answer, keeps it in alarmInfos at the row's
 * position and sets the row's switch. A tap on the switch sends a settings request through
 * AlarmSetter, using PushManager's client id. If that request fails, the switch and the stored
 * flag are both turned back. Until setNodes runs, alarmInfos is null, and setNodes clears every
 * stored answer.
 */
package com.Belnolia.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.Belnolia.entity.PlayNode;
import com.Belnolia.entity.Show;
import com.Belnolia.utils.SettingsLoader;
import com.Player.Source.TAlarmSetInfor;
import com.Player.Source.TDevNodeInfor;
import com.Player.web.request.P2pConnectInfo;
import com.Player.web.response.ResponseCommon;
import com.Player.web.response.ResponseQueryAlarmSettings;
import com.Player.web.websocket.ClientCore;
import com.igexin.sdk.PushManager;
import com.umeye.PVMSPRO.R;

import java.util.ArrayList;
import java.util.List;

public class AlarmDeviceAdapter extends BaseAdapter {

    /**
     * These are internal codes for updateSwitch. RESULT_ALARM_UNSET always turns the switch off.
     * Any other value makes updateSwitch read the answer stored for the row.
     */
    private static final int RESULT_ALARM_SET = 100;
    private static final int RESULT_ALARM_UNSET = 101;

    public static final int TYPE_DEVICE = 0;
    public static final int TYPE_CHANNEL = 1;

    private Context context;
    private LayoutInflater inflater;
    private List<PlayNode> nodes;
    /**
     * Runs parallel to nodes by index. A slot stays null until that row's query succeeds. setNodes
     * replaces the whole array, so each camera row queries again after a new list is set.
     */
    private TAlarmSetInfor[] alarmInfos;
    /**
     * Holds the last successful answer from any row, not only the row shown or tapped.
     */
    private TAlarmSetInfor currentAlarmInfo;
    private int unusedPosition;

    public AlarmDeviceAdapter(Context context) {
        super();
        this.context = context;
        this.nodes = new ArrayList<PlayNode>();
        inflater = LayoutInflater.from(context);
    }

    public List<PlayNode> getNodes() {
        return this.nodes;
    }

    public void setNodes(List<PlayNode> nodes) {
        this.nodes = nodes;
        // The new array is sized to the new list and starts with every slot null.
        this.alarmInfos = new TAlarmSetInfor[nodes.size()];
        this.notifyDataSetChanged();
    }

    public TAlarmSetInfor getCurrentAlarmInfo() {
        return this.currentAlarmInfo;
    }

    @Override
    public int getCount() {
        return nodes.size();
    }

    @Override
    public Object getItem(int index) {
        return nodes.get(index);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    class AlarmDeviceHolder {
        TextView nameView;

        ImageView arrowView;
        ImageView iconView;
        ToggleButton alarmSwitch;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AlarmDeviceHolder holder = null;
        final int index = position;
        // current and index are final so the click listener below can capture them.
        final PlayNode current = nodes.get(position);
        if (convertView == null) {
            holder = new AlarmDeviceHolder();
            convertView = inflater.inflate(
                    R.layout.item_alert_device_list, null);
            holder.iconView = convertView.findViewById(R.id.item_img);
            holder.arrowView = convertView
                    .findViewById(R.id.item_img1);
            holder.nameView = convertView.findViewById(R.id.show_name);
            holder.alarmSwitch = convertView.findViewById(R.id.item_toggle_switch);
            convertView.setTag(holder);
        } else {
            holder = (AlarmDeviceHolder) convertView.getTag();
        }

        // Runs on every bind, so a camera row starts a new query each time the list draws it
        // again.
        bindNode(current, holder.nameView, holder.arrowView, holder.iconView,
                holder.alarmSwitch, position, alarmInfos);
        // This is a final copy of the holder for the anonymous listener.
        final AlarmDeviceHolder rowHolder = holder;
        // The listener is replaced on every bind, so a recycled switch acts for the node it shows
        // now.
        holder.alarmSwitch.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A ToggleButton flips its checked state before onClick runs, so isChecked below
                // already gives the state the user asked for.
                if (current.isOnline()) {
                    TAlarmSetInfor alarmInfo = alarmInfos[index];
                    // Stays null until this row's query succeeds, and until then a tap sends no
                    // request and the switch goes back.
                    if (alarmInfo != null) {
                        String clientId = PushManager.getInstance()
                                .getClientid(context);
                        // Checked sends action 1 and unchecked sends action 2. bIfSetAlarm is set
                        // before any reply comes, and AlarmSetter flips it back if the request
                        // fails.
                        if (rowHolder.alarmSwitch.isChecked()) {
                            alarmInfo.bIfSetAlarm = 1;
                            new AlarmSetter(rowHolder.alarmSwitch, 1,
                                    current.node.sDevId, clientId, index,
                                    current, alarmInfos).execute();
                        } else {
                            alarmInfo.bIfSetAlarm = 0;
                            new AlarmSetter(rowHolder.alarmSwitch, 2,
                                    current.node.sDevId, clientId, index,
                                    current, alarmInfos).execute();
                        }
                    } else {
                        // This undoes the flip the tap just made.
                        rowHolder.alarmSwitch.setChecked(!rowHolder.alarmSwitch.isChecked());
                    }
                } else {
                    // An offline device cannot be switched, so the switch is forced off whatever
                    // the tap did.
                    rowHolder.alarmSwitch.setChecked(false);
                    Show.toast(context, R.string.alarminfo_equipment);
                }
            }
        });

        return convertView;
    }

    /**
     * A DVR row gets the device icon and an arrow that shows isAlarmExpanded, and its switch is
     * hidden. A camera row gets the channel icon and a visible switch, then starts its query. For
     * a node that is neither, only the name is set.
     */
    private void bindNode(PlayNode node, TextView nameView,
            ImageView arrowView, ImageView iconView,
            final ToggleButton alarmSwitch, final int position,
            final TAlarmSetInfor[] alarmInfos) {
        nameView.setText(node.getName());

        if (node.IsDvr()) {
            if (node.isOnline()) {
                iconView.setImageDrawable(context.getResources().getDrawable(
                        R.drawable.list_equipment));
            } else {
                iconView.setImageDrawable(context.getResources().getDrawable(
                        R.drawable.list_equipment_dis));
            }

            arrowView.setVisibility(View.VISIBLE);
            if (node.isAlarmExpanded) {
                arrowView.setBackgroundResource(R.drawable.list_arrow_open);
            } else {
                arrowView.setBackgroundResource(R.drawable.list_arrow_away);
            }

            alarmSwitch.setVisibility(View.GONE);
        } else if (node.isCamera()) {

            if (node.isOnline()) {
                iconView.setImageDrawable(context.getResources().getDrawable(
                        R.drawable.list_channel));
            } else {
                iconView.setImageDrawable(context.getResources().getDrawable(
                        R.drawable.list_channel_offline));
            }

            // INVISIBLE keeps the arrow's space in the layout, which GONE would not.
            arrowView.setVisibility(View.INVISIBLE);

            alarmSwitch.setVisibility(View.VISIBLE);
            loadAlarmState(alarmSwitch, node.node.sDevId, position, alarmInfos);
        }
    }

    /**
     * For a result other than UNSET, the switch is checked only if the stored info has bIfSetAlarm
     * 1 and SettingsLoader reports push as enabled. With bIfSetAlarm 0, the code logs and the
     * switch goes off.
     */
    private void updateSwitch(final ToggleButton alarmSwitch, int result,
            int position, TAlarmSetInfor[] alarmInfos) {
        if (result == RESULT_ALARM_UNSET) {
            alarmSwitch.setChecked(false);
        } else {
            boolean pushEnabled = false;
            if (alarmInfos[position].bIfSetAlarm == 1) {
                // This passes currentAlarmInfo, the last answer received, not
                // alarmInfos[position].
                pushEnabled = SettingsLoader.isPushEnabled(context, currentAlarmInfo);
            } else {
                Log.e("AlarmInfo", "在position=" + position + " 处camera没有设置推送");
            }
            alarmSwitch.setChecked(pushEnabled);
        }
    }

    /**
     * 获取当前摄像头的报警状态
     */
    @SuppressLint("HandlerLeak")
    private void loadAlarmState(final ToggleButton alarmSwitch, String devId,
            final int position, final TAlarmSetInfor[] alarmInfos) {
        // The no-argument Handler binds to the looper of the thread calling this, which is the UI
        // thread during getView. So handleMessage may touch views.
        final ClientCore client = ClientCore.getInstance();
        Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // A switch bound again since this query began takes only the newest answer.
                if (alarmSwitch.getTag() != this) {
                    return;
                }
                ResponseQueryAlarmSettings resp = (ResponseQueryAlarmSettings) msg.obj;
                // A null response or a missing header counts as a failed query and turns the
                // switch off.
                if (resp == null || resp.h == null) {
                    Log.e("queryAlarmSettings", "查询报警布防失败! error=" + msg.what);
                    updateSwitch(alarmSwitch, RESULT_ALARM_UNSET, position, alarmInfos);
                } else if (resp.h.e == 200 && resp.b != null
                        && resp.b.devs != null && resp.b.devs.length > 0) {
                    // Success needs code 200 and at least one device entry. Only the first entry,
                    // devs[0], is used.
                    currentAlarmInfo = TAlarmSetInfor
                            .toTAlarmSetInfor(resp.b.devs[0]);
                    alarmInfos[position] = currentAlarmInfo;
                    updateSwitch(alarmSwitch, RESULT_ALARM_SET, position,
                            alarmInfos);
                } else {
                    Log.e("queryAlarmSettings", "查询报警布防失败!code=" + resp.h.e);
                    updateSwitch(alarmSwitch, RESULT_ALARM_UNSET, position, alarmInfos);
                }
            }
        };
        // The tag is set before the query goes out. A later bind of the same switch sets a newer
        // handler, which makes the check at the top of handleMessage drop the older answer.
        alarmSwitch.setTag(handler);
        client.queryAlarmSettings(devId, handler);
    }

    /**
     * Returns an empty P2pConnectInfo when node is null or changeToTDevNodeInfor gives null.
     * Otherwise the fields come from the converted device, and dev_id is built by
     * core.encryptDevId.
     */
    public P2pConnectInfo buildConnectInfo(ClientCore core, PlayNode node) {
        P2pConnectInfo conn = new P2pConnectInfo();
        if (node != null) {
            TDevNodeInfor device = TDevNodeInfor.changeToTDevNodeInfor(
                    node.getDeviceId(), node.node.iConnMode);
            if (device != null) {
                conn = new P2pConnectInfo();
                conn.umid = device.pDevId;
                conn.user = device.pDevUser;
                conn.passwd = device.pDevPwd;
                conn.dev_name = node.getName();
                conn.dev_id = core.encryptDevId(node.node.dwNodeId,
                        device.pDevId, device.iChNo);
                conn.channel = device.iChNo;
            }
        }
        return conn;
    }

    /**
     * Holds what one switch tap needs. execute only sends the calls, and the reply comes later to
     * the Handler.
     */
    class AlarmSetter {
        int[] MODES = { 1, 2, 3, 4, 5, 6 };
        ClientCore client = ClientCore.getInstance();

        CompoundButton button;
        int action;
        String devId;
        String clientId;
        int position;
        PlayNode node;
        TAlarmSetInfor[] infos;

        public AlarmSetter(CompoundButton button, int action, String devId,
                String clientId, int position, PlayNode node,
                TAlarmSetInfor[] infos) {
            super();
            this.button = button;
            this.action = action;
            this.devId = devId;
            this.clientId = clientId;
            this.position = position;
            this.node = node;
            this.infos = infos;
        }

        /**
         * 开始设置报警推送
         */
        @SuppressLint("HandlerLeak")
        public void execute() {
            // The settings call takes an array of device ids, here with only this one.
            String[] devIds = { devId };
            // The connection info for the node is passed to ClientCore before the settings request
            // is sent.
            if (node != null) {
                P2pConnectInfo conn = buildConnectInfo(client, node);
                P2pConnectInfo[] conns = new P2pConnectInfo[] { conn };
                client.alarmSettings(conns);
            }
            client.alarmSettings(action, clientId, MODES, new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    ResponseCommon resp = (ResponseCommon) msg.obj;
                    // Any reply other than code 200 flips both the switch and bIfSetAlarm back.
                    // For example, a tap that turned the switch on (flag 1) ends unchecked with
                    // flag 0.
                    if (resp != null && resp.h != null && resp.h.e == 200) {
                        Show.toast(context, R.string.set_ok);
                    } else {
                        button.setChecked(!button.isChecked());
                        infos[position].bIfSetAlarm = infos[position].bIfSetAlarm == 1 ? 0
                                : 1;
                        Show.toast(context, R.string.set_fail);
                    }
                }
            }, devIds);
        }
    }

}
