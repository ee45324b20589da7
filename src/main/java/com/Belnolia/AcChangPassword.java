/*
 * Password-change screen: after local checks, it sends the user name, the old password and the
 * confirmed new password to the ClientCore web service. The reply handler turns the response into
 * MSG_PASSWORD_CHANGED or MSG_CHANGE_FAILED and passes it to messageHandler. messageHandler closes
 * the progress dialog and reports the outcome. On success it also stores the new password in the
 * app's user info, opens the login screen, and closes this screen and the main screen.
 */
package com.Belnolia;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.Belnolia.entity.Show;
import com.Belnolia.utils.LoadingDialog;
import com.Player.web.response.ResponseCommon;
import com.Player.web.websocket.ClientCore;
import com.umeye.PVMSPRO.R;

public class AcChangPassword extends Activity implements View.OnClickListener,View.OnFocusChangeListener {
	
	private ImageView backButton;
	private EditText usernameEdit;
	private EditText oldPasswordEdit;
	private EditText newPasswordEdit;
	private EditText confirmPasswordEdit;
	private Button okButton;
	
	LoadingDialog progressDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app = (AppMain)getApplicationContext();
		this.setContentView(R.layout.ac_change_password);
		this.backButton = this.findViewById(R.id.back_btn);
		usernameEdit = findViewById(R.id.username);
		oldPasswordEdit = this.findViewById(R.id.oldpasswd);
		newPasswordEdit = this.findViewById(R.id.newpasswd);
		confirmPasswordEdit = this.findViewById(R.id.surepwd);
		this.backButton.setOnClickListener(this);
		oldPasswordEdit.setOnFocusChangeListener(this);
		newPasswordEdit.setOnFocusChangeListener(this);
		confirmPasswordEdit.setOnFocusChangeListener(this);
		okButton = findViewById(R.id.ok_btn);
		findViewById(R.id.cancel_btn).setOnClickListener(this);
		okButton.setOnClickListener(this);
		progressDialog = new LoadingDialog(this);
		progressDialog.setMessage(R.string.Password_changing);
	}
	@Override
	protected void onResume() {
		super.onResume();
	}


	@SuppressLint("HandlerLeak")
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.back_btn: this.finish(); break;
			case R.id.cancel_btn:
				finish();
				break;
		case R.id.ok_btn:
			// Checks run in order: user name, then new password, then match; the old password is
			// never checked for emptiness. Example: new "abc" with confirm "abd" fails the match
			// and shows Password_not_same without sending any request.
			if(TextUtils.isEmpty(usernameEdit.getText().toString())) {
				Show.toast(this, R.string.UserNameEmpty);
			}
			else {
				if(TextUtils.isEmpty(newPasswordEdit.getText().toString())) {
					Show.toast(this, R.string.Password_empty);
				}
				else {
					if(newPasswordEdit.getText().toString().equals(confirmPasswordEdit.getText().toString())) {
						progressDialog.show();
						// The confirm field is sent as the new password; after the equality check
						// it holds the same text as the new field.
						ClientCore.getInstance().modifyUserPassword(usernameEdit.getText().toString(), 
								oldPasswordEdit.getText().toString(), confirmPasswordEdit.getText().toString(), 
								new Handler() {
								
								@Override
								public void handleMessage(Message msg) {
									
									// A missing response or header counts as failure and logs
									// msg.what, since no code is available. Only header code 200
									// counts as success.
									ResponseCommon responseCommon = (ResponseCommon) msg.obj;
									if (null == responseCommon ||null == responseCommon.header) {
										Log.e("modifyUserPassword","修改密码失败! error="+msg.what);
										messageHandler.sendEmptyMessage(MSG_CHANGE_FAILED);
									} else {
										int code = responseCommon.header.code;
										if ( code == 200 ) {
											messageHandler.sendEmptyMessage(MSG_PASSWORD_CHANGED);
										} else {
											Log.e("modifyUserPassword","修改密码失败!code="+code);
											messageHandler.sendEmptyMessage(MSG_CHANGE_FAILED);
										}
									}
									super.handleMessage(msg);
								}
							}
						);
					} else {
						Toast.makeText(this, this.getResources().getString(R.string.Password_not_same),Toast.LENGTH_SHORT).show();
					}
				}
			}
			break;
		}
	}
	AppMain app;
	/**
	 * MSG_CHANGE_FAILED and MSG_CHANGE_FAILED_ALT show the same failure toast. Any other what
	 * value, not only MSG_PASSWORD_CHANGED, takes the success branch.
	 */
	public static final int	 MSG_PASSWORD_CHANGED		= 2;
	public static final int     MSG_CHANGE_FAILED			= 3;
	public static final int     MSG_CHANGE_FAILED_ALT		= 4;
	@SuppressLint("HandlerLeak")
	Handler messageHandler = new Handler() {
		public void handleMessage(Message msg) {
			// Dismissed first so the progress dialog closes on every outcome.
			progressDialog.dismiss();
			if (msg.what == MSG_CHANGE_FAILED) {
				Toast.makeText(AcChangPassword.this, getResources().getString(R.string.Modify_pwd_failed), Toast.LENGTH_SHORT).show();
			} else if (msg.what == MSG_CHANGE_FAILED_ALT) {
				Toast.makeText(AcChangPassword.this, getResources().getString(R.string.Modify_pwd_failed), Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(AcChangPassword.this, getResources().getString(R.string.Modify_pwd_success), Toast.LENGTH_SHORT).show();
				
				app = (AppMain) getApplicationContext();
				// With no stored user info, the success toast still shows, but the screen stays
				// open and no return to login happens.
				if(app.getUserInfo() == null)
				return;
				app.getUserInfo().setPassword(confirmPasswordEdit.getText().toString());
				
				// Opens the login screen with isFromLogout set to true. AcMain.instance is also
				// finished when present, so the main screen from the current session is closed.
				Intent intent = new Intent(AcChangPassword.this,AcLogin.class);
				intent.putExtra("isFromLogout", true);
				startActivity(intent);
				AcChangPassword.this.finish();
				if(AcMain.instance != null){
					Activity a = (Activity)AcMain.instance;
					a.finish();
				}
			}
		}
	};
	/**
	 * No-op: the three password fields register this listener, but focus changes have no effect.
	 */
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
	}
}
