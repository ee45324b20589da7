/*
 * Builds and drives one video tile: a RelativeLayout with an image view that PlayerCore draws
 * into, a red REC badge, a spinner, an add button and a status strip along the bottom. Callers
 * construct it, then call Prepare to bind a device id and the snapshot and recording folders, then
 * call Play for live video or, after initePlayBackTime, PlayBack. Stop, Reconnect and the reset
 * paths stop the player on a worker thread, guarded by the shared isStopping flag, then post a
 * message code to the handler. The handler then recreates, replays or resets the player on the
 * thread that built the object. Player queries first check isPrepared, which holds only while
 * player.DeviceNo is non-empty.
 */
package com.Belnolia.entity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import com.Belnolia.fragment.LocalPhotoFragment;
import com.Belnolia.fragment.LocalVideoFragment;
import com.Belnolia.utils.FileUtils;
import com.Belnolia.utils.SettingsLoader;
import com.Belnolia.utils.StorageUtil;
import com.Belnolia.utils.ViewHelper;
import com.Player.Core.PlayerCore;
import com.Player.Source.TDateTime;
import com.umeye.PVMSPRO.R;

import java.io.File;
import java.util.Date;

public class VideoCanvasPlayBack
{
	public String DevId;
	public String Name;
	private String imageDir;
	private String videoDir;
	private Context context;
	public int tag;
	public boolean isShow = false;
	private RelativeLayout rlBackground;
	public ImageView imgVideo;
	public ImageView btnAdd;
	public TextView tvisRecordingStatus;
	ProgressBar progressBar;
	private TextView tvState;

	public CanvasInfo ci = new CanvasInfo();
	/**
	 * Reassigned by the RECONENT handler branch, so a reference to it taken earlier can point at a
	 * stopped player.
	 */
	public PlayerCore player;
	/**
	 * Only Prepare sets this, to true. Player calls are gated by isPrepared instead.
	 */
	public boolean hasPrepare = false;
	/**
	 * Prepare resets this to 0.
	 */
	private int reconnectCount = 0;
	public static final int MAX_RECONNECT_COUNT = 10;
	private boolean isFullScreen = false;
	private boolean isAutoPlay = false;
	public boolean IsOpenSound = false;
	/**
	 * Set by the worker threads for the length of stop(). Play and PlayBack return at once while
	 * it is true, and Reconnect and PlaybackReconnect skip their work.
	 */
	boolean isStopping = false;
	public long reconnectTime;
	private boolean audioEnabled;
	boolean isScale = false;
	private String parentID;
	public VideoListResult recordings;
	private boolean isPlayBack;
	int index;
	public int iPlayFlowState = 0;
	
    
    
