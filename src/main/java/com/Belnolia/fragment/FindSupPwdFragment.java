/*
 * Recovers a device's administrator password from a QR code. A button starts a QR scan, first
 * asking for camera permission if the stored state says that is needed. handleScanResult then
 * decrypts and parses the scanned text, strips separators from the MAC and asks ClientCore for the
 * password. Depending on the code's type, the reply shows the password itself or a note that it
 * was sent by email or by message.
 */
package com.Belnolia.fragment;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.Belnolia.AppMain;
import com.Belnolia.CustomCaptureActivity;
import com.Belnolia.entity.DevQRCodeInfo;
import com.Belnolia.entity.Show;
import com.Belnolia.slidingmenu.lib.SlidingMenu;
import com.Belnolia.utils.JsonParser;
import com.Belnolia.utils.LoadingDialog;
import com.Belnolia.utils.StorageUtil;
import com.Player.Core.Utils.LogUtil;
import com.Player.web.response.ResponseDeviceSuperPasswordInfo;
import com.Player.web.websocket.ClientCore;
import com.Player.web.websocket.QrcodeEncUtil;
import com.google.zxing.integration.android.IntentIntegrator;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.umeye.PVMSPRO.R;

/**
 * 管理员密码获取界面
 */
public class FindSupPwdFragment extends Fragment implements View.OnClickListener {

    private View rootView;
    private SlidingMenu slidingMenu;
    private TextView resultText;
    LoadingDialog loadingDialog;

    public AppMain app;


    private Activity activity;
    /**
     * Static, so a grant recorded by one instance carries over to later instances in the same
     * process; onCreate reloads it from StorageUtil each time.
     */
    private static int cameraPermission = -100;  //相机权限状态 1:可直接扫码  0:需请求权限
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // activity, app and loadingDialog are set here, so handleScanResult relies on onCreate
        // having run.
        activity = getActivity();
        app = (AppMain) activity.getApplicationContext();
        loadingDialog = new LoadingDialog(getActivity());
        super.onCreate(savedInstanceState);
        cameraPermission = StorageUtil.getPermissionState(getActivity(), Manifest.permission.CAMERA);
        Log.i("slide", "JobFragment--onCreate");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        if (rootView == null) {
            initViews(inflater, container);
        }

