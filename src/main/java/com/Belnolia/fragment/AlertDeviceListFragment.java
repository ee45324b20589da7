/*
 * Shows the devices from the app's mode-1 node list and keeps their online state fresh while the
 * fragment is resumed. onResume starts a poll chain. DeviceStatePoller asks ClientCore for the
 * state of each distinct device id, writes the answers onto the app's PlayNode objects and reloads
 * the list. pollHandler then queues the next run 30 seconds later, as long as polling is still
 * true; onPause clears the flag and drops any queued run. Swipe-down fetches the full node list
 * through listHandler into handleNodeList, which replaces the app's nodes and restarts polling.
 */
package com.Belnolia.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.Belnolia.AppMain;
import com.Belnolia.adapter.AlarmDeviceAdapter;
import com.Belnolia.entity.PlayNode;
import com.Belnolia.utils.DeviceListCache;
import com.Belnolia.view.SimpleSwipeRefreshLayout;
import com.Player.web.response.DevItemInfo;
import com.Player.web.response.DevState;
import com.Player.web.response.ResponseDevList;
import com.Player.web.response.ResponseDevState;
import com.Player.web.websocket.ClientCore;
import com.umeye.PVMSPRO.R;

import java.util.ArrayList;
import java.util.List;

public class AlertDeviceListFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener,AdapterView.OnItemClickListener {

    private Context context;
    private SimpleSwipeRefreshLayout swipeRefresh;
    private ListView listView;
    public AppMain app;
    public  AlarmDeviceAdapter adapter;
    /**
     * Mode-1 snapshot taken in LoadNodesTask.onPreExecute; the poller reads its device ids and
     * onItemClick indexes it by row position.
     */
    private List<PlayNode> playNodes;
    private View rootView;
    /**
     * One shared instance, so removeCallbacks in onPause and handleNodeList can find and drop the
     * queued run.
     */
    DeviceStatePoller stateTask = new DeviceStatePoller();
    /**
     * True between onResume and onPause; pollHandler checks it before queuing another run, and
     * that check is what ends the chain.
     */
    boolean polling = false;

    public static AlertDeviceListFragment newInstance(){
        AlertDeviceListFragment fragment = new AlertDeviceListFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getContext();
        app = (AppMain) context.getApplicationContext();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // The view tree is built once and kept across onCreateView calls. It must be detached from
        // its previous parent first, because a View that already has a parent cannot be added to
        // another container.
        if(rootView == null){
            initViews(inflater, container);
        }
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if(parent != null){
            parent.removeView(rootView);
        }
        return rootView;
    }

    private void initViews(LayoutInflater inflater, ViewGroup container) {
        rootView = inflater.inflate(R.layout.fragment_alert_devlist_config, container,false);
        swipeRefresh = rootView.findViewById(R.id.swipe_container);
        swipeRefresh.setOnRefreshListener(this);
        swipeRefresh.setColorScheme(android.R.color.holo_blue_bright, android.R.color.holo_green_light,
                android.R.color.holo_orange_light, android.R.color.holo_red_light);

        listView = rootView.findViewById(R.id.lvAlertDevList);

        adapter = new AlarmDeviceAdapter(context);

        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        // Fills the list right away from the app's nodes, before any network reply.
        reloadList();
    }

