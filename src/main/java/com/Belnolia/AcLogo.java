/*
 * Runs the launch screen and decides where the app goes next. If the shared ClientCore already
 * reports a login, it goes straight to AcMain. Otherwise it waits for privacy-policy consent,
 * requests any missing runtime permissions, configures the host and asks for the best server, then
 * runs autoLogin after a delay of up to two seconds. autoLogin reads the saved UserInfo JSON and
 * either opens AcLogin, logs in through loginHandler, or fetches the device list through
 * nodeListHandler. Replies arrive as Messages on Handlers owned by this activity, and the result
 * callbacks end by starting AcMain or AcLogin and finishing this activity.
 */
package com.Belnolia;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.Belnolia.entity.Config;
import com.Belnolia.entity.LanguageInfo;
import com.Belnolia.entity.PlayNode;
import com.Belnolia.entity.Show;
import com.Belnolia.entity.UserInfo;
import com.Belnolia.utils.AppConfig;
import com.Belnolia.utils.DeviceListCache;
import com.Belnolia.utils.FileUtils;
import com.Belnolia.utils.NetworkUtils;
import com.Belnolia.utils.PrefUtils;
import com.Belnolia.utils.SettingsLoader;
import com.Belnolia.utils.StorageUtil;
import com.Player.Source.LogOut;
import com.Player.web.response.DevItemInfo;
import com.Player.web.response.ResponseCommon;
import com.Player.web.response.ResponseDevList;
import com.Player.web.response.ResponseServer;
import com.Player.web.websocket.ClientCore;
import com.alibaba.fastjson.JSON;
import com.app.utils.common.AppUtils;
import com.igexin.sdk.PushManager;
import com.tbruyelle.rxpermissions2.Permission;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.umeye.PVMSPRO.R;
import com.umeye.privacypolicy.widget.GenericDialog;

import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;

public class AcLogo extends Activity {
	public boolean initialized = false;

	/**
	 * Message codes that requestPermissions posts to permissionHandler, one message per permission
	 * reply; msg.obj carries the permission name for the two refusal codes.
	 */
	public static final int MSG_PERMISSION_GRANTED = 10;
	public static final int MSG_PERMISSION_RATIONALE = 11;
	public static final int MSG_PERMISSION_DENIED = 12;

	/**
	 * 推送配置相关.判断是否已设置好
	 */
	private static final String PUSH_SETUP_DONE_KEY = "hava_instanse";

	private Handler mainHandler;

	/**
	 * Requested together as one batch; its length is the number of replies permissionHandler waits
	 * for before connecting.
	 */
	String[] requiredPermissions = new String[]{
			Manifest.permission.READ_PHONE_STATE,
			Manifest.permission.WRITE_EXTERNAL_STORAGE,
			Manifest.permission.CAMERA,
			Manifest.permission.RECORD_AUDIO,
			Manifest.permission.ACCESS_WIFI_STATE,
	};
	/**
	 * Filled by collectMissingPermissions. Only whether it is empty is checked: when it is not,
	 * the whole requiredPermissions array is requested, not just these entries.
	 */
	List<String> missingPermissions = new ArrayList<String>();
	/**
	 * Reset to zero before each request round so the reply count starts fresh.
	 */
	int permissionResultCount = 0;

	public static final String TAG_WEB_SDK_ERROR = "WebSdkApi_Error";
	private boolean localMode;
	private UserInfo userInfo;
	public ClientCore clientCore;
	ImageView iconView;
	ImageView loadingView;