        // A view can have only one parent, so the cached root is detached from its previous
        // container before it is returned.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
            Log.i("slide", "JobFragment-removeView");
        }
        return rootView;
    }

    private void initViews(LayoutInflater inflater, ViewGroup container) {
        rootView = inflater.inflate(R.layout.fragment_find_sup_pwd, container, false);

        View menuBtn = rootView.findViewById(R.id.menu_btn);
        // The menu button is wired only if setSlidingMenu ran before the view was first built;
        // otherwise it is hidden, and because the view is cached a later setSlidingMenu does not
        // bring it back.
        if (slidingMenu != null) {
            menuBtn.setOnClickListener(this);

        } else {
            menuBtn.setVisibility(View.GONE);
        }
        resultText = rootView.findViewById(R.id.tv_result);
        rootView.findViewById(R.id.bt_find_sup_pwd).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("PermissionResult","CameraPermissionState = "+cameraPermission);
                // State 1 scans at once, state 0 asks for camera permission first, and any other
                // value only shows a note.
                if (cameraPermission == 1) {
                    // The scan accepts QR codes only and runs through CustomCaptureActivity on
                    // camera 0, with a beep, the barcode image kept and no prompt text.
                    new IntentIntegrator(getActivity()).setCaptureActivity(CustomCaptureActivity.class).setDesiredBarcodeFormats(IntentIntegrator.QR_CODE).setPrompt("").setCameraId(0).setBeepEnabled(true).setBarcodeImageEnabled(true).initiateScan();
                } else if (cameraPermission == 0) {
                    RxPermissions requester = new RxPermissions(getActivity());
                    requester.request(Manifest.permission.CAMERA).subscribe(new io.reactivex.functions.Consumer<Boolean>() {
                        @Override
                        public void accept(Boolean granted) throws Exception
                        {
                            if (granted) {

                                Show.toast(getActivity(), getResources().getString(R.string.permission_camera_note_2));
                                // Recording the grant lets later taps scan without asking again.
                                cameraPermission = 1;
                                new IntentIntegrator(getActivity()).setCaptureActivity(CustomCaptureActivity.class).setDesiredBarcodeFormats(IntentIntegrator.QR_CODE).setPrompt("").setCameraId(0).setBeepEnabled(true).setBarcodeImageEnabled(true).initiateScan();
                            } else {

                                Show.toast(getActivity(), getResources().getString(R.string.permission_camera_note_3));
                            }
                        }
                    });
                } else {

                    Show.toast(getActivity(), getResources().getString(R.string.permission_camera_note_1));
                }
            }
        });
    }

    public SlidingMenu getSlidingMenu() {
        return slidingMenu;
    }

    public void setSlidingMenu(SlidingMenu slidingMenu) {
        this.slidingMenu = slidingMenu;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.menu_btn:
                if (slidingMenu != null)
                    slidingMenu.toggle();
                break;
        }
    }
    @SuppressLint("HandlerLeak")
    public void handleScanResult(String result) {
        // The loading dialog is dismissed either by the reply handler or by the catch block below.
        loadingDialog.show();
        try {
            LogUtil.LOGE("dealScanResult result: " + result);
            String decryptResult = QrcodeEncUtil.decrypt(result);
            LogUtil.LOGE("dealScanResult decryptResult: " + decryptResult);
            // A failed decryption or JSON parse, or a code without a MAC, throws into the catch
            // block, which shows qr_code_parsing_error.
            final DevQRCodeInfo qrCodeInfo = JsonParser.getInstance().fromJson(decryptResult, DevQRCodeInfo.class);

            // Dashes and then colons are removed, so "12-34:56" becomes "123456".
            qrCodeInfo.setMac(qrCodeInfo.getMac().replaceAll("-", ""));
            qrCodeInfo.setMac(qrCodeInfo.getMac().replaceAll(":", ""));

            /**
             * 获取管理员密码，或者发送到邮箱或者手机
             */
            ClientCore.getInstance().getDeviceSuperPasswordInfo(qrCodeInfo.getType(), qrCodeInfo.getMac(),
                    qrCodeInfo.getTime(),qrCodeInfo.getEmail(),qrCodeInfo.getArea(),qrCodeInfo.getPhone(),
                    new Handler() {
                        // A Handler built without arguments binds to the calling thread's Looper,
                        // so handleScanResult must be called on a thread that has one, such as the
                        // main thread, and the reply arrives on that thread.
                        @Override
                        public void handleMessage(Message msg) {
                            super.handleMessage(msg);
                            loadingDialog.dismiss();
                            ResponseDeviceSuperPasswordInfo respDeviceSuperPassword = (ResponseDeviceSuperPasswordInfo) msg.obj;
                            // A reply counts as failed when it is missing, has no header, has a
                            // header code e other than 200, or has no body.
                            if (null == respDeviceSuperPassword || null == respDeviceSuperPassword.h || respDeviceSuperPassword.h.e != 200 || null == respDeviceSuperPassword.b) {
                                resultText.setText(R.string.get_pwd_send_failed);
                            } else {
                                // Type 0 shows the password, types 1 and 2 show that it was sent
                                // by email or by message, and any other type leaves the text
                                // unchanged.
                                if (qrCodeInfo.getType() == 0) {
                                    resultText.setText(respDeviceSuperPassword.b.super_password);
                                } else if (qrCodeInfo.getType() == 1) {
                                    resultText.setText(R.string.sup_pwd_send_email);
                                } else if (qrCodeInfo.getType() == 2) {
                                    resultText.setText(R.string.sup_pwd_send_message);
                                }
                            }

                        }

                    }
            );
        } catch (Exception e) {
            // Only failures raised before the request is sent are caught here; errors inside the
            // reply handler happen later and are not caught.
            e.printStackTrace();
            resultText.setText(R.string.qr_code_parsing_error);
            loadingDialog.dismiss();
        }
    }
}
