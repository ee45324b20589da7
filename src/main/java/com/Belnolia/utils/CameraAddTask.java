/*
 * Adds one camera to the device list on a background thread and reports the outcome through a
 * Handler. A constructor picks cloud mode, where the device is identified by umid, or direct mode,
 * where it is identified by address, port and channel, and stores the device details. run() then
 * fetches the application's PlayerClient and passes the details to the matching DeviceListCache
 * add method. It posts an empty message whose what is MODE_CLOUD (0) when the returned result is
 * positive and MODE_DIRECT (1) otherwise. As a Thread subclass, start() runs this work off the
 * calling thread.
 */
package com.Belnolia.utils;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.Belnolia.AppMain;
import com.Player.Core.PlayerClient;
import com.Player.Source.TFileListNode;

public class CameraAddTask extends Thread{
	 String deviceName;
	 String address;
	 int devicePort;
	 int deviceChannel;
	 TFileListNode fileListNode;
	 Context context;
	 String username;
	 String password;
	 /**
	  * Selects the branch taken in run(); every constructor overwrites this default.
	  */
	 int cameraType = 0;
	 PlayerClient playerClient;
     boolean useFlag;
     String umid;
     int port;
     int deviceType;
     Handler handler;
     int channel = 0;
     /*
     添加设备成功
     */
     public static final int MODE_CLOUD=0;
     /**
      * These two constants also serve as the Handler message codes in run(): 0 for a successful
      * add and 1 for a failed one, matching the note above.
      */
     public static final int MODE_DIRECT=1;
     public static final int MAX_RETRIES = 10;
     
 	 /**
 	  * Optional; when it is null, run() derives it from the context.
 	  */
 	 AppMain appMain;
     
     //添加的云摄像机
	public CameraAddTask(Context context,PlayerClient playerClient,boolean useFlag, TFileListNode fileListNode
    			,Handler handler,String deviceName,String umid,int type,String username,String password,int port) {
    	this.playerClient = playerClient;
    	this.useFlag = useFlag;
    	this.fileListNode = fileListNode;
    	this.port = port;
    	this.deviceType = type;
    	this.handler = handler;
    	this.deviceName = deviceName;
    	this.umid = umid;
    	this.password = password;
    	this.username = username;
    	cameraType = MODE_CLOUD;
    	this.context = context;
    }
	//添加的直连camera
	public CameraAddTask(Context context,PlayerClient playerClient,boolean useFlag, TFileListNode fileListNode
			,Handler handler,String deviceName,String address,String devicePort
			,int deviceChannel,int type,String username,String password,int port ) {
		this.playerClient = playerClient;
		this.useFlag = useFlag;
		this.fileListNode = fileListNode;
		this.port = port;
		this.deviceType = type;
		this.handler = handler;
		this.deviceName = deviceName;
		this.address = address;
		// The port is parsed here, so a non-numeric port string throws NumberFormatException from
		// the constructor, before any thread runs.
		this.devicePort = Integer.parseInt(devicePort);
		this.deviceChannel = deviceChannel;
		this.password = password;
		this.username = username;
		cameraType = MODE_DIRECT;
		this.context = context;
	}
	public CameraAddTask(Context context,boolean useFlag, TFileListNode fileListNode
    			,Handler handler,String deviceName,String umid,int type,String username,String password,int port,AppMain appMain,int channel) {
    	
    	// Leaves playerClient unset; run() fills it from the supplied appMain, so no context cast
    	// is needed on this path.
    	this.useFlag = useFlag;
    	this.fileListNode = fileListNode;
    	this.port = port;
    	this.deviceType = type;
    	this.handler = handler;
    	this.deviceName = deviceName;
    	this.umid = umid;
    	this.password = password;
    	this.username = username;
    	cameraType = MODE_CLOUD;
    	this.context = context;
    	this.channel = channel;
    	this.appMain = appMain;
    }
	@Override
	public void run() {
		super.run();		
		// Without an AppMain, the application context must be an AppMain or the cast fails; any
		// PlayerClient passed to the constructor is replaced by the application's.
		if(appMain == null)
		{
			appMain = ((AppMain)context.getApplicationContext());
		}
		playerClient = appMain.getPlayerClient();
		if(cameraType == MODE_CLOUD)
		{
			Log.d("add a Cloud camera", "deviceName:"+deviceName+" Umid:"+umid+" username:"+username);
			int result = 0;			
			result = DeviceListCache.addCloudDevice(playerClient,useFlag,
						fileListNode,deviceName,umid,deviceType,username
						,password,port);	
							
			// A positive result counts as success, and zero or a negative value as failure: for
			// example, result 1 posts what=0 and result 0 posts what=1.
			if( result> 0){
				handler.sendEmptyMessage(MODE_CLOUD);
			}
			else
			{
				handler.sendEmptyMessage(MODE_DIRECT);
			}
		}
		else
		{
			Log.d("add a Driect camera", "deviceName:"+deviceName+" Umid:"+umid+" username:"+username);
			int result = 0;
			
			// Direct mode hands over address, devicePort and deviceChannel instead of umid; the
			// mapping from result to message code matches the cloud branch.
			result = DeviceListCache.addDirectDevice(playerClient,useFlag,
						fileListNode,deviceName,address,devicePort,deviceChannel,deviceType,username
						,password,port);	
			if( result>0){
				handler.sendEmptyMessage(MODE_CLOUD);
			}	
			else
			{
				handler.sendEmptyMessage(MODE_DIRECT);
			}
		}
	}
}
