package com.Belnolia.task;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.Belnolia.AcAlertSettings;
import com.Belnolia.entity.PlayNode;
import com.Player.Source.TDevNodeInfor;
import com.Player.web.request.P2pConnectInfo;
import com.Player.web.response.ResponseCommon;
import com.Player.web.websocket.ClientCore;

/**
 * Turns alarm push off for one device and reports to the caller's handler: 0 on success, 1 on
 * failure.
 */
public class DisableAlarmTask {
    String devId;
    Handler callback;
    String clientId;
    PlayNode node;


    public DisableAlarmTask(Context context, String devId,String clientId,PlayNode node, Handler callback) {
        this.devId = devId;
        this.callback = callback;
        this.clientId=clientId;
        this.node=node;
    }

    @SuppressLint("HandlerLeak")
    public void disableAlarm()	{
        int [] types = {1,2,3,4,5,6};
        ClientCore core = ClientCore.getInstance();
        // When a PlayNode is given, its connection info is passed to alarmSettings before the
        // per-device request.
        if(node!=null)
        	core.alarmSettings(new P2pConnectInfo[]{buildConnectInfo(core, node)});

        String [] devs = {devId};
        
        // Disabling sends 2 where EnableAlarmTask sends 1, with the same six alarm types and a
        // single device id.
        core.alarmSettings(2, clientId, types,new Handler()
        {
        	@Override
        	public void handleMessage(Message msg) {

				ResponseCommon result=(ResponseCommon)msg.obj;
				if(result!=null && result.h!=null && result.h.e==200)
				{
					callback.sendEmptyMessage(AcAlertSettings.MSG_SAVE_OK);
				}
				else
					callback.sendEmptyMessage(AcAlertSettings.MSG_SAVE_FAILED);

        	}
        },devs);
    }
    
	/**
	 * Returns an empty P2pConnectInfo when node is null or its device id cannot be converted.
	 * Otherwise dev_id is encrypted from the node id, device id and channel.
	 */
	public P2pConnectInfo buildConnectInfo(ClientCore core, PlayNode node) {
	
		P2pConnectInfo connInfo = new P2pConnectInfo();
			if(node!=null) {
				TDevNodeInfor device= TDevNodeInfor.changeToTDevNodeInfor(node.getDeviceId(), node.node.iConnMode);
				if(device!=null) {
					connInfo = new P2pConnectInfo();
					connInfo.umid 		= device.pDevId ;		// 设备ID号
					connInfo.user 		= device.pDevUser ;		// 设备用户名
					connInfo.passwd 	= device.pDevPwd;		// 设备密码
					connInfo.dev_name 	= node.getName(); // 设备名
					connInfo.dev_id 	= core.encryptDevId(node.node.dwNodeId,device.pDevId, device.iChNo);	// 根据设备NodeId和通道号加密的设备ID号
					connInfo.channel 	= device.iChNo;			// 通道号
				}
			}

		return connInfo;
	}
    
}