	/**
	 * Taken when the best-server query starts; scheduleAutoLogin compares against it to choose the
	 * delay.
	 */
	long startTime;
	AppMain app;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.welcome_page);
		Log.d("GetuiSdkDemo", "StreamData.CustomName = " + AppConfig.customName + "\tapplicsationId = " + this.getApplicationInfo().processName);
		app = (AppMain) getApplication();
		mainHandler = new Handler();
		iconView = findViewById(R.id.iv_icon);
		loadingView = findViewById(R.id.loading_img);
		iconView.setVisibility(View.GONE);
		loadingView.setVisibility(View.GONE);
		collectMissingPermissions();
		clientCore = ClientCore.getInstance();
		// An existing session skips consent, permissions and login entirely.
		if (clientCore != null && clientCore.IsLogin()) {
			startActivity(new Intent(this, AcMain.class));
			finish();
		} else {
			LanguageInfo languageInfo = new LanguageInfo(this);
			// Consent is stored in preferences, so the dialog appears only until the user agrees
			// once; disagreeing closes the splash without connecting.
			if (!PrefUtils.getBoolean(AcLogo.this, "IS_AGREE_PRIVACY_POLICY", false)) {
				GenericDialog.showPrivacyPolicyDialog(this, languageInfo.isZh(), new GenericDialog.OnClickCallBack() {
					@Override
					public void onAgreeClick() {
						PrefUtils.putBoolean(AcLogo.this, "IS_AGREE_PRIVACY_POLICY", true);
						checkAndRequestPermissions();
					}

					@Override
					public void onDisagreeClick() {
						finish();
					}

					@Override
					public void onPrivacypolicyClick() {
						Intent intent = new Intent(AcLogo.this, AcProtocol.class);
						startActivity(intent);
					}
				});
			} else {
				checkAndRequestPermissions();
			}
		}
	}

	/**
	 * Below API 23, or when nothing is missing, push setup and the server query run at once;
	 * otherwise they are deferred to permissionHandler until every permission has replied.
	 */
	public void checkAndRequestPermissions() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && missingPermissions.size() > 0) {
			permissionResultCount = 0;
			requestPermissions(requiredPermissions);
		} else {
			AppUtils.initPush(this);
			connectBestServer(clientCore);
			// On the permission path the log writer is started instead when the storage permission
			// is granted.
			LogOut.IniteWriteLog(this, null);
		}
	}

	public void autoLogin(boolean canLogin) {
		// Both paths are set here, under the app's private data directory, so that saveUserInfo
		// later writes to the same config file this method reads.
		AppConfig.configPath = "//data//data//" + this.getPackageName() + "//config.xml";
		AppConfig.listPath = "//data//data//" + this.getPackageName() + "//list.xml";
		String text = FileUtils.readFile(AppConfig.configPath);
		if (!TextUtils.isEmpty(text)) {
			// If the file is unreadable as JSON and yields null, a blank UserInfo replaces it; a
			// blank record is not auto-login, so the user lands on AcLogin.
			userInfo = JSON.parseObject(text, UserInfo.class);
			Log.d("parseArray", "parseArray size:" + userInfo);
			if (userInfo != null) {
				app.setUserInfo(userInfo);
			} else {
				userInfo = new UserInfo();
			}
		} else {
			userInfo = new UserInfo();
		}

		// The stored identifier is replaced with the current device id on every launch.
		userInfo.imsi = SettingsLoader.getDeviceId(this.getApplicationContext());

		app.setUserInfo(userInfo);
		// Auto-login needs both the remembered auto flag and no explicit logout; anything else
		// goes to the login screen.
		if (userInfo.isAuto && !userInfo.isLogout) {
			// canLogin comes from the best-server reply. When it is false, the app continues
			// offline: local mode loads the node list, and account mode goes straight to AcMain
			// with the saved credentials.
			if (canLogin) {
				loginWithUser(userInfo, userInfo.isLocalMode);
			} else {
				localMode = userInfo.isLocalMode;
				ClientCore clientCore = ClientCore.getInstance();
				if (localMode) {
					clientCore.setLocalList(true);
				} else {
					clientCore.setLocalList(false);
				}
				if (userInfo.isLocalMode) {
					clientCore.getNodeList(localMode, "", 0, 0, nodeListHandler);
				} else {
					//在不登录情况下,会直接跳转到主界面
					UserInfo userInfo = new UserInfo(AppConfig.serverAddress, localMode ? "" : this.userInfo.userName,
							localMode ? "" : this.userInfo.password, this.userInfo.imsi, AppConfig.serverPort, localMode);
					// Only account mode reaches this point, so localMode is false and the saved
					// name and password are carried over. The record is rewritten with auto and
					// remember set, and the user directory is prepared before AcMain opens.
					userInfo.isAuto = true;
					userInfo.isRemenber = true;
					app.setUserInfo(userInfo);
					saveUserInfo(userInfo);
					this.userInfo = userInfo;
					Config.InitUserDir(AppConfig.serverAddress, this.userInfo.userName, "");
					startActivity(new Intent(AcLogo.this, AcMain.class));
					finish();
				}
			}
		} else {
			startActivity(new Intent(this, AcLogin.class));
			finish();
		}
	}

	/**
	 * Without a network it only shows a toast and returns, starting no screen.
	 */
	public void loginWithUser(UserInfo userInfo, boolean isLocalLogin) {
		if (!NetworkUtils.isNetworkAvailable(AcLogo.this)) {
			Show.toast(AcLogo.this, R.string.net_error);
			return;
		}
		// Local login sends the fixed name and password "nologinuser" in place of the stored
		// credentials.
		loginServer(AppConfig.serverAddress, AppConfig.loginType, isLocalLogin ? "nologinuser" : userInfo.userName,
				isLocalLogin ? "nologinuser" : userInfo.password, isLocalLogin);
	}

	/**
	 * Records localMode, which onNodeListResult reads later. Both branches log in the same way,
	 * but the local branch first switches ClientCore to its local list. The reply goes to
	 * loginHandler.
	 */
	public void loginServer(String serverAddress, int type, String name, String pwd, boolean isLocalLogin) {
		localMode = isLocalLogin;
		ClientCore clientCore = ClientCore.getInstance();
		if (isLocalLogin) {
			clientCore.setLocalList(true);
			clientCore.loginServerAtUserId("", name, pwd, loginHandler);
		} else {
			clientCore.loginServerAtUserId("", name, pwd, loginHandler);
		}
	}

	/**
	 * Forwards login replies to onLoginResult; nodeListHandler does the same for device-list
	 * replies.
	 */
	@SuppressLint("HandlerLeak")
	private Handler loginHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			onLoginResult(msg);
		}
	};
	@SuppressLint("HandlerLeak")
	private Handler nodeListHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			onNodeListResult(msg);
		}
	};

	/**
	 * Every reply counts once, whatever its outcome, so refusals do not block startup. For
	 * example, three grants and two denials make five messages, and the fifth meets
	 * requiredPermissions.length and starts the push setup and the server query.
	 */
	@SuppressLint("HandlerLeak")
	private Handler permissionHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			permissionResultCount++;
			switch (msg.what) {
				case MSG_PERMISSION_GRANTED:
					//设备标识为空时再获取一次
					if (AppConfig.deviceId == null || AppConfig.deviceId.equals("")) {
						AppConfig.deviceId = SettingsLoader.getDeviceId(getApplicationContext());
					}
					break;

				case MSG_PERMISSION_RATIONALE:
					// msg.obj is the permission name, which is prefixed to the note text.
					Show.toast(getApplicationContext(), msg.obj + getResources().getString(R.string.permission_note_1));
					break;

				case MSG_PERMISSION_DENIED:
					Show.toast(getApplicationContext(), msg.obj + getResources().getString(R.string.permission_note_2));
					break;

				default:
					break;
			}
			//所有权限申请都有回复后,连接服务器
			if (permissionResultCount >= requiredPermissions.length) {
				ClientCore clientCore = ClientCore.getInstance();
				AppUtils.initPush(AcLogo.this);
				connectBestServer(clientCore);
			}
		}
	};

	/**
	 * Stamps startTime, then sets the network type to 2 on a mobile network and 1 otherwise. It
	 * refreshes the device id, registers the host with ClientCore and asks for the best server;
	 * the reply decides whether autoLogin may log in online.
	 */
	@SuppressLint("HandlerLeak")
	public void connectBestServer(final ClientCore clientCore) {
		startTime = System.currentTimeMillis();
		int netType = 1;
		if (StorageUtil.isMobileNetwork(AcLogo.this)) {
			netType = 2;
		} else {
			netType = 1;
		}
		AppConfig.deviceId = SettingsLoader.getDeviceId(AcLogo.this);
		clientCore.setupHost(AppConfig.hostAddress, 0, AppConfig.deviceId, netType, AppConfig.customName,
				SettingsLoader.getDeviceInfo(AcLogo.this), "", "");
		clientCore.getCurrentBestServer(new Handler() {
			@SuppressLint("HandlerLeak")
			@Override
			public void handleMessage(Message msg) {
				boolean canLogin = false;
				ResponseServer responseServer = (ResponseServer) msg.obj;
				// Any reply that has a header allows login, even one whose code is not 200; that
				// case additionally logs the code and shows a toast. Only a missing response or
				// header gives false.
				if (responseServer != null && responseServer.h != null) {
					if (responseServer.h.e == 200) {
						canLogin = true;
					} else {
						canLogin = true;
						Log.e(TAG_WEB_SDK_ERROR, "获取服务器失败! code="
								+ responseServer.h.e);
						Show.toast(AcLogo.this, R.string.connect_fail);
					}
				} else {
					Log.e(TAG_WEB_SDK_ERROR, "获取服务器失败! error="
							+ msg.what);
					canLogin = false;
				}
				scheduleAutoLogin(canLogin);
				super.handleMessage(msg);
			}
		});
	}

	/**
	 * The delay is a fixed 2000 ms unless the reply itself took longer than that. A reply after
	 * 500 ms runs autoLogin at about 2500 ms, while one after 2100 ms runs it immediately.
	 */
	private void scheduleAutoLogin(final boolean canLogin) {
		boolean isRequestTimeout = (System.currentTimeMillis()
				- startTime > 2000);
		mainHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				autoLogin(canLogin);
			}
		}, isRequestTimeout ? 0 : 2000);
	}

	@Override
	protected void onDestroy() {
		// A splash left before the delayed auto-login ran must not start another screen later.
		mainHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	/**
	 * Set by collectMissingPermissions from PackageManager.checkPermission for storage and phone
	 * state.
	 */
	boolean hasStoragePermission = false;
	boolean hasPhoneStatePermission = false;

	private void collectMissingPermissions() {
		PackageManager pm = getPackageManager();
		int permission = pm.checkPermission(
				Manifest.permission.WRITE_EXTERNAL_STORAGE,
				getPackageName());
		if (permission == PackageManager.PERMISSION_GRANTED) {
			hasStoragePermission = true;
		} else {
			hasStoragePermission = false;
		}
		permission = pm.checkPermission(Manifest.permission.READ_PHONE_STATE,
				getPackageName());
		if (permission == PackageManager.PERMISSION_GRANTED) {
			hasPhoneStatePermission = true;
		} else {
			hasPhoneStatePermission = false;
		}

		// Cleared first so that repeated calls do not add duplicate entries.
		missingPermissions.clear();
		for (int i = 0; i < requiredPermissions.length; i++) {
			//记录尚未授予的权限
			if (ContextCompat.checkSelfPermission(this, requiredPermissions[i])
					!= PackageManager.PERMISSION_GRANTED) {
				missingPermissions.add(requiredPermissions[i]);
			}
		}
	}

	/**
	 * On code 200 it converts the nodes to PlayNodes, caches them, stores them in the app and asks
	 * ClientCore to pre-connect them with an argument of 10. It then saves the login and opens
	 * AcMain. Any other code, or a missing header, shows a toast and falls back to AcLogin.
	 */
	void onNodeListResult(Message msg) {
		ResponseDevList res = (ResponseDevList) msg.obj;
		if (res != null && res.h != null) {
			if (res.h.e == 200) {
				List<DevItemInfo> devItems = res.b.nodes;
				List<PlayNode> playNodeList = new ArrayList<PlayNode>();
				for (int i = 0; i < devItems.size(); i++) {
					DevItemInfo devItem = devItems.get(i);
					// Null entries are skipped, but the unfiltered devItems list is still passed
					// to preConnectDev.
					if (devItem == null)
						continue;
					playNodeList.add(PlayNode.ChangeData(devItem));
				}
				DeviceListCache.saveNodes(playNodeList);
				app.setPlayNodes(playNodeList);
				ClientCore.getInstance().preConnectDev(
						devItems,
						10);
				// In local mode the saved name and password are empty strings, and the record is
				// marked for auto-login so the next launch repeats this path.
				UserInfo userInfo = new UserInfo(AppConfig.serverAddress, localMode ? ""
						: this.userInfo.userName,
						localMode ? "" : this.userInfo.password,
						this.userInfo.imsi, AppConfig.serverPort, localMode);
				userInfo.isAuto = true;
				userInfo.isRemenber = true;
				app.setUserInfo(userInfo);
				saveUserInfo(userInfo);
				this.userInfo = userInfo;
				Config.InitUserDir(AppConfig.serverAddress, this.userInfo.userName, "");
				startActivity(new Intent(AcLogo.this, AcMain.class));
				finish();
			} else {
				Log.e("getNodeList", "获取设备列表失败!code=" + res.h.e);
				Show.toast(AcLogo.this,
						R.string.NPC_D_MPI_MON_ERROR_EXEC_ORDER_CALL_FAIL);
				startActivity(new Intent(AcLogo.this, AcLogin.class));
				AcLogo.this.finish();
			}
		} else {
			Log.e("getNodeList", "获取设备列表失败! error=" + msg.what);
			Show.toast(AcLogo.this,
					R.string.NPC_D_MPI_MON_ERROR_EXEC_ORDER_CALL_FAIL);
			startActivity(new Intent(AcLogo.this, AcLogin.class));
			AcLogo.this.finish();
		}

	}

	/**
	 * Overwrites the config file with this user's JSON; autoLogin reads it on the next launch.
	 */
	private void saveUserInfo(UserInfo userInfo) {
		String json = JSON.toJSONString(userInfo);
		FileUtils.writeFile(AppConfig.configPath, json);
	}

	/**
	 * Code 200 requests the device list, and onNodeListResult continues from there. Separately, it
	 * registers the push client id if one exists. Code 406 is reported as a wrong name or
	 * password; any other failure also returns to AcLogin.
	 */
	@SuppressLint("HandlerLeak")
	public void onLoginResult(Message msg) {
		ClientCore cc = app.getClientCore();
		ResponseCommon res = (ResponseCommon) msg.obj;
		if (res != null && res.h != null) {
			if (res.h.e == 200) {
				cc.getNodeList(res.isLocalLogin, "", 0, 0, nodeListHandler);

				String pushId = PushManager.getInstance().getClientid(AcLogo.this);
				if (!TextUtils.isEmpty(pushId)) {
					// On the first run the flag is still false, so previous alarm settings are
					// cleared first. The flag is set only if that succeeds, and a failed attempt
					// leaves it false so the next login retries.
					boolean isFirst = !PrefUtils.getBoolean(this, PUSH_SETUP_DONE_KEY, false);
					if (isFirst) {
						//首次安装时,先取消之前所有布放
						cc.alarmSettings(4, "", null, new Handler() {
							@Override
							public void handleMessage(Message msg) {
								ResponseCommon res = (ResponseCommon) msg.obj;
								if (res != null && res.h != null && res.h.e == 200) {
									Log.i("setUserPush", "首次安装，取消之前所有布放");
									PrefUtils.putBoolean(AcLogo.this, PUSH_SETUP_DONE_KEY, true);
									// Uses the same network-type rule as connectBestServer: 2 for
									// mobile, 1 otherwise.
									cc.setUserPush(1, StorageUtil.isMobileNetwork(AcLogo.this) ? 2 : 1, pushId, 1, 0, 0, new Handler() {
										@Override
										public void handleMessage(Message msg) {
											ResponseCommon resCommon = (ResponseCommon) msg.obj;
											if (resCommon != null && resCommon.h != null && resCommon.h.e == 200) {
												Log.i("setUserPush", "设置布放成功");
												return;
											} else {
												Log.i("setUserPush", "设置布放失败");
											}
										}
									});
								} else {
									Log.i("setUserPush", "首次安装，取消之前所有布放失败");
								}
							}

						});
					} else {
						// Once the flag is set, later logins register the push id directly without
						// clearing.
						int state = 1;
						int netType = StorageUtil.isMobileNetwork(this) ? 2 : 1;
						cc.setUserPush(state, netType, pushId, 1, 0, 0, new Handler() {
							@Override
							public void handleMessage(Message msg) {
								ResponseCommon resCommon = (ResponseCommon) msg.obj;
								if (resCommon != null && resCommon.h != null && resCommon.h.e == 200) {
									Log.i("setUserPush", "设置用户推送成功");
									return;
								} else {
									Log.i("setUserPush", "设置用户推送失败");
								}
							}
						});
					}
				}
			} else if (res.h.e == 406) {
				Log.e("loginServerAtUserId", "登录失败! 用户名或者密码错误");
				Show.toast(AcLogo.this,
						R.string.NPC_D_MPI_MON_ERROR_USER_PWD_ERROR);
				startActivity(new Intent(AcLogo.this, AcLogin.class));
				AcLogo.this.finish();
			} else {
				Log.e("loginServerAtUserId", "登录失败!code=" + res.h.e);
				Show.toast(AcLogo.this,
						R.string.NPC_D_MPI_MON_ERROR_EXEC_ORDER_CALL_FAIL);
				startActivity(new Intent(AcLogo.this, AcLogin.class));
				AcLogo.this.finish();
			}
		} else {
			Log.e("loginServerAtUserId", "登录失败! error=" + msg.what);
			Show.toast(AcLogo.this,
					R.string.NPC_D_MPI_MON_ERROR_EXEC_ORDER_CALL_FAIL);
			startActivity(new Intent(AcLogo.this, AcLogin.class));
			AcLogo.this.finish();
		}

	}

	/**
	 * requestEach emits one Permission per requested name, and each is turned into exactly one
	 * permissionHandler message, which keeps the reply count in step with requiredPermissions.
	 */
	@SuppressLint("CheckResult")
	public void requestPermissions(String... permissions) {
		new RxPermissions(AcLogo.this)
				.requestEach(permissions)
				.subscribe(new Consumer<Permission>() {
					@Override
					public void accept(Permission permission) throws Exception {
						if (permission.granted) {
							Log.d("PermissionResult", permission.name + " is granted.");
							permissionHandler.sendEmptyMessage(MSG_PERMISSION_GRANTED);
							// Starting the log writer is tied to the storage grant.
							if (permission.name.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
								LogOut.IniteWriteLog(AcLogo.this, null);
							}
						} else if (permission.shouldShowRequestPermissionRationale) {
							Log.d("PermissionResult", permission.name + getResources().getString(R.string.permission_note_1));
							Message msg = new Message();
							msg.what = MSG_PERMISSION_RATIONALE;
							msg.obj = permission.name;
							permissionHandler.sendMessage(msg);
						} else {
							Log.d("PermissionResult", permission.name + getResources().getString(R.string.permission_note_2));
							Message msg = new Message();
							msg.what = MSG_PERMISSION_DENIED;
							msg.obj = permission.name;
							permissionHandler.sendMessage(msg);
						}
					}
				});
	}
}
