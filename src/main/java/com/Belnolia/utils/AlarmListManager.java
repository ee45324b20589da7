/*
 * Fetches the alarm list from the server through ClientCore and shows a loading dialog while it
 * waits. On a 200 response it gives each alarm the name of its matching play node and restores
 * each alarm's "new" flag from the local XML cache. It then counts the unread alarms, rewrites the
 * cache with the merged list and passes the list to AppMain. The listener is called once the reply
 * arrives, whatever the outcome. Call queryAlarms; handleAlarmList runs only from its handler.
 */
package com.Belnolia.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.Belnolia.AppMain;
import com.Belnolia.entity.MessageInfo;
import com.Belnolia.entity.PlayNode;
import com.Belnolia.entity.Show;
import com.Belnolia.fragment.AlertListFragment;
import com.Player.web.response.ResponseQueryAlarm;
import com.Player.web.websocket.ClientCore;
import com.umeye.PVMSPRO.R;

import java.util.ArrayList;
import java.util.List;

public class AlarmListManager {
	Context context;
	String defaultImage;
	private AppMain app;
	public static String alarmFilePath = "AlarmList.xml";
	private ArrayList<MessageInfo> alarms ;
	LoadingDialog loadingDialog;
	AlertListFragment.OnAlarmsQueriedListener callback;
	int unreadCount = 0;
	
	public AlarmListManager(Context context,AlertListFragment.OnAlarmsQueriedListener listener) {
		super();
		app = (AppMain) context.getApplicationContext();
		callback = listener;
		// alarmFilePath is static, so each construction resets the cache path shared by every
		// instance and by any other class that reads it.
		alarmFilePath = "//data//data//"
				+ context.getPackageName()
				+ "//AlarmList.xml";
		this.context = context;
		defaultImage = AppConfig.defaultImage;
	}
	/**
	 * 查询报警信息
	 */
	@SuppressLint("HandlerLeak")
	public void queryAlarms(){
		this.loadingDialog = new LoadingDialog(context);
		loadingDialog.show();
		// A fresh list is made for each query, so handleAlarmList never sees a null list.
		alarms = new ArrayList<MessageInfo>();
		ClientCore.getInstance().queryAlarmList(new Handler(){
			@Override
			public void handleMessage(Message msg) {
				ResponseQueryAlarm res = (ResponseQueryAlarm) msg.obj;
				if (res != null && res.h != null) {
					// Only code 200 is processed; on any other reply unreadCount keeps its value
					// from the last successful query, or 0 before one.
					if (res.h.e == 200) {
						handleAlarmList(res);
					} else {
						Log.e("queryAlarm", " 查询报警失败!code=" + res.h.e);
					}
				} else {
					Log.e("queryAlarm", " 查询报警失败! error=" + msg.what);
				}
				// The listener fires on success, on an error code and on a null reply alike, and
				// its first argument is always 0.
				if(callback!=null){
					callback.onAlarmsQueried(0, unreadCount);
				}
				loadingDialog.dismiss();
				super.handleMessage(msg);
			};
		});
	}
	
	/**
	 * 报警数据处理
	 * @param res
	 */
	void handleAlarmList(ResponseQueryAlarm res){
		alarms.clear();
		if(res.b.alarms!=null){
			for(int i = 0;i<res.b.alarms.length;i++){
				MessageInfo msg = new MessageInfo(context,res.b.alarms[i]);
				List<PlayNode> playNodes = app.getPlayNodes();
				// An alarm is added only when the play node list is non-null; its name is set from
				// the first node whose non-empty device id equals the alarm's dev_id.
				if(playNodes!=null){
					for(int k = 0;k<playNodes.size();k++){
						PlayNode node = playNodes.get(k);
						if(!TextUtils.isEmpty(node.node.sDevId)&&node.node.sDevId.equals(res.b.alarms[i].dev_id)){
							msg.setName(node.getName());
							break;
						}
					}
					Log.i("pushtest", "querySuccess msg.small_img = " + msg.getAlarm_small_image());
					alarms.add(msg);
				}
			}
		}
		/** 查询报警成功后，处理下是否是新的告警 */
		List<MessageInfo> localCache = XmlFileUtil.readAlarmList(alarmFilePath);

		// For example, if the cache holds alarm A with New=false and the server returns A and B, A
		// becomes not new and B keeps the flag MessageInfo's constructor gave it.
		for (int k = 0; k < localCache.size(); k++) {
			MessageInfo localMsg = localCache.get(k);
			for (int j = 0; j < alarms.size(); j++) {
				MessageInfo deviceMsg = alarms.get(j);
				if (localMsg.getAlarmId().equals(deviceMsg.getAlarmId())) {
					deviceMsg.setNew(localMsg.isNew());
					break;
				}
			}
		}

		unreadCount = 0;
		for (int j = 0; j < alarms.size(); j++) {
			if (alarms.get(j).isNew()) {
				unreadCount++;
			}
		}
		
		//保存报警缓存
		XmlWriter.saveAlarmList(alarmFilePath, alarms);
		// AppMain's cached messages are replaced only when the list is non-empty; otherwise the
		// old cache stays and a toast is shown.
		if(alarms.size()>0){
			app.setCachedMessages(alarms);
		}else{
			Show.toast(context, R.string.nodataerro);
		}
	}
}
