package com.Belnolia.task;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.Belnolia.entity.PlayNode;
import com.Belnolia.entity.Show;
import com.Belnolia.fragment.DeviceListFragment;
import com.Belnolia.utils.LoadingDialog;
import com.Player.web.response.ResponseCommon;
import com.Player.web.websocket.ClientCore;
import com.umeye.PVMSPRO.R;

/**
 * Deletes a device node. On success it refreshes the given device list or, when there is no
 * listener, closes the activity with RESULT_OK.
 */
public class DeleteDeviceTask {
	private Activity activity;
	private PlayNode node;
	LoadingDialog dialog;
	DeviceListFragment listener;
	
	public DeleteDeviceTask(Activity activity, PlayNode node,DeviceListFragment listener) {
		this.activity = activity;
		this.node = node;
		this.listener=listener;
	}

	public void setListener(DeviceListFragment listener) {
		this.listener = listener;
	}
	
	public void deleteDevice() {
		dialog = new LoadingDialog(activity);
		dialog.setMessage(R.string.Delete);
		dialog.show();

		// The node id is sent in string form, with the node type and id type taken from the same
		// node.
		ClientCore.getInstance().deleteNodeInfo(String.valueOf(node.node.dwNodeId), node.node.iNodeType, node.node.id_type, new Handler() {
			@Override
			public void handleMessage(Message msg) {
				dialog.dismiss();
				ResponseCommon result=(ResponseCommon)msg.obj;
				if(result!=null && result.h!=null)
				{
					// Only header code 200 is success. A missing response or header logs msg.what
					// and shows the failure toast.
					if(result.h.e==200)
					{
						Show.toast(activity, R.string.delete_dev_s);
						if (listener!=null)	//	刷新设备列表
							listener.requestNodeList();
						else
						{
							activity.setResult(Activity.RESULT_OK);
							activity.finish();
						}
					}
					else
					{
						Log.e("deleteNodeInfo", " 删除设备设备失败!code="+result.h.e);
						Show.toast(activity, R.string.delete_dev_f);
					}
				}
				else
				{
					Log.e("deleteNodeInfo", " 删除设备设备失败! error="+msg.what);
					Show.toast(activity, R.string.delete_dev_f);
				}
				super.handleMessage(msg);
			}
		} );
			
	}
}
