/*
 * Lists the app's cached alarm messages and lets the user open playback for an alarm or delete
 * alarms on the server. Views are built once. On first build and on each pull-down an
 * AlarmListManager query runs, and its callback redraws the list from app.getCachedMessages(); the
 * pull-down path also notifies the AlertRefreshListener. Deletes go through confirmDelete and then
 * deleteAlarms. Its ClientCore reply handlers edit the cache and post a result code to
 * deleteHandler, which dismisses the progress dialog and either redraws or reports failure. A host
 * screen drives edit mode and bulk selection through setEditMode, setAllChecked and getCheckedIds.
 */
package com.Belnolia.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.Belnolia.AcRemotePlay2;
import com.Belnolia.AppMain;
import com.Belnolia.adapter.AlarmEventAdapter;
import com.Belnolia.entity.MessageInfo;
import com.Belnolia.entity.PlayNode;
import com.Belnolia.entity.Show;
import com.Belnolia.utils.AlarmListManager;
import com.Belnolia.utils.LoadingDialog;
import com.Belnolia.utils.XmlWriter;
import com.Belnolia.view.PullListView;
import com.Player.web.response.ResponseCommon;
import com.Player.web.websocket.ClientCore;
import com.umeye.PVMSPRO.R;

import java.util.ArrayList;
import java.util.List;

public class AlertEventFragment extends Fragment {

    private PullListView listView;
    public AppMain app;
    private AlarmEventAdapter alarmAdapter;
    AlertRefreshListener listener;

    private FragmentActivity activity;
    private View rootView;
    List<MessageInfo> messages;
    LoadingDialog progressDialog;

    public static AlertEventFragment newInstance(){
        AlertEventFragment fragment = new AlertEventFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getActivity();
        app = (AppMain) activity.getApplication();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Views and the first alarm query are set up only once. refreshList runs on every call so
        // a recreated view shows the current cache, and the kept root is detached from any old
        // parent before it is returned.
        if(rootView == null){
            initViews(inflater, container);
            new AlarmListManager(activity, new AlertListFragment.OnAlarmsQueriedListener() {
                @Override
                public void onAlarmsQueried(int msgCount, int unreadCount) {
                    Log.i("showNumber", "msg:" + msgCount + ",   alarm=" + unreadCount);
                    listView.finishRefresh();
                    refreshList(true, true);
                }
            }).queryAlarms();
        }
        refreshList(true, true);
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if(parent != null){
            parent.removeView(rootView);
        }
        return rootView;
    }

    /**
     * Passing true clears every selection flag and passing false sets every flag; the adapter is
     * then told to redraw.
     */
    public void setAllChecked(boolean allChecked){
        if(allChecked){
            for(int i = 0; i < this.alarmAdapter.selected.length;i++){
                this.alarmAdapter.selected[i] = false;
            }
        }else{
            for(int i = 0; i < this.alarmAdapter.selected.length;i++){
                this.alarmAdapter.selected[i] = true;
            }
        }
        alarmAdapter.notifyDataSetChanged();
    }

    public void setEditMode(boolean editMode){
        alarmAdapter.setEditMode(editMode);
    }

    public void setListener(AlertRefreshListener listener){
        this.listener = listener;
    }


