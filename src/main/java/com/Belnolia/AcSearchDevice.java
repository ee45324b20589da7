/*
 * Lists the devices that a search of the local network finds and returns the tapped one to the
 * caller. onCreate reads the isIp flag, binds a string ArrayAdapter to the list and starts
 * SearchTask. The task shows a loading dialog, runs the RTS search off the UI thread, then in
 * onPostExecute replaces devices and refills the adapter from the same list in the same order.
 * That shared order is what lets onItemClick use a row's position as an index into devices.
 */
package com.Belnolia;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.Belnolia.entity.Show;
import com.Belnolia.utils.AppConfig;
import com.Belnolia.utils.LoadingDialog;
import com.Belnolia.utils.SearchDeviceInfo;
import com.Player.Core.RtsCustomClient;
import com.Player.Source.TSearchDev;
import com.umeye.PVMSPRO.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the devices that a search of the local network finds. The one tapped goes back to the
 * add screen as "searchInfo", with the "isIp" flag it was opened with.
 */
public class AcSearchDevice extends Activity implements AdapterView.OnItemClickListener {
	private AppMain app;
	private boolean isIp;
	private ArrayAdapter<String> adapter;
	/**
	 * Replaced whole by onPostExecute; its order must match the adapter rows.
	 */
	private List<SearchDeviceInfo> devices = new ArrayList<SearchDeviceInfo>();
	private LoadingDialog loadingDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_search_device);
		app = (AppMain) getApplicationContext();
		// Defaults to false when the caller gives no flag, so rows then show the serial first.
		isIp = getIntent().getBooleanExtra("isIp", false);

		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
		ListView listView = findViewById(R.id.lv_search_device);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		new SearchTask().execute();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent data = new Intent();
		// Every row comes from the element at the same index of devices, so position picks the
		// tapped device.
		data.putExtra("searchInfo", devices.get(position));
		data.putExtra("isIp", isIp);
		setResult(RESULT_OK, data);
		finish();
	}

	@Override
	protected void onDestroy() {
		// The dialog exists only once onPreExecute has run; dismissing it here keeps it from
		// outliving the screen.
		if (loadingDialog != null) {
			loadingDialog.dismiss();
		}
		super.onDestroy();
	}

	/** One row: the address first when adding by IP, the serial first otherwise. */
	String label(SearchDeviceInfo info) {
		return isIp ? info.getIp() + "\n" + info.getUmid() : info.getUmid() + "\n" + info.getIp();
	}

	/**
	 * Searches the local network through the RTS client and lists every device found.
	 */
	class SearchTask extends AsyncTask<Void, Void, List<SearchDeviceInfo>> {
		@Override
		protected void onPreExecute() {
			// The dialog is created once and reused by any later run of the task.
			if (loadingDialog == null) {
				loadingDialog = new LoadingDialog(AcSearchDevice.this);
				loadingDialog.setCanceledOnTouchOutside(false);
			}
			loadingDialog.setMessage(getString(R.string.wait));
			loadingDialog.show();
		}

		@Override
		protected List<SearchDeviceInfo> doInBackground(Void... params) {
			List<SearchDeviceInfo> found = new ArrayList<SearchDeviceInfo>();
			RtsCustomClient rtsCustomClient = app.getRtsClient();
			String serverAddr = AppConfig.rtsServerIp;
			int serverPort = AppConfig.rtsServerPort;
			// A failed creation is tried once more, as the other search screens do.
			if (rtsCustomClient.PlayerClient_RTS_CreateClient(serverAddr, serverPort) == 0L) {
				rtsCustomClient.PlayerClient_RTS_CreateClient(serverAddr, serverPort);
			}
			// The return is taken as the number of results, each read by index below; a count of 0
			// or less skips the loop and gives an empty list.
			int count = rtsCustomClient.StartSearchDev(40);
			for (int i = 0; i < count; i++) {
				TSearchDev dev = rtsCustomClient.SearchDevByIndex(i);
				// A null entry is skipped, so the list can be shorter than count.
				if (dev == null) {
					continue;
				}
				found.add(new SearchDeviceInfo(dev.dwVendorId, dev.iDevPort, dev.sDevName, dev.sDevId,
						dev.sDevUserName, dev.bIfSetPwd, dev.bIfEnableDhcp, dev.sAdapterName_1,
						dev.sAdapterMac_1, dev.sIpaddr_1, dev.sIpaddr_2, dev.sNetmask_1,
						dev.sGateway_1, dev.usChNum));
			}
			// The search is stopped after every index has been read, before the result reaches the
			// UI thread.
			rtsCustomClient.StopSearchDev();
			return found;
		}

		@Override
		protected void onPostExecute(List<SearchDeviceInfo> found) {
			loadingDialog.dismiss();
			// devices is replaced before the adapter is refilled, so row positions and list
			// indexes line up again.
			devices = found;
			adapter.clear();
			for (SearchDeviceInfo info : found) {
				adapter.add(label(info));
			}
			adapter.notifyDataSetChanged();
			// With nothing found, the list is left empty and a toast says so.
			if (found.isEmpty()) {
				Show.toast(AcSearchDevice.this, R.string.No_device);
			}
		}
	}
}
