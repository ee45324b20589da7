/*
 * Shows and saves alarm push and motion-sensitivity settings for the channels of the device whose
 * id arrives in the "currentId" extra. Picking a channel in the spinner calls loadAlarmSettings,
 * which queries the server through ClientCore and then reads motion detection on a background
 * thread through PlayerCore; each result comes back to the handler as a message code that fills
 * the toggle and the sensor-level row. The save button sends an enable or disable task with the
 * push client id and, if motion detection was read, writes it back on SetAlarmMotionThread. Saving
 * needs loadAlarmSettings to have run first, because alarmSettings, motionDetect, playerCore and
 * loadingDialog are all set from it.
 */
package com.Belnolia;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.Belnolia.task.DisableAlarmTask;
import com.Belnolia.task.EnableAlarmTask;
import com.Belnolia.entity.PlayNode;
import com.Belnolia.entity.Show;
import com.Belnolia.utils.DeviceListCache;
import com.Belnolia.utils.LoadingDialog;
import com.Belnolia.utils.SettingsLoader;
import com.Belnolia.view.LevelPickerDialog;
import com.Player.Core.PlayerCore;
import com.Player.Source.TAlarmMotionDetect;
import com.Player.Source.TAlarmSetInfor;
import com.Player.web.response.ResponseQueryAlarmSettings;
import com.Player.web.websocket.ClientCore;
import com.igexin.sdk.PushManager;
import com.umeye.PVMSPRO.R;

import java.util.List;

public class AcAlertSettings extends Activity {
	/**
	 * The handler treats codes 0 and 1 as save results; it is passed to the enable and disable
	 * alarm tasks.
	 */
	public static final int MSG_SAVE_OK = 0;
	public static final int MSG_SAVE_FAILED = 1;
	public static final int MSG_RESERVED_2 = 2;
	public static final int MSG_RESERVED_3 = 3;
	/**
	 * Codes 4 to 7 are sent by loadAlarmSettings and the motion-detection thread it starts.
	 */
	protected static final int MSG_SETTINGS_LOADED = 4;
	protected static final int MSG_SETTINGS_FAILED = 5;
	protected static final int MSG_LEVEL_LOADED = 6;
	protected static final int MSG_HIDE_SENSOR = 7;
	ToggleButton notifyToggle;
	boolean notifyEnabled = false;
	boolean reservedFlag = false;
	PlayerCore playerCore;

