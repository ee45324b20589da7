package com.Belnolia.task;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.Belnolia.AcLogin;
import com.Belnolia.AppMain;
import com.Belnolia.entity.UserInfo;
import com.Belnolia.fragment.LocalPhotoFragment;
import com.Belnolia.fragment.LocalVideoFragment;
import com.Belnolia.utils.AppConfig;
import com.Belnolia.utils.FileUtils;
import com.Belnolia.utils.LoadingDialog;
import com.Player.web.websocket.ClientCore;
import com.alibaba.fastjson.JSON;
import com.umeye.PVMSPRO.R;

import java.io.File;

/**
 * Logs the user out to the login screen, or exits the app entirely when exitApp is set.
 */
public class LogoutTask {
	private Activity activity;
	LoadingDialog dialog;
	boolean exitApp;
	
	public LogoutTask(Activity activity,boolean exitApp) {
		this.activity = activity;
		this.exitApp=exitApp;
	}
	
	/**
	 * 注销
	 */
	public void logout() {
		// Both local media lists are marked for reload on either path.
		LocalVideoFragment.needsReload=true;
		LocalPhotoFragment.needsReload=true;
		// Exiting skips the server logout and leaves the user info file untouched.
		if (exitApp) {
			activity.finish();
			android.os.Process.killProcess(android.os.Process.myPid());
		} else {
			dialog = new LoadingDialog(activity);
			dialog.setMessage(R.string.wait);
			dialog.show();

			AppMain app = (AppMain) activity.getApplication();
			ClientCore core = app.getClientCore();
			// Cached play nodes are cleared before the server logout starts.
			app.getPlayNodes().clear();

			String data = FileUtils.readFile(AppConfig.configPath);
			// A missing or empty user info file goes straight to the server logout.
			if(!TextUtils.isEmpty(data)) {
				UserInfo user = JSON.parseObject(data, UserInfo.class);
				if(user!=null) {
					if(user.isLocalMode())// 本地模式删除用户信息文件
					{
						File f = new File(AppConfig.configPath);
						try {
							f.delete();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					else {
						// Account mode keeps the file and rewrites it with isLogout set, so the
						// other saved fields stay.
						user.isLogout=true;
						saveUserInfo(user);
					}
				}
			}

			core.logoutServer(1, new Handler() {
				@Override
				public void handleMessage(Message msg) {
					// The login screen opens with the "Logout" extra whatever the server replies.
					dialog.dismiss();
					activity.startActivity(new Intent(activity, AcLogin.class).putExtra("Logout", true));
					activity.finish();
				}
			});
		}
	}

	private void saveUserInfo(UserInfo userInfo) {
		String userJson = JSON.toJSONString(userInfo);
		FileUtils.writeFile(AppConfig.configPath, userJson);
	}

}