    public void initViews(LayoutInflater inflater, ViewGroup container){
        this.rootView = inflater.inflate(R.layout.fragment_alert_event_manager, container,false);
        listView = this.rootView.findViewById(R.id.lv_event_list);
        alarmAdapter = new AlarmEventAdapter(activity);
        listView.setAdapter(alarmAdapter);
        listView.setonRefreshListener(new PullListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                Log.d("setonRefreshListener", "setonRefreshListener:onRefresh");
                new AlarmListManager(activity, new AlertListFragment.OnAlarmsQueriedListener() {
                    @Override
                    public void onAlarmsQueried(int msgCount, int unreadCount) {
                        Log.i("showNumber", "msg:" + msgCount + ",   alarm=" + unreadCount);
                        listView.finishRefresh();
                        refreshList(true, true);
                        if(listener!=null){
                            listener.onRefreshed();
                        }
                    }
                }).queryAlarms();

            }
        });

        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                Log.w("onItemLongClick", "onItemLongClick:" + position +"删除报警");
                // List positions run one ahead of message indices, so row 1 maps to cache entry 0.
                // A single non-empty id makes confirmDelete and deleteAlarms delete just that
                // alarm.
                confirmDelete(new String[]{app.getCachedMessages().get(position - 1).getAlarmId()});
                return true;
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped message comes from the list on screen; the cache may already hold
                // alarms pushed since it was drawn.
                List<MessageInfo> alarmList = alarmAdapter.getMessages();
                alarmList.get(position - 1).setNew(false);
                // The path is rebuilt from the package name and stored in AlarmListManager's
                // static field. The whole cache is then written there, and the list is redrawn
                // from the cache with both flags false.
                AlarmListManager.alarmFilePath = "//data//data//" + AlertEventFragment.this.activity.getPackageName() + "//AlarmList.xml";
                XmlWriter.saveAlarmList(AlarmListManager.alarmFilePath, app.getCachedMessages());// 更新报警消息文件
                alarmAdapter.setMessages(app.getCachedMessages(), false, false);

                // Playback opens for the first node whose sDevId equals the message's id, starting
                // at the alarm time; with no match nothing opens.
                List<PlayNode> allNodes = app.getAllPlayNodes();
                String deviceId = alarmList.get(position - 1).getId();
                for (int i = 0; i < allNodes.size(); i++) {
                    PlayNode node = allNodes.get(i);
                    if (deviceId.equals(node.node.sDevId)) {
                        Intent intent = new Intent(getActivity(), AcRemotePlay2.class)
                                .putExtra("currentId", node.getDeviceId())
                                .putExtra("startTime", alarmList.get(position - 1).getTime());
                        startActivity(intent);
                        break;
                    }
                }
            }
        });
    }

    /**
     * Does nothing before initViews has created the adapter; the two flags go straight to the
     * adapter's setMessages.
     */
    public void refreshList(boolean leaveEditMode, boolean resetSelection) {
        if (alarmAdapter != null) {
            listView.requestFocus();
            listView.requestFocusFromTouch();
            messages = app.getCachedMessages();
            alarmAdapter.setMessages(messages, leaveEditMode, resetSelection);
        }
    }
    /**
     * alarmIds must hold at least one element. An empty first id selects the delete-all wording
     * here and the delete-all call in deleteAlarms. Deletion only happens on the positive button.
     */
    public void confirmDelete(final String... alarmIds) {
        AlertDialog.Builder confirmDialog = new AlertDialog.Builder(activity);
        if (TextUtils.isEmpty(alarmIds[0])) {
            confirmDialog.setTitle(R.string.delete_all);
            confirmDialog.setMessage(getString(R.string.delete_all_tips));
        } else {
            confirmDialog.setTitle(R.string.Delete);
            confirmDialog.setMessage(getString(R.string.delete_tips));
        }
        confirmDialog.setPositiveButton(R.string.positive, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                deleteAlarms(alarmIds);
            }
        });
        confirmDialog.setNegativeButton(R.string.negative, null);
        confirmDialog.show();

    }
    /**
     * Selection flags are indexed like the adapter's messages. When every message is selected, or
     * both lists are empty, null is returned instead of ids. With 3 messages and 3 checked the
     * result is null; with 2 checked it is a two-element array.
     */
    public String[] getCheckedIds() {
        List<String> ids = new ArrayList<String>();
        for (int i = 0; i < alarmAdapter.selected.length; i++) {
            if (alarmAdapter.selected[i])
                ids.add(alarmAdapter.getMessages().get(i).getAlarmId());
        }
        if (alarmAdapter.getMessages().size() == ids.size())//全部选中时返回null
            return null;
        return ids.toArray(new String[0]);
    }
    @SuppressLint("HandlerLeak")
    Handler deleteHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Runs on the main thread for both outcomes and closes the progress dialog first.
            // Success redraws with false for leaveEditMode and true for resetSelection; failure
            // only shows a toast.
            progressDialog.dismiss();
            switch (msg.what) {
                case MSG_DELETE_SUCCESS:
                    refreshList(false, true);
                    Show.toast(activity, R.string.delete_success);
                    break;
                case MSG_DELETE_FAILED:
                    Show.toast(activity, R.string.delete_failed);
                    break;
            }
        }
    };
    @SuppressLint("HandlerLeak")
    void deleteAlarms(final String... alarmIds) {
        // One LoadingDialog is created lazily and reused across deletes.
        if (progressDialog == null)
            progressDialog = new LoadingDialog(activity);
        progressDialog.show();
        ClientCore clientCore = ClientCore.getInstance();
        // This is the same empty-first-id test as in confirmDelete, so the dialog wording and the
        // server call agree.
        if (TextUtils.isEmpty(alarmIds[0])) {
            clientCore.deleteAllAlarm(new Handler() {
                @Override
                public void handleMessage(Message msg) {

                    ResponseCommon response = (ResponseCommon) msg.obj;
                    if (response != null && response.h != null) {
                        if (response.h.e == 200) {
                            // The cache is cleared only after the server answers 200; any other
                            // header, or a missing reply, leaves the cache as it is and reports
                            // failure.
                            app.getCachedMessages().clear();
                            deleteHandler.sendEmptyMessage(MSG_DELETE_SUCCESS);
                        } else {
                            Log.e("deleteAllAlarm", "删除所有报警信息失败!code="
                                    + response.h.e);
                            deleteHandler
                                    .sendEmptyMessage(MSG_DELETE_FAILED);
                        }
                    } else {
                        Log.e("deleteAllAlarm", "删除所有报警信息失败! error=" + msg.what);
                        deleteHandler.sendEmptyMessage(MSG_DELETE_FAILED);
                    }
                    super.handleMessage(msg);
                }
            });
        } else {
            clientCore.deleteAlarm(alarmIds, new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    ResponseCommon response = (ResponseCommon) msg.obj;
                    if (response != null && response.h != null) {
                        if (response.h.e == 200) {
                            // Walks the cache backwards so removing index i does not shift entries
                            // still to be visited. Each entry is checked against every id and
                            // removed at most once. Cache [A, B, C] with ids {B}: C is kept, B
                            // removed, A kept.
                            for (int i = app.getCachedMessages().size() - 1; i >= 0; i--) {
                                for (String alarmId : alarmIds) {
                                    if (alarmId.equals(app
                                            .getCachedMessages().get(i)
                                            .getAlarmId())) {
                                        app.getCachedMessages().remove(i);
                                        break;
                                    }
                                }
                            }
                            deleteHandler.sendEmptyMessage(MSG_DELETE_SUCCESS);
                        } else {
                            Log.e("deleteAllAlarm",
                                    "删除报警信息失败!code=" + response.h.e);
                            deleteHandler.sendEmptyMessage(MSG_DELETE_FAILED);
                        }
                    } else {
                        Log.e("deleteAllAlarm", "删除报警信息失败! error=" + msg.what);
                        deleteHandler.sendEmptyMessage(MSG_DELETE_FAILED);
                    }
                    super.handleMessage(msg);
                }
            });
        }
    }
    /**
     * These are the what codes the ClientCore reply handlers post to deleteHandler.
     */
    protected static final int MSG_DELETE_SUCCESS = 1;
    protected static final int MSG_DELETE_FAILED = 2;
}