	TextView sensorLevelText;
	protected LevelPickerDialog levelDialog;
	/**
	 * Null until CameraGetAlarmMotion succeeds for the selected channel; written on a background
	 * thread and read on the UI thread once MSG_LEVEL_LOADED arrives.
	 */
	TAlarmMotionDetect motionDetect;
	private ProgressDialog progressDialog;
	private String selectedSn;
	String selectedName;
	private String selectedDeviceId;
	private Spinner channelSpinner;
	/**
	 * Built from the first device entry of the server's query response; while it is null, saving
	 * only shows a toast.
	 */
	private TAlarmSetInfor alarmSettings;
	AppMain app;
	String currentId;
	PlayNode currentNode;
	private LoadingDialog loadingDialog;
	TextView titleView;
	private TextView nameText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_alert_settings);
		this.app = ((AppMain) getApplicationContext());

		titleView = this.findViewById(R.id.title_name);

		this.sensorLevelText = this.findViewById(R.id.tv_sensor);
		nameText = this.findViewById(R.id.tv_name);

		this.currentId = this.getIntent().getStringExtra("currentId");
		// The single matching node supplies the title name and is handed to the save tasks; the
		// list of nodes fills the channel spinner.
		PlayNode node = DeviceListCache.findNodeById(this.currentId,
				app.getPlayNodes());
		List<PlayNode>  nodes = DeviceListCache.findNodes(this.currentId,
				app.getPlayNodes());


		if (node != null)
			nameText.setText(node.getName());
		this.progressDialog = new ProgressDialog(this);

		// The spinner's initial selection fires its listener, which starts the first settings
		// load.
		setupChannelSpinner(nodes);

		this.findViewById(R.id.rl_sensor_level).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						// Clicks do nothing until motion detection has been read for the channel.
						if (motionDetect != null) {
							// The dialog is built once, so its starting level is whatever iLevel
							// held at the first click.
							if (AcAlertSettings.this.levelDialog == null) {
								AcAlertSettings.this.levelDialog = new LevelPickerDialog(
										AcAlertSettings.this,
										R.style.MMTheme_DataSheet,
										getString(R.string.sensor_level),
										motionDetect.iLevel,
										new LevelPickerDialog.OnLevelSelectedListener() {
											public void onLevelSelected(
													int index) {

												// The picker index is zero-based, so index 2 shows
												// "3" and stores level 3.
												AcAlertSettings.this.sensorLevelText
														.setText(""
																+ (1 + index));
												motionDetect.iLevel = (index + 1);
											}
										}, 6);
							}
							AcAlertSettings.this.levelDialog.show();
						}
					}
				});

		this.findViewById(R.id.back_btn).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						AcAlertSettings.this.finish();
					}
				});

		this.findViewById(R.id.save_btn).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						if (alarmSettings == null) {
							Show.toast(AcAlertSettings.this,
									R.string.get_Configure_Alarm);
							return;
						}
						// The push client id is sent with either task so the server can tie alarms
						// to this install.
						String clientId = PushManager.getInstance()
								.getClientid(AcAlertSettings.this);
						// bIfSetAlarm follows the toggle here; on MSG_SAVE_FAILED the handler
						// flips both back.
						if (notifyToggle.isChecked()) {
							alarmSettings.bIfSetAlarm = 1;
							new EnableAlarmTask(AcAlertSettings.this,
									selectedSn, clientId, node, handler)
									.enableAlarm();
						} else {
							alarmSettings.bIfSetAlarm = 0;
							new DisableAlarmTask(AcAlertSettings.this,
									selectedSn, clientId, node, handler)
									.disableAlarm();
						}

						// Motion detection is written only when it was read, with its enable flag
						// mirroring the toggle and the region function cleared.
						if (AcAlertSettings.this.motionDetect != null) {
							if (AcAlertSettings.this.notifyToggle.isChecked()) {
								AcAlertSettings.this.motionDetect.bIfEnable = 1;
							} else {
								AcAlertSettings.this.motionDetect.bIfEnable = 0;
							}
							motionDetect.bFuncEnable_Region=0;
							new SetAlarmMotionThread().start();
						}
						// This is the dialog made by the last loadAlarmSettings call; the handler
						// dismisses it when a result message arrives.
						loadingDialog.show();
					}
				});

	}

	/**
	 * Writes motionDetect to the selected device off the UI thread; it sends no handler message,
	 * only logs the outcome.
	 */
	class SetAlarmMotionThread extends Thread {
		SetAlarmMotionThread() {
			super();
		}

		public void run() {
			// A return of 0 counts as success, after which the app's cached device list is
			// refreshed.
			if(playerCore.CameraSetAlarmMotion(selectedDeviceId,
					AcAlertSettings.this.motionDetect) == 0L){
				Log.d("CameraSetAlarmMotion", "CameraSetAlarmMotion: 设置移动侦测报警成功");
				DeviceListCache.refreshDeviceList(app.getPlayerClient(),
						AcAlertSettings.this.app);	
			}
			else {
				Log.e("CameraSetAlarmMotion", "CameraSetAlarmMotion: 设置移动侦测报警失败");
			}
		}
	};

	@SuppressLint("HandlerLeak")
	public void loadAlarmSettings(final String deviceId, String sn) {
		loadingDialog = new LoadingDialog(this);
		loadingDialog.show();
		playerCore = new PlayerCore(AcAlertSettings.this);
		ClientCore.getInstance().queryAlarmSettings(sn, new Handler() {
			public void handleMessage(Message msg) {
				ResponseQueryAlarmSettings response = (ResponseQueryAlarmSettings) msg.obj;
				// A missing response or header counts as a failed query.
				if (response == null || response.h == null) {
					Log.e("queryAlarmSettings",
							"查询报警布防失败! error=" + msg.what);
					handler.sendEmptyMessage(MSG_SETTINGS_FAILED);
				} else if (response.h.e == 200
						&& response.b != null
						&& response.b.devs != null
						&& response.b.devs.length > 0) {
					// Only the first device entry is used, even when the response carries several.
					alarmSettings = TAlarmSetInfor
							.toTAlarmSetInfor(response.b.devs[0]);
					// Sent before the motion read starts, so the toggle can be filled while the
					// sensor level is still loading.
					handler.sendEmptyMessage(MSG_SETTINGS_LOADED);
					new Thread() {
						public void run() {
							TAlarmMotionDetect detect = new TAlarmMotionDetect();
							if (playerCore
									.CameraGetAlarmMotion(deviceId,
											detect) == 0L) {
								Log.i("TAlarmMotionDetect",
										"TAlarmMotionDetect:灵敏度"
												+ detect.iLevel
												+ "开关 ："
												+ detect.bIfEnable);
								motionDetect = detect;
								handler.sendEmptyMessage(MSG_LEVEL_LOADED);
							} else {
								// Cleared so a previous channel's settings are never saved to this
								// one; the sensor row is then hidden.
								motionDetect = null;
								handler.sendEmptyMessage(MSG_HIDE_SENSOR);
							}
							super.run();
						}
					}.start();
				} else {
					// Reached when the code is not 200 or the body has no device entries.
					Log.e("queryAlarmSettings",
							"查询报警布防失败!code="
									+ response.h.e);
					handler.sendEmptyMessage(MSG_SETTINGS_FAILED);
				}
				super.handleMessage(msg);
			}
		});
	}

	@SuppressLint("HandlerLeak")
	public Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case AcAlertSettings.MSG_SETTINGS_LOADED:
				loadingDialog.dismiss();
				//填充已有的数据
				notifyToggle = findViewById(R.id.toggle_notify);
				// Push counts as enabled only when the alarm is set and SettingsLoader confirms it
				// for this install.
				if (alarmSettings.bIfSetAlarm == 1) {
					notifyEnabled = SettingsLoader.isPushEnabled(
							AcAlertSettings.this, alarmSettings);
				} else {
					notifyEnabled = false;
					Log.e("AlarmInfo", "没有设置推送");
				}
				notifyToggle.setChecked(notifyEnabled);
				break;
			case AcAlertSettings.MSG_SETTINGS_FAILED:
				loadingDialog.dismiss();
				Show.toast(AcAlertSettings.this, R.string.get_Configure_Alarm);
				break;
			case MSG_HIDE_SENSOR:
				loadingDialog.dismiss();
				findViewById(R.id.rl_sensor_level).setVisibility(View.GONE);
				break;
			case MSG_LEVEL_LOADED:
				loadingDialog.dismiss();
				AcAlertSettings.this.sensorLevelText
						.setText(String.valueOf(motionDetect.iLevel));
				// A level of 0 hides the sensor-level row.
				if (motionDetect.iLevel == 0) {
					findViewById(R.id.rl_sensor_level).setVisibility(View.GONE);
				}
				if (motionDetect.bIfEnable == 1) {
				}

				break;

			case AcAlertSettings.MSG_SAVE_OK:
				loadingDialog.dismiss();
				Show.toast(AcAlertSettings.this, R.string.modify_dev_s);
				break;

			case AcAlertSettings.MSG_SAVE_FAILED:
				loadingDialog.dismiss();
				// Undoes the save: if the toggle was on and bIfSetAlarm set to 1, both go back to
				// off and 0.
				notifyToggle.setChecked(!notifyToggle.isChecked());
				alarmSettings.bIfSetAlarm = (alarmSettings.bIfSetAlarm == 1 ? 0
						: 1);
				Show.toast(AcAlertSettings.this, R.string.modify_dev_f);
				break;

			}
			progressDialog.dismiss();
		}
	};
	/**
	 * Labels each node with the Channel2 string plus its name; positions line up with the list, so
	 * a selection reads the device id and sDevId from the same index and reloads settings.
	 */
	public void setupChannelSpinner(final List<PlayNode> nodes) {
		this.channelSpinner = this.findViewById(R.id.sp_channel);
		String[] channels = new String[nodes.size()];
		
		for (int i = 0; i < nodes.size(); i++) {
			channels[i] = getString(R.string.Channel2)
					+ nodes.get(i).getName();
		}

		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				R.layout.myspinner, channels);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		this.channelSpinner.setAdapter(adapter);
		AdapterView.OnItemSelectedListener channelListener = new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent,
					View view, int position,
					long id) {
				selectedDeviceId = nodes.get(position).getDeviceId();
				selectedSn = nodes.get(position).node.sDevId;
				
				loadAlarmSettings(selectedDeviceId,selectedSn);
			}

			public void onNothingSelected(
					android.widget.AdapterView<?> parent) {
			}
		};
		this.channelSpinner.setOnItemSelectedListener(channelListener);
		this.channelSpinner.setSelection(0);
	}
}
