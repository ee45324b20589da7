/*
 * Registration form that checks user name, password, confirmation and email, then sends the
 * account to the server through ClientCore. onClick runs the checks in a fixed order and stops at
 * the first failure, showing a field error or a toast. Only when every check passes does it show a
 * loading dialog and call registerUser. The server reply arrives in a Handler that dismisses that
 * dialog and, on success, returns the user name to the caller with RESULT_OK before finishing.
 */
package com.Belnolia;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.Belnolia.entity.Show;
import com.Belnolia.utils.LoadingDialog;
import com.Player.Core.PlayerClient;
import com.Player.web.response.ResponseCommon;
import com.Player.web.websocket.ClientCore;
import com.umeye.PVMSPRO.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 注册帐号页
 */
public class AcRegister extends Activity implements View.OnClickListener {
    public String username;
    public String password;
    public String nickname;
    public String email;
    public String confirmPassword;
    public EditText usernameInput;
    public EditText passwordInput;
    public EditText emailInput;
    public EditText confirmPasswordInput;
    AppMain appMain;

    public static int retryCount = 3;
    private PlayerClient playerClient;
    private TextView privacyLink;
    private CheckBox agreeCheckBox;
    private LoadingDialog progressDialog;
    /**
     * Mirrors the agreement checkbox; registration is refused while it is false.
     */
    private boolean isAgreed = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_register);
        appMain = (AppMain) getApplication();
        usernameInput = findViewById(R.id.username);
        passwordInput = findViewById(R.id.passwd);
        confirmPasswordInput = findViewById(R.id.surepwd);
        emailInput = findViewById(R.id.email);
        privacyLink = findViewById(R.id.tv_show_privacy);
        // Underlines the privacy link text by setting the paint flag directly.
        privacyLink.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        privacyLink.setOnClickListener(this);
        agreeCheckBox = findViewById(R.id.ck_register_sure);

        agreeCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    isAgreed = true;
                } else {
                    isAgreed = false;
                }
            }
        });

        playerClient = new PlayerClient();
        findViewById(R.id.back_btn).setOnClickListener(this);
        findViewById(R.id.cancel_btn).setOnClickListener(this);
        findViewById(R.id.ok_btn).setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_btn:
                finish();
                break;
            case R.id.cancel_btn:
                finish();
                break;

            case R.id.ok_btn:

                username = usernameInput.getText().toString();
                password = passwordInput.getText().toString();
                email = emailInput.getText().toString();
                confirmPassword = confirmPasswordInput.getText().toString();
                // Checks run in this order, and only the first failure is reported: empty email,
                // agreement not ticked, any empty name or password field, password under 6
                // characters, mismatched confirmation, then email format. For example, with every
                // field filled and the box ticked but password abc12, the length check fires
                // before the match check is reached.
                if (TextUtils.isEmpty(email)) {
                    emailInput.setError(getString(R.string.email_error));
                    emailInput.requestFocus();
                } else if (!isAgreed) {
                    Show.toast(this, getResources().getString(R.string.privacy_hint));
                    agreeCheckBox.requestFocus();
                } else if (TextUtils.isEmpty(username) || TextUtils.isEmpty(password) || TextUtils.isEmpty(confirmPassword)) {
                    Show.toast(AcRegister.this, R.string.noempty_username);
                } else if (password.length() < 6) {
                    // Shows the length hint followed by the minimum, 6.
                    passwordInput.setError(getResources().getString(R.string.pass_length_less)
                            + " " + 6);
                    passwordInput.requestFocus();
                } else if (!confirmPassword.equals(password)) {
                    confirmPasswordInput.setError(getResources().getString(R.string.password_error1));
                    confirmPasswordInput.requestFocus();
                } else if (!isValidEmail(email)) {
                    emailInput.setError(getString(R.string.email_error));
                    emailInput.requestFocus();
                } else {
                    // The dialog is created once and reused on later attempts; registerUser
                    // dismisses it when the reply arrives.
                    if (progressDialog == null) {
                        progressDialog = new LoadingDialog(this);
                    }
                    progressDialog.show();
                    registerUser(username, password, email, "", "", "");
                }
                break;
            case R.id.tv_show_privacy:
                startActivity(new Intent(AcRegister.this, AcProtocol.class));
                break;
            default:
                break;
        }
    }

    public static boolean isValidEmail(String email) {
        String check = "^[a-zA-Z0-9]([\\w\\.+-]*[a-zA-Z0-9])?@[a-zA-Z0-9]([\\w\\.-]*[a-zA-Z0-9])?\\.[a-zA-Z][a-zA-Z\\.]*[a-zA-Z]$";
        Pattern regex;
        Matcher matcher;
        if (!TextUtils.isEmpty(check)) {
            regex = Pattern.compile(check);
            matcher = regex.matcher(email);
            return matcher.matches();
        } else {
            return false;
        }
    }


    /**
     * The three trailing extras are passed as given; onClick passes empty strings. new Handler()
     * binds to the calling thread's looper, so the reply runs on the UI thread when this is called
     * from onClick. The callback dismisses progressDialog, so that dialog must already exist.
     */
    public void registerUser(final String username, String password,
                             String email, String extra1, String extra2, String extra3) {
        ClientCore.getInstance().registeredUser(username, password, email,
                extra1, extra2, extra3, new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        progressDialog.dismiss();
                        ResponseCommon response = (ResponseCommon) msg.obj;
                        // A missing response or header counts as failure, and msg.what is logged
                        // instead of a server code.
                        if (response != null && response.h != null) {
                            // Code 200 counts as success, 409 as a user name that is already
                            // taken, and any other code as a general failure logged with its
                            // value.
                            if (response.h.e == 200) {
                                Show.toast(AcRegister.this, R.string.Register_Success);
                                Intent intent = new Intent();
                                // The registered name goes back to the caller in the name extra
                                // together with RESULT_OK.
                                intent.putExtra("name", username);
                                setResult(Activity.RESULT_OK, intent);
                                finish();
                            } else if (response.h.e == 409) {
                                Show.toast(AcRegister.this, R.string.user_name_already_exists);
                            } else {
                                Log.e("registeredUser", "注册失败!code=" + response.h.e);
                                Show.toast(AcRegister.this, R.string.registration_f);
                            }
                        } else {
                            Log.e("registeredUser", "注册失败! error=" + msg.what);
                            Show.toast(AcRegister.this, R.string.registration_f);
                        }
                    }
                });
    }
}
