/*
 * Shows the app's devices and their channels so the user can pick channels to return to the
 * calling screen, either for live view or, in playback mode, after searching recorded files over a
 * chosen time range. Intent extras select single-select and playback modes; onCreate wires the
 * list, swipe refresh and, in playback mode, the time picker, and RefreshTask rebuilds the
 * displayed rows from the application's node list. Swipe refresh fetches the device list from the
 * server into handleNodeList, which replaces that list and restarts device-state polling on
 * pollHandler while the screen is resumed. Record searches run on worker threads through
 * PlayerSearchCore and hand their results back with setResult and finish.
 */
package com.Belnolia;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.Belnolia.adapter.DeviceChannelAdapter;
import com.Belnolia.entity.Config;
import com.Belnolia.entity.PlayNode;
import com.Belnolia.entity.Show;
import com.Belnolia.entity.VideoListResult;
import com.Belnolia.utils.DeviceListCache;
import com.Belnolia.utils.FileUtils;
import com.Belnolia.utils.LoadingDialog;
import com.Belnolia.utils.StorageUtil;
import com.Belnolia.view.SimpleSwipeRefreshLayout;
import com.Belnolia.view.TimePickerView;
import com.Belnolia.view.picker.TimePickerCallback;
import com.Player.Core.PlayerSearchCore;
import com.Player.Source.Date_Time;
import com.Player.Source.TDateTime;
import com.Player.Source.TDevNodeInfor;
import com.Player.Source.TVideoFile;
import com.Player.web.response.DevItemInfo;
import com.Player.web.response.DevState;
import com.Player.web.response.ResponseDevList;
import com.Player.web.response.ResponseDevState;
import com.Player.web.websocket.ClientCore;
import com.umeye.PVMSPRO.R;

