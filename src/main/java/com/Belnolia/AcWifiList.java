/*
 * Shows the Wi-Fi networks that a camera sees and sets one of them as the camera's Wi-Fi. onCreate
 * resolves the intent's "currentId" to a PlayNode, converts it into the TDevNodeInfor that holds
 * the connection and login, and picks the address to call. WifiListTask then fetches the networks
 * off the UI thread and fills the adapter. A tap opens a password dialog, and its positive button
 * starts SetWifiTask with the SSID and the trimmed password. Both tasks read devInfo and address,
 * which onCreate sets before either task starts, and both share one loading dialog through
 * showProgress.
 */
package com.Belnolia;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.Belnolia.adapter.DeviceWifiListAdapter;
import com.Belnolia.entity.PlayNode;
import com.Belnolia.entity.Show;
import com.Belnolia.utils.DeviceListCache;
import com.Belnolia.utils.LoadingDialog;
import com.Player.Core.PlayerClient;
import com.Player.Source.TDevNodeInfor;
import com.Player.Source.TDevWifiInfor;
import com.Player.Source.TWifiApInfor;
import com.umeye.PVMSPRO.R;

import java.util.List;

/**
 * The Wi-Fi networks that the camera of "currentId" sees. Tapping one asks for its password and
 * sets it as the camera's Wi-Fi.
 */
public class AcWifiList extends Activity implements AdapterView.OnItemClickListener {
	private AppMain app;
	private DeviceWifiListAdapter adapter;
	private LoadingDialog loadingDialog;
	/** How the camera is reached: its address (or umid), port, vendor and login. */
	private TDevNodeInfor devInfo;
	/**
	 * Passed as the device address to both SDK calls; set once in onCreate.
	 */
	private String address;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_wifi_list);
		app = (AppMain) getApplicationContext();

		adapter = new DeviceWifiListAdapter(this);
		ListView listView = findViewById(R.id.lv_wifi);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// "currentId" names the device by its node id; a camera of no device node is found
		// through its channels.
		String currentId = getIntent().getStringExtra("currentId");
		PlayNode node = DeviceListCache.findNodeById(currentId, app.getPlayNodes());
		if (node == null) {
			// The first node of findNodes' result is used, and an empty result leaves node null.
			List<PlayNode> channels = DeviceListCache.findNodes(currentId, app.getPlayNodes());
			node = channels.isEmpty() ? null : channels.get(0);
		}
		if (node != null) {
			devInfo = TDevNodeInfor.changeToTDevNodeInfor(node.getDeviceId(), node.node.iConnMode);
		}
		// Also reached when a node was found but its conversion gave null. The screen closes
		// before any task starts, so the tasks never read a null devInfo.
		if (devInfo == null) {
			Show.toast(this, R.string.get_device_failed);
			finish();
			return;
		}
		// A direct connection reaches the device by address; the others by its umid.
		address = devInfo.iConnMode == PlayerClient.NPC_D_MPI_MON_DEV_NODE_CONNECT_DER ? devInfo.pAddress : devInfo.pDevId;
		new WifiListTask().execute();
	}

	/**
	 * One dialog serves both tasks. It is created on first use, its message is updated on each
	 * call, and it is shown only when not already showing, so a second task just changes the text.
	 */
	void showProgress(int messageId) {
		if (loadingDialog == null) {
			loadingDialog = new LoadingDialog(this);
			loadingDialog.setCanceledOnTouchOutside(false);
		}
		loadingDialog.setMessage(getString(messageId));
		if (!loadingDialog.isShowing()) {
			loadingDialog.show();
		}
	}

	@Override
	protected void onDestroy() {
		if (loadingDialog != null) {
			loadingDialog.dismiss();
		}
		super.onDestroy();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// getItem returns only the position, so the entry is taken from the list that WifiListTask
		// last set.
		final TWifiApInfor ap = adapter.getWifiList().get(position);
		final EditText passwordEdit = new EditText(this);
		passwordEdit.setHint(R.string.wifi_password);
		passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		passwordEdit.setSingleLine();
		new AlertDialog.Builder(this)
				.setTitle(ap.sSSID)
				.setView(passwordEdit)
				.setPositiveButton(R.string.positive, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// The password is trimmed, so leading and trailing spaces are dropped, and
						// an empty field sends "".
						new SetWifiTask(ap.sSSID, passwordEdit.getText().toString().trim()).execute();
					}
				})
				.setNegativeButton(R.string.cancel, null)
				.show();
	}

	/**
	 * Asks the camera for the networks it sees.
	 */
	class WifiListTask extends AsyncTask<Void, Void, List<TWifiApInfor>> {
		@Override
		protected void onPreExecute() {
			showProgress(R.string.wifi_searching);
		}

		@Override
		protected List<TWifiApInfor> doInBackground(Void... params) {
			PlayerClient playerClient = app.getPlayerClient();
			// Runs on a worker thread; onPostExecute treats a null or empty answer as failure.
			return playerClient.CameraGetWIFIApList(address, devInfo.devport, devInfo.dwVendorId,
					devInfo.pDevUser, devInfo.pDevPwd);
		}

		@Override
		protected void onPostExecute(List<TWifiApInfor> result) {
			loadingDialog.dismiss();
			// On failure the adapter keeps its previous list, which is empty on the first run.
			if (result == null || result.isEmpty()) {
				Show.toast(AcWifiList.this, R.string.wifi_get_failre);
			} else {
				adapter.setWifiList(result);
			}
		}
	}

	/**
	 * Sets the chosen network as the camera's Wi-Fi; only a positive answer counts as success.
	 */
	class SetWifiTask extends AsyncTask<Void, Void, Long> {
		String ssid, password;

		SetWifiTask(String ssid, String password) {
			this.ssid = ssid;
			this.password = password;
		}

		@Override
		protected void onPreExecute() {
			showProgress(R.string.wait);
		}

		@Override
		protected Long doInBackground(Void... params) {
			TDevWifiInfor wifi = new TDevWifiInfor();
			// Only the SSID and password come from the user; these flags are the same for every
			// request.
			wifi.bEnable = 1;
			wifi.bDhcpEnable = 1;
			wifi.bFieldEnable_AuthType = 0;
			wifi.sWifiSSID = ssid;
			wifi.sWifiPwd = password;
			PlayerClient playerClient = app.getPlayerClient();
			return playerClient.CameraSetWIFIConfig(address, devInfo.devport, devInfo.dwVendorId,
					devInfo.pDevUser, devInfo.pDevPwd, wifi);
		}

		@Override
		protected void onPostExecute(Long result) {
			loadingDialog.dismiss();
			// Only a value above 0 closes the screen. Anything else keeps it open, so another
			// network can be tried.
			if (result > 0) {
				Show.toast(AcWifiList.this, R.string.set_ok);
				finish();
			} else {
				Show.toast(AcWifiList.this, R.string.set_fail);
			}
		}
	}
}
