/*
 * Runs DeviceListCache.login for the given user on a background thread. It posts an empty message
 * to the handler: success when login returns true, and failure when it returns false or throws.
 */
package com.Belnolia.utils;

import android.os.Handler;

import com.Player.Core.PlayerClient;

public class LoginThread extends Thread{
	/**
	 * run() sends ModifyDeviceThread's codes 10 and 11, not 6 and 7, so handlers must check for
	 * those.
	 */
	public static final int MSG_SUCCESS = 6;
	public static final int MSG_FAILURE = 7;
	SearchDeviceInfo deviceInfo;
	String userName;
	Handler handler;
	PlayerClient client;
	
	public LoginThread(PlayerClient client, SearchDeviceInfo deviceInfo, Handler handler, String userName) {
		super();
		this.deviceInfo = deviceInfo;
		this.handler = handler;
		this.userName = userName;
		this.client = client;
	}

	@Override
	public void run() {
		try {
			// 结果通过与ModifyDeviceThread相同的消息码通知
			if(DeviceListCache.login(client, deviceInfo, userName)){
				handler.sendEmptyMessage(ModifyDeviceThread.MSG_SUCCESS);
			}else{
				handler.sendEmptyMessage(ModifyDeviceThread.MSG_FAILURE);
			}
		}catch (Exception e) {
			handler.sendEmptyMessage(ModifyDeviceThread.MSG_FAILURE);
		}
	}
}
