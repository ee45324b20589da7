/*
 * Scans Wi-Fi for access points whose SSID contains SSID_PREFIX and lists them; tapping one joins
 * that network when the phone is not already on it, then opens AcApSettings. The device info it
 * passes is built from fixed address values, together with the SSID the phone was using at scan
 * time. Scanning runs in ScanWifiTask. The tasks, the connect callbacks and the handler all share
 * the one loadingDialog made by showProgress. SearchDeviceTask instead looks for devices with the
 * RTS client's search and opens settings for the first one found.
 */
package com.Belnolia;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import com.Belnolia.adapter.WifiListAdapter;
import com.Belnolia.entity.PlayNode;
import com.Belnolia.entity.Show;
import com.Belnolia.utils.AppConfig;
import com.Belnolia.utils.LoadingDialog;
import com.Belnolia.utils.SearchDeviceInfo;
import com.Belnolia.utils.WifiAdmin;
import com.Player.Core.PlayerClient;
import com.Player.Core.RtsCustomClient;
import com.Player.Source.TSearchDev;
import com.umeye.PVMSPRO.R;

import java.util.ArrayList;
import java.util.List;

//获取AP列表，点击进入设备设置
public class AcApList extends Activity implements View.OnClickListener,
		AdapterView.OnItemClickListener {

	/**
	 * The scan keeps SSIDs containing this text anywhere, but a tap acts only when the SSID starts
	 * with it and is longer; for example, "cctv" itself is listed, yet tapping it does nothing.
	 */
	public static final String SSID_PREFIX = "cctv";
	public static final String EMPTY_SSID = "";
	public static final WifiAdmin.WifiCipherType DEFAULT_CIPHER = WifiAdmin.WifiCipherType.WIFICIPHER_NOPASS;
	/**
	 * Static; set to the cipher type WifiAdmin reports during each scan.
	 */
	public static WifiAdmin.WifiCipherType cipherType;
	/**
	 * Static reference to this screen, set just before AcApSettings is started.
	 */
	public static Activity sourceActivity;

	// 下面是弹出框的控件
	private Dialog asyncDialog;
	private CheckBox showPasswordBox;
	private Button firstButton;
	private Button secondButton;
	private EditText ssidInput, passwordInput;
	ListView listView;
	WifiListAdapter adapter;
	private WifiAdmin wifiAdmin;
	private List<ScanResult> scanResults;
	private PlayNode selectedNode;
	private AppMain app;

	String currentSsid;
	/**
	 * The SSID connected when the last scan ran; passed to AcApSettings as the "ssid" extra.
	 */
	String savedSsid="";

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			loadingDialog.dismiss();
			switch (msg.what) {
			case 0:
				Show.toast(AcApList.this, R.string.set_ok);
				if (asyncDialog != null)
					asyncDialog.dismiss();
				setResult(RESULT_OK);
				finish();
				break;
			case 1:
				Show.toast(AcApList.this, R.string.set_fail);
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_ap_list);
		app = ((AppMain) getApplicationContext());
		// Initialize views
		listView = findViewById(R.id.lvLive);
		listView.setOnItemClickListener(this);
		adapter = new WifiListAdapter(this);
		listView.setAdapter(adapter);
		// back and refresh button listeners
		findViewById(R.id.back_btn).setOnClickListener(this);
		findViewById(R.id.menu_btn1).setOnClickListener(this);
		// Scans once on start; menu_btn1 repeats the scan.
		new ScanWifiTask().execute();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	public LoadingDialog loadingDialog;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.menu_btn1:
			new ScanWifiTask().execute();
			break;
		case R.id.back_btn:
			this.finish();
			break;
		case R.id.btn_async_cancel:
			if (this.asyncDialog != null)
				this.asyncDialog.dismiss();
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		// scanResults was replaced by the filtered list the adapter shows, so the position indexes
		// the same entry.
		ScanResult info = this.scanResults.get(position);
		// 筛选出cctv开头的ssid
		if (info.SSID.length() > SSID_PREFIX.length()) {
			String prefix = info.SSID.substring(0, SSID_PREFIX.length());
			if (SSID_PREFIX.equals(prefix)) {

				// Already on this access point, so settings open without reconnecting.
				if (info.SSID.equals(wifiAdmin.getCurrentSsid())) {
					openDeviceSettings(info.SSID);
				} else {
					// Joins the access point with an empty password and no encryption; settings
					// open only when the result reports success.
					wifiAdmin.connect(info.SSID, EMPTY_SSID, DEFAULT_CIPHER,
							new WifiAdmin.WifiConnectCallback() {
								@Override
								public void onConnecting() {
									showProgress(getString(R.string.set_ap_to_wifi));
								}

								@Override
								public void onConnectResult(boolean success) {
									loadingDialog.dismiss();
									if (!success) {
										Show.toast(
												AcApList.this,R.string.connect_ap_device_failed);
									} else {
										Show.toast(
												AcApList.this,R.string.ap_device_succeed);
										openDeviceSettings(info.SSID);
									}

								}

								@Override
								public void onConnectFailed() {
									loadingDialog.dismiss();
									Show.toast(AcApList.this,R.string.connect_ap_device_failed);
								}

							});
				}
			} else {
				Show.toast(this, EMPTY_SSID);
			}
		}
	}

	/**
	 * Creates one LoadingDialog on first use and reuses it with a new message; touches outside it
	 * do not close it.
	 */
	public void showProgress(String message) {
		if (loadingDialog == null) {
			loadingDialog = new LoadingDialog(this);
			loadingDialog.setCanceledOnTouchOutside(false);
		}
		loadingDialog.setMessage(message);
		loadingDialog.show();
	}

	// 以固定的AP地址构造设备信息并打开设置界面
	public void openDeviceSettings(final String ssid) {
		// If the first PlayerClient_RTS_CreateClient call returns 0, the same call is made once
		// more.
		RtsCustomClient rtsCustomClient = app.getRtsClient();
		String serverAddr = AppConfig.rtsServerIp;
		int serverPort = AppConfig.rtsServerPort;
		long createdClient = rtsCustomClient.PlayerClient_RTS_CreateClient(
				serverAddr, serverPort);
		if (createdClient == 0L) {
			rtsCustomClient
					.PlayerClient_RTS_CreateClient(serverAddr, serverPort);
		}

		SearchDeviceInfo deviceInfo = new SearchDeviceInfo(PlayerClient.NPC_D_MON_VENDOR_ID_UMSP, ssid, ssid,
				"admin", 0, 0, "", "", "192.168.10.1", "", "", 0);
		deviceInfo.iDevPort = 5800;
		sourceActivity = this;
		this.startActivity(new Intent(this, AcApSettings.class).putExtra(
				"info", deviceInfo).putExtra("ssid", savedSsid));
	}

	/**
	 * onPreExecute runs on the UI thread and creates WifiAdmin on the first scan; doInBackground
	 * filters the results; onPostExecute shows them.
	 */
	public class ScanWifiTask extends AsyncTask<Void, Void, List<ScanResult>> {
		@Override
		protected void onPreExecute() {
			showProgress(getResources().getString(R.string.wifi_searching));
			if (scanResults != null)
				scanResults.clear();
			if (wifiAdmin == null)
				wifiAdmin = new WifiAdmin(AcApList.this);
			super.onPreExecute();
		}

		@Override
		protected List<ScanResult> doInBackground(Void... params) {
			scanResults = wifiAdmin.getScanResults();
			// The current SSID and cipher are recorded on every scan, before any tap can switch
			// the network.
			savedSsid = wifiAdmin.getCurrentSsid();
			cipherType = wifiAdmin.getCipherType();
			List<ScanResult> matching = new ArrayList<ScanResult>();
			for (int i = 0; i < scanResults.size(); i++) {
				ScanResult result = scanResults.get(i);
				Log.d("ScanResult", result.SSID + "");
				if (result.SSID.contains(SSID_PREFIX)) {
					matching.add(result);
				}
			}
			// The full list is swapped for the matching entries so that list positions and
			// scanResults agree.
			scanResults = matching;
			return scanResults;
		}

		@Override
		protected void onPostExecute(List<ScanResult> result) {
			showResults(result);
		}

		protected void showResults(List<ScanResult> results) {
			loadingDialog.dismiss();
			// With no matches, the dialog's button closes this screen.
			if (results == null) {
				Show.toast(AcApList.this, R.string.wifi_get_failre);
			} else if (results.size() == 0) {
				new AlertDialog.Builder(AcApList.this)
						.setTitle(R.string.alarm)
						.setMessage(R.string.No_device)
						.setPositiveButton(R.string.positive,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.dismiss();
										AcApList.this.finish();
									}
								}).show();
			} else {
				adapter.setResults(results);
			}
			super.onPostExecute(results);
		}
	}

	/**
	 * Runs a device search through the RTS client and opens settings for the first device it
	 * finds.
	 */
	public class SearchDeviceTask extends
			AsyncTask<Void, Void, SearchDeviceInfo> {

		private ArrayList<SearchDeviceInfo> devices;

		@Override
		protected void onPreExecute() {
			showProgress(getString(R.string.get_ap_info));
			super.onPreExecute();
		}

		@Override
		protected SearchDeviceInfo doInBackground(Void... params) {
			devices = new ArrayList<SearchDeviceInfo>();
			RtsCustomClient rtsCustomClient = app.getRtsClient();
			String serverAddr = AppConfig.rtsServerIp;
			int serverPort = AppConfig.rtsServerPort;
			long createdClient = rtsCustomClient
					.PlayerClient_RTS_CreateClient(serverAddr, serverPort);
			if (createdClient == 0L) {
				rtsCustomClient.PlayerClient_RTS_CreateClient(serverAddr,
						serverPort);
			}

			// StartSearchDev returns how many devices were found; each one is then read by index
			// and copied into a SearchDeviceInfo.
			int count = rtsCustomClient.StartSearchDev(40);
			for (int i = 0; i < count; i++) {

				TSearchDev tSearchDev = rtsCustomClient.SearchDevByIndex(i);

				Log.w("searchRet", "UMId :" + tSearchDev.sIpaddr_2 + " , "
						+ tSearchDev.sCloudServerAddr + " , "
						+ tSearchDev.sDevName);

				SearchDeviceInfo deviceInfo = new SearchDeviceInfo(
						tSearchDev.dwVendorId, tSearchDev.iDevPort,
						tSearchDev.sDevName, tSearchDev.sDevId,
						tSearchDev.sDevUserName, tSearchDev.bIfSetPwd,
						tSearchDev.bIfEnableDhcp, tSearchDev.sAdapterName_1,
						tSearchDev.sAdapterMac_1, tSearchDev.sIpaddr_1,
						tSearchDev.sIpaddr_2, tSearchDev.sNetmask_1,
						tSearchDev.sGateway_1, tSearchDev.usChNum);
				devices.add(deviceInfo);
			}
			rtsCustomClient.StopSearchDev();

			// Only the first result is kept; with none, the task returns null and a toast is
			// shown.
			if (devices.size() > 0) {
				return devices.get(0);
			}
			return null;
		}

		@Override
		protected void onPostExecute(SearchDeviceInfo result) {
			onDeviceFound(result);
		}

		protected void onDeviceFound(SearchDeviceInfo info) {
			loadingDialog.dismiss();
			if (info != null) {
				sourceActivity = AcApList.this;
				AcApList.this.startActivity(new Intent(AcApList.this,
						AcApSettings.class).putExtra("info", info).putExtra(
						"ssid", savedSsid));
			} else {
				Show.toast(AcApList.this,R.string.nodataerro);
			}
			super.onPostExecute(info);
		}
	}
}
