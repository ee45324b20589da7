/*
 * Application subclass that hands itself to the ClientCore singleton at start-up and then owns two
 * optional background log writers, a deep log and an all-app log. Each start method launches a new
 * thread only when none is tracked or the last one has terminated, so at most one tracked thread
 * runs per kind. Each stop method signals its thread with setRun(false) and drops the reference.
 * Both writers take their context from ClientCore, so they rely on onCreate having run.
 */
package com.privario;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.Player.Core.Utils.SystemUtil;
import com.Player.Core.Utils.WriteAllLogThread;
import com.Player.Core.Utils.WriteDeepLogThread;
import com.Player.web.websocket.ClientCore;

public class UmeyeApplication extends Application {

	private WriteAllLogThread    allLogThread;
	private WriteDeepLogThread    deepLogThread;
	
	@Override
	public void onCreate() {
		super.onCreate();
			
		ClientCore.getInstance().init(this);
	}
	
	
	
	/**
	 * 打印设备的一些状态和版本号等信息到LogCat中
	 */
	public void printDeviceInfo(Context context){
		Log.d("examplecorp", "厂商：" + SystemUtil.getDeviceBrand());
		Log.d("examplecorp", "型号：" + SystemUtil.getSystemModel());
		Log.d("examplecorp", "系统语言：" + SystemUtil.getSystemLanguage());
		Log.d("examplecorp", "Android系统版本号：" + SystemUtil.getSystemVersion());	
		Log.d("examplecorp", "IMEI：" + SystemUtil.getIMEI(context));
		Log.d("examplecorp", "API版本号：" + SystemUtil.getSdkAPILevel());
	}
	
	/**
	 * 打印deeplog日志
	 * @param path 日志的路径
	 */
	public void startDeepLog(String path,String filename,int logType){
		// A thread that was stopped but is still finishing is no longer tracked, so a start right
		// after a stop can run alongside it.
		if(deepLogThread ==null || deepLogThread.getState() == Thread.State.TERMINATED ){
			deepLogThread = new WriteDeepLogThread(ClientCore.getInstance().getContext(),path,filename,logType);
			deepLogThread.start();
		}
	}
	
	/**
	 * 停止打印deeplog
	 */
	public void stopDeepLog(){
		if(deepLogThread != null){
			deepLogThread.setRun(false);
			deepLogThread = null;
		}
	}
	
	
	/**
	 * 打印全部的应用日志
	 * @param isRealTime 是否为实时日志
	 * @param path 日志的路径
	 */
	public void startAllLog(boolean isRealTime,String path){
		if(allLogThread==null||allLogThread.getState()==Thread.State.TERMINATED){
			allLogThread=new WriteAllLogThread(ClientCore.getInstance().getContext(),path,isRealTime);
			allLogThread.start();
		}
	}
	
	/**
	 * 终止打印所有应用日志
	 */
	public void stopAllLog(){
		if(allLogThread!=null){
			allLogThread.setRun(false);
			allLogThread=null;
		}
	}
	
	
}