import java.io.File;
import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class AcAddToPlay extends Activity implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener, AdapterView.OnItemClickListener, CompoundButton.OnCheckedChangeListener {
    /**
     * Message codes for messageHandler; only the fail and empty codes have a case there, and both
     * show a toast.
     */
    private static final int MSG_SEARCH_OK = 2;
    private static final int MSG_SEARCH_FAIL = 3;
    private static final int MSG_SEARCH_EMPTY = 4;
    /**
     * True while device-state polling should continue; pollHandler reschedules DevStateTask only
     * while this is set, and onPause and onDestroy clear it.
     */
    boolean polling = false;
    /**
     * Rows currently shown in the list, replaced by RefreshTask.onPostExecute; onItemClick
     * positions and DevStateTask both read from it.
     */
    public List<PlayNode> nodes = new ArrayList<PlayNode>();
    /**
     * From the "isSingleSelect" extra; when true a tap on a channel returns that channel at once
     * instead of marking it for the confirm button.
     */
    boolean singleSelect = false;
    /**
     * From the "isPlayBack" extra; when true the time range controls are shown and selections
     * trigger record searches instead of returning straight away.
     */
    boolean playBack = false;
    TimePickerView timePicker;
    CheckBox startTimeCheckBox;
    CheckBox endTimeCheckBox;
    /**
     * Static, so every instance of this screen shares the same range; set by initTimeRange and the
     * time picker, read by the search threads and put into the result intent.
     */
    public static TDateTime startTime;
    public static TDateTime endTime;
    /**
     * Epoch milliseconds of startTime as computed in initTimeRange; the time picker does not
     * update it.
     */
    public static long startMillis;
    /**
     * Record list reused across calls to searchRecords, which empties it before each search.
     */
    private ArrayList<TVideoFile> videoFiles;
    LoadingDialog loadingDialog;
    /**
     * Channel chosen in single-select playback mode; searchRecords puts it into the result as
     * "playNode".
     */
    PlayNode selectedNode;
    private RefreshTask refreshTask;
    private AppMain appMain;
    private SimpleSwipeRefreshLayout swipeRefresh;
    private ListView listView;
    private TextView liveViewButton;
    private DeviceChannelAdapter listAdapter;
    /**
     * Receives the server reply to the getNodeList request made in onRefresh; created as a field,
     * so it handles messages on the main thread's looper.
     */
    @SuppressLint("HandlerLeak")
    private Handler nodeListHandler = new Handler()
    {
        public void handleMessage(Message msg) {
            handleNodeList(msg);
        }
    };

    @SuppressLint("InlinedApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_add_to_play);
        // Both extras default to false, which gives multi-select live view.
        singleSelect = getIntent().getBooleanExtra("isSingleSelect", false);
        playBack = getIntent().getBooleanExtra("isPlayBack", false);
        appMain = (AppMain) getApplication();
        liveViewButton = this
                .findViewById(R.id.start_liveview);
        liveViewButton.setOnClickListener(this);
        // In single-select mode a tap returns a result directly, so the confirm button has no use
        // and is hidden.
        if(singleSelect) {
            liveViewButton.setVisibility(View.GONE);
        }
        listView = this.findViewById(R.id.lvLive);
        listAdapter = new DeviceChannelAdapter(this, singleSelect);
        listAdapter.setRemoteViewText(liveViewButton);
        listView.setOnItemClickListener(this);
        listView.setAdapter(listAdapter);
        swipeRefresh = this.findViewById(R.id.swipe_container);
        swipeRefresh.setOnRefreshListener(this);
        swipeRefresh.setColorScheme(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
        findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The checkboxes and picker are looked up only in playback mode; in other modes they stay
        // null and the selectTime area is hidden, so the picker callback and onCheckedChanged are
        // reached only in playback mode.
        if (playBack) {
            startTimeCheckBox = findViewById(R.id.cbox_time_start);
            endTimeCheckBox = findViewById(R.id.cbox_time_end);
            startTimeCheckBox.setOnCheckedChangeListener(this);
            endTimeCheckBox.setOnCheckedChangeListener(this);

            timePicker = findViewById(R.id.time_picker);
            // Writes the picked time into endTime when the end box is checked, otherwise into
            // startTime, with seconds reset to 0; month 3 and minute 5 show as "03" and "05" in
            // the label.
            timePicker.setCallback(new TimePickerCallback() {
                @Override
                public void onTimeSelected(int year, int month, int day, int hour, int minute) {
                    String txt = year + "-" + String.format("%02d", month) + "-" + String.format("%02d", day) + " " + String.format("%02d", hour) + ":" + String.format("%02d", minute);
                    if (endTimeCheckBox.isChecked()) {
                        endTimeCheckBox.setText(getString(R.string.kEndTime) + "  " + txt);
                        endTime.iYear = year;
                        endTime.iMonth = month;
                        endTime.iDay = day;
                        endTime.iHour = hour;
                        endTime.iMinute = minute;
                        endTime.iSecond = 0;
                    } else {
                        startTimeCheckBox.setText(getString(R.string.kStartTime) + "  " + txt);
                        startTime.iYear = year;
                        startTime.iMonth = month;
                        startTime.iDay = day;
                        startTime.iHour = hour;
                        startTime.iMinute = minute;
                        startTime.iSecond = 0;
                    }
                }
            });
            swipeRefresh.setViewGroup(listView);
            // Must run after the checkboxes are found, because it writes their labels and creates
            // the startTime and endTime objects the picker callback fills in.
            initTimeRange();
        } else {
            findViewById(R.id.selectTime).setVisibility(View.GONE);
        }
        // Passing false clears all expansion and selection marks, so the screen always opens with
        // devices collapsed and nothing selected.
        refreshList(false);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.start_liveview) {
            // Scans the application's full node list rather than the displayed rows, so a marked
            // channel counts even when its device row is collapsed.
            List<PlayNode> nodes = appMain.getPlayNodes();
            List<PlayNode> selectedNodes = new ArrayList<PlayNode>();
            for (int index = 0; index < nodes.size(); index++) {
                PlayNode node = nodes.get(index);
                // Only channels with addToPlaySelectState == 1 count; device rows are never returned. An
                // empty selection leaves the screen open.
                if (node.isCamera() && node.addToPlaySelectState == 1) {
                    selectedNodes.add(node);
                }
            }
            if(selectedNodes.size() > 0) {
                Intent intent = new Intent();
                // Live view returns the marked channels as "playList"; the cast holds because
                // selectedNodes was created as an ArrayList.
                if (!playBack) {
                    setResult(
                            RESULT_OK,
                            intent.putExtra("playList",
                                    (ArrayList<PlayNode>) selectedNodes));
                    finish();
                } else {
                    // Playback is limited to four channels; with five or more a toast is shown and
                    // the screen stays open.
                    if (selectedNodes.size() > 4) {
                        Show.toast(this, R.string.Maximum_Support);
                        return;
                    }
                    // Searches each channel on its own thread; the screen finishes only if at
                    // least one channel has recordings.
                    playSelectedRecords(selectedNodes);

                }
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        // Device rows toggle their expansion, and the new state is copied to the node with the
        // same dwNodeId in the application's list, from which RefreshTask rebuilds the rows.
        PlayNode node = nodes.get(position);
        if (node.IsDvr()) {
            node.isAddToPlayExpanded = !node.isAddToPlayExpanded;
            for (int i = 0; i < appMain.getPlayNodes().size(); i++) {
                if (node.getNode().dwNodeId.equals(appMain.getPlayNodes().get(i).getNode().dwNodeId)) {
                    appMain.getPlayNodes().get(i).isAddToPlayExpanded = node.isAddToPlayExpanded;
                    break;
                }
            }
            // true keeps RefreshTask from clearing the expansion flag that was just set.
            refreshList(true);
        } else if (singleSelect && node.isCamera()) {
            if(playBack) {
                selectedNode = node;
                loadRecords(node.getDeviceId());
            } else {
                Intent i = new Intent();
                i.putExtra("playNode", node);
                setResult(RESULT_OK, i);
                finish();
            }
        }
    }

    /**
     * Cancels any running RefreshTask before starting a new one, so a cancelled task's
     * onPostExecute does not overwrite the newer rows; the lock is the activity itself, the same
     * one RecordSearchThread uses for its counter.
     */
    public synchronized void refreshList(boolean forceUpdate) {
        Log.d("RefreshListView", "RefreshListView---->");
        if (appMain != null) {
            if (refreshTask != null) {
                refreshTask.cancel(true);
                refreshTask = null;
            }
            refreshTask = new RefreshTask(forceUpdate);
            refreshTask.execute();
        }
    }

    @Override
    public void onRefresh() {
        // Resets the confirm button label and asks the server for the full node list; the reply
        // goes to nodeListHandler and then handleNodeList.
        liveViewButton.setText(getResources().getString(R.string.Remote_View));
        ClientCore.getInstance().getNodeList("", 0, 0, nodeListHandler);
    }

    /**
     * Rebuilds the displayed rows off the main thread and hands them to the adapter on the main
     * thread.
     */
    class RefreshTask extends AsyncTask<Void, Void, Void> {
        boolean forceRefresh = false;
        List<PlayNode> nodes;

        public RefreshTask() {
        }

        public RefreshTask(boolean forceUpdate) {
            forceRefresh = forceUpdate;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Unless forced, every node is collapsed and deselected first, so a plain refresh
            // discards the user's marks while a forced one keeps them.
            if (appMain.getPlayNodes() != null && !forceRefresh) {
                for (PlayNode node : appMain.getPlayNodes()) {
                    node.isAddToPlayExpanded = false;
                    node.addToPlaySelectState = 0;
                }
            }
            // The mode value 2 is passed as is; the returned list becomes the new row list.
            nodes = appMain.getPlayNodesByMode(2);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Stops the swipe spinner once a refresh started by the user has produced rows.
            if (swipeRefresh.isRefreshing()) {
                swipeRefresh.setRefreshing(false);
            }
            AcAddToPlay.this.nodes = nodes;
            // The adapter receives both the rows and the size of the application's full node list.
            listAdapter.updateNodes(nodes, appMain.getPlayNodes().size());
            super.onPostExecute(result);
        }
    }

    /**
     * 更新缩略图
     */
    class ThumbnailTask extends AsyncTask<Void, Void, Void> {
        /**
         * For a device row, every file in its thumbnail folder is sorted and merged into one
         * bitmap; for a channel row, the parent device's folder is searched for that channel's
         * file; each bitmap found is cached at the row's index.
         */
        @Override
        protected Void doInBackground(Void... params) {
            if (nodes == null) {
                return null;
            }
            for (int index = 0; index < nodes.size(); index++) {
                if (nodes.get(index).IsDvr()) {
                    String rootPath = Config.ThumbDir + nodes.get(index).node.dwNodeId + "/";
                    String dvrNodePath = rootPath + nodes.get(index).node.dwNodeId + ".jpg";
                    // The child count is passed to the merge so the composite reflects how many
                    // channels the device has.
                    int childCount = nodes.get(index).getChildrenCount();
                    //dvr 为缩略图拼接效果
                    Bitmap dvrNodeBm = null;
                    File dirFile = new File(rootPath);
                    if (dirFile.exists()) {
                        File[] files = dirFile.listFiles();
                        if (files != null) {
                            File[] fs = FileUtils.sortFiles(files);
                            // An empty folder leaves the bitmap null, so nothing is cached and no
                            // redraw is requested.
                            if (fs.length > 0) {
                                dvrNodeBm = StorageUtil.mergeThumbnails(fs, dvrNodePath, childCount);
                            }
                            if (dvrNodeBm != null) {
                                listAdapter.putBitmap(index, dvrNodeBm);//放到缓存
                                // Each cached bitmap triggers onProgressUpdate, which redraws the
                                // list on the main thread.
                                publishProgress();
                            }
                        }
                    }
                } else if (nodes.get(index).isCamera()) {//通道
                    String parentPath = Config.ThumbDir + nodes.get(index).node.dwParentNodeId + "/";
                    File dirFile = new File(parentPath);
                    if (dirFile.exists()) {
                        File[] files = dirFile.listFiles();
                        if (files != null) {
                            File[] fs = FileUtils.sortFiles(files);
                            Bitmap childrenBm = null;
                            String chnFile = "";
                            for (int i = 0; i < fs.length; i++) {
                                String sFile = fs[i].toString();
                                // The channel number comes from the device ID and connection mode;
                                // the first file in sorted order whose path contains "DevChNo="
                                // followed by that number is used.
                                TDevNodeInfor item = TDevNodeInfor.changeToTDevNodeInfor(nodes.get(index).getDeviceId(), nodes.get(index).node.iConnMode);
                                if (sFile.contains("DevChNo=" + item.iChNo)) {
                                    chnFile = sFile;
                                    break;
                                }
                            }
                            if (!TextUtils.isEmpty(chnFile)) {
                                childrenBm = StorageUtil.decodeBitmap(chnFile);
                                if (childrenBm != null) {
                                    listAdapter.putBitmap(index, childrenBm);//放到缓存
                                    publishProgress();
                                }
                            }
                        }
                    }
                }
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            Log.w("listFile", "listFile:");
            // Runs on the main thread, where the adapter may safely be told its data changed.
            listAdapter.notifyDataSetChanged();
            super.onProgressUpdate(values);
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The two boxes are exclusive: checking one unchecks the other, which calls this method
        // again with isChecked false, but since the newly checked box is still checked the picker
        // stays open.
        if (buttonView.getId() == R.id.cbox_time_end) {
            if (isChecked) {
                startTimeCheckBox.setChecked(false);
            }
        } else if (buttonView.getId() == R.id.cbox_time_start) {
            if (isChecked) {
                endTimeCheckBox.setChecked(false);
            }
        }

        if (isChecked) {
            // Swipe refresh is disabled while the picker is visible and enabled again only once
            // neither box is checked.
            if (timePicker.getVisibility() == View.GONE) {
                timePicker.setVisibility(View.VISIBLE);
                swipeRefresh.setEnabled(false);
            }
        } else {
            if (!startTimeCheckBox.isChecked() && !endTimeCheckBox.isChecked()) {
                timePicker.setVisibility(View.GONE);
                swipeRefresh.setEnabled(true);
            }
        }
    }

    /**
     * endTime is set to the current time with seconds; startTime is midnight of the date one hour
     * earlier, so at 14:20 the range starts at 00:00 today, while at 00:30 it starts at 00:00 of
     * the previous day.
     */
    void initTimeRange() {
        Calendar c = Calendar.getInstance();
        int iYear = c.get(Calendar.YEAR);
        // Calendar months count from 0, while TDateTime holds months from 1.
        int iMonth = c.get(Calendar.MONTH) + 1;
        int iDay = c.get(Calendar.DAY_OF_MONTH);
        int iHour = c.get(Calendar.HOUR_OF_DAY);
        int iMinute = c.get(Calendar.MINUTE);

        startTime = new TDateTime();
        endTime = new TDateTime();

        endTime.iYear = iYear;
        endTime.iMonth = iMonth;
        endTime.iDay = iDay;
        endTime.iHour = iHour;
        endTime.iMinute = iMinute;
        endTime.iSecond = c.get(Calendar.SECOND);

        //开始时间为一小时前所在日期的零点
        c.add(Calendar.HOUR_OF_DAY, -1);
        startTime.iYear = c.get(Calendar.YEAR);
        startTime.iMonth = c.get(Calendar.MONTH) + 1;
        startTime.iDay = c.get(Calendar.DAY_OF_MONTH);
        startTime.iHour = 0;
        startTime.iMinute = 0;
        startTime.iSecond = 0;
        try {
            c = Calendar.getInstance();
            // Builds a fourteen-digit yyyyMMddHHmmss string, for example month 3 and day 7 give
            // "0307" in the middle, and parses it in the default time zone; on a parse failure
            // startMillis keeps its previous value.
            c.setTime(new SimpleDateFormat("yyyyMMddHHmmss").parse(startTime.iYear + String.format("%02d", startTime.iMonth) + String.format("%02d", startTime.iDay) + String.format("%02d", startTime.iHour) + String.format("%02d", startTime.iMinute) + "00"));
            startMillis = c.getTimeInMillis();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // Labels use formatTime, the same layout the picker callback writes.
        endTimeCheckBox.setText(getString(R.string.kEndTime) + "  " + formatTime(endTime));
        startTimeCheckBox.setText(getString(R.string.kStartTime) + "  " + formatTime(startTime));
    }

    /**
     * Gives "year-MM-dd HH:mm" with zero padding; seconds are not shown.
     */
    public String formatTime(TDateTime dateTime) {
        return dateTime.iYear + "-" + String.format("%02d", dateTime.iMonth) + "-" + String.format("%02d", dateTime.iDay) + " " + String.format("%02d", dateTime.iHour) + ":" + String.format("%02d", dateTime.iMinute);
    }

    /**
     * Narrows each field for the search call; calendar ranges fit, for example hour 23 and second
     * 59 fit in a byte and a four-digit year fits in a short.
     */
    public Date_Time toDateTimeStruct(TDateTime dateTime) {
        Date_Time td = new Date_Time();
        td.year = (short) dateTime.iYear;
        td.month = (short) dateTime.iMonth;
        td.day = (byte) dateTime.iDay;
        td.hour = (byte) dateTime.iHour;
        td.minute = (byte) dateTime.iMinute;
        td.second = (byte) dateTime.iSecond;
        return td;
    }

    /**
     * The search blocks, so it runs on a worker thread. Dismissal is posted back to the main
     * thread and is skipped if searchRecords already finished the activity; onDestroy dismisses
     * it then.
     */
    private void loadRecords(final String deviceId) {
        loadingDialog = new LoadingDialog(this);
        loadingDialog.show();
        Thread t = new Thread() {
            @Override
            public void run() {
                searchRecords(deviceId);
                // messageHandler was created on the main thread, so this runnable runs there.
                messageHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!isFinishing() && loadingDialog != null) {
                            loadingDialog.dismiss();
                        }
                    }
                });
            }
        };
        t.start();
    }

    /**
     * Runs on the worker thread from loadRecords and blocks until all results are read; with at
     * least one file it sets the result and finishes, otherwise it shows a toast and the screen
     * stays.
     */
    public void searchRecords(String deviceId) {
        if (videoFiles == null) {
            videoFiles = new ArrayList<TVideoFile>();
        } else {
            videoFiles.clear();
        }
        // The searched device ID is stored in a shared static field before the search starts.
        DeviceListCache.currentDeviceId = deviceId;
        PlayerSearchCore core = new PlayerSearchCore(this);
        Date_Time startDateTime = toDateTimeStruct(startTime);
        Date_Time endDateTime = toDateTimeStruct(endTime);
        // A positive return means the search started; files are then pulled one by one until
        // GetNextRecFile returns null.
        int sn = core.SearchRecFileEx(deviceId, startDateTime, endDateTime, 0xFF);
        System.out.println("查找设备号：" + deviceId + "(" + startDateTime.hour + ":" + startDateTime.minute + "--" + endDateTime.hour + ":" + endDateTime.minute + ")," + "ret=" + sn);
        if (sn > 0) {
            while (true) {
                TVideoFile file = core.GetNextRecFile();
                if (file == null) {
                    System.out.println("查找结点结束:" + videoFiles.size());
                    if (videoFiles.size() == 0) {
                        messageHandler.sendEmptyMessage(MSG_SEARCH_EMPTY);
                        break;
                    } else {
                        VideoListResult vr = new VideoListResult();
                        vr.multiData = videoFiles;
                        messageHandler.sendEmptyMessage(MSG_SEARCH_OK);

                        // setResult and finish are called from this worker thread; the result
                        // carries the channel, both static times and the file list under
                        // "vedioList".
                        setResult(RESULT_OK, new Intent().putExtra("playNode", selectedNode)
                                .putExtra("startDateTime", startTime)
                                .putExtra("endTDateTime", endTime)
                                .putExtra("vedioList", vr));
                        finish();
                    }
                    break;
                }
                videoFiles.add(file);
                // These local strings shadow the static time fields and are only used for the log
                // line.
                String startTime = file.syear + "-" + file.smonth + "-" + file.sday + "  " + file.shour + ":" + file.sminute + ":" + file.ssecond;
                String endTime = file.eyear + "-" + file.emonth + "-" + file.eday + "  " + file.ehour + ":" + file.eminute + ":" + file.esecond;
                System.out.println(startTime + "--" + endTime + "  时长：" + computeDuration(file) + ";文件类型:" + file.iCreateMode + ";报警类型:" + file.iAlarmEvent);
            }
            // The search core is released on both the success and failure paths.
            core.Release();
        } else {
            messageHandler.sendEmptyMessage(MSG_SEARCH_FAIL);
            core.Release();
        }
    }

    /**
     * Created as a field on the main thread; the fail and empty cases show the same message, and
     * MSG_SEARCH_OK has no case.
     */
    Handler messageHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_SEARCH_FAIL:
                    Show.toast(AcAddToPlay.this, R.string.search_f);
                    break;
                case MSG_SEARCH_EMPTY:
                    Show.toast(AcAddToPlay.this, R.string.search_f);
                    break;
            }
        }
    };
    /**
     * Keeps a second tap from starting another batch while one runs; cleared when the last search
     * thread finishes or in onDestroy.
     */
    boolean searching = false;

    public void playSelectedRecords(List<PlayNode> selectedNodes) {
        if (searching) {
            return;
        }
        searching = true;

        // One slot per selected channel, filled by the thread with the same index; the counter is
        // reset before any thread starts so the last thread can tell it is last.
        searchResults = new VideoListResult[selectedNodes.size()];
        loadingDialog = new LoadingDialog(this);
        loadingDialog.show();
        finishedCount = 0;
        for (int i = 0; i < selectedNodes.size(); i++) {
            new RecordSearchThread(i, selectedNodes).start();
        }
    }

    private VideoListResult[] searchResults;

    /**
     * Searches one channel's recordings, stores the result in its slot, and if it is the last to
     * finish builds and returns the combined result.
     */
    class RecordSearchThread extends Thread {
        List<PlayNode> nodes;
        int index;

        public RecordSearchThread(int index, List<PlayNode> nodes) {
            this.nodes = nodes;
            this.index = index;
        }

        public void run() {
            PlayerSearchCore core = new PlayerSearchCore(AcAddToPlay.this);
            List<TVideoFile> multiVideos = new ArrayList<TVideoFile>();
            // 获取时间
            Date_Time startDateTime = toDateTimeStruct(startTime);
            Date_Time endDateTime = toDateTimeStruct(endTime);
            int sn = core.SearchRecFileEx(nodes.get(index).getDeviceId(),
                    startDateTime, endDateTime, 0xFF);
            System.out.println("查找设备号：" + nodes.get(index).getDeviceId() + "("
                    + startDateTime.hour + ":" + startDateTime.minute + "--"
                    + endDateTime.hour + ":" + endDateTime.minute + "),"
                    + "ret=" + sn);
            // Each channel whose search fails or finds nothing shows its own toast, so several
            // toasts may appear for one batch.
            if (sn > 0) {
                while (true) {
                    TVideoFile file = core.GetNextRecFile();
                    if (file == null) {
                        System.out.println("查找结点结束:" + multiVideos.size());
                        if (multiVideos.size() == 0) {
                            // 查找无文件
                            messageHandler
                                    .sendEmptyMessage(MSG_SEARCH_EMPTY);
                            break;
                        } else {
                            messageHandler.sendEmptyMessage(MSG_SEARCH_OK);
                        }
                        break;
                    }
                    multiVideos.add(file);
                    String startTime = file.shour + ":" + file.sminute + ":"
                            + file.ssecond;
                    String endTime = file.ehour + ":" + file.eminute + ":"
                            + file.esecond;
                    System.out.println(startTime + "--" + endTime + "  时长："
                            + computeDuration(file) + ";文件类型:"
                            + file.iCreateMode + ";报警类型:" + file.iAlarmEvent);
                }
                core.Release();
            } else {
                messageHandler.sendEmptyMessage(MSG_SEARCH_FAIL);
                core.Release();
            }
            // A result is stored even after a failed search, with an empty list, so every thread
            // increments the counter and the batch always completes.
            VideoListResult vr = new VideoListResult();
            vr.multiData = multiVideos;
            int finished;
            // The slot and the count are written under one lock, so exactly one thread sees the
            // total, and it sees every other thread's result.
            synchronized (AcAddToPlay.this) {
                searchResults[index] = vr;
                finished = ++finishedCount;
            }
            // Exactly one thread reaches the total; it dismisses the dialog on the main thread and
            // keeps only channels with files, with nodes and results aligned by index.
            if (finished == searchResults.length) {
                searching = false;
                messageHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        loadingDialog.dismiss();
                    }
                });
                List<VideoListResult> videoArray = new ArrayList<VideoListResult>(
                        searchResults.length);
                List<PlayNode> nodeList = new ArrayList<PlayNode>();
                for (int i = 0; i < searchResults.length; i++) {
                    VideoListResult item = searchResults[i];
                    // With three channels where the second found nothing, both lists end with two
                    // entries, for the first and third channels.
                    if (item.multiData.size() > 0) {
                        videoArray.add(searchResults[i]);
                        nodeList.add(nodes.get(i));
                    }
                }
                // If no channel has files, only the dialog is dismissed and the screen stays open
                // for another try.
                if (videoArray.size() > 0) {
                    Intent intent = new Intent();
                    setResult(
                            RESULT_OK,
                            intent.putExtra("playNode",
                                    (Serializable) nodeList)
                                    .putExtra("startDateTime", startTime)
                                    .putExtra("endTDateTime", endTime)
                                    .putExtra("vedioList",
                                            (Serializable) videoArray));
                    finish();
                }

            }
            super.run();
        }
    }

    /**
     * Guarded by the activity's lock in RecordSearchThread; reset in playSelectedRecords before
     * threads start.
     */
    int finishedCount = 0;

    /**
     * Duration in seconds from day, hour, minute and second differences; month and year are not
     * used. From day 5 23:59:50 to day 6 00:00:10: 86400 − 82800 − 3540 − 40 = 20.
     */
    public int computeDuration(TVideoFile file) {
        return (file.eday - file.sday) * 24 * 3600 + (file.ehour - file.shour) * 3600
                + (file.eminute - file.sminute) * 60 + (file.esecond - file.ssecond);
    }

    /**
     * 设备列表返回
     */
    void handleNodeList(Message msg) {
        // A header code of 200 marks success; each non-null device item becomes a PlayNode, the
        // list is cached, replaces the application's list, the rows are rebuilt with marks
        // cleared, and any queued state poll is removed before a new one is scheduled 100 ms
        // later.
        ResponseDevList resp = (ResponseDevList) msg.obj;
        if (resp != null && resp.h != null) {
            if (resp.h.e == 200) {
                List<DevItemInfo> devs = resp.b.nodes;
                List<PlayNode> playNodes = new ArrayList<PlayNode>();
                for (int i = 0; i < devs.size(); i++) {
                    DevItemInfo item = devs.get(i);
                    if (item != null) {
                        PlayNode node = PlayNode.ChangeData(item);
                        playNodes.add(node);
                    }
                }
                DeviceListCache.saveNodes(playNodes);
                appMain.setPlayNodes(playNodes);
                refreshList(false);
                pollHandler.removeCallbacks(devStateTask);
                schedulePoll(100);
            } else {
                Log.e("getNodeList", "获取设备列表失败!code=" + resp.h.e);
            }
        } else {
            // A null response or header logs the message's what value and leaves the current list
            // unchanged.
            Log.e("getNodeList", "获取设备列表失败! error=" + msg.what);
        }
    }

    /**
     * One shared instance, so removeCallbacks in onPause and handleNodeList can drop a queued run.
     */
    DevStateTask devStateTask = new DevStateTask();
    /**
     * Each message arrives after a state request completes or when there is nothing to poll, and
     * schedules the next run 30 seconds later only while polling is still true.
     */
    Handler pollHandler = new Handler() {
        public void handleMessage(Message msg) {
            if (polling) {
                schedulePoll(30000);
            }
            super.handleMessage(msg);
        }
    };

    /**
     * 轮询取设备状态任务
     */
    class DevStateTask implements Runnable {

        @Override
        public void run() {
            Log.d("getDevState", "开始获取设备状态");
            ClientCore client = ClientCore.getInstance();
            // When no rows exist yet no message is sent, so the polling chain stops until
            // schedulePoll is called again.
            if (nodes != null) {
                List<String> umids = new ArrayList<String>();
                for (int i = 0; i < nodes.size(); i++) {
                    String umid = nodes.get(i).umid;
                    // Collects distinct non-empty umids from the displayed rows, so a device with
                    // several channel rows is asked about once.
                    if (!umids.contains(umid) && !TextUtils.isEmpty(umid)) {
                        umids.add(umid);
                    }
                }
                if (umids.size() > 0) {
                    // Each reported state is copied to every node in the application's list with
                    // the same umid, then the rows are rebuilt with marks kept; the next poll is
                    // scheduled whatever the response.
                    client.getDevState(umids, new Handler() {
                        @Override
                        public void handleMessage(Message msg) {
                            ResponseDevState resp = (ResponseDevState) msg.obj;
                            if (resp != null && resp.h != null) {
                                if (resp.h.e == 200) {
                                    if (resp.b != null && resp.b.devs != null) {
                                        List<DevState> devs = resp.b.devs;
                                        List<PlayNode> playNodes = appMain
                                                .getPlayNodes();
                                        for (int i = 0; i < devs.size(); i++) {
                                            DevState item = devs.get(i);
                                            for (int j = 0; j < playNodes
                                                    .size(); j++) {
                                                PlayNode node = playNodes
                                                        .get(j);
                                                if (item.dev_id
                                                        .equals(playNodes.get(j).umid)) {
                                                    node.node.ucDevState = item.state;
                                                }
                                            }
                                        }
                                        refreshList(true);
                                    }

                                }
                            }
                            pollHandler.sendEmptyMessage(0);
                            super.handleMessage(msg);
                        }
                    });
                } else {
                    pollHandler.sendEmptyMessage(0);
                }
            }
        }
    }

    /**
     * Sets polling and queues the state task after the given delay in milliseconds.
     */
    public void schedulePoll(int delay) {
        polling = true;
        pollHandler.postDelayed(devStateTask, delay);
    }

    @Override
    protected void onResume() {
        // The first state request goes out 100 ms after the screen resumes; onPause stops the
        // cycle.
        schedulePoll(100);
        super.onResume();
    }

    @Override
    protected void onPause() {
        // Clearing the flag first means a request already in flight still gets its reply, but
        // pollHandler will not schedule another run.
        polling = false;
        pollHandler.removeCallbacks(devStateTask);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Clearing these flags stops further polling; search threads already started keep running
        // until their native calls return.
        searching = false;
        polling = false;
        // A search that finished the screen left its dialog showing.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        if (refreshTask != null) {
            refreshTask.cancel(true);
            refreshTask = null;
        }
        super.onDestroy();
    }
}
