/*
 * Runs DeviceListCache.operateDevice with the given credentials on a background thread. It reports
 * the result to the handler as an empty message: success when the call returns true, and failure
 * when it returns false or throws. The message codes it sends are ModifyDeviceThread's codes, not
 * this class's own constants.
 */
package com.Belnolia.utils;

import android.os.Handler;

import com.Player.Core.PlayerClient;

public class DeviceOperationThread extends Thread
{
    /**
     * run() sends ModifyDeviceThread.MSG_SUCCESS (10) or MSG_FAILURE (11), not 4 or 5, so handlers
     * must check for 10 and 11.
     */
    public static final int MSG_SUCCESS = 4;
    public static final int MSG_FAILURE = 5;
    SearchDeviceInfo deviceInfo;
    String userName;
    String password;
    Handler handler;
    PlayerClient client;
    
    public DeviceOperationThread(PlayerClient client, SearchDeviceInfo deviceInfo, Handler handler, String userName,
            String password)
    {
        super();
        this.deviceInfo = deviceInfo;
        this.handler = handler;
        this.userName = userName;
        this.password = password;
        this.client = client;
    }
    
    @Override
    public void run()
    {
        try{
            // 结果通过与ModifyDeviceThread相同的消息码通知
            if(DeviceListCache.operateDevice(client, deviceInfo, userName, password)){
                handler.sendEmptyMessage(ModifyDeviceThread.MSG_SUCCESS);
            }else{
                handler.sendEmptyMessage(ModifyDeviceThread.MSG_FAILURE);
            }
        }catch (Exception e) {
            // Any exception gives the same failure code as a false result, so the handler cannot
            // tell the two apart.
            handler.sendEmptyMessage(ModifyDeviceThread.MSG_FAILURE);
        }
    }
}
