/*
 * Runs as a started service whose background thread works about once a second. It reports network
 * state to AppMain's PlayerClient, logs in again when that client is not logged in, and drains
 * push messages until GetPushMsg returns a negative value. Device alarms take their device name
 * from AppMain's list and are broadcast within the app. They are then passed to messageHandler,
 * which caches and announces them on the service's thread. Node update and delete pushes are
 * batched into one delayed device list refresh, and the static running flag, cleared by onDestroy,
 * ends the loop.
 */
package com.Belnolia;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Vibrator;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;

import com.Belnolia.entity.Config;
import com.Belnolia.entity.MessageInfo;
import com.Belnolia.entity.PlayNode;
import com.Belnolia.entity.UserInfo;
import com.Belnolia.utils.AppConfig;
import com.Belnolia.utils.DeviceListCache;
import com.Belnolia.utils.FileUtils;
import com.Belnolia.utils.NetworkUtils;
import com.Belnolia.utils.PrefUtils;
import com.Belnolia.utils.StorageUtil;
import com.Player.Core.PlayerClient;
import com.Player.Source.TLoginParam;
import com.alibaba.fastjson.JSON;
import com.umeye.PVMSPRO.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 推送服务
 */
public class PushService extends Service
{
	public static int MSG_ALARM = 0;
	public static int MSG_RELEASE = 1;
	public static int MSG_RELOGIN = 2;

	public static final int MSG_IDLE = 7;
	public static final int MSG_RESTART = 8;
	public static final int MSG_SHUTDOWN = 9;

	/**
	 * Static, so every instance and its polling threads share them. running keeps the loop going,
	 * refreshEnabled lets broadcastRefresh act, and onStart sets both back to true.
	 */
	public static boolean running = true;
	public static boolean refreshEnabled = true;

	private AppMain appContext;
	public String lastSenderName;

	private int doNotDisturb = 0;
	private int soundMode = 0;
	int pushSequence = 0;

	@Override
	public IBinder onBind(Intent intent)
	{
		return null;
	}

