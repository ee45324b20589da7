/*
 * Drives the login screen. On creation it reads a JSON user record from a config file into the
 * inputs and checkboxes, records an IMSI value and starts the player manager. A login click
 * validates input, checks the network, shows a loading dialog and calls
 * ClientCore.loginServerAtUserId with loginResultHandler. A 200 reply requests the device list
 * through deviceListHandler and, when a push client id exists, registers it with setUserPush. A
 * 200 device-list reply caches the nodes, stores a new UserInfo in the application and the config
 * file, starts the push service through enterHandler and opens AcMain. The fields userName, imsi
 * and isLocalLogin are written early in this flow and read in onDeviceListResult.
 */
package com.Belnolia;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.Belnolia.entity.Config;
import com.Belnolia.entity.LoginStateCode;
import com.Belnolia.entity.PlayNode;
import com.Belnolia.entity.Show;
import com.Belnolia.entity.UserInfo;
import com.Belnolia.utils.DeviceListCache;
import com.Belnolia.utils.FileUtils;
import com.Belnolia.utils.LoadingDialog;
import com.Belnolia.utils.AppConfig;
import com.Belnolia.utils.StorageUtil;
import com.Belnolia.utils.SettingsLoader;
import com.Belnolia.utils.NetworkUtils;
import com.Player.web.response.DevItemInfo;
import com.Player.web.response.ResponseCommon;
import com.Player.web.response.ResponseDevList;
import com.Player.web.websocket.ClientCore;
import com.alibaba.fastjson.JSON;
import com.igexin.sdk.PushManager;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.umeye.PVMSPRO.R;

import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;

public class AcLogin extends Activity implements View.OnClickListener {

	protected static final int RESULT_NONE = 0;
	protected static final int RESULT_START_PUSH = 1;
	/**
	 * Values enterHandler switches on; any other what value is treated as a login state code and
	 * shown via LoginStateCode.GetDes.
	 */
	protected static final int RESULT_ENTER_MAIN = -555;
	/**
	 * Sent as both user name and password for a local login.
	 */
	public static final String NO_LOGIN_USER = "nologinuser";
	public static final String NO_LOGIN_USER_ID = "nologinuser";

	/**
	 * Created on the first doLogin; the handlers dismiss it without a null check, so they must
	 * only receive messages after doLogin has run.
	 */
	private LoadingDialog loadingDialog;

	/**
	 * Overwritten by doLogin with the typed name or NO_LOGIN_USER, then read by onDeviceListResult
	 * and Config.InitUserDir.
	 */
	private String userName;
	private String password;
	private String imsi;

	public EditText userNameInput;
	public EditText passwordInput;
	public CheckBox rememberPwdBox;
	public CheckBox autoLoginBox;
	public TextView forgetPasswordLink;

	private AppMain appMain;
	/**
	 * Set by loginServer and read later in onDeviceListResult to decide whether stored credentials
	 * are blanked.
	 */
	private boolean isLocalLogin;
	UserInfo userInfo;

