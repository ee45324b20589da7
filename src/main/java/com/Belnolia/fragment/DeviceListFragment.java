/*
 * Shows the user's device list, loads thumbnails for it, and polls device online state while the
 * fragment is resumed. LoadNodesTask takes the mode-0 nodes from AppMain, hands them to the
 * adapter, then starts ThumbnailTask, which fills each row's bitmap off the UI thread. Polling is
 * a chain: startPolling posts StateRunnable, every state reply sends a message to pollHandler, and
 * that posts the runnable again after 30 s while isPolling is true. A pull-to-refresh or an
 * accepted AcAddDevice result requests the node list from ClientCore. handleNodeList then replaces
 * the AppMain list and the cache, reloads the view and restarts polling. Tapping a DVR connects to
 * it to expand it or collapses it, tapping a camera opens AcLive, and a long press asks before
 * deleting.
 */
package com.Belnolia.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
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
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.Belnolia.AcAddDevice;
import com.Belnolia.AcLive;
import com.Belnolia.AcMain;
import com.Belnolia.AppMain;
import com.Belnolia.adapter.DeviceGroupAdapter;
import com.Belnolia.entity.Config;
import com.Belnolia.entity.OnClickItemToAddListener;
import com.Belnolia.entity.PlayNode;
import com.Belnolia.entity.Show;
import com.Belnolia.slidingmenu.lib.SlidingMenu;
import com.Belnolia.task.DeleteDeviceTask;
import com.Belnolia.utils.DeviceListCache;
import com.Belnolia.utils.FileUtils;
import com.Belnolia.utils.LoadingDialog;
import com.Belnolia.utils.StorageUtil;
import com.Belnolia.view.CustomDialog;
import com.Belnolia.view.MessageDialog;
import com.Belnolia.view.SimpleSwipeRefreshLayout;
import com.Player.Core.PlayerClient;
import com.Player.Source.TDevNodeInfor;
import com.Player.web.response.DevItemInfo;
import com.Player.web.response.DevState;
import com.Player.web.response.ResponseDevList;
import com.Player.web.response.ResponseDevState;
import com.Player.web.websocket.ClientCore;
import com.umeye.PVMSPRO.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * DeviceList列表界面的实现. 
 */