	/**
	 * Built without a Looper argument, so it binds to the thread that constructs the service, and
	 * its work runs there rather than on the polling thread.
	 */
	@SuppressLint("HandlerLeak")
	public Handler messageHandler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			if (msg.what == MSG_ALARM)
			{
				MessageInfo msgInfo = (MessageInfo) msg.obj;
				lastSenderName = msgInfo.getName();
				String deviceMsg = msgInfo.getMessage();
				if (appContext.getCachedMessages() != null)
				{
					// Builds a new list with the alarm first, then swaps it into AppMain; e.g.
					// cached [m1, m2] plus m3 gives [m3, m1, m2]. When AppMain holds null nothing
					// is cached, but the alarm is still announced.
					ArrayList<MessageInfo> newList = new ArrayList<MessageInfo>(appContext.getCachedMessages().size() + 1);
					newList.add(msgInfo);
					newList.addAll(appContext.getCachedMessages());
					appContext.setCachedMessages(newList);
				}
				notifyAlarm(lastSenderName, deviceMsg, msgInfo);
			} else if (msg.what == MSG_RELEASE)
			{
				PlayerClient pc = appContext.getPlayerClient();
				pc.RealseClient();
				// onDestroy cancels every notification, so it must run before the login error is
				// shown. It also clears running, which stops the polling loop after its current
				// pass.
				PushService.this.onDestroy();
				showLoginErrorNotification();
			} else if (msg.what == MSG_RELOGIN)
			{
				PushService.this.onDestroy();
				showLoginErrorNotification();
			}
		}
	};

	MediaPlayer alarmPlayer;
	@Override
	public void onCreate()
	{
		super.onCreate();
		Log.i("message", "service start playerclient:");
		alarmPlayer = MediaPlayer.create(this, R.raw.alarm);
		alarmPlayer.setLooping(false);

		// The cast requires the application class to be AppMain.
		appContext = (AppMain) getApplicationContext();
	}

	@Override
	public void onStart(Intent intent, int startId)
	{
		// Resets the flags so that a service stopped through onDestroy polls again when restarted.
		// Each call starts another polling thread.
		running = true;
		refreshEnabled = true;

		new Thread()
		{
			public void run()
			{
				long lastRefreshTime = 0;
				try
				{
					while (running)
					{
						PlayerClient pc = appContext.getPlayerClient();

						if (pc == null)
						{
							sleep(1000);
							continue;
						}
						networkConnected = NetworkUtils.isNetworkAvailable(PushService.this); // 判断此刻网络
						pc.CLTSetNetState(networkConnected ? 1 : 0);
						Log.i("PushServiceWhile", "PushServiceWhile~~~~~~~~~~~~~~~~~~~~~~~~" + "网络: " + networkConnected
								+ ",服务：" + pc.IsLogin());
						// loginClient installs a fresh client. The local pc still refers to the
						// old one for the draining below, until the next pass reads AppMain again.
						if (!pc.IsLogin())
						{
							loginClient(appContext);
						}

						// 延时2秒刷新设备列表
						if (lastRefreshTime > 0)
						{
							// Example: update pushes at 0, 0.5 and 1.2 s give a single refresh, on
							// the first pass at or after 2 s. Resetting to 0 lets the next push
							// open a new window.
							if (System.currentTimeMillis() - lastRefreshTime >= 1000 * 2)
							{
								// 多次设备信息变更延时，只刷新一次设备列表
								lastRefreshTime = 0;
								broadcastRefresh();
							}
						}

						// 循环接收所有新消息
						while (true)
						{
							// Each call returns one push type, and a negative value ends this
							// drain. pushType is static, so its last value is visible outside this
							// thread.
							pushType = pc.GetPushMsg();

							if (pushType < 0)
							{
								break;
							}

							if (pushType == PlayerClient.NPC_D_MPI_MON_PUSH_TYPE_DEV_ALARM)
							{

								MessageInfo msg = DeviceListCache.fetchAlarmMessage(PushService.this, pc);
								if (msg != null)
								{
                                       // 服务器报警的报警名称为下一级目录的名称，转换设备名称
									List<PlayNode> nodes = appContext.getPlayNodes();
									// The first node whose device id equals the alarm's id
									// supplies the name; with no match the server's name stays.
									for (int pos = 0; pos < nodes.size(); pos++)
									{
										PlayNode node = nodes.get(pos);
										if (msg.getId().equals(node.getDeviceId()))
										{
												msg.setName(node.getName());
											break;
										}
									}

									// The in-app broadcast leaves from this thread before the
									// handler caches and announces the alarm on its own thread.
									broadcastAlarm(msg);
									messageHandler.sendMessage(Message.obtain(messageHandler, MSG_ALARM, msg));
									Log.e("messagepush", "name:" + msg.getName() + ",message:" + msg.getMessage());
								}
							} else if (pushType == PlayerClient.NPC_D_MPI_MON_PUSH_TYPE_DEVN_UPDATE_NODE ||
									   pushType == PlayerClient.NPC_D_MPI_MON_PUSH_TYPE_DEVN_DEL_NODE)
							{
								// Only the first push of a batch sets the time, so later ones do
								// not delay the refresh.
								if (lastRefreshTime == 0)
								{
									lastRefreshTime = System.currentTimeMillis();
								}
							} 
							else if (pushType == PlayerClient.NPC_D_MPI_MON_PUSH_TYPE_REQU_REFRESH_DEVLIST)
							{
								broadcastRefresh();
							}
							else if (pushType == PlayerClient.NPC_D_MPI_MON_PUSH_TYPE_PWD_MODIFYED)
							{
								messageHandler.sendEmptyMessage(MSG_RELEASE);
							}

						}

						sleep(1000);
					}
				} catch (InterruptedException e)
				{
					e.printStackTrace();
				}
			}
		}.start();

		super.onStart(intent, startId);
	}

	public static int pushType = 0;

	int tickCount = 0;
	int idleCount = 0;
	public boolean networkConnected;

	public void broadcastRefresh()
	{
		if (refreshEnabled)
		{
			// In this class it is called only from the polling thread. It reloads AppMain's device
			// list from the current client and then sends the MY_RECEIVER action.
			DeviceListCache.refreshDeviceList(appContext.getPlayerClient(),appContext);
			Intent i = new Intent();
			i.setAction("android.intent.action.MY_RECEIVER");
			this.sendBroadcast(i);
		}
	}

	/**
	 * Always builds a fresh client and clears the device list before login. On success the new
	 * client is installed in AppMain and the device list is reloaded from it; on failure it is
	 * released and AppMain's client is returned.
	 */
	public PlayerClient loginClient(AppMain app)
	{
		PlayerClient pc = new PlayerClient();
		// The list is emptied before login, so readers see no devices until a successful login
		// reloads it. After a failed login it stays empty.
		app.setPlayNodes(new ArrayList<PlayNode>());

		
		// Reloads the user from config.xml. If the file yields none, the user AppMain already
		// holds is used, and InitParam below needs one.
		loadUserConfig(this , app);
		
		UserInfo ui = app.getUserInfo();
		pc.InitParam
		(
			  ui.getAddress(),
			  ui.getPort(),
			  ui.getUserName(),
			  ui.getPassword(),
			  ui.getImsi(),
			  buildLoginParam(this)
		);
	    
		// Save mode is 1 when the user is in local mode and 0 otherwise.
		pc.SetSaveMode(app.getUserInfo().isLocalMode() ? 1 : 0);

		pc.SetVendorClientFlag("def", AppConfig.clientFlag);
		pc.SetSaveDirName(AppConfig.listPath);

		if (pc.LoginEx() > 0)
		{
			DeviceListCache.refreshDeviceList(pc, app);
		} 
		else
		{
			int code = pc.GetLastErrorEx();
			// Error 101 posts MSG_RELOGIN, which stops the service and shows the login error
			// notification.
			if (code == 101)
			{
				messageHandler.sendEmptyMessage(MSG_RELOGIN);

			} else if (code == 101)
			{
				messageHandler.sendEmptyMessage(MSG_RELEASE);
			}
			// The failed client is released, and the app keeps the one it had.
			pc.RealseClient();
			return app.getPlayerClient();
		}

		app.setPlayerClient(pc);
		return pc;
	}

	public void ensureLoggedIn(PlayerClient pc)
	{
		if (appContext.getUserInfo() == null)
		{
			loginClient(appContext);
		}
	}

	public TLoginParam buildLoginParam(Context ctx)
	{
		TLoginParam lp = new TLoginParam();
		lp.iClientType = 3;
		lp.sDevModel = "Android";
		lp.sDevVersion = "v1.0.1";
		lp.sClientOwner = AppConfig.clientFlag;
		lp.sClientCustomFlag = AppConfig.clientFlag;
		// Only the language varies, chosen by StorageUtil.isChinese; the other fields are fixed
		// literals or AppConfig values.
		lp.sClientLanguage = StorageUtil.isChinese(ctx) ? "SimpChinese" : "English";

		return lp;
	}

	@Override
	public boolean onUnbind(Intent intent)
	{
		return super.onUnbind(intent);
	}

	@Override
	public void onDestroy()
	{
		// The polling thread sees running false at its next loop check. Notifications are
		// cancelled and the alarm player is released.
		running = false;
		if (notificationManager != null)
		{
			notificationManager.cancelAll();
		}
		if (alarmPlayer != null)
		{
			alarmPlayer.release();
		}
		Log.e("message", "service stop");
		super.onDestroy();
	}

	/**
	 * Points the config and list paths at files under the app's data directory. It then parses
	 * config.xml as JSON into UserInfo. A missing or empty file keeps the user that the app holds.
	 */
	void loadUserConfig(Context ctx , AppMain app)
	{

		// Both paths are reset on every call, so listPath is set before loginClient hands it to
		// SetSaveDirName.
		AppConfig.configPath = "//data//data//" + this.getPackageName() + "//config.xml";
		AppConfig.listPath = "//data//data//" + this.getPackageName() + "//list.xml";
		String content = FileUtils.readFile(AppConfig.configPath);
		UserInfo userInfo = null ;
		
		if (!TextUtils.isEmpty(content))
		{
			// When parsing yields a user, it replaces AppMain's user, and its address and user
			// name are passed to Config.InitUserDir.
			userInfo = JSON.parseObject(content, UserInfo.class);
			
			Log.d("parseArray", "parseArray size:" + userInfo.toString());
			
			if (userInfo != null)
			{

				app.setUserInfo(userInfo);
				Config.InitUserDir(userInfo.address,userInfo.userName, "");
			}
			
		}

	}

	public void vibrate(Service ctx, long milliseconds)
	{
		Vibrator vib = (Vibrator) ctx.getSystemService(Service.VIBRATOR_SERVICE);
		vib.vibrate(milliseconds);
	}
	
	public void broadcastAlarm(MessageInfo msg)
	{
		Intent intent = new Intent("android.intent.action.MY_BROADCAST");
		// setPackage keeps this broadcast inside the app; the MessageInfo travels under the extra
		// key msg.
		intent.setPackage(getPackageName());
		intent.putExtra("msg", msg);
		this.sendBroadcast(intent);
	}

	public void notifyAlarm(String senderName, String deviceMsg, MessageInfo msg)
	{
			// Both settings are read on every alarm, with the last value read as the default. A
			// value of 1 in ckwurao silences the alarm fully, while 1 in ckvoice drops only the
			// sound.
			doNotDisturb = PrefUtils.getInt(this, "ckwurao", doNotDisturb);
			soundMode = PrefUtils.getInt(this, "ckvoice", soundMode);

				if (1 != doNotDisturb)
				{
					showNotification(senderName, deviceMsg, msg);

					vibrate(this, 1000);

					if (1 != soundMode)
					{
						// Calling start on a player in the wrong state throws
						// IllegalStateException. Catching it keeps the notification and vibration
						// in effect.
						try
						{
							if (null != alarmPlayer)
							{
								alarmPlayer.start();
							}

						} catch (IllegalStateException e)
						{
							e.printStackTrace();
						}
					}

				}
	}

	public void showNotification(String deviceName, String deviceMsg, MessageInfo msg)
	{
		if (notificationManager == null)
		{
			notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		}

		// 点击时启动主界面
		Intent notificationIntent = new Intent(this, AcMain.class);
		// NEW_TASK is needed to start an activity from a service. CLEAR_TOP removes any activities
		// above an existing AcMain.
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		PendingIntent contentIntent = PendingIntent.getActivity(this, 1, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
		builder.setContentTitle(getText(R.string.app_name));//设置通知栏标题
		builder.setContentText(deviceMsg); //设置通知栏显示内容
		builder.setDefaults(Notification.DEFAULT_ALL);
		builder.setAutoCancel(true); //设置这个标志当用户单击面板就可以让通知将自动取消
		builder.setSmallIcon(R.drawable.icon1);//设置通知小ICON
		builder.setContentIntent(contentIntent);
		Notification notification = builder.build();
		// Id 1 is shared with showLoginErrorNotification, so a new alarm or login error replaces
		// whichever of the two is showing.
		notificationManager.notify(1, notification);

	}

	/**
	 * 判断主运行界面是否在运行
	 * 
	 * @return true-正常运行 false-没有运行
	 */
	public boolean isMainActivityOnTop()
	{
		ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		// Checks only the top activity of the top task, by class name.
		List<ActivityManager.RunningTaskInfo> list = am.getRunningTasks(1);
		if (list.size() > 0)
		{
			Log.i("top Activity", "top Activity = " + list.get(0).topActivity.getClassName());
			String activityName = list.get(0).topActivity.getClassName();
			if (AcMain.class.getName().equals(activityName))
			{
				return true;
			}
		}
		return false;
	}

	NotificationManager notificationManager;
	long lastAlarmTime = 0;

	public void showLoginErrorNotification()
	{
		String text = getString(R.string.re_login_error);

		if (notificationManager == null)
		{
			notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		}

		// Tapping the notification opens AcLogin with the same task flags as the alarm
		// notification. The title is empty, and the text is the re_login_error string.
		Intent pushIntent = new Intent(this, AcLogin.class);
		pushIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP); // 启动多任务模式
		PendingIntent contentIntent = PendingIntent.getActivity(this, R.string.app_name, pushIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		NotificationCompat.Builder builder =
				new NotificationCompat.Builder(this)
						.setContentTitle("")
						.setContentText(text)
						.setDefaults(Notification.DEFAULT_ALL)
						.setAutoCancel(true)
						.setSmallIcon(R.drawable.icon1)
						.setContentIntent(contentIntent);
		Notification notification = builder.build();
		notificationManager.notify(1, notification);
	}

}
