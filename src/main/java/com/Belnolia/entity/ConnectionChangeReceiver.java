/*
 * Handles a connectivity broadcast by checking whether the network is available. If it is not, it
 * shows a long error toast. Otherwise it asks the ClientCore singleton for the current best server
 * and logs the reply, which arrives through a Handler callback.
 */
package com.Belnolia.entity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.Belnolia.utils.NetworkUtils;
import com.Player.Source.LogOut;
import com.Player.web.response.ResponseServer;
import com.Player.web.websocket.ClientCore;
import com.umeye.PVMSPRO.R;

public class ConnectionChangeReceiver extends BroadcastReceiver {
	private static final String TAG = "ConnectionChangeReceiver";

	/**
	 * Overwritten on every broadcast, so it only reflects the latest check.
	 */
	public boolean netOK;

	public String address;
	public String username;
	public String password;
	public String port;
	public String xml;
	public String imsi;
	public int mPort;

	@Override
	public void onReceive(Context context, Intent intent) {
		netOK = NetworkUtils.isNetworkAvailable(context);

		if (!netOK) {
		    Toast.makeText(context,context.getString(R.string.EE_DVR_SDK_NET_ERROR),Toast.LENGTH_LONG).show();
		}else {		    
			// The no-argument Handler binds to the Looper of the thread running onReceive.
			// handleMessage therefore runs on that thread later, after onReceive has returned.
			ClientCore.getInstance().getCurrentBestServer(new Handler() {

		           @Override
		           public void handleMessage(Message msg) {
		               // A null msg.obj is taken as failure to get a server and only produces the
		               // failure log.
		               ResponseServer server = (ResponseServer) msg.obj;
		               if (server != null) {
		            	   LogOut.i(TAG, "获取到新的认证服务器：" + server.b.ust_ip);
		               } else {
		            	   LogOut.i(TAG,"获取到新的认证服务器失败");
		               }
		               super.handleMessage(msg);
		           }
		       });
		}
	}

}
