/*
 * Screen that sends a Wi-Fi network name and password to a device found on the local network (the
 * "info" extra), then reconnects the phone to the network named in the "ssid" extra. On start, a
 * WifiScanTask fills the SSID spinner while the shared connect dialog is shown. The submit button
 * runs WifiConfigTask on a plain thread; that task calls the player client and reports the result
 * through uiHandler. On success the handler calls connectWifi, whose callback shows the outcome.
 * When the phone connects, it closes both this screen and AcApList's source activity.
 */
package com.Belnolia;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.Belnolia.entity.Show;
import com.Belnolia.utils.SearchDeviceInfo;
import com.Belnolia.utils.WifiAdmin;
import com.Belnolia.utils.LoadingDialog;
import com.Player.Core.PlayerClient;
import com.Player.Source.TDevWifiInfor;
import com.umeye.PVMSPRO.R;

import java.util.List;

public class AcApSettings extends Activity implements AdapterView.OnItemSelectedListener  {
	String selectedSsid;
	Spinner ssidSpinner;
	private EditText serialNumberEdit;
	private EditText wifiPasswordEdit;
	
	private SearchDeviceInfo deviceInfo;
	AppMain app;
	private TextView titleText;
	private ArrayAdapter<String> ssidAdapter;
	private WifiAdmin wifiAdmin;
	private List<ScanResult> scanResults;
	private boolean busy;
	/********************Handler* Message* Begin**********************************/  
    	private final int msgCipherCode = 4 ;
    	private final int msgSetDeviceSucceeded = 5;
    	private final int msgSetDeviceFailed = 65;
    	private final int msgModifyFailure = 3;
		private final int msgModifySuccess = 2;
		int msgAddSuccess = 0, msgAddFailure = 1;
		
		/**
		 * The no-argument Handler is built while the activity is constructed on the main thread,
		 * so it runs on the main looper. WifiConfigTask posts its result here from its worker
		 * thread, which keeps dialog and toast calls on the UI thread. After the switch,
		 * progressDialog is dismissed whichever case ran.
		 */
		public Handler uiHandler = new Handler(){
    		
    		@Override
    		public void handleMessage(Message msg){
    			switch(msg.what)
    			{
    			case 0:
    				Show.toast(AcApSettings.this, R.string.add_dev_s);
    				finish();
    				break;
    			case 1:
    				Show.toast(AcApSettings.this, R.string.add_dev_f);
    				break;
    			case msgModifySuccess:
    	    		modifyDialog.dismiss();
    				Show.toast(AcApSettings.this,R.string.modify_dev_s);
    				finish();
    				break;
    			case msgModifyFailure:
    				modifyDialog.dismiss();
    				Show.toast(AcApSettings.this,R.string.modify_dev_f);
    				break;
    			case msgSetDeviceSucceeded:
    				// The device accepted the settings, so the phone now rejoins savedSsid, the
    				// network from the launching intent, using the same password just sent to the
    				// device.
    				String newWifiPassword = wifiPasswordEdit.getText().toString().trim();
    				connectWifi(savedSsid, newWifiPassword);
    				break;
    			case msgSetDeviceFailed:
    				connectDialog.dismiss();
    				Show.toast(AcApSettings.this, R.string.ap_device_set_failed);
    				break;
    			default:
    				break;
    			}
    			progressDialog.dismiss();    			
    		}
    	};
    	
    	private LoadingDialog progressDialog;
    	private LoadingDialog modifyDialog;
    	private LoadingDialog connectDialog;
		public WifiAdmin.WifiCipherType cipherType;
		String savedSsid;
		String connectedSsid = "";
		
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			this.setContentView(R.layout.ac_ap_settings);
			Intent intent = getIntent();
			deviceInfo = (SearchDeviceInfo) intent.getSerializableExtra("info");
			// Network the phone should rejoin once the device is configured; only the
			// msgSetDeviceSucceeded case reads it.
			savedSsid= intent.getStringExtra("ssid");
			