	/**
	 * Dismisses the dialog first, then either starts PushService, opens AcMain, or toasts the
	 * described error.
	 */
	@SuppressLint("HandlerLeak")
	private Handler enterHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			loadingDialog.dismiss();
			if(msg.what == RESULT_START_PUSH){
				// 开启Service
				Intent serviceIntent = new Intent(AcLogin.this,PushService.class);
				startService(serviceIntent);
			}else if(msg .what ==RESULT_ENTER_MAIN){
				// 跳转到主界面
				Intent intent = new Intent(AcLogin.this, AcMain.class);
				startActivity(intent);
				finish();
			}else{
				String des = LoginStateCode.GetDes(msg.what, AcLogin.this);
				System.out.println("登陆失败:"+des);
				Show.toast(AcLogin.this, des);
			}
			
		}
	};

	@SuppressLint("HandlerLeak")
	private Handler loginResultHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			onLoginResult(msg);
		}
	};
	
	@SuppressLint("HandlerLeak")
	private Handler deviceListHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			loadingDialog.dismiss();
			onDeviceListResult(msg);
		}
		
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.login);

		appMain = (AppMain) getApplication();

		// Must run before loadUserInfo, which writes into these views.
		initViews();

		loadUserInfo();
		
		// Started on every creation of this screen, before any login attempt.
		appMain.getPlayerManager().start();
	}

	void initViews() {

		userNameInput = findViewById(R.id.etUser);
		passwordInput = findViewById(R.id.etPwd);
		rememberPwdBox = findViewById(R.id.btnRePwd);
		autoLoginBox = findViewById(R.id.btnAutoLogin);

		findViewById(R.id.btnLogin).setOnClickListener(this);
		findViewById(R.id.btnLocal).setOnClickListener(this);
		findViewById(R.id.btn_Forget).setOnClickListener(this);
		findViewById(R.id.btn_AP).setOnClickListener(this);
		findViewById(R.id.btnReg).setOnClickListener(this);
		findViewById(R.id.btnPwd).setOnClickListener(this);
		

		forgetPasswordLink = findViewById(R.id.btn_Forget);
		// setFlags replaces all paint flags with underline only, which is why anti-aliasing is
		// re-enabled on the next line.
		forgetPasswordLink.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); // 下划线
		forgetPasswordLink.getPaint().setAntiAlias(true);// 抗锯齿

		TextView apTip = findViewById(R.id.btn_AP);
		apTip.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); // 下划线
		apTip.getPaint().setAntiAlias(true);// 抗锯齿
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		
		case R.id.btnReg:{
			Intent intent = new Intent(this,AcRegister.class);
			this.startActivity(intent);
			break;
		}
		case R.id.btnPwd:{
			Intent intent = new Intent(this,AcChangPassword.class);
			this.startActivity(intent);
			break;
		}
		// 本地登入
		case R.id.btnLocal: {
			doLogin(true);

			break;
		}

		// 登入
		case R.id.btnLogin: {

			doLogin(false);

			break;
		}

		// 忘记密码
		case R.id.btn_Forget: {
			Intent forgetIntent = new Intent(this, AcForgetPassword.class);
			String user = userNameInput.getText().toString().trim();
			forgetIntent.putExtra("user", user);
			startActivity(forgetIntent);
			break;
		}

		case R.id.btn_AP: {
			Intent apListIntent = new Intent(this, AcApList.class);
			startActivity(apListIntent);
			break;
		}

		default:
			break;
		}

	}

	void loadUserInfo() {
		// These static paths are what saveUserInfo later writes to, so loadUserInfo must run
		// before any save.
		AppConfig.configPath = "//data//data//" + getPackageName()
				+ "//config.xml";
		AppConfig.listPath = "//data//data//" + getPackageName() + "//list.xml";
		// Stays true only when the config file is empty or missing; in that case both checkboxes
		// default to checked.
		boolean isEmpty = true;

		String configInfo = FileUtils.readFile(AppConfig.configPath);

		if (!TextUtils.isEmpty(configInfo)) {

			userInfo = JSON.parseObject(configInfo, UserInfo.class);
			Log.d("parseArray", "parseArray size:" + userInfo);
			if (userInfo != null) {
				appMain.setUserInfo(userInfo);
			}else{
				userInfo = new UserInfo();
			}
			isEmpty = false;
		} else {
			userInfo = new UserInfo();
		}
		userName = userInfo.userName;
		password = userInfo.password;

		// 使输入焦点在末尾
		userNameInput.setText(userName);
		CharSequence text = userNameInput.getText();
		if (text instanceof Spannable) {
			Spannable spanText = (Spannable) text;
			Selection.setSelection(spanText, text.length());
		}
		// Example: first launch with no file gives remember and auto checked with an empty
		// password; a stored record with remember off unchecks the box and leaves the password
		// blank.
		if (userInfo.isRemenber()) {
			rememberPwdBox.setChecked(true);
			passwordInput.setText(password);
		} else {
			rememberPwdBox.setChecked(isEmpty ? true : userInfo.isRemenber());
		}
		autoLoginBox.setChecked(isEmpty ? true : userInfo.isAuto);

		// A non-empty cached IMSI is used as is; a null or empty one is read through
		// SettingsLoader.getImsi.
		if (AppConfig.cachedImsi != null) {
			if (!AppConfig.cachedImsi.equals("")) {
				imsi = AppConfig.cachedImsi;
			} else {
				// The permission result is only logged, and getImsi runs right away without
				// waiting for it.
				if (SettingsLoader.hasPermission(this,Manifest.permission.READ_PHONE_STATE)) {
					RxPermissions permissionRequester = new RxPermissions(this);
					permissionRequester.request(Manifest.permission.READ_PHONE_STATE)
					.subscribe(new Consumer<Boolean>() {

						@Override
						public void accept(Boolean granted) throws Exception {
							if(granted){
								 Log.d("PermissionResult","android.permission.READ_PHONE_STATE is granted.");
							}else{
								 Log.d("PermissionResult","android.permission.READ_PHONE_STATEis denied.");
							}
						}
					});
				}
				imsi = SettingsLoader.getImsi(this);
			}
		} else {

			if (SettingsLoader.hasPermission(this,Manifest.permission.READ_PHONE_STATE)) {
				RxPermissions permissionRequester = new RxPermissions(this);
				permissionRequester.request(Manifest.permission.READ_PHONE_STATE)
						.subscribe(new Consumer<Boolean>() {

							@Override
							public void accept(Boolean granted) throws Exception {
								if(granted){
									Log.d("PermissionResult","android.permission.READ_PHONE_STATE is granted.");
								}else{
									Log.d("PermissionResult","android.permission.READ_PHONE_STATEis denied.");
								}
							}
						});
			}
			imsi = SettingsLoader.getImsi(this);// 获取手机的imsi
		}
		// The IMSI is written into the record and handed to the application even when a parsed
		// record was already set above.
		userInfo.imsi = imsi;
		appMain.setUserInfo(userInfo);
	}

	/**
	 * Local login skips all checks; otherwise an empty name or password stops with a toast. Text
	 * is not trimmed, so spaces pass.
	 */
	public boolean validateInput(boolean isLocalLogin) {

		if (!isLocalLogin) {

			if (TextUtils.isEmpty(userNameInput.getText().toString())) {
				Show.toast(this, R.string.Enter_LoginName);
				return false;
			}

			if (TextUtils.isEmpty(passwordInput.getText().toString())) {
				Show.toast(this, R.string.Enter_LoginPassword);
				return false;
			}

		}

		return true;
	}

	/**
	 * Validation and network checks return before the dialog is shown, so no dismiss is needed on
	 * those paths.
	 */
	public void doLogin(boolean isLocal) {

		if (!validateInput(isLocal)) {
			return;
		}

		if (!NetworkUtils.isNetworkAvailable(this)) {
			Show.toast(this, R.string.net_error);
			return;
		}

		if (loadingDialog == null) {
			loadingDialog = new LoadingDialog(this);
			loadingDialog.setMessage(R.string.wait);
			loadingDialog.setCanceledOnTouchOutside(false);
		}
		loadingDialog.show();
		

		String serverAddress = AppConfig.serverAddress;
		int serverPort = AppConfig.serverPort;
		// Local login replaces both credentials with NO_LOGIN_USER, so InitUserDir later gets that
		// name too.
		userName = isLocal ? NO_LOGIN_USER : userNameInput.getText().toString();

		String pwd = isLocal ? NO_LOGIN_USER : passwordInput.getText()
				.toString();
		loginServer(serverAddress, serverPort, userName, pwd,isLocal);
	}

	// 登录服务器
	public void loginServer(String serverAddress, int serverPort,
			String userName, String password,boolean isLocalLogin) {
		
		this.isLocalLogin = isLocalLogin;

		ClientCore clientCore = ClientCore.getInstance();
		// Both branches send the same request with an empty first argument; local mode only adds
		// setLocalList(true) beforehand.
		if (isLocalLogin) {
			clientCore.setLocalList(true);
			clientCore.loginServerAtUserId("", userName, password, loginResultHandler);
		} else {
			clientCore.loginServerAtUserId("", userName, password,
					loginResultHandler);
		}
	}
	
	//保存用户登录信息
	private void saveUserInfo(UserInfo userInfo){
		// Overwrites the whole config file with the record's JSON.
		String jsonString = JSON.toJSONString(userInfo);
		FileUtils.writeFile(AppConfig.configPath, jsonString);
	}

	// 处理登录登陆结果
	public void onLoginResult(Message msgRet) {
		
		ClientCore clientCore = appMain.getClientCore();
		// A null obj or header means no usable reply; msg.what is logged instead of a code.
		ResponseCommon loginInfo = (ResponseCommon) msgRet.obj;
		
		if (loginInfo != null && loginInfo.h != null) {
			
			if (loginInfo.h.e == 200) {
				String userID = "";
				// The local flag comes from the response rather than the isLocalLogin field; the
				// dialog stays open until deviceListHandler fires.
				clientCore.getNodeList(loginInfo.isLocalLogin, userID, 0, 0, deviceListHandler);
				String clientId = PushManager.getInstance().getClientid(this);
				if (!TextUtils.isEmpty(clientId)){
					int sdkType = 1;
					// phoneType is 2 when StorageUtil.isWifi returns true, otherwise 1.
					int phoneType = StorageUtil.isWifi(this)?2:1;
					int pushUserId = 1;
					int nodeId=0;
					int timeAdd=0;
					// The push registration result is only logged; login continues whether it
					// succeeds or not.
					clientCore.setUserPush(sdkType,phoneType,clientId,pushUserId,nodeId,timeAdd,new Handler() {
						
						@Override
						public void handleMessage(Message msg) {
							ResponseCommon result =(ResponseCommon) msg.obj;
							if(result==null||result.h==null||result.h.e!=200){
								Log.i("setUserPush","设置用户推送失败");
							}else{
								Log.i("setUserPush","设置用户推送成功");
							}
						}
					});
				}

			} else if (loginInfo.h.e == 406) {
				loadingDialog.dismiss();
				Log.e("loginServerAtUserId", "登录失败! 用户名错误");
				Show.toast(this,R.string.NPC_D_MPI_MON_ERROR_USERID_ERROR );
			} else if(loginInfo.h.e == 512){
				loadingDialog.dismiss();
				Log.e("loginServerAtUserId", "密码错误");
				Show.toast(this, R.string.NPC_D_MPI_MON_ERROR_USERPWD_ERROR);
			}else{
				loadingDialog.dismiss();
				Log.e("loginServerAtUserId", "登录失败!code=" + loginInfo.h.e);
				Show.toast(this, R.string.NPC_D_MPI_MON_ERROR_EXEC_ORDER_CALL_FAIL);
			}
		}else{
			loadingDialog.dismiss();
			Log.e("loginServerAtUserId", "登录失败! error=" + msgRet.what);
			Show.toast(this, R.string.NPC_D_MPI_MON_ERROR_EXEC_ORDER_CALL_FAIL);
		}
	}

	void onDeviceListResult(Message msgRet) {
		ResponseDevList nodeInfo = (ResponseDevList) msgRet.obj;
		if (nodeInfo != null && nodeInfo.h != null ) {
			if(nodeInfo.h.e == 200){
				
				List<DevItemInfo> nodes = nodeInfo.b.nodes;
				List<PlayNode> playNodes = new ArrayList<PlayNode>();
				for(int i = 0; i < nodes.size(); i++){
					
					DevItemInfo devItem = nodes.get(i);
					// Null entries are skipped, so playNodes can be shorter than nodes while
					// preConnectDev still receives the full list.
					if(devItem==null){
						continue;
					}
					playNodes.add(PlayNode.ChangeData(devItem));
				}
				
				DeviceListCache.saveNodes(playNodes);
				
				appMain.setPlayNodes(playNodes);

				ClientCore.getInstance().preConnectDev(nodes, 10);
				
				// The password is read from the input field again, and local login stores empty
				// user and password.
				UserInfo info = new UserInfo(AppConfig.serverAddress,isLocalLogin?"":userName,isLocalLogin?"":passwordInput.getText().toString ()
						,imsi,AppConfig.serverPort,isLocalLogin);
				info.isRemenber = rememberPwdBox.isChecked();
				info.isAuto = autoLoginBox.isChecked();
				appMain.setUserInfo(info);
				// With remember or auto checked the full record including password is saved;
				// otherwise the file gets an empty password while the application keeps the typed
				// one. Example: both unchecked, typed "p": appMain holds "p", config.xml holds "".
				if (info.isRemenber || info.isAuto) {
					saveUserInfo(info);
				} else {
					UserInfo storedInfo = new UserInfo(AppConfig.serverAddress,isLocalLogin?"":userName,""
							,imsi,AppConfig.serverPort,isLocalLogin);
					storedInfo.isRemenber = info.isRemenber;
					storedInfo.isAuto = info.isAuto;
					saveUserInfo(storedInfo);
				}
				Config.InitUserDir(AppConfig.serverAddress, userName, "");
				// Queued for enterHandler, which dismisses the dialog and starts PushService after
				// this method returns.
				enterHandler.sendEmptyMessage(RESULT_START_PUSH);
				
				// AcMain is opened directly here rather than through RESULT_ENTER_MAIN.
				startActivity(new Intent(AcLogin.this, AcMain.class));
				finish();
			
			}else{
				// No navigation on failure; the dialog was already dismissed by deviceListHandler,
				// so the user can retry.
				Log.e("getNodeList", "获取设备列表失败!code=" + nodeInfo.h.e);
				Show.toast(this, R.string.get_device_failed);
			}
		} else {
			Log.e("getNodeList", "获取设备列表失败! error=" + msgRet.what);
			Show.toast(this, R.string.get_device_failed);
		}
	
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The key code is read but not used; every key goes to the default Activity handling.
		event.getKeyCode();
		return super.onKeyDown(keyCode, event);
	}
	
}
