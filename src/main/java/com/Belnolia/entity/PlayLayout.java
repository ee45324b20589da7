/*
 * A ViewPager that shows a list of play nodes as pages of VideoCanvas cells in a grid. initeData
 * builds one canvas per grid slot and prepares the first total slots from the nodes, then
 * initeCanvas calls setLand, which installs a pre-draw listener. Once the view is measured, that
 * listener sizes the play area and calls initeViewPagerContents to lay out the pages and select a
 * cell. Page changes and resume start the prepared cells on the visible page and stop cells on
 * other pages five seconds later; startGetState polls the visible cells every 500 ms and feeds
 * reconnet's retry timers. Everything shares canvas, index, currentPage, onePageNums and total,
 * and setPageIndicatorView and setStateChangeListener must be called before layout runs, since
 * layout uses both objects without a null check.
 */
package com.Belnolia.entity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.Belnolia.adapter.ViewPagerAdapter;
import com.Belnolia.utils.NetworkUtils;
import com.Belnolia.utils.SettingsLoader;
import com.Belnolia.view.CustomDialog;
import com.Belnolia.view.PageIndicatorView;
import com.umeye.PVMSPRO.R;

import java.util.ArrayList;
import java.util.List;

public class PlayLayout extends ViewPager implements Runnable {
	/**
	 * reconnet stores the user-ID and password codes in iPlayFlowState; no reconnet branch matches
	 * that value, so the channel stops retrying until it is played again.
	 */
	private static final int NPC_D_MPI_MON_ERROR_REJECT_ACCESS = -111;
	private static final int NPC_D_MPI_MON_ERROR_USERID_ERROR = -101;
	private static final int NPC_D_MPI_MON_ERROR_USERPWD_ERROR = -102;
	public static final int ROW_TOTAL_1 = 1;
	public static final int ROW_TOTAL_4 = 4;
	public static final int ROW_TOTAL_8 = 8;
	public static final int ROW_TOTAL_9 = 9;
	public static final int ROW_TOTAL_12 = 12;
	public static final int ROW_TOTAL_16 = 16;
	public static final int ROW_TOTAL_25 = 25;
	int pageNums = 0;	//总页数
	int onePageNums = 4;//每页播放的画面数
	int playWidth = 0;
	int playHeight = 0;
	int currentPage = 0;
	/**
	 * initeData replaces this with pageNums * onePageNums cells, so slot i is both the node index
	 * and the grid position, and slots at or beyond total hold unprepared placeholders.
	 */
	public VideoCanvas canvas[] = new VideoCanvas[pageNums];
	public RelativeLayout contentViews[];
	private Context con;
	public int viewsNum;//选择播放的画面数
	private boolean isShow;
	StopRunable stopRunnable = new StopRunable();//停止所有已准备的画面
	private boolean isScreenScale;
	int playState;
	int row = 0;
	public int total = 0;

	/**
	 * These values are compared both with getState() results and with each canvas's own
	 * iPlayFlowState.
	 */
	public static final byte READY = 0;
	public static final byte CONNECTTING = 1;
	public static final byte PLAYING = 2;
	public static final byte CONNECTTING_FAIL = 3;
	public static final byte STOP = 4;
	public static final byte BUFFING = 10;
	public static final int STATE = 0;
	List<PlayNode> nodeList = new ArrayList<PlayNode>();
	private boolean isRun = false;
	/**
	 * Most single-cell operations below act on canvas[index], so index must stay within
	 * canvas.length.
	 */
	public int index = 0;// 选择当前调整的画面
	/**
	 * count and fTime track the double-tap window; run() sets count back to 0 200 ms after a first
	 * tap.
	 */
	private int count = 0;
	private long fTime = 0;
	float cx = 0;
	float cy = 0;
	boolean isMoved = false;
	private boolean isSinglePlayView = false;// 全屏
	boolean isMoveStop = false;
	private boolean isShowControlBtn = false;
	Handler myHandler = new Handler();