	/**
	 * isScale chooses FIT_CENTER, which keeps the aspect ratio, or FIT_XY, which stretches the
	 * image to fill the tile. Children added later to videoArea draw on top, so the badge, spinner
	 * and add button overlay the image.
	 */
	public VideoCanvasPlayBack(final int width, final int height,
			Context context,boolean isScale)
	{
		this.context = context;
		this.isScale = isScale;
		rlBackground = new RelativeLayout(context);
		RelativeLayout.LayoutParams backgroundParams = new RelativeLayout.LayoutParams(width, height);
		rlBackground.setLayoutParams(backgroundParams);
		rlBackground.setPadding(2, 2, 2, 2);
		
		imgVideo = new ImageView(context);
		imgVideo.setScaleType(isScale?ScaleType.FIT_CENTER:ScaleType.FIT_XY);
		imgVideo.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		imgVideo.setLayoutParams(new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		
		btnAdd = new ImageView(context);
		btnAdd.setBackgroundResource(R.drawable.view_add_btn_dis);
		android.widget.RelativeLayout.LayoutParams addButtonParams = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		addButtonParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		

		tvisRecordingStatus = new TextView(context);
		tvisRecordingStatus.setTextColor(ColorStateList.valueOf(Color.RED));
		RelativeLayout.LayoutParams recordingParams = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		recordingParams.addRule(RelativeLayout.ALIGN_TOP);
		recordingParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		tvisRecordingStatus.setPadding(0, 2, 7, 0);
		tvisRecordingStatus.setText("●REC");
		tvisRecordingStatus.setTextSize(18);
		tvisRecordingStatus.setLayoutParams(recordingParams);
		setRecordingState(false);
		
		
		progressBar =	new ProgressBar(context);
		progressBar.setIndeterminateDrawable(
				context.getResources().getDrawable(R.drawable.progress_large));
		RelativeLayout.LayoutParams progressParams = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		progressParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		
		tvState = new TextView(context);
		// videoAreaParams anchors the video area ABOVE this id, so the id must exist before that
		// rule is added.
		tvState.setId(View.generateViewId());
		tvState.setBackgroundResource(R.color.front_state_n);
		tvState.setTextColor(ColorStateList.valueOf(Color.WHITE));
		tvState.setTextSize(10);
		tvState.setSingleLine();
		tvState.setGravity(Gravity.CENTER);
		RelativeLayout.LayoutParams stateParams = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		
		stateParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		rlBackground.addView(tvState,stateParams);

		RelativeLayout videoArea = new RelativeLayout(context);
		
		RelativeLayout.LayoutParams videoAreaParams = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		videoAreaParams.addRule(RelativeLayout.ABOVE,tvState.getId());
		
		videoArea.addView(imgVideo);
		videoArea.addView(tvisRecordingStatus);
		videoArea.addView(progressBar, progressParams);
		videoArea.addView(btnAdd, addButtonParams);
		
		rlBackground.addView(videoArea,videoAreaParams);
		// The tile starts with the spinner hidden and an empty status strip shown, which reserves
		// its height below the video.
		setProgressVisible(false);
		setStateVisible(true,"");
		

		// The player exists from construction, but isPrepared stays false until its DeviceNo is
		// non-empty.
		player = new PlayerCore(this.context);
		player.isQueryDevInfo = true;
	}
	
	public void setParentID(String id){
		this.parentID = id;
	}
	
	public void setScreenScale(boolean on)
	{
		imgVideo.setScaleType(on?ScaleType.FIT_CENTER:ScaleType.FIT_XY);
		Log.i("isScreenScale","isScreenScale : "+on);
	}
	
	public boolean isIsOpenSound() {
		return IsOpenSound;
	}

	public void setIsOpenSound(boolean isOpenSound) {
		IsOpenSound = isOpenSound;
	}
	
	/**
	 * Audio is always closed and audioEnabled cleared here, whatever isAudio holds. InitParam gets
	 * -1 as the stream, while the reconnect path passes the current stream field.
	 */
	public void Prepare(String parentId,String name, String devId,String subDir,boolean isAudio)
	{
		Log.d("playcoreinit", "playcoreinit");
		this.Name = name;
		this.parentID = parentId;
		player.SetPPtMode(true);
		player.SetOpenLog(false);
		player.CloseAudio();
		this.audioEnabled = false;
		
		imageDir = getCurrentImageDir(subDir);
		videoDir = getCurrentVideoDir(subDir);
		
		player.SetAlbumPath(imageDir);
		player.SetVideoPath(videoDir);
		DevId = devId;
		player.InitParam(DevId, -1, imgVideo);
		SetbCleanLastView(false);
		this.hasPrepare = true;
		this.reconnectCount = 0;
	}

	/**
	 * Same steps as the overload above, except parentID is left as it was, so getState keeps using
	 * the previous parent folder for thumbnails, or none.
	 */
	public void Prepare(String name, String devId,String subDir,boolean isAudio)
	{
		
		Log.d("playcoreinit", "playcoreinit");
		this.Name = name;
		
		player.SetPPtMode(true);
		player.SetOpenLog(false);
		player.CloseAudio();
		this.audioEnabled = false;
		
		imageDir = getCurrentImageDir(subDir);
		videoDir = getCurrentVideoDir(subDir);
		player.SetAlbumPath(imageDir);
		player.SetVideoPath(videoDir);
		DevId = devId;
		player.InitParam(DevId, -1, imgVideo);

		SetbCleanLastView(false);
		this.hasPrepare = true;
		this.reconnectCount = 0;
	}
	
	/**
	 * Message codes sent from the worker threads to the handler. STATE and SNAP are received but
	 * do nothing.
	 */
	protected static final int RECONENT = 1;
	protected static final int SNAP = 2;
	protected static final int STATE = 0;
	protected static final int RESET = 4;
	protected static final int PlayBack_RECONENT = 3;
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
			case STATE:
				break;
			case PlayBack_RECONENT:
				// Reapplies the saved clean-last-view flag before replaying the stored time range
				// on the same player.
				SetbCleanLastView(tempbCleanLastView);
				PlayBack();
				break;
			case RECONENT:
				// A fresh PlayerCore replaces the stopped one. Audio is restored from
				// audioEnabled, and the albums, the device and the current stream are set up
				// again.
				player = new PlayerCore(VideoCanvasPlayBack.this.context);
				
				player.SetPPtMode(true);
				player.SetOpenLog(false);
				if(audioEnabled){
					player.OpenAudio();
				}else{
					player.CloseAudio();
				}
				// Cleared before Play, because Play returns without playing while it is true.
				isStopping = false;
				player.SetAlbumPath(imageDir);
				player.SetVideoPath(videoDir);
				player.InitParam(DevId, stream, imgVideo);
				SetbCleanLastView(tempbCleanLastView);
				Play();
				break;
			case RESET:
				// Clearing DeviceNo makes isPrepared false, so Play, PlayBack and the queries do
				// nothing until Prepare runs again.
				imgVideo.setImageBitmap(null);
				SetbCleanLastView(tempbCleanLastView);
				player.DeviceNo = null;
				break;
			case SNAP:
				break;

			}
		}
	};

	boolean isSetStream = false;
	
	/**
	 * Any value other than 1 becomes 1, and 1 becomes 0. The player is then reinitialised on the
	 * new stream and played. For example, stream 1 returns 0, and 0 or 5 returns 1.
	 */
	int setStream()
	{
		if(stream == 1){
			stream = 0;
		}else{
			stream = 1;
		}
		player.InitParam(DevId, stream, imgVideo);
		SetbCleanLastView(false);
		Play();
		return stream;
	}

	/**
	 * 设置进度条显示或隐藏
	 */
	public void setProgressVisible(boolean show)
	{
		// The visibility is compared first, so nothing changes when the spinner is already in the
		// wanted state.
		if (show)
		{
			if (progressBar.getVisibility() != View.VISIBLE)
				progressBar.setVisibility(View.VISIBLE);
		} else
		{
			if (progressBar.getVisibility() != View.GONE)
				progressBar.setVisibility(View.GONE);
		}
	}

	/**
	 * 设置添加按钮显示或隐藏
	 */
	public void setBtnAddVisible(boolean show)
	{
		if (show)
		{
			btnAdd.setVisibility(View.VISIBLE);
		} else
		{
			if (btnAdd.getVisibility() != View.GONE)
				btnAdd.setVisibility(View.GONE);
		}
	}

	/**
	 * 设置状态显示或隐藏
	 */
	public void setStateVisible(boolean show,String state)
	{
		// The text is set in both branches, so hiding the strip also replaces its text.
		if (show)
		{
			tvState.setVisibility(View.VISIBLE);
			tvState.setText(state);
		} else
		{
			tvState.setVisibility(View.GONE);
			tvState.setText(state);
		}
	}
	
	public int stream = 1;
	boolean isShot = false;
	
	
	public String  getCurrentImageDir(String subDir){
		String dir = "";
		// "###" in the folder name stands for a path separator. For example, "a###b" gives
		// Config.UserImageDir + "a/b/". A null subDir throws.
		dir = Config.UserImageDir+subDir.replace("###", "/")+"/";
		System.out.println("图片地址："+dir);
		return dir;
	}
	/**
	 * Same "###" rule as getCurrentImageDir, rooted at Config.UserVideoDir.
	 */
	public String  getCurrentVideoDir(String subDir){
		String dir = "";
		dir = Config.UserVideoDir+subDir.replace("###", "/")+"/";
		System.out.println("录像地址："+dir);
		return dir;
	}
	