@SuppressLint("HandlerLeak") public class DeviceListFragment extends Fragment
        implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener,AdapterView.OnItemClickListener,AdapterView.OnItemLongClickListener{
    /**
     * Created in initViews and given this fragment, so it can reach back into it. It receives each
     * new nodes list from LoadNodesTask and holds one bitmap slot per row, set by index from
     * ThumbnailTask.
     */
    public DeviceGroupAdapter adapter;
    private View rootView;
    private ListView listView;
    public int count;
    private SimpleSwipeRefreshLayout   swipeRefresh;
    private Activity           activity;
    private ImageButton        menuButton;
    public AppMain appMain;
    private ImageButton        addButton;
    private TextView           startLiveView;
    private MessageDialog      dialog;
    private SlidingMenu        slidingMenu;
    OnClickItemToAddListener addListener;
    private LoadingDialog          progressDialog;
    /**
     * The rows on screen, in adapter order, so list positions index into it. LoadNodesTask swaps
     * in a whole new list rather than editing this one, which ThumbnailTask relies on when it
     * compares references.
     */
    public List<PlayNode> nodes =new ArrayList<PlayNode>();

    public int pendingCount = 0;
    public boolean loading = false;
    // 定时器用来轮询DVR在线状态
    StateRunnable      stateRunnable  = new StateRunnable();
    /**
     * Cleared in onPause and onDestroy. A state reply that arrives after that still messages
     * pollHandler, but with this false it does not schedule another run.
     */
    boolean            isPolling      = false;
    /**
     * A no-argument Handler, bound to the looper of the thread that constructs the fragment. Any
     * message means one poll cycle has finished, and the next run is scheduled 30 s later.
     */
    Handler            pollHandler    = new Handler() {
        public void handleMessage(Message msg) {
            if (isPolling){
                startPolling(1000 * 30);
            }
            super.handleMessage(msg);
        }
    };
    
    public SlidingMenu getSlidingMenu() {
        return slidingMenu;
    }

    public void setSlidingMenu(SlidingMenu slidingMenu) {
        this.slidingMenu = slidingMenu;
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Log.i("slide", "liveFragment-onCreateView");
        this.activity = getActivity();
        appMain = (AppMain) activity.getApplication();

        // The inflated view is kept across onCreateView calls, so list state and adapter survive,
        // and initViews runs only once per fragment instance.
        if (rootView == null)
            initViews(inflater, container);
        // A reused view may still be attached to the previous container. Android throws if a view
        // with a parent is added again, so it is detached first.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null)
            parent.removeView(rootView);
        return rootView;
    }
    
    @Override
    public void onResume() {
        // Starts the polling chain soon after the fragment becomes visible. onPause stops it
        // again.
        startPolling( 100);
        super.onResume();
    }
    
    public OnClickItemToAddListener getAddListener() {
        return addListener;
    }

    public void setAddListener(OnClickItemToAddListener addListener) {
        this.addListener = addListener;
    }
    
    /**
     * Binds the buttons and list to this fragment's listeners and creates the adapter. It also
     * starts the first load, so the list appears without waiting for a network refresh.
     */
    public void initViews(LayoutInflater inflater, ViewGroup container) {
        rootView = inflater.inflate(R.layout.fragment_list_manager, container, false);

        menuButton = rootView.findViewById(R.id.menu_btn);
        addButton = rootView.findViewById(R.id.btn_add);
        startLiveView = rootView.findViewById(R.id.start_liveview);
        menuButton.setOnClickListener(this);
        addButton.setOnClickListener(this);
        startLiveView.setOnClickListener(this);

        listView = rootView.findViewById(R.id.lvLive);
        swipeRefresh = rootView.findViewById(R.id.swipe_container);
        swipeRefresh.setOnRefreshListener(this);
        swipeRefresh.setColorScheme(android.R.color.holo_blue_bright, android.R.color.holo_green_light,
                android.R.color.holo_orange_light, android.R.color.holo_red_light);
        adapter = new DeviceGroupAdapter(activity, this);
        adapter.setStartLiveView(startLiveView);
        listView.setOnItemClickListener(this);
        listView.setOnItemLongClickListener(this);
        listView.setAdapter(adapter);
        loadList();
    }

    public void onRefresh() {
        startLiveView.setText(activity.getResources().getString(R.string.help_monitor));
        // The result arrives in listHandler and is handled by handleNodeList. The refresh spinner
        // is stopped once that reloads the list, or when the request fails.
        ClientCore.getInstance().getNodeList("", 0, 0, listHandler);
    }

    /**
     * Each call runs a new LoadNodesTask. The node list is re-read from AppMain on the UI thread,
     * and thumbnails are reloaded afterwards.
     */
    public void loadList() {
        new LoadNodesTask().execute();
    }


    @Override
    public void onPause() {
        // Removes a pending run that has not started yet. A state request already in flight ends
        // harmlessly, because the flag is now false.
        isPolling = false;
        pollHandler.removeCallbacks(stateRunnable);
        super.onPause();
        Log.i("slide", "liveFragment--onPause");
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.i("slide", "liveFragment--onStop");
    }



    @Override
    public void onDestroy() {
        // Polling flag only. Callbacks are removed in onPause, which precedes onDestroy.
        isPolling=false;
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.menu_btn:
                // The cast assumes the host activity is AcMain. When AcMain.isAppRunning is set,
                // the button switches to tab 0 instead of opening the sliding menu.
                if (slidingMenu != null) {
                    AcMain acMain = (AcMain) activity;
                    if (AcMain.isAppRunning)
                        acMain.selectTab(0);
                    else
                        slidingMenu.toggle();
                }
                break;
            case R.id.btn_add:
                Intent intent = new Intent(activity,AcAddDevice.class);
                startActivityForResult(intent, 10001);
                Log.d("FgListManagerNew", "go2AcAddDevice");
                break;
            case R.id.start_liveview:
                // Selection is read from the full AppMain list rather than the shown one. Only
                // cameras whose selectState is 1 are collected; for example, two ticked cameras
                // under one DVR give a two-item list.
                List<PlayNode> nodes =  appMain.getPlayNodes();
                ArrayList<PlayNode> playNodes = new ArrayList<PlayNode>();
                for (int i=0;i<nodes.size();i++){
                    PlayNode node = nodes.get(i);
                    if (node.isCamera() && node.selectState==1) {
                        playNodes.add(node);
                    }
                }
                // With nothing selected the button does nothing. The chosen cameras go to AcLive
                // through its static field, not through the intent.
                if (playNodes.size()>0){
                    AcLive.playNodes= playNodes;
                    startActivity(new Intent(getActivity(),AcLive.class).putExtra("dvrID",""));
                }
                break;

            default:
                break;
        }
    }

    // handle loading result.
    class LoadNodesTask extends AsyncTask<Void, Integer, Void> {

        /**
         * No loading work happens here: the list was already taken in onPreExecute, and this
         * returns null.
         */
        protected Void doInBackground(Void... voids) {
            return loadData();
        }

        protected Void loadData() {
            return null;
        }

        /**
         * Runs on the UI thread after the empty background step, so handleListLoaded may touch
         * views and the adapter.
         */
        protected void onPostExecute(Void result) {
            handleListLoaded();
            super.onPostExecute(result);
        }

        protected void handleListLoaded() {
            if (swipeRefresh.isRefreshing())
                swipeRefresh.setRefreshing(false);
            // The adapter gets the filtered list and keeps one thumbnail slot per row.
            adapter.setNodes(nodes);
            new ThumbnailTask().execute();
        }

        /**
         * Reads the mode-0 nodes on the UI thread before the background step. This replaces the
         * nodes field at once, before the adapter receives it in onPostExecute.
         */
        protected void onPreExecute() {
            nodes = appMain.getPlayNodesByMode(0);
            Log.d("GetList", "GetList:" + nodes.size());
            super.onPreExecute();
        }
    }

    /**
     * Builds a one-button dialog whose OK only dismisses it. The built dialog is kept in the
     * dialog field.
     */
    public void showMessageDialog(String msg, String title){
        dialog = new MessageDialog.MessageDialogBuilder(getActivity())
                .setTitle(title).setMessage(msg).setPositiveButton(R.string.ok
                        , new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).create();
        dialog.show();
    }
    /**
     * Asks the device for its channel count on a background thread. A loading dialog stays up
     * until the result is handled on the UI thread.
     */
    class ConnectDeviceTask extends AsyncTask<Void, Integer, Integer> {
        private boolean byAddress;
        private String  deviceName;
        private String  password;
        int loginType = 1;
        private String  username;
        private String address;
        private int port;
        private int vendorId;
        private String umid;
        private PlayNode node;


        /**
         * Connect by umid; byAddress false selects the umid overload of CameraGetDevChNum.
         */
        public ConnectDeviceTask(PlayNode node,String name,String umid,
                                 String username, String password,int loginType) {
            this.deviceName = name;
            this.username = username;
            this.password = password;
            this.loginType = loginType;
            this.byAddress = false;
            this.umid = umid;
            this.node=node;
        }
        /**
         * Connect directly by address, port and vendor id; byAddress true selects that overload.
         */
        public ConnectDeviceTask(PlayNode node,String name,String address,int port,int vendorId,String username, String password,int loginType) {
            this.deviceName = name;
            this.username = username;
            this.password = password;
            this.loginType = loginType;
            this.address=address;
            this.port=port;
            this.vendorId=vendorId;
            this.byAddress=true;
            this.node=node;
        }

        protected void onPreExecute() {
            progressDialog = new LoadingDialog(getActivity());
            progressDialog.setMessage(R.string.preconnect_monitor);
            progressDialog.show();
            super.onPreExecute();
        }

        protected void onPostExecute(Integer result) {
            handleResult(result);
            super.onPostExecute(result);
        }

        protected void handleResult(Integer result) {
            progressDialog.dismiss();
            // A positive result is a channel count. The toggled isExpanded is copied to the appMain
            // node with the same dwNodeId so the next loadList keeps it.
            if (result > 0) {
                node.isExpanded = !node.isExpanded;
                for (int i=0;i<appMain.getPlayNodes().size();i++){
                   if (node.getNode().dwNodeId.equals(appMain.getPlayNodes().get(i).getNode().dwNodeId)){
                       appMain.getPlayNodes().get(i).isExpanded = node.isExpanded;
                       break;
                   }
               }
               loadList();

            } else {
                // Zero or less is a failure: -102 and -101 each show a message dialog, and any
                // other value, including the default -1, shows a toast.
                if (result==-102){
                    showMessageDialog(getString(R.string.error_promot), getResources().getString(R.string.password_error3));
                }else if (result==-101){
                    showMessageDialog(getString(R.string.error_promot), getResources().getString(R.string.Invaled_UserName));
                }else{
                    Show.toast(getActivity(),R.string.alarminfo_equipment);
                }

            }
        }

        protected Integer doInBackground(Void... args) {
            return countChannels();
        }

        /**
         * Blocking call, so it runs in doInBackground. The value is returned unchanged to
         * handleResult, where a positive count means the connection succeeded.
         */
        protected Integer countChannels() {
            int res = -1;
            if (this.byAddress) {
                Log.d("CameraGetDevChNum", "vendor:"+vendorId+",address"+address+",port"+port+",username"+username);

                res = appMain.playerClient.CameraGetDevChNum( vendorId, address, port, username, password);
            }else {
                Log.d("CameraGetDevChNum", "Umid:"+umid+",username"+username);
                res = appMain.playerClient.CameraGetDevChNum( umid,username, password);
            }
            Log.d("CameraGetDevChNum" , "CameraGetDevChNum:"+res);
            return res;
        }

    }

    // 获取设备状态
    class StateRunnable implements Runnable {

        /**
         * Builds the list of distinct, non-empty umids from the shown nodes. For example, three
         * rows sharing one umid plus one row with none give a single umid.
         */
        @SuppressLint("HandlerLeak")
        @Override
        public void run() {
            Log.d("getDevState", "开始获取设备状态");
            ClientCore client = ClientCore.getInstance();
            List<String> umids;
            // With a null list nothing is requested and no message reaches pollHandler, so the
            // polling chain ends until startPolling is called again.
            if (nodes!=null){
                umids = new ArrayList<String>();
                for (int i=0;i<nodes.size();i++){
                    String umid = nodes.get(i).umid;
                    String devId = nodes.get(i).node.sDevId;
                    if (!umids.contains(umid) && !TextUtils.isEmpty(umid)){
                        umids.add(umid);
                    }
                }
                // With no umids a message is sent straight away, so the 30 s cycle keeps running
                // for devices added later.
                if (umids.size() > 0) communicateUMid(client,umids);
                else pollHandler.sendEmptyMessage(0);
            }

        }

        /**
         * The reply Handler is created here on the polling thread's looper, so its handleMessage
         * runs there and may update the adapter through loadList.
         */
        public void communicateUMid(ClientCore client,List<String> umids){
            client.getDevState(umids,new Handler(){
                public void handleMessage(Message msg) {
                    ResponseDevState response = (ResponseDevState) msg.obj;
                    // Only a reply whose h.e is 200 and that has a devs list changes any state.
                    if (response != null && response.h != null && response.h.e == 200) {
                        if (response.b != null && response.b.devs != null) {
                            List<DevState> devStates = response.b.devs;
                            final List<PlayNode> playNodes = appMain.getPlayNodes();
                            for (int i=0;i<devStates.size();i++){
                                DevState devState = devStates.get(i);
                                for (int j=0;j<playNodes.size();j++){
                                    PlayNode node = playNodes.get(j);
                                    // The loop does not break on a match: every AppMain node with
                                    // that umid gets the new ucDevState.
                                    if (devState.dev_id.equals(playNodes.get(j).umid)) {
                                        node.node.ucDevState=devState.state;
                                    }

                                }
                            }

                            // Rebuilds the shown list from the AppMain nodes just updated, so the
                            // new states appear.
                            loadList();
                        }
                    }
                    // Sent on success and on failure alike, so one failed request does not stop
                    // polling.
                    pollHandler.sendEmptyMessage(0);
                    super.handleMessage(msg);
                }
            });
        }
    }

    /**
     * Each call posts another run. handleNodeList removes any pending one first, so a refresh
     * restarts the 30 s timing from now.
     */
    public void startPolling(int delayMillis) {
        isPolling = true;
        pollHandler.postDelayed(stateRunnable, delayMillis);
    }





    /**
     * position indexes the nodes list shown by the adapter. DVRs expand or collapse in place, and
     * cameras open live view.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        PlayNode node = nodes.get(position);
        if (node.IsDvr()){
            // Collapsing needs no connection. The new flag is copied to the AppMain node with the
            // same dwNodeId, because loadList rebuilds rows from AppMain.
            if (node.isExpanded){
                node.isExpanded = false;
                for (int i=0;i<appMain.getPlayNodes().size();i++){
                    if (node.getNode().dwNodeId.equals(appMain.getPlayNodes().get(i).getNode().dwNodeId)){
                        appMain.getPlayNodes().get(i).isExpanded = node.isExpanded;
                        break;
                    }
                }
                loadList();
                }else {
                TDevNodeInfor tDevNodeInfor = TDevNodeInfor.changeToTDevNodeInfor(node.getDeviceId(),node.node.iConnMode);
                // A direct connection reaches the device by address, port and vendor id. Any other
                // mode goes by umid.
                if (node.node.iConnMode==PlayerClient.NPC_D_MPI_MON_DEV_NODE_CONNECT_DER){
                    new ConnectDeviceTask(node,node.node.sNodeName,node.ip,tDevNodeInfor.devport,node.node.usVendorId,tDevNodeInfor.pDevUser,tDevNodeInfor.pDevPwd,1).execute();
                }
                else {
                    new ConnectDeviceTask(node,node.node.sNodeName,node.umid,tDevNodeInfor.pDevUser,tDevNodeInfor.pDevPwd,1).execute();
                }


            }

            }else if (node.isCamera()){
            // A single-camera list goes to AcLive through its static field. The parent DVR id goes
            // in the intent's dvrID extra.
            List<PlayNode> playNodes = new ArrayList<PlayNode>();
            playNodes.add(node);
            AcLive.playNodes = playNodes;
            startActivity(new Intent(getActivity(),AcLive.class).putExtra("dvrID",node.node.dwParentNodeId));
        }
    }



    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
        CustomDialog.ConfirmDialogBuilder builder = new CustomDialog.ConfirmDialogBuilder(activity);
        builder.setMessage(activity.getString(R.string.Delete_selected2))
                .setPositiveButton(R.string.positive, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // nodes.get(position) is read when OK is pressed, not when the dialog
                        // opens. The task gets this fragment so it can act on the list afterwards.
                        new DeleteDeviceTask(activity, nodes.get(position), DeviceListFragment.this).deleteDevice();
                    }
                })
                .setNegativeButton(R.string.negative, null)
                .show();
        // Returning true consumes the long press, so onItemClick does not also fire for it.
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d("FgListManagerNew", "fgListonActivityResult: requestCode=" + requestCode + ",resultCode=" + resultCode);
        // Only a completed add, change or delete in AcAddDevice triggers a fresh list request.
        if (requestCode == 10001 && resultCode == Activity.RESULT_OK) requestNodeList();
        super.onActivityResult(requestCode, resultCode, data);
    }
    /**
     * Loads thumbnails in the background. Each bitmap set triggers publishProgress, whose
     * onProgressUpdate runs on the UI thread and calls notifyDataSetChanged, so rows refresh one
     * by one.
     */
    class ThumbnailTask extends AsyncTask<Void, Void, Void> {

        protected Void doInBackground(Void... params) {
            return loadThumbnails();
        }

        protected void onProgressUpdate(Void... values) {
            refreshThumbnails();
        }

        protected void refreshThumbnails() {
            Log.w("listFile", "listFile:");
            adapter.notifyDataSetChanged();
            super.onProgressUpdate();
        }

        protected Void loadThumbnails() {
            // The UI thread may swap in a new list while this runs: the loop keeps to the list
            // taken here and stops once that is no longer the one shown.
            List<PlayNode> nodes = DeviceListFragment.this.nodes;
            if (nodes == null) return null;
            for (int i = 0; i < nodes.size() && nodes == DeviceListFragment.this.nodes; i++) {
                // DVR rows use the folder named after their own dwNodeId. All sorted files there
                // are merged into one image, written to that folder as dwNodeId.jpg, with the
                // child count passed along.
                if (nodes.get(i).IsDvr()) {
                    String path = Config.ThumbDir + nodes.get(i).node.dwNodeId + "/";
                    String iconFile = path + nodes.get(i).node.dwNodeId + ".jpg";
                    int childCount = nodes.get(i).getChildrenCount();

                    Bitmap bitmap = null;
                    File folder = new File(path);
                    if (folder.exists()) {
                        File[] fileList = folder.listFiles();
                        if (fileList != null) {
                            // listFiles returns null when the folder can't be read, so sorting and
                            // merging happen only after the null check.
                            fileList = FileUtils.sortFiles(fileList);
                            if (fileList.length > 0)
                                bitmap = StorageUtil.mergeThumbnails(fileList, iconFile, childCount);
                            // Row index i matches the adapter's rows, because the loop only goes
                            // on while this list is still the one shown.
                            if (bitmap != null) {
                                adapter.setBitmap(i, bitmap);
                                publishProgress();
                            }
                        }
                    }

                } else if (nodes.get(i).isCamera()) {
                    // Camera rows look in their parent DVR's folder. The first sorted file whose
                    // path contains "DevChNo=" followed by the camera's iChNo is used; for channel
                    // 2, that is the text "DevChNo=2".
                    String path = Config.ThumbDir + nodes.get(i).node.dwParentNodeId + "/";
                    File folder = new File(path);
                    if (folder.exists()) {
                        File[] fileList = folder.listFiles();
                        if (fileList != null) {
                            fileList = FileUtils.sortFiles(fileList);
                            String thumbPath = "";
                            for (int j = 0; j < fileList.length; j++) {
                                String filePath = fileList[j].toString();
                                if (filePath.contains("DevChNo=" + TDevNodeInfor.changeToTDevNodeInfor(nodes.get(i).getDeviceId(),
                                        nodes.get(i).node.iConnMode).iChNo)) {
                                    thumbPath = filePath;
                                    break;
                                }
                            }
                            if (!TextUtils.isEmpty(thumbPath)) {
                                Bitmap thumbnail = StorageUtil.decodeBitmap(thumbPath);
                                if (thumbnail != null) {
                                    adapter.setBitmap(i, thumbnail);
                                    publishProgress();
                                }
                            }
                        }
                    }
                }

            }

            return null;
        }
    }
    /**
     * Same request as onRefresh, but it leaves the start_liveview text as it is. The reply also
     * goes to handleNodeList.
     */
    public void requestNodeList(){
        ClientCore.getInstance().getNodeList("", 0, 0, listHandler);
    }
    /**
     * Bound to the looper of the constructing thread. ClientCore delivers the node list reply
     * here, and it is passed straight on.
     */
    @SuppressLint("HandlerLeak") private Handler listHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            handleNodeList(msg);
        }
    };
    /**
     * msg.obj must be a ResponseDevList or null. A null response, or one with no h, takes the
     * failure branch below.
     */
    void handleNodeList(Message msg) {
        ResponseDevList response = (ResponseDevList) msg.obj;
        if (response != null && response.h != null) {
            if (response.h.e == 200){
                List<DevItemInfo> items = response.b.nodes;
                List<PlayNode> playNodes = new ArrayList<PlayNode>();
                // Null items are skipped, so the new list can be shorter than the reply; for
                // example, five items with one null give four nodes.
                for (int i = 0; i < items.size(); i++) {
                    DevItemInfo item = items.get(i);
                    if (item!=null)playNodes.add(PlayNode.ChangeData(item));
                }
                // The new list is stored in the cache and in AppMain before loadList, which reads
                // AppMain.
                DeviceListCache.saveNodes(playNodes);
                appMain.setPlayNodes(playNodes);
                loadList();
                // Drops any pending state run and polls again in 100 ms, so devices in the new
                // list get their state quickly.
                pollHandler.removeCallbacks(stateRunnable);
                startPolling( 100);

            }else {
                // On failure the refresh spinner stops and a log is written. The current list,
                // cache and polling stay as they were.
                swipeRefresh.setRefreshing(false);
                Log.e("getNodeList", "获取设备列表失败!code=" + response.h.e);
            }
        } else {
            swipeRefresh.setRefreshing(false);
            Log.e("getNodeList", "获取设备列表失败! error=" + msg.what);
        }
    }
}