	public PlayLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.setOnPageChangeListener(new ViewOnPageListener());
	}

	public PlayLayout(Context con) {
		super(con);
		this.setOnPageChangeListener(new ViewOnPageListener());
	}
	
	/**
	 * Turns a polled state code into the status label; PLAYING gives an empty label so that only
	 * the frame rate is shown, and any code not listed falls back to connect_fail.
	 */
	String showState(int state){
        String label = "";
        if (state == READY){
            label = con.getString(R.string.ready);
            
        }
        else if (state == CONNECTTING ){
            label = con.getString(R.string.connecting);
            
        }
        else if (state == PLAYING){
        }
        else if (state == CONNECTTING_FAIL)
        {
            label=con.getString(R.string.connect_fail);
        }
        else if (state == STOP)
        {
            label=con.getString(R.string.stop);
        }
        else if (state == BUFFING)
        {
            label = con.getString(R.string.buffering);
        }
        else if (state == NPC_D_MPI_MON_ERROR_USERPWD_ERROR)
        {
            label = con.getString(R.string.NPC_D_MPI_MON_ERROR_USERPWD_ERROR);
        }
        else if (state == NPC_D_MPI_MON_ERROR_USERID_ERROR)
        {
            label = con.getString(R.string.NPC_D_MPI_MON_ERROR_USERID_ERROR);
        }
        else if (state == NPC_D_MPI_MON_ERROR_REJECT_ACCESS)
        {
            label = con.getString(R.string.connect_fail);
        }
        else if (state == -112)
        {
            label = con.getString(R.string.alarminfo_equipment);
        }
        else if (state == BUFFING)
        {
            label=con.getString(R.string.buffering);
        }
        else if (state == 7)
        {
            label=con.getString(R.string.stop);
        }
        else
            label = con.getString(R.string.connect_fail);
        
        return label;
    }
	
	/**
	 * Pushes the full status of one channel to stateChangeListener, which must not be null; the
	 * frame rate is sent only while PLAYING. The poller calls this only for the selected cell.
	 */
	public void sendSateMessage(int channel, int state){
		Log.i("handleMessage",channel+"画面状态是："+state);
		stateChangeListener.stateChange(channel,state,state==PLAYING ? canvas[channel].getPlayFrameRate() : "");
		stateChangeListener.isTalk(channel, canvas[channel].IsPPt());
		stateChangeListener.isPlaying(channel, state == PLAYING);
		stateChangeListener.isRecord(channel, canvas[channel].getVideoRecordState());
		stateChangeListener.isAudio(channel, canvas[channel].IsAudio());
		stateChangeListener.isMainStream(channel, canvas[channel].stream);
	}
	
	private PageIndicatorView pageIndicatorView;

	public PageIndicatorView getPageIndicatorView() {
		return pageIndicatorView;
	}

	public void setPageIndicatorView(PageIndicatorView pageIndicatorView) {
		this.pageIndicatorView = pageIndicatorView;
	}

	/**
	 * If nodeList is null, the activity is finished and nothing is built. Example: 10 nodes and
	 * muti_screen 4 give pageNums = 9 / 4 + 1 = 3 and 12 canvases, where slots 10 and 11 are
	 * placeholders. A single node forces one cell per page.
	 */
	public void initeData(Activity con, List<PlayNode> nodeList,
			boolean isScreenScale,String tag) {
		this.isScreenScale=isScreenScale;
		this.con = con;
		if (nodeList == null) {
			Log.i("initeData", "nodeList 为空");
			con.finish();
			return;
		}
		this.nodeList = nodeList;
		total = nodeList.size();
		// The settings are loaded only once, on the first call, and later calls reuse them.
		if(Config.optionInfos==null){
			Config.optionInfos = SettingsLoader.load("/sdcard/PVMS PRO/setting.dat");
		}
		if (total == 1) {
			onePageNums = 1;
		} else {
			onePageNums = Config.optionInfos.muti_screen;
		}
		pageNums = (total - 1) / onePageNums + 1;   //最后一页不一定是全满，按页计算的话需要+1
		currentPage = 0;
		this.index = 0;
		contentViews = new RelativeLayout[pageNums];
		this.canvas = new VideoCanvas[pageNums * onePageNums];
		for (int j = 0; j < pageNums * onePageNums; j++) {
			this.canvas[j] = new VideoCanvas(0,0,con,isScreenScale);
		}
		// Only the first nodeList.size() slots get a name, device id and route; Prepare is what
		// later lets isPrepared() gate play and reconnect.
		for (int i = 0; i < nodeList.size(); i++) {
				PlayNode node = nodeList.get(i);
				this.canvas[i].setParentID(node.node.dwParentNodeId);
				this.canvas[i].Prepare(node.getName(), node.getDeviceId(),
						node.getRoute(), true);
		}
		initeCanvas(total);
	}
	
	public void initeViewPagerContents() {
        // Each canvas view is removed from its old page before layoutPage adds it to a new one,
        // because an Android view can have only one parent.
        if (contentViews != null) {   //清理旧的页面
            for (int i = 0; i < contentViews.length; i ++) {
                if (contentViews[i] != null) {
                    contentViews[i].removeAllViews();
                }
            }
        }

        // Canvases already in the array are kept, so their players keep their state, while slots
        // added by a larger layout get fresh placeholders. When the array shrinks, trailing slots
        // are dropped: 10 nodes going from 4 per page (12 slots) to 1 per page (10 slots) drops
        // slots 10 and 11.
        VideoCanvas[] tempCanvas = new VideoCanvas[pageNums * onePageNums];  //按pageNums*onePageNums分配
        for (int i = 0; i < tempCanvas.length; i++) {
            if (i < canvas.length) {      //只拷贝原有数据
                tempCanvas[i] = canvas[i];
            } else {
                tempCanvas[i] = new VideoCanvas(0, 0, con, isScreenScale);
                tempCanvas[i].reconnectTime = System.currentTimeMillis();
            }
            // Cleared before the pages are laid out below, which write each cell's bounds.
            tempCanvas[i].ci = new CanvasInfo();
        }
        canvas = tempCanvas;
        for (int i = 0; i < canvas.length; i ++) {
            // Example with 4 per page: slots 0 to 3 go to page 0, and slot 4 starts page 1.
            int position = i / onePageNums;
            // layoutPage() lays out the whole page starting at this index, so a page is built once,
            // at its first slot.
            if (i % onePageNums == 0) {        //每页第一个画面
                RelativeLayout content = new RelativeLayout(con);
                layoutPage(content, position, onePageNums);
                contentViews[position] = content;
            }
        }

        playViewPagerAdapter = new ViewPagerAdapter(contentViews);
        
        // A smaller layout can leave the previous selection past the end of the array.
        if (index >= canvas.length) {  //调整index值,避免越界
            index = canvas.length - 1;
        }

        setAdapter(playViewPagerAdapter);
        // The page is derived from the selected cell: index 6 with 4 per page gives page 1.
        currentPage = index / onePageNums;
        setCurrentItem(currentPage);
        pageIndicatorView.updateIndicator(currentPage, pageNums);
    }

    /**
     * Starts the prepared cells on the current page that are not playing and were not stopped by
     * the user, and queues the playing cells on other pages. Clearing stopLists and reposting the
     * single delayed stop pass means only the latest queue is acted on, five seconds later.
     */
    public void resume() {
        stopLists.clear();

        for (int i = 0; i < canvas.length; i++) {
            if (i < total) {
            	Log.e("caonima", "index==>"+i+"--state===>"+canvas[i].player.PlayCoreGetCameraPlayerState());
            	if(i >= (currentPage * onePageNums) && i < currentPage * onePageNums + onePageNums){
            		 if (!canvas[i].isPlayed() && canvas[i].isPrepared() && !canvas[i].tempbCleanLastView){
                             //播放
                         canvas[i].iPlayFlowState = CONNECTTING;
                         canvas[i].reconnectTime = System.currentTimeMillis();
                         canvas[i].Play();
            		 }
            	}else{
            		if(canvas[i].isPlayed()){
            			stopLists.add(i);
            		}
            	}
            }
        }

        stopCanvasPlayHandler.removeCallbacksAndMessages(null);
        stopCanvasPlayHandler.postDelayed(stopCanvasRunnable, 5000);
    }
    
    /**
     * Returns at once when the size is unchanged. Otherwise the pages are rebuilt around the
     * selected index, so the selected cell stays on screen. Example: 10 nodes at 9 per page gives
     * 2 pages.
     */
    public void setOnePageNum(int num) {
        if (num == onePageNums) {
            return;
        }
        onePageNums = num;
        pageNums = (total - 1) / onePageNums + 1;   //最后一页不一定是全满，按页计算的话需要+1

        for (int i = 0; i < contentViews.length; i ++) {
            contentViews[i].removeAllViews();
        }

        contentViews = new RelativeLayout[pageNums];

        initeViewPagerContents();
        resume();
        selectCanvas(index);
    }

	public boolean isLand=false;

	public boolean isLand() {
		return isLand;
	}
	
	/**
	 * Remembers the current page size in preOnePageNums so that a second double tap can restore
	 * it, and makes the tapped cell the index, so its page is index itself.
	 */
	private void setOnePageOneNum(int index) {
        preOnePageNums = onePageNums;

        onePageNums = 1;
        pageNums = (total - 1) / onePageNums + 1;   //最后一页不一定是全满，按页计算的话需要+1
        this.index = index;
        for (int i = 0; i < contentViews.length; i ++) {
            contentViews[i].removeAllViews();
        }

        contentViews = new RelativeLayout[pageNums];

        initeViewPagerContents();
        resume();
        selectCanvas(index);

    }
    
    /**
     * Per-channel retry state machine, run on each poll with the freshly read state. Cells the
     * user stopped are left alone. While connecting, a negative state marks the cell failed, and
     * after 20 s without a retry a reconnect is posted at once. While playing, negative states are
     * tolerated for 10 s. A failed cell is retried once 6 s have passed since reconnectTime.
     */
    private void reconnet(int channel,int state) {
    	//主动停止播放的画面
    	if ( canvas[channel].iPlayFlowState==STOP ){
    		return;
    	}
    	if (state == NPC_D_MPI_MON_ERROR_USERPWD_ERROR 
				|| state == NPC_D_MPI_MON_ERROR_USERID_ERROR) {
			canvas[channel].iPlayFlowState = state;
			return;
		}
		long currentTime = System.currentTimeMillis();
		switch (canvas[channel].iPlayFlowState) {
		case CONNECTTING: // 等待连接中
			if (state < 0) {
				Log.i("playState", "等待连接中，state="+state);
				currentTime = System.currentTimeMillis();
	            canvas[channel].iPlayFlowState = CONNECTTING_FAIL;
	            if (currentTime - canvas[channel].reconnectTime > 20000){
	                canvas[channel].reconnectTime = currentTime;
	                // PlayRunnble sets the cell back to CONNECTTING and restarts reconnectTime, so
	                // the 20 s timeout starts over from that retry.
	                handler.post( new PlayRunnble(channel) );
	                Log.e("playState", "等待连接中，超时重连设置22222.");
	            }
			} else if (state == CONNECTTING) {
				Log.i("playState", "1  等待连接中，state="+state);
				currentTime = System.currentTimeMillis();
				if (currentTime - canvas[channel].reconnectTime > 20000) {
					canvas[channel].reconnectTime = currentTime;
					handler.post( new PlayRunnble(channel) );
					Log.e("playState", "等待连接中，超时重连设置22222.");
				}
			} else if (state == PLAYING) {
				Log.d("playState", "连接成功-->"+channel);
				canvas[channel].iPlayFlowState = PLAYING;
				canvas[channel].reconnectTime = System.currentTimeMillis();
			} else if (state == CONNECTTING_FAIL) {
				canvas[channel].iPlayFlowState = CONNECTTING_FAIL;
				canvas[channel].reconnectTime = System.currentTimeMillis();
				Log.e("playState", "连接设备失败.");
			}

			break;
		case PLAYING: // 播放中
			if (state < 0) {
				currentTime = System.currentTimeMillis();
				// Example: if the last good moment was t = 0, negative states read at t = 0.5 s to
				// 10 s are ignored, and the first one after 10 s marks the cell failed.
				if (currentTime - canvas[channel].reconnectTime > 10000) {
					canvas[channel].iPlayFlowState = CONNECTTING_FAIL; // 转入连接失败状态
					canvas[channel].reconnectTime = currentTime;
				}
			} else if (state == PLAYING) {

			} else { // 非播放状态，转入连接失败状态
				canvas[channel].iPlayFlowState = CONNECTTING_FAIL;
				canvas[channel].reconnectTime = System.currentTimeMillis();
			}
			break;
		case CONNECTTING_FAIL: // 连接失败，延迟重连
			currentTime = System.currentTimeMillis();
			// Example: a failure at t = 0 with 500 ms polls posts the retry on the first poll
			// after t = 6 s; the retry then moves the cell to CONNECTTING, so it is not posted
			// again on the next poll.
			if (currentTime - canvas[channel].reconnectTime > 6000) // 延迟6秒
			{
				handler.post( new PlayRunnble(channel) );
				Log.e("playState", "连接失败，重连设备.");
			}
			break;
		default:
			break;
		}
	}
    
    public int gettotal(){
    	return this.total;
    }
    public void settotal(int total){
    	this.total = total;
    }

	public void setLand(boolean land) {
		this.isLand = land;
		// Width and height are zeroed so that pages are laid out again only after the pre-draw
		// listener measures the new size.
		ViewTreeObserver viewTree = this.getViewTreeObserver();
		playHeight = 0;
		playWidth = 0;
		// Added once: a listener already there is taken off first.
		viewTree.removeOnPreDrawListener(preDrawListener);
		viewTree.addOnPreDrawListener(preDrawListener);
	}

	public boolean isRun(){
		return isRun;
	}
	
	/**
	 * Clearing isRun ends the poll loop after its current sleep; only the selected cell is
	 * stopped.
	 */
	public void stopRun(){
		isRun = false;
		stop(index);
	}
	
	/**
	 * Only prepared canvases hold a player to release.
	 */
	public void release(){
		for (int i = 0; i < canvas.length; i++) {
			if (canvas[i].isPrepared()){
				canvas[i].release();
			}
		}
	}
	/**
	 * 预置位
	 * 
	 * @param code
	 * @param param
	 */
	public void setPTZ(int code, int param) {
		// PTZ commands are sent only while the selected cell is playing; otherwise the call does
		// nothing.
		if (canvas[this.index].isPlayed()) {
			// 对应操作
			canvas[this.index].player.SetPtz(code, param);
		}
	}

	/**
	 * 预置位，巡航，组扫等权限
	 * 
	 * @param code
	 * @param route
	 * @param point
	 * @param data
	 */
	public void setPTZEx(int code, int route, int point, int data) {
		if (canvas[this.index].isPlayed()) {
			canvas[this.index].player.SetPtzEx(code, route, point, data);
		}
	}

	public void setPTZEx(int code, int route) {
		if (canvas[this.index].isPlayed()) {
			// 对应操作
			canvas[this.index].player.SetPtzEx(code, route);
		}
	}
	
	/**
	 * Reconnects the prepared cells among the first onePageNums slots, skipping slots at or beyond
	 * total, and marks each one as connecting with a fresh timestamp.
	 */
	public void playCurrentPage() {
        for (int i = 0; i < onePageNums; i++){
            if (i < total) {  //也有可能最后一页画面数是不全的
                if (canvas[i].isPrepared()) {
                    canvas[i].iPlayFlowState = CONNECTTING;
                    canvas[i].reconnectTime = System.currentTimeMillis();
                    canvas[i].Reconnect();
                } 
            }
        }
    }
	
	/**
	 * The isRun guard keeps a second poll thread from starting. The background thread only sleeps
	 * and posts; every canvas and view access runs in the posted task on the thread that created
	 * this view's handler.
	 */
	public void startGetState() {
		if (isRun) {
			return;
		}
		isRun = true;
		new Thread() {
			public void run() {
				synchronized (canvas) {
					while (isRun) {
						try {
							Thread.sleep(500);
							handler.post(new Runnable() {

								@Override
								public void run() {
									try {
										// Polling is skipped while the activity is finishing or
										// the network flag reports no connection, so no retries
										// are posted offline.
										if (con == null || (con instanceof Activity && ((Activity) con).isFinishing())) {
											return;
										}
										if (!NetworkUtils.isConnected) {
											return;
										}
										if (canvas == null) {
											return;
										}
										
										// Covers only the current page and stops at the first null
										// or out-of-range slot. Example: 10 nodes at 4 per page on
										// page 2 reads slots 8 and 9, then stops at 10.
										for (int i = currentPage * onePageNums; i < (currentPage * onePageNums + onePageNums); i++) {
											if (canvas[i] == null || i >= total) {
												break;
											}
											final int state = canvas[i].getState();
											reconnet(i,state);
											if (state != CONNECTTING) {
												canvas[i].setProgressVisible(false);
											}
											canvas[i]
													.setState(showState(state)+" "+
															(state == PLAYING ?canvas[i].getPlayFrameRate():""));
											// Only the selected cell reports to the listener,
											// which keeps the control bar in step with that cell.
											if (index == i) {
												sendSateMessage(i, state);
											}
										}
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							});

						} catch (Exception e) {
							e.printStackTrace();
						}
					}

				}
			};
		}.start();
	}
	
	/**
	 * Clears the user-stop mark so that resume and page changes will start this cell again; the
	 * fresh timestamp starts reconnet's 20 s connect timeout now.
	 */
	public void play(int index) {
		canvas[index].SetbCleanLastView(false);
          //播放
	      canvas[index].iPlayFlowState = CONNECTTING;
	      canvas[index].reconnectTime = System.currentTimeMillis();
	      canvas[index].Play();
	      
	}

	/**
	 * Toggles the selected cell. A stop sets iPlayFlowState to STOP so that reconnet ignores the
	 * cell, and marks it with SetbCleanLastView(true); play() clears that mark.
	 */
	public void playAndStop() {
		if (canvas[index].getState()==STOP || canvas[index].getState()==READY) {
	          //播放
		      play(index);
		} else {
			//stop
			try {
				canvas[index].iPlayFlowState = STOP;
				canvas[index].Stop();
				canvas[index].SetbCleanLastView(true);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		}
	}

	/**
	 * A playing cell is stopped first; the cell is then treated as a new connection with a fresh
	 * timestamp, so the poller does not see the stream switch as a drop. The canvas's own result
	 * is returned.
	 */
	public int setStream() {
		if (canvas[index].getState()==PLAYING) {
			canvas[index].iPlayFlowState = STOP;
			canvas[index].stop();
		} 
	    canvas[index].iPlayFlowState = CONNECTTING;
	    canvas[index].reconnectTime = System.currentTimeMillis();
		return canvas[index].setStream();
	}

	/**
	 * Does nothing at all unless the selected cell is prepared and playing.
	 */
	public void snap(String path) throws Exception {
		if (canvas[index].isPrepared() && canvas[index].isPlayed()){
			canvas[index].setSnap(path);
		}
	}

	public boolean GetIsSnapPicture(int index){
		if (canvas[index].isPrepared() && canvas[index].isPlayed()){
			return canvas[index].GetIsSnapPicture();
		}
		else
			return false;
	}
	/**
	 * A prepared cell that is not playing shows a toast; an unprepared cell is ignored silently.
	 */
	public void snap() throws Exception {
		if (canvas[index].isPrepared()) {
			if ( canvas[index].isPlayed() )
				canvas[index].setSnap();
			else
				Toast.makeText(con, R.string.only_play_snap, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Returns true only when setVideo was called, that is, when the selected cell is prepared and
	 * playing.
	 */
	public boolean record() throws Exception {
		if (canvas[index].isPrepared()) {
			if ( canvas[index].isPlayed() ){
				canvas[index].setVideo();
				return true;
			}
			else{
				Toast.makeText(con, R.string.only_play_record, Toast.LENGTH_SHORT).show();
				return false;
			}
		}
		return false;
		
	}

	public String getCurrentSelectId() {
		return canvas[this.index].DevId;
	}

	/**
	 * STOP is set before Stop() so that the poller does not treat the stop as a failure and
	 * reconnect.
	 */
	public void stop(int index) {
		canvas[index].iPlayFlowState = STOP;
		Log.e("Stop()", "Stop()---->");
		canvas[index].Stop();
	}

	/**
	 * Covers the slots of the current page only.
	 */
	public void RefreshAll() {
		for (int i = currentPage * onePageNums; i < (currentPage * onePageNums + onePageNums); i++) {
			RefreshChannel(i);
		}
	}

	/**
	 * Cells already connecting are skipped so that an attempt in flight is not restarted.
	 */
	private void RefreshChannel(int channel) {
		if (canvas[channel].isPrepared()) {
			int state = canvas[channel].getState();
			if (state != CONNECTTING) {
				try {
					if (canvas[channel].isPrepared()) {
						canvas[channel].iPlayFlowState = CONNECTTING;
						canvas[channel].reconnectTime = System
								.currentTimeMillis();
						canvas[channel].Reconnect();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Known counts set row and total; any other count leaves both unchanged. The call to setLand
	 * schedules a new layout, and stopDelayed(false) cancels any pending stop-all.
	 */
	public void initeCanvas(int num) {
		viewsNum = num;
		switch (viewsNum) {
		case ROW_TOTAL_1:
			row = 1;
			total = 1;
			isSinglePlayView = true;
			break;
		case ROW_TOTAL_4:
			row = 2;
			total = 4;
			break;
		case ROW_TOTAL_9:
			row = 3;
			total = 9;
			break;
		case ROW_TOTAL_8:
			row = 2;
			total = 8;
			break;
		case ROW_TOTAL_12:
			row = 3;
			total = 12;
			break;
		case ROW_TOTAL_16:
			row = 4;
			total = 16;
			break;
			
		}
		
		setLand(isLand);
		stopDelayed(false);
		Log.w("isShow", "播放" + total + "个画面");
	}

	/**
	 * Even with stop true, the stop-all pass runs later from stopHandler's queue, not inside this
	 * call.
	 */
	public void stopDelayed(boolean stop){
		fragmentIsStop = stop;
		stopHandler.removeCallbacks(stopRunnable);
		if (stop) {  //为true时立即停止所有画面
			stopHandler.postDelayed(stopRunnable, 0);
		}
	}

	public void playCanvas(int num) {
		initeCanvas(num);
	}

	/**
	 * Cells are square-grid sized from the integer square root of the page size. Example: 4 per
	 * page on a 1080-wide area gives row 2 and w = 540. The wrap test uses the absolute slot j: on
	 * page 1, slot 4 goes to (0,0), slot 5 to (1,0), slot 6 to (0,1) and slot 7 to (1,1).
	 */
	public void layoutPage(RelativeLayout content, int position, int onePageNums) {
		int x = playWidth;
		int y = playHeight;
		int row = 0;
		int w;  //视频宽
		int h;  //视频高
		if (isLand) {
			row = (int) Math.sqrt(onePageNums);
			h = y / row;
			w = x / row;
			Log.d("hmaaaa", "land , w:" + x + ",h" + y + ",rows:" + row);
		} else {
			row = (int) Math.sqrt(onePageNums);
			w = x / row;
			h = y / row;
			Log.d("hmaaaa", "potrat , w:" + x + ",h" + y + ",rows:" + row);
		}

		int start = position * onePageNums;
		int m = 0;
		int n = 0;
		int j = start;
		for (; j < (start + onePageNums); j++) {
			if (j >= canvas.length || canvas[j] == null)
				break;

			content.addView(layout(canvas[j], m * w, n * h, w, h).getView());

            // The listener keeps the slot number, so touches select by slot rather than by
            // position on screen.
            canvas[j].setOnTouchListener(new CanvasTouchListenser(j));
            
			m++;
			if ((j + 1) % row == 0) {
				n++;
				m = 0;
			}
		}
	}

	/**
	 * Besides placing the view, stores the bounds in ci, which getCanvasIndex uses for hit
	 * testing.
	 */
	private VideoCanvas layout(VideoCanvas vc, int x, int y, int w, int h) {
		vc.setPosition(x, y);
		vc.setSize(w, h);
		vc.ci.left = x;
		vc.ci.right = x + w;
		vc.ci.top = y;
		vc.ci.bottom = y + h;
		return vc;
	}

	/**
	 * Bounds are inclusive on both sides and are checked in slot order, so a point on a shared
	 * edge goes to the earlier cell: with w = 540, x = 540 returns the left cell. Returns -1 if
	 * the point is in no cell.
	 */
	public int getCanvasIndex(float x, float y) {
		for (int i = currentPage * onePageNums; i < currentPage * onePageNums + onePageNums; i++) {
			if ((canvas[i].ci.left <= x && x <= canvas[i].ci.right)
					&& (canvas[i].ci.top <= y && y <= canvas[i].ci.bottom)) {
				return i;
			}
		}
		return -1;
	}

	ViewTreeObserver.OnPreDrawListener preDrawListener = new ViewTreeObserver.OnPreDrawListener() {
		@Override
		public boolean onPreDraw() {
			// Returning true lets every draw go ahead. The layout is rebuilt only when both the
			// measured height and width differ from the last values seen.
			int height = getMeasuredHeight();
			int width = getMeasuredWidth();
			if (height == lastHeight || width == lastWidth) {
				return true;
			}
			
			lastHeight = height;
			lastWidth = width;

			WindowManager wm = (WindowManager) con.getSystemService(Context.WINDOW_SERVICE);
			int screenwidth = wm.getDefaultDisplay().getWidth();
			int screenheight = wm.getDefaultDisplay().getHeight();

			// The play area takes the display width. Its height is the full display height in
			// landscape and 4/5 of the width in portrait: 1080 wide gives 864 high.
			playWidth = screenwidth;
			Log.w("setLand", "isLand 播放:"+isLand+",getMeasuredHeight="+height+",getMeasuredWidth="+width+",screenwidth="+screenwidth+",height="+screenheight); 
			// The cast requires the parent to be a FrameLayout; any other parent type would throw
			// a ClassCastException here.
			FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) getLayoutParams();
			if (isLand) {
				layoutParams.height = screenheight;
				playHeight = layoutParams.height;
			} else {
				layoutParams.height = screenwidth * 4 / 5;
				playHeight = layoutParams.height;
			}
			layoutParams.width = FrameLayout.LayoutParams.MATCH_PARENT;
			layoutParams.gravity=Gravity.CENTER_VERTICAL;
			setLayoutParams(layoutParams);
			
			//处理播放布局问题
			initeViewPagerContents();
			selectCanvas(index);
			return true;
		}
	};
	int lastHeight = 0;
	int lastWidth = 0;
	/**
	 * Each Handler is bound to the looper of the thread that builds this view, so every posted
	 * task runs there.
	 */
	public Handler stopHandler = new Handler();
	Handler handler = new Handler();

	/**
	 * Holds only the delayed off-page stop passes, so removeCallbacksAndMessages(null) on it
	 * cancels nothing else.
	 */
	Handler stopCanvasPlayHandler = new Handler();
	StopCanvasRunnable stopCanvasRunnable = new StopCanvasRunnable();

	public ShowStopLayoutListener getShowListener() {
		return showListener;
	}

	public void setShowListener(ShowStopLayoutListener showListener) {
		this.showListener = showListener;
	}

	ShowStopLayoutListener showListener;

	public interface ShowStopLayoutListener {
		public void isStop(boolean data);

		public void isMoveVisibleListener(boolean data);

		public void showStateListener(boolean data);
	}

	public StateChangeListener getStateChangeListener() {
		return stateChangeListener;
	}

	public void setStateChangeListener(StateChangeListener stateChangeListener) {
		this.stateChangeListener = stateChangeListener;
	}

	StateChangeListener stateChangeListener;

	/**
	 * Notifies the listener first, then clears the highlight on every cell and highlights only
	 * this one, bringing its view to the front of its page.
	 */
	public void selectCanvas(int index) {
		this.index = index;
		stateChangeListener.selectChannle(index, canvas[index].Name);
		ResetCanvasBackground();
		canvas[index].setHightLight(true);
		canvas[index].getView().bringToFront();
	}

	public void ResetCanvasBackground() {
		for (int i = 0; i < canvas.length; i++) {
			if (canvas[i] != null) {
				canvas[i].setHightLight(false);
			}
		}
	}

	/**
	 * Touches on placeholder slots past the node list are consumed and ignored.
	 */
	class CanvasTouchListenser implements OnTouchListener {
		int i;

		public CanvasTouchListenser(int i) {
			this.i = i;
		}

		@Override
		public boolean onTouch(View v, MotionEvent me) {
			if(i>nodeList.size()-1){
				return true;
			}
			
			if (me.getAction() == MotionEvent.ACTION_DOWN) {
                // A double tap needs the cell to be selected already, because isDoubleClick counts
                // only taps on index; in single view with zoom applied, the double tap resets the
                // zoom instead of leaving single view.
                if (isDoubleClick(i, preOnePageNums)){  //双击全屏切恢复；
                    if (onePageNums == 1
                            && canvas[index].zoomHelper.isScaled()) {
                        resetScaleEffect();
                    } else {
                        if (!isSinglePlayView) {
                            setOnePageOneNum(i);
                            isSinglePlayView = true;
                        } else {
                            isSinglePlayView = false;
                            setOnePageNum(preOnePageNums);
                        }
                    }
                }

                if (index != i) {
                    selectCanvas(i);
                }
            }

			switch (me.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN:
				Log.d("onTouchEvent", "PreView  ACTION_DOWN");
				break;
			case MotionEvent.ACTION_MOVE:
				Log.d("onTouchEvent", "PreView  ACTION_MOVE");
				
				break;
			case MotionEvent.ACTION_UP:
				Log.d("onTouchEvent", "PreView  ACTION_UP");
				break;
			case MotionEvent.ACTION_POINTER_DOWN:
				// A second finger in single view switches to MATRIX so pinch zoom can act. When
				// zoomHelper.onTouch returns true, the view goes back to FIT_XY.
				if (onePageNums == 1) {
					canvas[index].imgVideo.setScaleType(ImageView.ScaleType.MATRIX);
				}
				break;
			case MotionEvent.ACTION_POINTER_UP:
				Log.d("onTouchEvent", "ScaleableImageview ACTION_POINTER_UP");
				break;

			default:
				break;
			}

			if (canvas[index].imgVideo.getScaleType() == ImageView.ScaleType.MATRIX) {
                if (canvas[index].zoomHelper.onTouch(canvas[index].imgVideo,
                        me, PlayLayout.this)) {
                    canvas[index].imgVideo.setScaleType(ImageView.ScaleType.FIT_XY);
                }
            }

			return true;
		}
	}

	boolean isShowPtz = false;
	/**
	 * The first tap on the selected cell sets count to 1 and posts run() in 200 ms to reset it; a
	 * second tap on the same cell before then, and within 500 ms, returns true. Taps on any other
	 * cell return false and leave the count unchanged.
	 */
	public boolean isDoubleClick(int i,int preOnePageNums) {
		if (count == 0 && index == i) {
			count++;
			fTime = System.currentTimeMillis();
			clickHandler.postDelayed(this, 200);
		} else if (count == 1 && index == i) {
			if (System.currentTimeMillis() - fTime < 500) {
				Log.i("count", "click~~~~~~!!!" + "count is " + count);
				return true;
			} else {
				count = 0;
			}
		}
		return false;
	}

	/**
	 * Restores FIT_XY and a scale of 1 so that the next page or a double tap starts unzoomed.
	 */
	public void resetScaleEffect() {
        if (canvas[index].imgVideo.getScaleType() == ImageView.ScaleType.MATRIX) {
            canvas[index].imgVideo.setScaleType(ImageView.ScaleType.FIT_XY);
        }
        canvas[index].zoomHelper.scale = 1.0f;
	}

	/**
	 * Click version of the touch handling: it feeds the double-tap counter only when there is more
	 * than one cell, then selects the clicked cell.
	 */
	class CanvasClickListenser implements OnClickListener {
		int i;

		public CanvasClickListenser(int i) {
			this.i = i;
		}

		@Override
		public void onClick(View v) {

			if (total!=1) {
				isDoubleClick(i,preOnePageNums);
			}

			if (index!=i) {
				selectCanvas(i);
			}
		}

	}

	public Handler clickHandler = new Handler();

	/**
	 * Posted by isDoubleClick on clickHandler; it closes the double-tap window.
	 */
	@Override
	public void run() {
		count = 0;
	}

	/**
	 * Reports STOP for each prepared cell before stopping it, and clears isRun so that the poll
	 * thread ends.
	 */
	class StopRunable implements Runnable {
		@Override
		public void run() {
			for (int i = 0; i < canvas.length; i++) {
				if (canvas[i].isPrepared()) {
					try {
						stateChangeListener.stateChange(i,STOP,"");
						canvas[i].Stop();
						isRun = false;
					} catch (Exception e) {
						e.printStackTrace();
						isRun = false;
					}
				}
			}
		}
	}

	ViewPagerAdapter playViewPagerAdapter;
	public boolean fragmentIsStop = false;

	/**
	 * Restored by the second double tap; it starts at 1 until single view has been entered once.
	 */
	private int preOnePageNums = 1; //上一次一页多少个画面
	
	  //待停止播放的画面索引（不在当前页）
    private ArrayList<Integer> stopLists = new ArrayList<>();
    /**
     * Stops each listed cell that is still playing when this runs. SetbCleanLastView(false) keeps
     * it from being marked as user-stopped, so it plays again when its page returns.
     */
    private class StopCanvasRunnable implements Runnable {
        @Override
        public void run() {
            if (stopLists == null || stopLists.size() == 0) return;

            for (int i = 0; i < stopLists.size(); i++) {
                int id = stopLists.get(i);
                if (canvas[id].isPlayed()) {
                    try {
                        canvas[id].SetbCleanLastView(false);
                    	canvas[id].Stop();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }
    
	/**
	 * Posted by reconnet onto handler so that the retry runs on that handler's thread; unprepared
	 * cells are skipped.
	 */
	class PlayRunnble implements Runnable {
    	int index;
		
		public PlayRunnble(int index) {
			this.index = index;
		}
    	
		@Override
		public void run() {
			Reconnect(index);
		}
		
		public synchronized void Reconnect(int channel) {
			if (canvas[channel].isPrepared()) {
				canvas[channel].iPlayFlowState = CONNECTTING;
				canvas[channel].reconnectTime = System.currentTimeMillis();
				canvas[channel].Reconnect();
            }
        }
		
	}
    
    class ReconnectRun implements Runnable {
    	int index;
    	
		public ReconnectRun(int index) {
			this.index = index;
		}

		@Override
		public void run() {
		}
    }
	
	    class ViewOnPageListener implements OnPageChangeListener {

	        @Override
	        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	        }

	        /**
	         * Same start/queue pass as resume, except that started cells do not get a new
	         * reconnectTime; the previous pending stop is cancelled so that cells swiped back into
	         * view are not stopped.
	         */
	        @Override
	        public void onPageSelected(int position) {
	            currentPage = position;
	            stopLists.clear();
	            
	            for (int i = 0; i < canvas.length; i++) {
                    if (i >= currentPage * onePageNums && i < (currentPage * onePageNums + onePageNums)) {//属于当前页的画面
                        if ( i >= total )
                            continue;
                        if (!canvas[i].isPlayed() && canvas[i].isPrepared() && !canvas[i].tempbCleanLastView) {
                            //播放
                            canvas[i].iPlayFlowState = CONNECTTING;
                            canvas[i].Play();
                        }
                    } else {  //不属于当前页的画面
                        if (canvas[i].isPlayed()) {
                            stopLists.add(i);
                        }
                    }
                }

                stopCanvasPlayHandler.removeCallbacksAndMessages(null);
                stopCanvasPlayHandler.postDelayed(stopCanvasRunnable, 5000);  //5秒后断开连接
	            
	         	// The first slot of the new page becomes the selected cell.
	         	selectCanvas((currentPage * onePageNums));
	            pageIndicatorView.updateIndicator(currentPage, pageNums);
	            if (onePageNums == 1) {
                    resetScaleEffect();
                }
	        }

	        @Override
	        public void onPageScrollStateChanged(int state) {
	           
	        }

	    }
	    
	    /**
	     * The dialog is built once and reused, so later calls keep the first message; both buttons
	     * only dismiss it.
	     */
	    public void showDialog( String msg) {
	        if (dialog == null){
	            dialog = new CustomDialog.Builder(con).setMessage(msg)
	                    .setPositiveButton(R.string.positive, new DialogInterface.OnClickListener() {
	                                @Override
	                                public void onClick(DialogInterface dialog, int which) {
	                                    dialog.dismiss();
	                                }
	                            }
	                    ).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
	                        @Override
	                        public void onClick(final DialogInterface dialog, int which) {
	                            dialog.dismiss();
	                        }
	                    }).build();
	        }
	        if (!dialog.isShowing()){
	            dialog.show();
	        }
	    }

	    private CustomDialog dialog;

	    /**
	     * Returns -1 when the selected slot is null.
	     */
	    public int CameraSwitchChannel() {
	        if (canvas[index] != null) {
	           return canvas[index].CameraSwitchChannel();
	        }
	        return -1;
        }
	    
	    /**
	     * Returns 1 when the selected slot is null.
	     */
	    public int getStreamType(){
	    	if (canvas[index] != null) {
				return canvas[index].getStreamType();
			}
	    	return 1;
	    }
	    
	    public void setMediaStreamType(){
	    	if (canvas[index] != null) {
	    		canvas[index].zoomHelper.reset();
	    		canvas[index].setMediaStreamType();
			}
	    }
	    
	    public void setScreenScale(boolean condition){
	    	canvas[index].setScreenScale(condition);
	    }
	    
	    /**
	     * Toggles audio on the selected cell and sets it off on every other cell.
	     */
	    public void setAudio(){
	    	for (int i = 0; i < canvas.length; i++) {
	    		if (index!=i) {
	    			canvas[i].setIsAudio(false);
				} else {
					if (canvas[i].IsAudio()) {
						canvas[i].setIsAudio(false);
					}else{
						canvas[i].setIsAudio(true);
					}
				}
	    	}
	    }
	    
	    public boolean IsAudio(){
	    	return canvas[index].IsAudio();
	    }
	    
	    /**
	     * Reports audio as on when the player's voice is not paused; an unprepared cell gives
	     * false.
	     */
	    public boolean getAudio(){
	    	if (canvas[index].isPrepared()) {
	    		return !canvas[index].player.GetIsVoicePause();
			}else{
				return false;
			}
	    }
	    
	    /**
	     * Same toggle as setAudio, applied to talk: the selected cell flips and every other cell
	     * is set off.
	     */
	    public void setPPT(){
	    	for (int i = 0; i < canvas.length; i++) {
	    		if (index!=i) {
	    			canvas[i].setPPT(false);
				} else {
					if (canvas[i].IsPPt()) {
						canvas[i].setPPT(false);
					}else{
						canvas[i].setPPT(true);
					}
				}
	    	}
	    }
	    
	    public void setPPT(boolean isNeedTalk){
	    	if (canvas[index].isPrepared()) {
	    		Log.e("StartPPTAudio", "isPrepared to setPPT. . . . . "+ isNeedTalk);
	    		canvas[index].setPPT(isNeedTalk);
			}
	    }
	    
	    public boolean isPPT(){
	    	return canvas[index].IsPPt();
	    }
	    
	    public boolean isPrepared(){
	    	return canvas[index].isPrepared();
	    }
	    
	    /**
	     * Returns null unless the selected cell is prepared and playing, so callers must check for
	     * null.
	     */
	    public int[] getPlayRate(){
	    	if (canvas[index].isPrepared() && canvas[index].isPlayed()) {
				return canvas[index].getPlayRate();
			}
	    	return null;
	    }
	    
	    public long getDataCount(){
	    	return canvas[index].getDatacount();
	    }
	    
	    /**
	     * Codes from -9 to -13 and from 0 to 3 have their own labels, and 1 gives an empty string;
	     * any other code keeps the stop label.
	     */
	    public static String GetDescription(Context con,int err){
	        String s = con.getString(R.string.stop);
	        switch ( err ){

	            case -13:
	                s =  con.getString(R.string.max_channel);
	                break;
	            case -12:
	                s = con.getString(R.string.unsupport_device);
	                break;
	            case -10:
	                s = con.getString(R.string.no_data);
	                break;
	            case -11:
	                s = con.getString(R.string.exception_error);
	                break;
	            case -9://网络错误
	                s = con.getString(R.string.net_error);
	                break;

	            default:
	            {
	                switch ( err ){
	                    case 0:
	                    	s = con.getString(R.string.ready);
	                        break;
	                    case 1:
	                        s = "";
	                        break;
	                    case 2:
	                        s = con.getString(R.string.stop);
	                        break;
	                    case 3:
	                        s = con.getString(R.string.connect_fail);
	                        break;
	                    default:
	                        break;
	                }
	            }
	            break;
	        }
	        return s;
	    }

}