/**
 * The preference is stored even when not prepared, so the RECONENT path can apply it to the next
 * player. Returns the player's voice-pause flag, which is the inverse of IsAudio, or true when not
 * prepared.
 */
public boolean setIsAudio(boolean enable){
	audioEnabled = enable;
	if(isPrepared()){
		if(enable){
			player.OpenAudio();
		}else{
			player.CloseAudio();
		}
		return player.GetIsVoicePause();
	}
	return true;
	}

	public boolean IsAudio(){
		if(isPrepared()){
			return !player.GetIsVoicePause();
		}
		return false;
	}

	public boolean IsPPt(){
		if(isPrepared()){
			return player.GetIsPPT();
		}
		return false;
	}

	public void setPPT(boolean enable)
	{
		// Talk mode follows isDoubletalk, where 1 means true, before the prepared check. If
		// optionInfos is null, the mode set earlier stays, such as true from Prepare.
		if(Config.optionInfos != null){
			if(Config.optionInfos.isDoubletalk ==1){
				player.SetPPtMode(true);
			}else{
				player.SetPPtMode(false);
			}
		}
	    if (isPrepared())
	    {
	      if (enable)
	      {
	        player.StartPPTAudio();
	      }
	      else
	      {
	        player.StopPPTAudio();
	      }
	    }
	  }
	
	public boolean isPlayed()
	{
		return isPrepared()?player.PlayCoreGetCameraPlayerState()==PlayLayout.PLAYING:false;
	}

	public boolean getHasPrepare()
	{
		return hasPrepare;
	}

	/**
	 * 获取播放帧率
	 */
	public String getPlayFrameRate()
	{
		// For example, 25 fps at 512 kbps gives "25fps 512kbps " followed by the connection type.
		// Returns an empty string when not playing.
		if (isPrepared() && isPlayed())
		{
			return player.GetPlayFrameRate() + "fps " + player.GetFrameBitRate() + "kbps " + player.GetConnectedType();
		}
		return "";
	}
	
	/**
	 * 获取帧率和码率
	 */
	public int[] getPlayRate()
	{
		// Returns null rather than zeros when not playing. The thumbnail step in getState checks
		// for that null.
		int[] frames = new int[2];
		if (isPrepared() && isPlayed())
		{
			frames[0] = player.GetPlayFrameRate();
			frames[1] = player.GetFrameBitRate();
			return frames;
		}
		return null;
	}

	public boolean getVideoRecordState()
	{
		if (isPrepared())
		{
			// Also syncs the REC badge with the player's recording flag.
			boolean recording = player.GetIsSnapVideo();
			setRecordingState(recording);
			return recording;
		}
		return false;
	}

	/**
	 * Returns 0 when not prepared, else the player state. The first time it sees PLAYING while
	 * isShot is false, it sets isShot and schedules a thumbnail 500 ms later. If the rates are
	 * null or both zero, isShot is cleared so a later call retries. Otherwise a snapshot is
	 * requested into Config.ThumbDir/parentID/ when parentID is set. 100 ms later isShot is
	 * cleared only if a snapshot is still pending, so a finished one stops further thumbnails
	 * until PlayBack resets isShot.
	 */
	public int getState()
	{
		if (!isPrepared())
		{
			return 0;
		} else
		{
			int state = player.PlayCoreGetCameraPlayerState();
			if(!isShot&&state==PlayLayout.PLAYING)
			{
				isShot = true;
				handler.postDelayed(new Runnable()
				{
					@Override
					public void run()
					{
						int[] rate = getPlayRate();
						if(rate==null)
						{
							isShot = false;
							return;
						}else if(rate[0]==0&&rate[1]==0)
						{
							isShot = false;
							return;
						}
						try
						{	
							if(parentID!=null){
								setSnap(Config.ThumbDir + parentID+"/");
							}
							handler.postDelayed(new Runnable()
							{
								public void run()
								{
									boolean snappingThumb = GetIsSnapPicture();
									Log.e("snapingThumb","This issnaping thumb is "+snappingThumb);
									if(snappingThumb){
										isShot = false;
									}
								}
							}, 100);
						} catch (Exception e)
						{
							e.printStackTrace();
						}
					}
				}, 500);
			}
			return state;
		}
	}

	public boolean isPrepared()
	{
		return player == null ? false : !TextUtils.isEmpty(player.DeviceNo);
	}

	/**
	 * Shows the spinner and the connecting text, loads the options from the settings file on first
	 * use, and applies their fluency value as the play model before starting.
	 */
	public synchronized void Play()
	{
		if (isPrepared())
		{
			if (isStopping)
			{
				return;
			}
			setProgressVisible(true);
			btnAdd.setVisibility(View.GONE);
			setStateVisible(true,context.getString(R.string.connecting));
			if(Config.optionInfos==null)
			{
				Config.optionInfos = SettingsLoader.load("/sdcard/PVMS PRO/setting.dat");
			}
			player.SetPlayModel(Config.optionInfos.fluency);
			Log.d("optionInfos","optionInfos.fluency 播放模式："+Config.optionInfos.fluency);
			player.Play();
		}
	}

	/**
	 * synchronized covers only starting the thread. The stop itself and the RECONENT message that
	 * rebuilds the player happen afterwards.
	 */
	public synchronized void Reconnect()
	{
		new Thread()
		{
			@Override
			public void run()
			{
				// The isStopping check and set are not atomic. A second Reconnect that starts
				// before this line can still run too.
				if (isStopping)
				{
					return;
				}
				isStopping = true;
				VideoCanvasPlayBack.this.stop();
				isStopping = false;
				handler.sendEmptyMessage(RECONENT);
			}
		}.start();
	}


	public int getReconnectCount()
	{
		return reconnectCount;
	}
	
	/**
	 * Sums player.getDataCount() over each stop(), so the total survives the RECONENT path
	 * creating a new player.
	 */
	long datacount =0;

	/**
	 * Adds the current player's count to the total before stopping it, because the player may be
	 * replaced after the stop.
	 */
	public synchronized void stop()
	{
		datacount += player.getDataCount();
		player.Stop();
	}
	
	/**
	 * Recording, talk and audio are ended at once on the calling thread. The player stop runs on a
	 * worker unless one is already running, and the STATE message it sends does nothing.
	 */
	public void Stop()
	{
		if(player.GetIsSnapVideo())
		{
			player.SetSnapVideo(false);
			setRecordingState(false);
		}
	    if (this.player.GetIsPPT()) {
			this.player.StopPPTAudio();
		}
		if(!player.GetIsVoicePause()){
			player.CloseAudio();
		}

		if (isStopping)
			return;
		new Thread()
		{
			@Override
			public void run()
			{
				isStopping = true;
				VideoCanvasPlayBack.this.stop();
				isStopping = false;
				handler.sendEmptyMessage(STATE);
			}
		}.start();
	}

	public RelativeLayout getView()
	{
		return rlBackground;
	}

	/**
	 * Both the fields and setMargins set the left and top margins. For example, a 320 by 240 tile
	 * at (10, 20) gets margins 10, 20, -640 and -480.
	 */
	public void setPosition(int left, int top)
	{
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) rlBackground
				.getLayoutParams();
		lp.leftMargin = left;
		lp.topMargin = top;
		lp.setMargins(left, top, -2*lp.width, -2*lp.height);
		rlBackground.setLayoutParams(lp);
	}

	public int getLeft()
	{
		return ((RelativeLayout.LayoutParams) rlBackground.getLayoutParams()).leftMargin;
	}

	public int getTop()
	{
		return ((RelativeLayout.LayoutParams) rlBackground.getLayoutParams()).topMargin;
	}

	public int getWidth()
	{
		return ((RelativeLayout.LayoutParams) rlBackground.getLayoutParams()).width;
	}

	public int getHeight()
	{
		return ((RelativeLayout.LayoutParams) rlBackground.getLayoutParams()).height;
	}

	/**
	 * Attaches a new ViewHelper to the image on each call and keeps it in zoomHelper. The right
	 * and bottom margins follow the same rule as in setPosition, for example -640 and -480 for 320
	 * by 240.
	 */
	public void setSize(int width, int height)
	{
		zoomHelper = ViewHelper.attach(imgVideo);
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) rlBackground.getLayoutParams();
		lp.width = width;
		lp.height = height;
		lp.rightMargin = -2 * width;
		lp.bottomMargin = -2 * height;
		rlBackground.setLayoutParams(lp);
	}

	public void setVisibility(int visibility)
	{
		rlBackground.setVisibility(visibility);
		imgVideo.setVisibility(visibility);
	}

	public void setHightLight(boolean highlighted)
	{
		if (highlighted)
			rlBackground.setBackgroundResource(R.drawable.video_blue_bg);
		else
			rlBackground.setBackgroundResource(R.drawable.video_gray_bg);
	}

	/**
	 * setImgBtnVisible loops over all eight slots, so each one must be filled before it is called.
	 */
	public ImageButton[] imgBtn = new ImageButton[8];

	/**
	 * 设置按钮显示或隐藏
	 */
	public void setImgBtnVisible(int v)
	{
		for (int i = 0; i < 8; i++)
		{
			imgBtn[i].setVisibility(v);
		}
	}

	public boolean isEnable()
	{
		return rlBackground.getVisibility() == View.VISIBLE;
	}
	
	public void setFullScreen(boolean fullScreen)
	{
		// Full screen drops the border padding to 0, otherwise 1 pixel. The constructor starts the
		// tile at 2.
		isFullScreen = fullScreen;
		if (isFullScreen)
			rlBackground.setPadding(0, 0, 0, 0);
		else
			rlBackground.setPadding(1, 1, 1, 1);
	}
	public boolean IsFullScreen()
	{
		return isFullScreen;
	}
	
	public void setAutoPlay(boolean isAutoPlay)
	{
		this.isAutoPlay = isAutoPlay;
	}
	
	public boolean IsAutoPlay()
	{
		return isAutoPlay;
	}
	
	public void setRecordingState(boolean isRecording)
	{
		if(isRecording){
			tvisRecordingStatus.setVisibility(View.VISIBLE);
		}else{
			tvisRecordingStatus.setVisibility(View.GONE);
		}
	}
	
	/**
	 * While nothing has been summed, this returns the live count of the current player. After the
	 * first stop it returns only the summed total. For example, with 500 summed it returns 500
	 * even while the new player counts more.
	 */
	public long getDatacount()
	{
		if(datacount ==0)
		{
			return player.getDataCount();
		}
		return datacount;
	}

	public void setDatacount(long datacount)
	{
		this.datacount= datacount;
	}
	
	/**
	 * Sleeps in one-second steps until the calling thread is interrupted, then returns -1, so it
	 * blocks the caller for that whole time.
	 */
	public int firstLogin()
	{
		try
		{
			while(true)
			{
				Thread.sleep(1000);
			}
		} catch (InterruptedException e)
		{
			e.printStackTrace();
		}
		return -1;
	}

 
	/**
	 * 保存截图
	 */
	public void setSnap() throws Exception
	{
		if (!StorageUtil.isSdCardAvailable())
		{
			Toast.makeText(context, R.string.sdcard_unavaible, Toast.LENGTH_SHORT).show();
			return;
		}
		if (!FileUtils.ensureDir(imageDir))
		{
			Toast.makeText(context, R.string.snap_fail, Toast.LENGTH_SHORT).show();
			return;
		}
		player.SetAlbumPath(imageDir);
		player.SetSnapPicture(true);
		Toast.makeText(context, getString(R.string.image_save_in)+imageDir, Toast.LENGTH_SHORT).show();
		LocalPhotoFragment.needsReload = true;
	}
	
	public boolean GetIsSnapPicture()
	{
		return player.GetIsSnapPicture();
	}
	
	/**
	 * 保存缩略图截图
	 */
	public void setSnap(String thumbDir) throws Exception
	{
		if (!StorageUtil.isSdCardAvailable())
		{
			return;
		}
		if (!FileUtils.ensureDir(thumbDir))
		{
			return;
		}
		player.SetAlbumPath(thumbDir ,player.DeviceNo + ".dll");
		player.SetSnapPicture(true);
	}

	/**
	 * Only the first file whose name before the first "-" equals num is deleted. For example, num
	 * "12" matches "12-a.jpg" but not "123-a.jpg".
	 */
	void deleteSameThumb(String filepath,String num)
	{
		File file = new File(filepath);
		File[] listFile = file.listFiles();
		for(int i = 0;i<listFile.length;i++)
		{
			File aFile = listFile[i];
			Log.w("listFile","listFile:"+aFile.getName());
			if(aFile.getName().contains(SEPERATER))
			{
				if(num.equals(aFile.getName().split(SEPERATER)[0]))
				{
					aFile.delete();
					break;
				}
				
			}
		}
	}

	private static final String SEPERATER = "-";

	/**
	 * 录像
	 */
	public boolean setVideo() throws Exception
	{
		if (!StorageUtil.isSdCardAvailable())
		{
			Toast.makeText(context, R.string.sdcard_unavaible, Toast.LENGTH_SHORT).show();
			return false;
		}
		if (!FileUtils.ensureDir(videoDir))
		{
			Toast.makeText(context, R.string.snap_fail, Toast.LENGTH_SHORT).show();
			return false;
		}
		if (player.GetIsSnapVideo()){
			player.SetSnapVideo(false);
			setRecordingState(false);
			Toast.makeText(context, getString(R.string.video_save_in)+videoDir, Toast.LENGTH_SHORT).show();
		}else{
			player.SetSnapVideo(true);
		setRecordingState(true);
		}
		LocalVideoFragment.needsReload = true;
		return true;
	}

	String getString(int resId){
		return context.getString(resId);
	}
	
	public void setClickListenser(View.OnClickListener l){
		rlBackground.setOnClickListener(l);
	}
	
	public void setOnTouchListener(View.OnTouchListener l){
		rlBackground.setOnTouchListener(l);
	}
	
	/**
	 * Returns -1 unless playing. Otherwise it reads the device's current stream type, which
	 * getStreamType gives as 1 when unknown, flips it between 0 and 1, stores it and returns the
	 * player's result.
	 */
	public int CameraSwitchChannel()
	{
		int result = -1;
		if(isPlayed()){
			stream = getStreamType();
			if(stream == 1){
				stream = 0;
			}else{
				stream = 1;
			}
			Log.d("CameraSwitchChannel","CameraSwitchChannel:"+stream);
			result = player.CameraSwitchChannel(stream);
		}
		return result;
	}
	
	/**
	 * While playing, the switch runs on a worker unless one is already running. When not playing,
	 * only the stored stream is flipped, passed to the player, and Play is called.
	 */
	public void setMediaStreamType(){
		if(isPlayed() ){
			if(!isSetStream){
				new Thread(){
					public void run() {
						isSetStream = true;
						CameraSwitchChannel();
						isSetStream = false;
					};
				}.start();
			}
		}else{
			if(stream == 1){
				stream = 0;
			}else{
				stream = 1;
			}
			player.setMediaStreamType(stream);
			Play();
		}
	}
	public int getStreamType(){
		if(player!=null){
			if(player.tDevNodeInfor != null){
				return player.tDevNodeInfor.streamtype;
			}
		}
		return 1;
	}
	
	public void SetStreamParserType(int streamParserType)
	{
	}
	
	
	/**
	 * Keeps the last flag so the handler branches can apply it again to the same or a new player.
	 */
	public boolean tempbCleanLastView =true;
	
	public void SetbCleanLastView(boolean flag)
	{
		tempbCleanLastView = flag;
		player.SetbCleanLastView(flag);
	}

	public static boolean getSDKVersionIsTabalets(){
		try{
			int version = android.os.Build.VERSION.SDK_INT;
			// True only for the Honeycomb levels, 11 to 13.
			if (version < android.os.Build.VERSION_CODES.HONEYCOMB || version > android.os.Build.VERSION_CODES.HONEYCOMB_MR2) {
				return false;
			} 
		}catch(NumberFormatException e){
			return false;
		}
		return true;
	}
	
	public int MediaStreamType;
	public int StreamParserType;
	public ViewHelper zoomHelper;

	public void setState(String state)
	{
		tvState.setText(state);
		
	}

	/**
	 * getState can also schedule a thumbnail, as described above, before Resume compares its value
	 * with 6.
	 */
	public void Resume()
	{
		if(isPrepared()){
			if(getState() == 6){
				player.Resume();
			}
		}
		
	}
	
	public void Pause()
	{
		if(isPrepared() && isPlayed()){
			player.Pause();
		}
		
	}


	public void release()
	{
		
	}


	/**
	 * Unlike Stop, this does not check isStopping. Its RESET message clears DeviceNo, so the tile
	 * must be prepared again before use.
	 */
	public void stopAndClearData()
	{
		this.Name = "";
		if(recordings!=null){
			recordings.multiData=null;
		}
		if(player.GetIsSnapVideo())
		{
			player.SetSnapVideo(false);
			setRecordingState(false);
		}
		    if (this.player.GetIsPPT()) {
				this.player.StopPPTAudio();
			}
			if(!player.GetIsVoicePause()){
				player.CloseAudio();
			}

		new Thread()
		{
			@Override
			public void run()
			{
				isStopping = true;
				VideoCanvasPlayBack.this.stop();
				isStopping = false;
				handler.sendEmptyMessage(RESET);
			}
		}.start();
	
	}


	/**
	 * Unlike Reconnect, this keeps the same player and replays the stored time range through the
	 * PlayBack_RECONENT branch.
	 */
	public void PlaybackReconnect()
	{
		new Thread()
		{
			@Override
			public void run()
			{
				if (isStopping)
				{
					return;
				}
				isStopping = true;
				VideoCanvasPlayBack.this.stop();
				isStopping = false;
				handler.sendEmptyMessage(PlayBack_RECONENT);
			}
		}.start();
	}
	
	/**
	 * The current time is in seconds and is turned into milliseconds for Date. Only the hour,
	 * minute and second of startTime change, read in the device's time zone. For example, 3600 is
	 * 01:00:00 UTC, shifted by the local offset. Nothing changes outside playback mode or when the
	 * time is 0.
	 */
	public void setStartTime(){
		if(isPlayBack ){
			if(isPrepared()){
				if(startTime!=null){
					long currentTime = player.GetCurrentTime_Int();
					if(currentTime !=0){
						Date date = new Date(1000*currentTime);
						Log.d("Int_startTime","GetCurrentTime_Int"+currentTime);
						startTime.iHour = date.getHours();
						startTime.iMinute = date.getMinutes();
						startTime.iSecond = date.getSeconds();
						Log.d("Int_startTime","startTime.iHour :"+startTime.iHour );
					}
				}
			}
		}
	}
	public TDateTime startTime;
	public TDateTime endTime;
	/**
	 * Copies each field, so later changes to the caller's objects do not shift the stored range.
	 * It also turns on playback mode, which setStartTime needs.
	 */
	public void initePlayBackTime(TDateTime startTime, TDateTime endTime)
	{
		isPlayBack = true;
		TDateTime startCopy=new TDateTime();
		startCopy.iDay=startTime.iDay;
		startCopy.iYear=startTime.iYear;
		startCopy.iHour=startTime.iHour;
		startCopy.iMonth=startTime.iMonth;
		startCopy.iMinute=startTime.iMinute;
		startCopy.iSecond=startTime.iSecond;
		
		TDateTime  endCopy=new TDateTime();
		endCopy.iDay=endTime.iDay;
		endCopy.iYear=endTime.iYear;
		endCopy.iHour=endTime.iHour;
		endCopy.iMonth=endTime.iMonth;
		endCopy.iMinute=endTime.iMinute;
		endCopy.iSecond=endTime.iSecond;
		this.startTime = startCopy;
		this.endTime = endCopy;
	}
	
	/**
	 * startTime and endTime must be set by initePlayBackTime first, because the log line reads
	 * both. Unlike Play, no status text is set. isShot is cleared so getState takes a new
	 * thumbnail for this range.
	 */
	public void PlayBack()
	{
		
		if(isPrepared() )
		{
			if (isStopping)
			{
				return;
			}
			setProgressVisible(true);
			btnAdd.setVisibility(View.GONE);
			Log.d("PlayTimeFile","PlayBack 不带参数---------->"+startTime.toString()+"\n"+endTime.toString());
			player.PlayTimeFile(startTime, endTime, 0);
			isShot=false;
		}
	}
}