    /**
     * Setting polling here as well as posting is required, because pollHandler only re-queues
     * while the flag is set.
     */
    public void schedulePoll(int delayMillis)
    {
        polling = true;
        pollHandler.postDelayed(stateTask, delayMillis);
    }
    @Override
    public void onResume() {
        // First state poll runs 100 ms after resuming.
        schedulePoll(100);
        super.onResume();
    }
    @Override
    public void onPause() {
        // Clearing the flag alone would not stop a run already posted, so the pending callback is
        // removed too. A reply already in flight still lands, but pollHandler will not queue
        // another run.
        polling = false;
        pollHandler.removeCallbacks(stateTask);
        super.onPause();
    }
    class DeviceStatePoller implements Runnable {
        @Override
        @SuppressLint("HandlerLeak")
        public void run() {
            Log.d("getDevState", "开始获取设备状态");
            ClientCore clientCore = ClientCore.getInstance();

            // When playNodes is null nothing is requested and pollHandler is not messaged, so no
            // further poll is queued until schedulePoll runs again.
            if(playNodes != null){
                List<String> umids = new ArrayList<>();
                for (int i = 0; i < playNodes.size(); i++) {
                    String umid = playNodes.get(i).umid;
                    // Collapses duplicates and skips empty ids: nodes with ids [a, a, empty, b]
                    // yield a request for [a, b].
                    if(!umids.contains(umid) && !TextUtils.isEmpty(umid))
                        umids.add(umid);
                }

                if(umids.size() > 0) {
                    clientCore.getDevState(umids, new Handler() {
                        @Override
                        public void handleMessage(Message msg) {

                            ResponseDevState response = (ResponseDevState) msg.obj;
                            // Only a 200 header with a device array updates state; any other reply
                            // leaves the nodes untouched.
                            if (response != null && response.h != null && response.h.e == 200 && response.b != null && response.b.devs != null) {
                                List<DevState> devStates = response.b.devs;
                                List<PlayNode> appNodes = app.getPlayNodes();
                                for (int i = 0; i < devStates.size(); i++) {
                                    DevState devState = devStates.get(i);
                                    for (int j = 0; j < appNodes.size(); j++) {
                                        PlayNode node = appNodes.get(j);
                                        // There is no break, so every app node sharing the id gets
                                        // the state; duplicates were collapsed only in the
                                        // request.
                                        if (devState.dev_id.equals(appNodes.get(j).umid)) {
                                            node.node.ucDevState = devState.state;
                                        }
                                    }
                                }
                                reloadList();
                            }
                            // Sent whatever the reply, so a failed request still leads to the next
                            // poll.
                            pollHandler.sendEmptyMessage(0);
                            super.handleMessage(msg);
                        }
                    });
                }
                else pollHandler.sendEmptyMessage(0);
            }
        }
    }
    @SuppressLint("HandlerLeak")
    Handler pollHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // 30 * 1000 ms sets the steady interval at 30 seconds after each reply.
            if(polling)
                schedulePoll(30 * 1000);
            super.handleMessage(msg);
        }
    };

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        PlayNode node = playNodes.get(position);
        // Only DVR rows expand. The flag is mirrored onto the app node with the same dwNodeId,
        // because reloadList rebuilds playNodes from the app's nodes. The loop stops at the first
        // match.
        if (node.IsDvr()) {
            node.isAlarmExpanded = !node.isAlarmExpanded;
            for (int i = 0; i < app.getPlayNodes().size(); i ++){
                if(node.getNode().dwNodeId.equals(app.getPlayNodes().get(i).getNode().dwNodeId)){
                    app.getPlayNodes().get(i).isAlarmExpanded = node.isAlarmExpanded;
                    break;
                }
            }
            reloadList();
        }
    }

    @SuppressLint("HandlerLeak")
    private Handler listHandler = new Handler() {
        @Override
        public void handleMessage(final Message msg) {
            handleNodeList(msg);
        }};
    @Override
    public void onRefresh() {
        // Requests the whole node list; the reply goes through listHandler to handleNodeList,
        // which also stops the spinner on failure.
        ClientCore.getInstance().getNodeList("", 0, 0, listHandler);
    }

    public  void reloadList(){
        new LoadNodesTask().execute();
    }

    /**
     * All real work happens on the UI thread: onPreExecute takes the mode-1 nodes from the app,
     * and onPostExecute hands them to the adapter and stops the refresh spinner. doInBackground
     * does nothing, so the task only defers the adapter update to a later main-thread pass.
     */
    class LoadNodesTask extends AsyncTask<Void, Void, Void> {
        protected void showResult(Void result) {
            if (swipeRefresh.isRefreshing()) {
                swipeRefresh.setRefreshing(false);
            }
            adapter.setNodes(playNodes);
        }

        @Override
        protected void onPreExecute() {
            playNodes = app.getPlayNodesByMode(1);
            Log.d("GetList", "GetList:"+playNodes.size());
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            showResult(result);
            super.onPostExecute(result);
        }
    }

    /**
     * On a 200 reply, non-null items are converted, cached and stored in the app, then the list is
     * redrawn. While resumed, polling restarts in 100 ms, and the pending run is removed first so
     * only one is queued. Any other reply ends the refresh spinner.
     */
    void handleNodeList(Message msg) {
        ResponseDevList response = (ResponseDevList)msg.obj;

        if(response != null&&response.h != null)
        {
            if(response.h.e == 200)
            {
                // On 200 the node array is converted entry by entry; null entries are skipped, so
                // the stored list can be shorter than the reply.
                List<DevItemInfo> devInfos = response.b.nodes;
                List<PlayNode> result = new ArrayList<>();
                for (int i = 0; i < devInfos.size(); i++)
                {
                    DevItemInfo info = devInfos.get(i);
                    if(info != null)
                        result.add(PlayNode.ChangeData(info));
                }
                // The new list goes to DeviceListCache and to the app; reloadList then reads it
                // back from the app.
                DeviceListCache.saveNodes(result);
                app.setPlayNodes(result);
                reloadList();
                // A reply that comes after onPause leaves polling to the next onResume.
                if (polling) {
                    pollHandler.removeCallbacks(stateTask);
                    schedulePoll(100);
                }
            }
            else {
                Log.e("getNodeList", "获取设备列表失败!code=" + response.h.e);
                swipeRefresh.setRefreshing(false);
            }
        }
        else {
            Log.e("getNodeList", "获取设备列表失败! error=" + msg.what);
            swipeRefresh.setRefreshing(false);
        }

    }

}