			app = (AppMain) getApplication();
			serialNumberEdit = findViewById(R.id.et_device_sn_username);
			ssidSpinner = findViewById(R.id.sp_ssid);
			titleText = findViewById(R.id.title_name);
			// An empty umid hides the SSID row, otherwise the serial is shown; in both cases the
			// serial field is disabled.
			if(deviceInfo != null) {
				deviceInfo.getUmid ();
				String serialNumber = deviceInfo.getUmid ();
				if(!TextUtils.isEmpty(serialNumber)) {
					serialNumberEdit.setText(serialNumber);
				}
				else {
					findViewById(R.id.rl_ssid).setVisibility(View.GONE);
				}
				wifiPasswordEdit = findViewById(R.id.et_device_sn_password);
				serialNumberEdit.setEnabled(false);
			}
			
			progressDialog = new  LoadingDialog(this);
			findViewById(R.id.submit_btn).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(wifiAdmin==null) {
	        			wifiAdmin = new WifiAdmin(AcApSettings.this);
	        		}
					String newWifiPassword = wifiPasswordEdit.getText().toString().trim();
					ConnectivityManager manager = (ConnectivityManager) AcApSettings.this.getSystemService(
							Context.CONNECTIVITY_SERVICE);
					NetworkInfo networkInfo = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
					showProgress(getString(R.string.set_ap_to_wifi));
					// The device is addressed with an empty device password. selectedSsid is
					// whatever the spinner last reported, and stays null until the spinner reports
					// a selection.
					WifiConfigTask configTask = new WifiConfigTask(AcApSettings.this.selectedSsid, newWifiPassword, "");
					// Runs off the main thread; the result comes back only as a message to
					// uiHandler.
					new Thread(configTask).start();
				}
			});
	        
			findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
			
			ssidAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item);
			ssidAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			ssidSpinner.setAdapter(ssidAdapter);
			ssidSpinner.setOnItemSelectedListener(this);
			ssidSpinner.setSelection(0);
			
			// The scan's results are the only source of spinner entries.
			new WifiScanTask().execute();
		}
		
		/**
		 * Holds the values captured at click time, so editing the fields afterwards does not
		 * change what is sent.
		 */
		class WifiConfigTask implements Runnable{
			String ssid, password, devicePassword;
			public WifiConfigTask(String ssid, String password, String devicePassword){
				this.ssid = ssid;
				this.password = password;
				this.devicePassword = devicePassword;
			}
			@Override
			public void run() {
				PlayerClient playerClient = app.getPlayerClient();
				TDevWifiInfor wifiInfo = new TDevWifiInfor();
				wifiInfo.bEnable = 1;
				wifiInfo.bDhcpEnable = 1;
				wifiInfo.bFieldEnable_AuthType = 0;
				wifiInfo.sWifiSSID = ssid;
				wifiInfo.sWifiPwd = this.password;
				// 设置设备端WiFi
				Log.d("CameraSetWIFIConfig","ip地址："+deviceInfo.sIpaddr_1+",端口"+deviceInfo.iDevPort
				+",厂商ID："+deviceInfo.dwVendorId+",设备密码：***");
				// Logs in to the device as user "admin" with the password given to the task, at
				// the address and port found for it.
				long nRet = playerClient.CameraSetWIFIConfig(deviceInfo.sIpaddr_1, deviceInfo.iDevPort, 
						deviceInfo.dwVendorId, "admin", devicePassword, wifiInfo);
				// Any positive return counts as success; zero or a negative value sends
				// msgSetDeviceFailed (65).
				if (nRet > 0)
					uiHandler.sendEmptyMessage(msgSetDeviceSucceeded);
				else {
					uiHandler.sendEmptyMessage(msgSetDeviceFailed);
				}
			}
		}
		/**
		 * Relies on wifiAdmin already existing, which both the scan task and the submit button
		 * ensure. Uses the cipher type held statically by AcApList, not the one stored by this
		 * screen's scan. Every callback path dismisses connectDialog, which showProgress has
		 * already created.
		 */
		public void connectWifi(String ssid, String password)
		{
			Log.d("WifiCipherType", "WifiCipherType:"+AcApList.cipherType+",之前连接的wifi："+ssid+",密码:***");
			wifiAdmin.connect(ssid, password, AcApList.cipherType, new WifiAdmin.WifiConnectCallback() {
				
				@Override
				public void onConnecting() {
					showProgress(getString(R.string.connectting_to_wifi));
				}
				
				@Override
				public void onConnectFailed() {
					connectDialog.dismiss();
					Show.toast(AcApSettings.this, R.string.connect_ap_device_failed);
				}
				
				@Override
				public void onConnectResult(boolean isSuccess) {
					connectDialog.dismiss();
					if(isSuccess) {
						Show.toast(AcApSettings.this, R.string.wifi_connected);
						new AlertDialog.Builder(AcApSettings.this)
						.setTitle(R.string.alarm)
						.setMessage(R.string.ap_device_succeed)
						.setPositiveButton(R.string.positive, new android.content.DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								// Closing the list screen and this one ends the whole setup flow;
								// the list screen may already be gone, hence the null check.
								if(AcApList.sourceActivity != null) {
									AcApList.sourceActivity.finish();
								}
								finish();
							}
						})
						.show();
					}
					else {
						Show.toast(AcApSettings.this, R.string.connect_ap_device_failed);
					}
				}
			});
		}
		
		/**
		 * One connectDialog is shared by the scan, configure and connect steps. It is created once
		 * and its text is replaced for each step. show is skipped when it is already visible, so
		 * repeated calls never stack dialogs.
		 */
		public void showProgress(String msg) {
			if(connectDialog == null) {
				connectDialog = new LoadingDialog(this);
				connectDialog.setCanceledOnTouchOutside(false);
			}
			
			connectDialog.setMessage(msg);
			if(!connectDialog.isShowing()) {
				connectDialog.show();
			}
		}
		
		@Override
		protected void onActivityResult(int requestCode,int resultCode, Intent data) {
			super.onActivityResult(requestCode, resultCode, data);
		}
		
		@Override
		protected void onResume() {
			super.onResume();
		}
		
		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			this.selectedSsid = (String) parent.getItemAtPosition(position);
		}
		@Override
		public void onNothingSelected(AdapterView<?> parent) {

		}
		
		/**
		 * onPreExecute and onPostExecute run on the UI thread. doInBackground runs on a worker
		 * thread and, as side effects, writes scanResults, connectedSsid and cipherType to the
		 * activity.
		 */
		public class WifiScanTask extends AsyncTask<Void, Void, List<ScanResult>>{
			@Override
			protected void onPreExecute() {
				showProgress(getResources().getString(R.string.wifi_searching));
				// Empties any list left from an earlier scan before doInBackground replaces the
				// reference.
				if(scanResults!=null) {
					scanResults.clear();
				}
				if(wifiAdmin == null) {
					wifiAdmin = new WifiAdmin(AcApSettings.this);
				}
				
				super.onPreExecute();
			}

			@Override
			protected List<ScanResult> doInBackground(Void... params) {
				scanResults = wifiAdmin.getScanResults();
				connectedSsid = wifiAdmin.getCurrentSsid();
				cipherType = wifiAdmin.getCipherType();
				return scanResults;
			}
			
			@Override
			protected void onPostExecute(List<ScanResult> result) {
				showScanResults(result);
				super.onPostExecute(scanResults);
			}
			
			protected void showScanResults(List<ScanResult> wifiList) {
				// connectDialog is non-null here because onPreExecute called showProgress.
				connectDialog.dismiss();
				// A null list and an empty list get the same failure toast, and both leave the
				// spinner with no entries.
				if(wifiList == null) {
					Show.toast(AcApSettings.this, R.string.wifi_get_failre);
					
				}
				else if(wifiList.size() == 0) {
					Show.toast(AcApSettings.this, R.string.wifi_get_failre);
				}
				else {
					// Adds one entry per ScanResult without removing duplicates, so an SSID
					// reported by two access points appears twice. The adapter is not cleared
					// first.
					for(int i = 0; i < wifiList.size();i++) {
						String ssid = wifiList.get(i).SSID;
						ssidAdapter.add(ssid);
					}
					
					ssidAdapter.notifyDataSetChanged();
					// Points the spinner at the first scanned network so it can report that entry
					// to onItemSelected.
					ssidSpinner.setSelection(0);
				}
				
			}
		}
}
