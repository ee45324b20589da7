/*
 * Static Android helpers: start the push library with its service classes, tell whether this app
 * is in the foreground by process importance or by the top running task, and list the loadable
 * Activity classes a package declares. Public static fields hold a mutable string, a flag and a
 * settings file path.
 */
package com.app.utils.common;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.getui.demo.DemoIntentService;
import com.getui.demo.DemoPushService;
import com.igexin.sdk.PushManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AppUtils {

	
	public static String pending = "";
	public static boolean enabled = true;
	
	public final static String SETTING_PATH = "/sdcard/iHoGuard/setting.dat";
	
	/**
	 * getui 初始化配置
	 * @param context 上下文
	 */
	public static void initPush(Context context){
		// The push service class is passed in at initialization, and the intent service that
		// receives its callbacks is registered right after on the same PushManager singleton.
		PushManager.getInstance().initialize(context, DemoPushService.class);
		PushManager.getInstance().registerPushIntentService(context,DemoIntentService.class);
	}
	
	
	/**
	 * 检测当前的app是否的前台
	 * @param context 上下文
	 */
	public static boolean isAppInForeground(Context context) {
		//获取Activity管理
		ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		//获取当前包名
		String packageName = context.getPackageName();
		//获取App运行状态
		List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
		// getRunningAppProcesses can return null, and that case is reported as background.
		if (appProcesses == null) {
			Log.i("isBackground","处于后台");
			return false;
		}
		// Only the process whose name equals the package name counts, so a secondary process named
		// like package:remote never matches; IMPORTANCE_VISIBLE or any lower importance also
		// yields false.
		for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
			// The name of the process that this object is associated with.
			if (appProcess.processName.equals(packageName)) {
				//判断当前应用是否于前台中
				if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
					Log.i("isBackground","处于前台");
					return true;
				}
			}
		}
		Log.i("isBackground","处于后台");
		return false;
	}
	
	/**
	 * 是否处于前台
	 * @param context 上下文
	 */
	public static boolean isAppOnForeground(Context context) {
		ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> tasks = activityManager.getRunningTasks(1);
		if (tasks.size() > 0) {
			//判断应用是否的处于前台
			String topPackage = tasks.get(0).topActivity.getPackageName();
			Log.i("isAppOnForeground1", topPackage);
			// This is true when this package name contains the top activity's package, so an exact
			// match passes; an empty task list falls through to false.
			if (context.getPackageName().contains(topPackage)) {
				Log.i("isBackground","处于前台");
				return true;
			}
		}
		Log.i("isBackground","处于后台");
		Log.i("isAppOnForeground1", "isAppOnForeground1:" + false);
		return false;
	}
	
	/**
     * To find out all Activity classes of these specific application.
     */
    public static List<Class> getActivityClasses(Context context, String packageName){
    	List<Class> acList = new ArrayList<Class>();
    	try {
    		// GET_ACTIVITIES fills pi.activities. It stays null when the manifest declares no
    		// activities, and the returned list is then empty.
    		PackageInfo pi = context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
    		if (pi.activities != null){
	    		Log.d("getActivitiesClass","Found " + pi.activities.length +  " activity in the AndrodiManifest.xml");
	    		for (ActivityInfo ai: pi.activities){
	    			try {
		    			// Class.forName resolves through this class's loader, so a name it cannot
		    			// load is logged and skipped rather than ending the loop.
		    			Class<?> activityClass = Class.forName(ai.name);
		    			if (Activity.class.isAssignableFrom(activityClass)) { 
		    				acList.add(activityClass);
		    				Log.d("getActivitiesClass",ai.name + "...OK");
		    				}
	    			} catch (ClassNotFoundException e) {
	    				Log.d("getActivitiesClass","Class Not Found:" + ai.name);
	    			}
	    		}
	    		Log.d("getActivitiesClass", "Filter out, left " + acList.size() + " activity," + Arrays.toString(acList.toArray()));
    		}
    	} catch (PackageManager.NameNotFoundException e) {
    		// An unknown package still returns the empty list, never null.
    		e.printStackTrace();
    	}
    	return acList;
    }
}
