/*
 * Password-recovery screen: the user name, prefilled from the "user" extra, is sent in
 * ClientCore's reset request. A reply with header code 200 shows a dialog saying a reset email was
 * sent, then closes the screen; other replies show a failure toast. resultHandler offers a
 * separate path keyed on what == 1, which reads its error from the player client.
 */
package com.Belnolia;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import com.Belnolia.entity.Show;
import com.Belnolia.utils.LoadingDialog;
import com.Belnolia.utils.StorageUtil;
import com.Player.Core.PlayerClient;
import com.Player.web.response.ResponseCommon;
import com.Player.web.websocket.ClientCore;
import com.umeye.PVMSPRO.R;

public class AcForgetPassword extends Activity implements View.OnClickListener{
	String account;
	EditText userEdit;
	String user;
	private AppMain app;
	private PlayerClient playerClient;
	/**
	 * Dismisses progressDialog first in every case. Outcome 1 shows the email dialog built from
	 * the current text of the field. Any other value logs the player client's last error and shows
	 * the failure toast.
	 */
	public Handler resultHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			progressDialog.dismiss();
			if (1 == msg.what) {
				String message = String.format(getString(R.string.send_email), userEdit.getText().toString());
				new AlertDialog.Builder(AcForgetPassword.this)
				.setMessage(message)
				.setPositiveButton(R.string.positive, new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				}).show();
			} else {
				Log.d("GetLastErrorEx","GetLastErrorEx:"+playerClient.GetLastErrorEx());
				Show.toast(AcForgetPassword.this, R.string.find_pwd_failed);
			}
		}
	};
	private LoadingDialog progressDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_forget_password);
		Intent intent = getIntent();
		user = intent.getStringExtra("user");
		userEdit = findViewById(R.id.et_user);
		
		if(!TextUtils.isEmpty(user)) {
			userEdit.setText(""+user);
		}
		findViewById(R.id.back_btn).setOnClickListener(this);
		findViewById(R.id.btn_find_pass).setOnClickListener(this);
		
		app = (AppMain) getApplicationContext();
		playerClient = app.getPlayerClient();
		progressDialog = new LoadingDialog(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()) 	{
		case R.id.back_btn :
			this.finish();
			break;
		case R.id.btn_find_pass:
			final String user = userEdit.getText().toString();			
			// Kept in the field so that showResetEmailDialog, which runs later from the reply,
			// names the user that was actually submitted.
			this.user = user;
			if(TextUtils.isEmpty(user)) {
				Show.toast(this, R.string.UserNameEmpty);
			}
			else {
				progressDialog.setMessage(R.string.Retrieve_Password);
				progressDialog.show();
				// The language argument is 2 when StorageUtil.isEnglish reports English and 1
				// otherwise.
				ClientCore.getInstance().resetUserPassword(user, StorageUtil.isEnglish(AcForgetPassword.this) ? 2 : 1, 
						new Handler() {
							@Override
							public void handleMessage(Message msg) {
								// Every reply path dismisses the dialog before deciding. A null
								// response or header, or any code other than 200, shows
								// find_pwd_failed.
								progressDialog.dismiss();
								ResponseCommon responseCommon = (ResponseCommon) msg.obj;
								if (null == responseCommon ||null == responseCommon.header) {
									Log.e("resetUserPassword","发送重置密码失败! error="+msg.what);
									Show.toast( AcForgetPassword.this, R.string.find_pwd_failed );
								} else {
									int code = responseCommon.header.code;
									if ( code == 200 ) {
										showResetEmailDialog();
									} else {
										Log.e("resetUserPassword","发送重置密码失败!code="+code);
										Show.toast( AcForgetPassword.this, R.string.find_pwd_failed );
									}
								}
								super.handleMessage(msg);
							}
						}
				);		
			}
			break;
		}
	}
	/**
	 * Formats send_email with the submitted user name; the positive button closes both the dialog
	 * and the activity.
	 */
	void showResetEmailDialog(){
		String message;
		message=String.format(this.getString(R.string.send_email), user);
		new AlertDialog.Builder(this)
		.setMessage(message)
		.setPositiveButton(R.string.positive, new android.content.DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				finish();
			}
		}).show();
	}
    
    @Override
    protected void onDestroy() {
    	super.onDestroy();
    }
}
