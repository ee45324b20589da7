package com.Belnolia.task;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.Belnolia.entity.Show;
import com.Belnolia.utils.LoadingDialog;
import com.Player.Source.TFileListNode;
import com.Player.web.response.ResponseCommon;
import com.Player.web.websocket.ClientCore;
import com.umeye.PVMSPRO.R;

/**
 * Edits an existing device node. Node id, node type, id type and vendor id always come from
 * listNode, and the rest from the constructor.
 */
public class ModifyDeviceTask {
	private int channelCount;
	private Activity activity;
	
	String devName;
	String devUser;
	String devPwd;
	int stream;

	TFileListNode listNode;
	boolean localMode;
	
	TFileListNode node;
	boolean unusedFlag;
	LoadingDialog dialog;
	String devIp;
	int devPort;
	int vendorId;
	String devUid;


	/**
	 * 局域网修改
	 * @param activity
	 * @param listNode
	 * @param devName
	 * @param devIp
	 * @param devPort
	 * @param vendorId
	 * @param devUser
	 * @param devPwd
	 * @param stream
	 * @param channelCount
     */
	public ModifyDeviceTask(Activity activity,TFileListNode listNode, String devName,String devIp,int devPort, int vendorId,
							String devUser, String devPwd, int stream,int channelCount) {
		this.channelCount = channelCount;
		this.activity = activity;

		this.devName = devName;
		this.devUser = devUser;
		this.devPwd = devPwd;
		this.stream = stream;

		this.devIp=devIp;
		this.devPort=devPort;
		this.vendorId=vendorId;
		this.node=listNode;
		localMode=true;
	}

	/**
	 * 外网修改
	 * @param activity
	 * @param listNode
     */
	public ModifyDeviceTask(Activity activity,TFileListNode listNode, String devName, String devUid,
							String devUser, String devPwd, int stream,int channelCount) {
		this.channelCount = channelCount;
		this.activity = activity;

		this.devName = devName;
		this.devUser = devUser;
		this.devPwd = devPwd;
		this.stream = stream;
		localMode=false;

		this.node=listNode;
		this.devUid=devUid;
	}
	
	public void modifyDevice() {
		// The dialog is built once and reused on later calls.
		if (dialog == null) {
			dialog = new LoadingDialog(activity);
			dialog.setMessage(R.string.modify_dev_n);
		}

		dialog.show();

		// listNode must be non-null; its numeric id is sent as a string. channelCount is passed
		// through unchanged, and the last two arguments are always "" and 0.
		ClientCore.getInstance().modifyNodeInfo(String.valueOf(node.dwNodeId), devName, node.iNodeType,
				node.id_type, node.usVendorId, devUid, devIp, devPort, devUser,
				devPwd, channelCount, stream, "", 0, new Handler() {
			@Override
			public void handleMessage(Message msg) {
				dialog.dismiss();
				ResponseCommon result=(ResponseCommon)msg.obj;
				if(result!=null && result.h!=null)
				{
					// Only header code 200 is success, and the activity then closes with
					// RESULT_OK. A missing response or header logs msg.what.
					if(result.h.e==200)
					{
						Show.toast(activity, R.string.modify_dev_s);
						activity.setResult(Activity.RESULT_OK);
						activity.finish();
					}
					else
					{
						Log.e("modifyNodeInfo", " 修改设备设备失败!code="+result.h.e);
						Show.toast(activity, R.string.modify_dev_f);
					}
				}
				else
				{
					Log.e("modifyNodeInfo", " 修改设备设备失败! error="+msg.what);
					Show.toast(activity, R.string.modify_dev_f);
				}
				super.handleMessage(msg);
			}
		});

	}
}
