/*
 * Runs DeviceListCache.modifyDevice on a background thread with the old password, the new password
 * and the enabled flag. It posts MSG_SUCCESS when the call returns true, and MSG_FAILURE when it
 * returns false or throws. LoginThread and DeviceOperationThread send these same two codes, so one
 * handler that serves all three threads cannot tell which operation finished.
 */
package com.Belnolia.utils;

import android.os.Handler;
import android.util.Log;

import com.Player.Core.PlayerClient;

public class ModifyDeviceThread extends Thread
{
    /**
     * LoginThread and DeviceOperationThread also send codes 10 and 11.
     */
    public static final int MSG_SUCCESS = 10;
    public static final int MSG_FAILURE = 11;
    SearchDeviceInfo deviceInfo;
    String userName;
    String password;
    String newPassword;
    Handler handler;
    /**
     * Passed to modifyDevice unchanged.
     */
    boolean enabled;
    PlayerClient client;
    
    public ModifyDeviceThread(PlayerClient client, SearchDeviceInfo deviceInfo, Handler handler, String userName,
                              String password, String newPassword, boolean enabled)
    {
        super();
        this.deviceInfo = deviceInfo;
        this.handler = handler;
        this.userName = userName;
        this.password = password;
        this.newPassword = newPassword;
        this.enabled = enabled;
        this.client = client;
    }
    
    @Override
    public void run()
    {
        try{
            if(DeviceListCache.modifyDevice(client, deviceInfo, userName, password, newPassword, enabled)){
                handler.sendEmptyMessage(MSG_SUCCESS);
            }else{
            	Log.d("修改失败", "修改失败");
                handler.sendEmptyMessage(MSG_FAILURE);
            }
        }catch (Exception e) {
            // The failure message is sent before the exception is logged.
            handler.sendEmptyMessage(MSG_FAILURE);
			Log.e("ret", "提交出现异常");
		}
    }
}
