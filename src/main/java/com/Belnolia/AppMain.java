/*
 * Holds process-wide state as the app's Application: the PlayerClient, a lazily built
 * RtsCustomClient, ClientCore, the user, the device list and the alarm message lists. Other
 * components, such as PushService, read and replace these through the synchronized getters and
 * setters. onCreate sets up crash reporting and puts CrashHandler in front of the previous default
 * handler. It then builds the first PlayerClient and the empty lists before super.onCreate and the
 * analytics setup. keepConnectionAlive and dumpLogcatToFile each start a background thread: the
 * first polls the RTS server link every 5 seconds, and the second copies logcat output into a
 * file.
 */
package com.Belnolia;

import android.app.Application;
import android.content.res.Configuration;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.Belnolia.entity.MessageInfo;
import com.Belnolia.entity.PlayNode;
import com.Belnolia.entity.UserInfo;
import com.Belnolia.utils.AppConfig;
import com.Belnolia.utils.LogUtils;
import com.Belnolia.utils.PlayerManager;
import com.Player.Core.PlayerClient;
import com.Player.Core.PlayerCore;
import com.Player.Core.RtsCustomClient;
import com.Player.web.websocket.ClientCore;
import com.tencent.bugly.crashreport.CrashReport;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;
import com.umeye.PVMSPRO.R;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class AppMain extends Application
{
	/**
	 * Captured before onCreate replaces it. CrashHandler passes every crash on to it, so the
	 * platform's normal crash handling still runs.
	 */
	private Thread.UncaughtExceptionHandler defaultCrashHandler; // 系统默认的

	private ClientCore clientCore;

	private long timestamp = 0;
	/**
	 * Loop flag for the keepConnectionAlive thread, which stops when this turns false or when it
	 * is interrupted.
	 */
	private boolean running = true;
	private ArrayList<MessageInfo> messages; // 热点消息
	/**
	 * Kept newest first by PushService, which swaps in a whole new list on each alarm, so a
	 * reference taken earlier does not see later alarms.
	 */
	private ArrayList<MessageInfo> cachedMessages; // 热点消息
	/**
	 * Starts empty in onCreate. setPlayNodes swaps in a whole list, and getPlayNodesByMode builds
	 * its views from it.
	 */
	private List<PlayNode> playNodes; // 设备列表
	public PlayerClient playerClient ;

	public UserInfo userInfo ;
	
	private PlayerManager playerManager;
	
	/**
	 * Static, so code without an AppMain reference can read the last poll result. It is true only
	 * when QueryP2pServerConnState returned 2.
	 */
	public static boolean p2pConnected = false;
	
	private int mode = 0;
	
	/**
	 * Counts consecutive failed polls in keepConnectionAlive; the first successful poll resets it
	 * to 0.
	 */
	public int retryCount = 0 ;
	
	public RtsCustomClient rtsClient;

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged( newConfig );
	}

	@Override
	public void onCreate()
	{
		CrashReport.initCrashReport(getApplicationContext());
		clientCore = ClientCore.getInstance();
		clientCore.init(this);
		// Saved before the replacement is installed, so CrashHandler has a handler to forward to.
		defaultCrashHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(new CrashHandler());

		// Static switches are set before any PlayerClient is created below.
		PlayerCore.isNewRecordMode = true;
		ClientCore.isSuportLocalAlarmPush = true;

		playerClient = new PlayerClient();

		playNodes   = new ArrayList<PlayNode>();

		// cachedMessages starts as an empty list, so PushService caches alarms from the first one
		// on. messages, by contrast, stays null until setMessages is called.
		setCachedMessages( new ArrayList<MessageInfo>());

		super.onCreate();

		// Analytics start after super.onCreate, with logging off and page collection set to
		// automatic.
		UMConfigure.init(this, "YOUR_UMENG_APPKEY", getResources().getString(R.string.app_name), 1,"");
		UMConfigure.setLogEnabled(false);
		MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.AUTO);
	}

	/**
	 * Precondition: rtsClient must already exist, for example through getRtsClient, because the
	 * thread uses it directly.
	 */
	public void keepConnectionAlive() //5S监测一次是否和服务器保持连接，如果没有则重连
	{
		new Thread()
				{
					public void run() 
					{
					  String ip = AppConfig.rtsServerIp;
					  int   port = AppConfig.rtsServerPort;
					  int p2pState  = 0;

						// A result of 0 gets exactly one immediate second attempt before polling
						// begins.
						if(rtsClient.PlayerClient_RTS_CreateClient(ip , port) == 0)
						{
							//连接不上，再次重连一次
							rtsClient.PlayerClient_RTS_CreateClient(ip, port);
						}

							try 
							{
								while(running)
								{
									p2pState      = rtsClient.QueryP2pServerConnState();
									// Only state 2 counts as connected; any other value adds a
									// miss.
									p2pConnected = (p2pState == 2);
									if(!p2pConnected)
									{
										retryCount++;
									}
									else
									{
										retryCount  = 0;
									}
									// From the third consecutive miss on, every miss tries to
									// reconnect, until a successful poll resets the count to 0.
									if (retryCount >= 3)
									{
										if(rtsClient.PlayerClient_RTS_CreateClient(ip , port) == 0)
										{
											//连接不上，再次重连一次
											rtsClient.PlayerClient_RTS_CreateClient(ip, port);
										}
									}

									// With a 5 s period, the first reconnect happens on the third
									// straight miss, about 10 s after the first failed poll.
									sleep(5 * 1000);
								}

							} catch (InterruptedException e) {
							// An interrupt can only arrive during sleep here, and it ends the loop
							// and the thread.
							e.printStackTrace();
						}
					}
				}.start();
	}

	public String getStoragePath()
	{
		// Returns the external storage root only for MEDIA_MOUNTED. Otherwise, including a
		// read-only mount, it returns null, so callers must check for null.
		String storageState = Environment.getExternalStorageState(); // 判断是否是sdcard卡
		String path      = null;

		if (storageState.equals(Environment.MEDIA_MOUNTED))
		{
			path = Environment.getExternalStorageDirectory().toString();
		}

		return path;
	}

	@Override
	public void onLowMemory()
	{
		super.onLowMemory();
	}

	@Override
	public void onTerminate()
	{
		Log.w("Application", "Application destroy");

		super.onTerminate();
	}

	public int getMode()
	{
		return mode;
	}

	public void setMode(int mode)
	{
		this.mode = mode;
	}

	/**
	 * Returns the live list, not a copy; synchronized guards only the field read, not the caller's
	 * later iteration.
	 */
	public synchronized List<PlayNode> getPlayNodes()
	{
		return this.playNodes;
	}

	/**
     * <br>功能简述:按展开状态返回设备列表，DVR 展开时附带其下的通道 <br>
     * @return
     */
    public synchronized List<PlayNode> getPlayNodesByMode(int listType)
	{
        // listType picks the expansion flag: 0 uses isExpanded, 1 isAlarmExpanded, 2 isAddToPlayExpanded. Any other
        // value lists every DVR collapsed. Nodes that are neither DVR nor camera are dropped.
        List<PlayNode> nodes = new ArrayList<PlayNode>();

        // Example with listType 0: [DVR D (id "7", isExpanded), camera C1 (parent "7"), camera C2
        // (empty parent)] gives [D, C1, C2]. With D collapsed it gives [D, C2]. Children are
        // inserted right after their DVR, in source order.
        for (int i = 0; i < playNodes.size(); i++) {
            PlayNode node = playNodes.get(i);
            if (node.IsDvr()) {
                nodes.add(node);
                if (listType == 0) {
                    if (!node.isExpanded) {
                        continue;
                    }
                } else if (listType == 1) {
                    if (!node.isAlarmExpanded) {
                        continue;
                    }
                } else if (listType == 2) {
                    if (!node.isAddToPlayExpanded) {
                        continue;
                    }
                } else {
                    continue;
                }

                // Scans the whole list once for each DVR that is listed expanded. A camera with a
                // non-empty parent id appears only through this path.
                for (int j = 0; j < playNodes.size(); j++) {
                    PlayNode child = playNodes.get(j);
                    if (child.getParentId().equals(node.getNode().dwNodeId) && child.isCamera()) {
                        // Sets the flag on the shared node object itself, so it stays set in
                        // playNodes after this call.
                        child.parentIsDvr = true;
                        nodes.add(child);
                    }
                }
            } else {

                if (node.isCamera()) {
                    // TextUtils.isEmpty is true for both null and "", so either one counts as top
                    // level.
                    boolean isParent = TextUtils.isEmpty(node.getParentId());
                    if (isParent)
                        nodes.add(node);
                }
            }
        }

        
        return nodes;
	}
	
	/**
	 * 获取所有设备节点
	 * @return
	 */
    public synchronized List<PlayNode> getAllPlayNodes()
	{
		return this.playNodes;
	}
	
	
	public synchronized void setPlayNodes(List<PlayNode> playNodes)
	{

		this.playNodes = playNodes;
	}
	/**
	 * Stays null until setMessages is called; onCreate fills only cachedMessages.
	 */
	public synchronized ArrayList<MessageInfo> getMessages()
	{
		return this.messages;
	}

	public synchronized void setMessages(ArrayList<MessageInfo> messages)
	{
		this.messages = messages;
	}

	public synchronized  PlayerClient getPlayerClient()
	{

		return this.playerClient ;
	}

	/**
	 * Creates the RTS client on first use; synchronized keeps two threads from each building one.
	 */
	public synchronized RtsCustomClient getRtsClient()
	{
		if (rtsClient == null)
		{
			rtsClient = new RtsCustomClient();
		}
		return this.rtsClient;
	}

	public synchronized ClientCore getClientCore()
	{
		return this.clientCore;
	}
	/**
	 * getClientCore returns null after this; in this class only onCreate assigns the field.
	 */
	public synchronized void releaseClientCore()
	{
		this.clientCore = null;
	}

	public synchronized void setPlayerClient(PlayerClient playerClient)
	{
		this.playerClient = playerClient;
	}

	public synchronized UserInfo getUserInfo()
	{
		return this.userInfo;
	}

	public synchronized void setUserInfo(UserInfo userInfo)
	{
		this.userInfo = userInfo;
	}

	public long getTimestamp()
	{
		return timestamp;
	}

	public void setTimestamp(long timeStamp)
	{
		this.timestamp = timeStamp;
	}

	
	
	/**
	 * Every call builds a new PlayerManager on the current playerClient, clears the static
	 * released flag and replaces any earlier manager. It does not return a cached instance.
	 */
	public  PlayerManager getPlayerManager()
	{
		PlayerManager.released = false;
		this. playerManager = new PlayerManager( playerClient );
		
		return this. playerManager;
	}
	public void setPlayerManager(PlayerManager playerManager)
	{
		this.playerManager = playerManager;
	}

	public void setCachedMessages(ArrayList<MessageInfo> cachedMessages)
	{
		this.cachedMessages = cachedMessages;
	}

	public ArrayList<MessageInfo> getCachedMessages()
	{
		return cachedMessages;
	}


    /**
     * Writes the crash trace on its own thread into crash_Log under the app's external files
     * directory. It waits for that thread, then passes the exception to defaultCrashHandler.
     */
    public class CrashHandler implements Thread.UncaughtExceptionHandler {

        @Override
        public void uncaughtException(final Thread thread, final Throwable ex) {
            // A null throwable skips the log file and goes straight to the saved handler.
            if (ex == null) {
                // 如果ex为null，则交给系统默认处理器处理
                defaultCrashHandler.uncaughtException(thread, ex);
                return;
            }
            final String logPath=getApplicationContext().getExternalFilesDir(null) + "/crash_Log";
            // The write runs on its own thread, and join blocks the crashing thread until the
            // write finishes. This puts the log on disk before defaultCrashHandler runs, which may
            // end the process.
            Thread writer = new Thread(){
                public void run() {
                    	LogUtils.writeCrashLog(ex,logPath);
                }
            };
            writer.start();
            try {
                writer.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            defaultCrashHandler.uncaughtException(thread, ex);
        }

    }

	public void dumpLogcatToFile()
	{
		// Does nothing unless LogUtils reports that logging is enabled.
		if(!LogUtils.isLogEnabled())
		{
			return;
		}
		new Thread()
		{
			public void run()
			{
				Process logcatProc = null;
				FileWriter fw = null;
				BufferedWriter bw = null;
				BufferedReader reader = null;

				try
				{
					// Each call writes one file named after the current time in milliseconds. It
					// goes in a folder at the external storage root named after the package plus
					// _LocatLog.
					File logDirectory = new File(Environment.getExternalStorageDirectory(), getPackageName() + "_LocatLog");
					if (!logDirectory.exists()) {
						logDirectory.mkdirs();
					}

					File logFile = new File(logDirectory.getAbsolutePath(), System.currentTimeMillis() + ".txt");
					if (logFile.exists() && (logFile.length() > 1024 * 1024 * 100)) {
						logFile.delete();
					}
					fw = new FileWriter(logFile, false);
					bw = new BufferedWriter(fw);


					// logcat keeps streaming new lines, so the copy loop runs until the logcat
					// process ends or a read fails. The final flush pushes out only the last
					// buffered part.
					logcatProc = Runtime.getRuntime().exec("logcat -v threadtime");
					reader = new BufferedReader(new InputStreamReader(logcatProc.getInputStream()), 1024);
					String line = null;
					while ((line = reader.readLine()) != null)
					{
						bw.write(line);
						bw.write("\n");
					}
					bw.flush();
				} 
				catch (Exception e)
				{
					e.printStackTrace();
				} 
				finally
				{
					// Runs whether or not copying failed. Each close has its own catch, so one
					// failure does not skip the remaining cleanup.
					if (fw != null)
					{
						try
						{
							fw.close();
						} catch (IOException e)
						{
							e.printStackTrace();
						}
					}
					if (bw != null)
					{
						try
						{
							bw.close();
						} catch (IOException e)
						{
							e.printStackTrace();
						}
					}
					if (logcatProc != null)
					{
						logcatProc.destroy();
						logcatProc = null;
					}
					if (reader != null)
					{
						try
						{
							reader.close();
						} catch (IOException e)
						{
							e.printStackTrace();
						}
					}
				}
			}
		}.start();
	}

}
