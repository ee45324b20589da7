package com.Belnolia.task;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.Belnolia.entity.Show;
import com.Belnolia.utils.LoadingDialog;
import com.Player.Core.PlayerClient;
import com.Player.Source.TFileListNode;
import com.Player.web.response.ResponseCommon;
import com.Player.web.websocket.ClientCore;
import com.umeye.PVMSPRO.R;

/**
 * Adds one device node to the account through ClientCore. The first constructor is LAN mode, with
 * the address, port and vendor given; the second is remote mode, where the vendor comes from the
 * UID.
 */
public class AddDeviceTask {
	private Activity activity;
	String devName;
	int channelCount;
	String devUser;
	String devPwd;
	int stream;
	TFileListNode parentNode;

	String devUid;
	boolean pending;

	boolean localMode;
	String devIp;
	int devPort;
	int vendorId;
	LoadingDialog dialog;


	/**
	 * 局域网添加
	 * @param activity
	 * @param devName
	 * @param devIp
	 * @param devPort
	 * @param vendorId
	 * @param channelCount
	 * @param devUser
	 * @param devPwd
	 * @param stream
	 */
	public AddDeviceTask(Activity activity, String devName,String devIp,int devPort, int vendorId,int channelCount, String devUser, String devPwd, int stream) {
		this.activity = activity;
		this.devName = devName;
		this.channelCount = channelCount;
		this.devUser = devUser;
		this.devPwd = devPwd;
		this.stream = stream;
		this.devIp=devIp;
		this.devPort=devPort;
		this.vendorId=vendorId;
		localMode = true;
	}

	/**
	 * 外网添加
	 * @param activity
	 * @param devName
	 * @param devUid
	 * @param channelCount
	 * @param devUser
	 * @param devPwd
	 * @param stream
	 */
	public AddDeviceTask(Activity activity, String devName,String devUid,int channelCount, String devUser, String devPwd, int stream) {
		this.activity = activity;
		this.devName = devName;
		this.channelCount = channelCount;
		this.devUser = devUser;
		this.devPwd = devPwd;
		this.stream = stream;
		localMode = false;
		this.devUid=devUid;
	}

	//	通过uid确定vendorId
	int getVendorId(String devUId){
		int vid = PlayerClient.NPC_D_MON_VENDOR_ID_UMSP;

		//		通过UID长度区分
		if(devUId.length()==16)
		{
			vid=PlayerClient.NPC_D_MON_VENDOR_ID_HZXM; //uid长度是16位
			return vid;
		}

		String prefix = devUId.substring(0,2);
		if(prefix.contains("xm")||prefix.contains("Xm") || prefix.contains("xM"))
		{
			vid = PlayerClient.NPC_D_MON_VENDOR_ID_HZXM;
		}

		return vid;
	}

	public void addDevice() {
		// The dialog is built once and reused if addDevice runs again.
		if (dialog == null) {
			dialog = new LoadingDialog(activity);
			dialog.setMessage(R.string.Add);
		}
		dialog.show();
		// The local vendorId shadows the field. Remote mode connects by cloud with the derived
		// vendor; LAN mode connects directly with the given vendorId.
		int connMode;
		int vendorId;
		if (!localMode) {
			vendorId = getVendorId(devUid);
			connMode = PlayerClient.NPC_D_MPI_MON_DEV_NODE_CONNECT_CLOUD;
		} else {
			vendorId = this.vendorId;
			connMode = PlayerClient.NPC_D_MPI_MON_DEV_NODE_CONNECT_DER;
		}
		// With no parent node, an empty parent id is sent.
		String parentNodeId="";
		if(parentNode!=null )
			parentNodeId=parentNode.dwNodeId;

		// Remote mode sends a null devIp and devPort 0, while LAN mode sends a null devUid.
		ClientCore.getInstance().addNodeInfo(devName,   parentNodeId, 1, connMode, vendorId, devUid, devIp, devPort,  devUser,                 devPwd, channelCount, channelCount, stream, 0,0,  new Handler(){
			@Override
			public void handleMessage(Message msg) {
				dialog.dismiss();
				ResponseCommon result=(ResponseCommon)msg.obj;
				if(result!=null && result.h!=null)
				{
					// Only header code 200 is success, and the activity then closes with
					// RESULT_OK. A missing response or header logs msg.what instead.
					if(result.h.e==200)
					{
						Show.toast(activity, R.string.add_dev_s);
						activity.setResult(Activity.RESULT_OK);
						activity.finish();
					}
					else
					{
						Log.e("addNodeInfo", "添加设备失败!code="+result.h.e);
						Show.toast(activity, R.string.add_dev_f);
					}
				}
				else
				{
					Log.e("addNodeInfo", "添加设备失败! error="+msg.what);
					Show.toast(activity, R.string.add_dev_f);
				}

				super.handleMessage(msg);
			}
		});
	}
}
