package com.Belnolia;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.Belnolia.entity.PlayNode;
import com.Belnolia.entity.Show;
import com.Belnolia.task.AddDeviceTask;
import com.Belnolia.task.DeleteDeviceTask;
import com.Belnolia.task.ModifyDeviceTask;
import com.Belnolia.utils.DeviceListCache;
import com.Belnolia.utils.LoadingDialog;
import com.Belnolia.utils.SearchDeviceInfo;
import com.Belnolia.view.CustomDialog;
import com.Player.Core.PlayerClient;
import com.Player.Source.TDevNodeInfor;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.umeye.PVMSPRO.R;

import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;

public class AcAddDevice
        extends Activity
        implements ViewPager.OnPageChangeListener, View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    static int cameraPermission = -100;
    public static final int MODE_SN = 4;
    public static final int MODE_IP = 5;
    private TDevNodeInfor deviceInfo;
    private Context activityContext;
    private LoadingDialog progressDialog;
    EditText snDeviceName;
    EditText snSerialNumber;
    EditText snUsername;
    EditText snPassword;
    CheckBox snSeniorCheck;
    View snPage;
    Button snSearchButton;
    EditText ipDeviceName;
    EditText ipAddress;
    EditText ipPort;
    EditText ipUsername;
    EditText ipPassword;
    CheckBox ipSeniorCheck;
    Button ipSearchButton;
    private TextView titleView;
    private ImageButton captureButton;
    AppMain app;
    List<PlayNode> nodes;
    boolean modifyMode;
    PlayNode editedNode;

    ViewPager pager;
    Button ipTabButton;
    Button snTabButton;
    View ipPage;
    private final int scanRequestCode = 2;
    private final int searchRequestCode = 3;
    List<View> pageViews = new ArrayList<>();

    int currentPage = 0;
    int initialPage = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.local_loginset);
        activityContext = this;
        modifyMode = getIntent().getBooleanExtra("isModify", false);
        // The result is stored in a static field shared by every instance and is read again only
        // when the scan button is tapped. Values: 1 granted, 0 requestable, -1 rationale case.
        cameraPermission = checkCameraPermission(this, "android.permission.CAMERA");
        app = (AppMain) getApplication();
        nodes = app.getPlayNodes();
        pager = findViewById(R.id.vp_add_device);
        ipTabButton = findViewById(R.id.ip_btn);
        snTabButton = findViewById(R.id.sn_btn);
        ipPage = LayoutInflater.from(this).inflate(R.layout.local_add_device_by_ip, null);
        snPage = LayoutInflater.from(this).inflate(R.layout.local_add_device_by_sn, null);
        // Page order is fixed: index 0 is the serial-number page and index 1 the IP page. The tab
        // buttons, onPageSelected and the submit dispatch all rely on these indexes.
        pageViews.add(snPage);
        pageViews.add(ipPage);
        pager.setAdapter(new DevicePagerAdapter());
        pager.setOnPageChangeListener(this);
        snTabButton.setOnClickListener(this);
        ipTabButton.setOnClickListener(this);
        bindSnPage(snPage);
        bindIpPage(ipPage);
        if (modifyMode) {
            ipTabButton.setEnabled(false);
            snTabButton.setEnabled(false);
            ipSearchButton.setVisibility(View.GONE);
            snSearchButton.setVisibility(View.GONE);
            titleView = findViewById(R.id.title_view);
            titleView.setText(getString(R.string.modify_dev_n));
            Button ipDeleteButton = ipPage.findViewById(R.id.delete_btn);
            ipDeleteButton.setVisibility(View.VISIBLE);
            ipDeleteButton.setOnClickListener(this);
            Button snDeleteButton = snPage.findViewById(R.id.delete_btn);
            snDeleteButton.setVisibility(View.VISIBLE);
            snDeleteButton.setOnClickListener(this);
            editedNode = (PlayNode) getIntent().getSerializableExtra("node");
            // Returning true consumes every touch, so the pager cannot be swiped while editing.
            // With both tabs disabled, the page chosen by fillFromNodeInfo stays fixed.
            pager.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return true;
                }
            });
            // Modify mode needs the "node" extra. A missing extra leaves editedNode null and this
            // call then fails.
            deviceInfo = TDevNodeInfor.changeToTDevNodeInfor(editedNode.getDeviceId(), editedNode.node.iConnMode);
            fillFromNodeInfo(deviceInfo);
        }
    }

    void fillFromNodeInfo(TDevNodeInfor nodeInfor) {
        Log.w("info", "设备名：" + nodeInfor.sNodeName + "厂商：" + nodeInfor.dwVendorId + ",设备类型：" + nodeInfor.devicetype + "，用户名:" + nodeInfor.pDevUser + ",UmeyeID :" + nodeInfor.pDevId + "，地址：" + nodeInfor.pAddress + "连接模式：" + nodeInfor.iConnMode + "码流：" + nodeInfor.streamtype + "通道数：" + nodeInfor.iChNo + ",端口：" + nodeInfor.devport);
        // Only direct and cloud connection modes fill a form. Any other mode leaves both pages at
        // their defaults.
        if (nodeInfor.iConnMode == PlayerClient.NPC_D_MPI_MON_DEV_NODE_CONNECT_DER) {
            // setCurrentItem fires onPageSelected, which updates currentPage to match.
            pager.setCurrentItem(1);
            ipDeviceName.setText(editedNode.getName());
            ipAddress.setText(nodeInfor.pAddress);
            ipPort.setText(String.valueOf(nodeInfor.devport));
            ipUsername.setText(nodeInfor.pDevUser);
            ipPassword.setText(nodeInfor.pDevPwd);
            ipSearchButton.setVisibility(View.GONE);
        } else if (nodeInfor.iConnMode == PlayerClient.NPC_D_MPI_MON_DEV_NODE_CONNECT_CLOUD) {
            pager.setCurrentItem(0);
            snDeviceName.setText(editedNode.getName());
            snSerialNumber.setText(nodeInfor.pDevId);
            snUsername.setText(nodeInfor.pDevUser);
            snPassword.setText(nodeInfor.pDevPwd);
            ipSearchButton.setVisibility(View.GONE);
        }
    }

    void bindSnPage(View page) {
        captureButton = page.findViewById(R.id.ib_core_btn);
        snDeviceName = page.findViewById(R.id.et_device_sn_name);
        snSerialNumber = page.findViewById(R.id.et_device_sn_sn);
        snUsername = page.findViewById(R.id.et_device_sn_username);
        snPassword = page.findViewById(R.id.et_device_sn_password);
        snSeniorCheck = page.findViewById(R.id.iv_device_sn_senior);
        snSearchButton = page.findViewById(R.id.search_btn);
        page.findViewById(R.id.submit_btn).setOnClickListener(this);
        page.findViewById(R.id.return_btn).setOnClickListener(this);
        // New entries default to the user name "admin" with an empty password.
        snUsername.setText("admin");
        snPassword.setText("");
        captureButton.setOnClickListener(this);
        snSeniorCheck.setOnCheckedChangeListener(this);
        snSearchButton.setOnClickListener(this);
    }

    void bindIpPage(View page) {
        ipDeviceName = page.findViewById(R.id.et_device_name);
        ipAddress = page.findViewById(R.id.et_device_ip);
        ipPort = page.findViewById(R.id.et_device_port);
        ipUsername = page.findViewById(R.id.et_device_username);
        ipPassword = page.findViewById(R.id.et_device_password);
        ipSeniorCheck = page.findViewById(R.id.iv_device_ip_senior);
        ipSearchButton = page.findViewById(R.id.search_btn);
        page.findViewById(R.id.submit_btn).setOnClickListener(this);
        page.findViewById(R.id.return_btn).setOnClickListener(this);
        ipUsername.setText("admin");
        ipPassword.setText("");
        ipSeniorCheck.setOnCheckedChangeListener(this);
        ipSearchButton.setOnClickListener(this);
    }

    void submitSnDevice() {
        String deviceName = snDeviceName.getText().toString().trim();
        String serialNumber = snSerialNumber.getText().toString().trim();
        String username = snUsername.getText().toString().trim();
        String password = snPassword.getText().toString().trim();
        List<PlayNode> nodes = app.getPlayNodes();
        if (TextUtils.isEmpty(deviceName)) {
            Show.toast(activityContext, R.string.NameEmpty);
            return;
        }
        if (TextUtils.isEmpty(serialNumber)) {
            Show.toast(activityContext, R.string.UserNameEmpty);
            return;
        }
        if (TextUtils.isEmpty(username)) {
            Show.toast(activityContext, R.string.UserNameEmpty);
            return;
        }
        if (modifyMode) {
            for (int i = 0; i < nodes.size(); i++) {
                PlayNode node = nodes.get(i);
                // When editing, a name clash counts only against a different device id, so the
                // edited device may keep its own name. Serial numbers are not compared here.
                if (deviceName.equals(node.getName()) && !node.getDeviceId().equals(editedNode.getDeviceId())) {
                    Show.toast(activityContext, R.string.dev_existent);
                    return;
                }
            }
            // The channel count is carried over from the stored node info and is not queried
            // again.
            new ModifyDeviceTask(this, editedNode.getNode(), deviceName, serialNumber, username,
                    password, 1, deviceInfo.iChNo).modifyDevice();
        } else {
            for (int i = 0; i < nodes.size(); i++) {
                PlayNode node = nodes.get(i);
                // When adding, a clash on either the name or the serial number (umid) rejects the
                // entry.
                if (deviceName.equals(node.getName()) || serialNumber.equals(node.umid)) {
                    Show.toast(activityContext, R.string.dev_existent);
                    return;
                }
            }
            new ChannelCountTask(deviceName, serialNumber, username, password, 1).execute();
        }
    }

    void submitIpDevice() {
        String deviceName = ipDeviceName.getText().toString().trim();
        String address = ipAddress.getText().toString().trim();
        String username = ipUsername.getText().toString().trim();
        String password = ipPassword.getText().toString().trim();
        List<PlayNode> nodes = app.getPlayNodes();
        // Both the duplicate checks and the modify-mode clash check below run against this
        // filtered list.
        nodes = DeviceListCache.filterDevices(nodes);
        for (int i = 0; i < nodes.size(); i++) {
            PlayNode node = nodes.get(i);
            if (modifyMode && node.getDeviceId().equals(editedNode.getDeviceId())) {
                continue;
            }
            if (deviceName.equals(node.getName()) || address.equals(node.ip)) {
                Show.toast(this, R.string.dev_existent);
                return;
            }
        }
        if (TextUtils.isEmpty(deviceName)) {
            Show.toast(activityContext, R.string.NameEmpty);
            return;
        }
        String port = ipPort.getText().toString().trim();
        if (TextUtils.isEmpty(port)) {
            Show.toast(activityContext, R.string.Enter_Device_Port);
            return;
        }
        // The port decides the vendor id: 34567 gives 2060 and any other port
        // gives 1009. fillFromSearchInfo maps back the other way: 2060 to 34567 and 1009 to 5800.
        int portNumber;
        try {
            portNumber = Integer.valueOf(port);
        } catch (NumberFormatException e) {
            Show.toast(activityContext, R.string.Enter_Device_Port);
            return;
        }
        int vendorId;
        if (portNumber == 34567) {
            vendorId = PlayerClient.NPC_D_MON_VENDOR_ID_HZXM;
        } else {
            vendorId = PlayerClient.NPC_D_MON_VENDOR_ID_UMSP;
        }
        if (TextUtils.isEmpty(username)) {
            Show.toast(activityContext, R.string.UserNameEmpty);
            return;
        }
        if (modifyMode) {
            for (int i = 0; i < nodes.size(); i++) {
                PlayNode node = nodes.get(i);
                if (deviceName.equals(node.getName()) && !node.getDeviceId().equals(editedNode.getDeviceId())) {
                    Show.toast(activityContext, R.string.dev_existent);
                    return;
                }
            }
            new ModifyDeviceTask(this, editedNode.getNode(), deviceName, address, portNumber, vendorId, username,
                    password, 1, deviceInfo.iChNo).modifyDevice();
        } else {
            for (int i = 0; i < nodes.size(); i++) {
                PlayNode node = nodes.get(i);
                // When adding by IP, a clash on either the name or the address rejects the entry.
                if (deviceName.equals(node.getName()) || address.equals(node.ip)) {
                    Show.toast(activityContext, R.string.dev_existent);
                    return;
                }
            }
            new ChannelCountTask(deviceName, address, portNumber, vendorId, username, password, 1).execute();
        }
    }

    @Override
    @SuppressLint("CheckResult")
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.sn_btn:
                pager.setCurrentItem(0);
                break;
            case R.id.ip_btn:
                pager.setCurrentItem(1);
                break;
            case R.id.search_btn:
                boolean isIp = currentPage == 1;
                // Request code 1 is used for search results, and onActivityResult matches the
                // literal 1. The result's "isIp" extra decides which page is filled.
                startActivityForResult(new Intent(this, AcSearchDevice.class).putExtra("isIp", isIp), 1);
                break;
            case R.id.delete_btn:
                new CustomDialog.ConfirmDialogBuilder(this).setMessage(getString(R.string.Delete_selected2)).
                        setPositiveButton(R.string.positive, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                new DeleteDeviceTask(AcAddDevice.this, editedNode, null).deleteDevice();
                            }
                        }).setNegativeButton(R.string.negative, null).show();
                break;
            case R.id.return_btn:
                finish();
                break;
            case R.id.submit_btn:
                Log.d("onClick", "onClick" + currentPage);
                // Both pages share the submit, search, delete and return ids. The page a click
                // came from is known only through currentPage.
                if (currentPage == 0) {
                    submitSnDevice();
                } else {
                    submitIpDevice();
                }
                break;
            case R.id.ib_core_btn:
                Log.d("PermissionResult", "CameraPermissionCheck State = " + ((cameraPermission == 1) ? "已授权" : "未授权" + cameraPermission));
                if (cameraPermission == 1) {
                    startActivityForResult(new Intent(this, AcScanCode.class), scanRequestCode);
                } else if (cameraPermission == 0) {
                    new RxPermissions(this)
                            .request(Manifest.permission.CAMERA)
                            .subscribe(new Consumer<Boolean>() {
                                @Override
                                public void accept(Boolean granted) throws Exception {
                                    if (granted) {
                                        Show.toast(getApplicationContext(), R.string.permission_camera_note_1);
                                        // Record the grant so later taps go straight to the
                                        // scanner.
                                        cameraPermission = 1;
                                        AcAddDevice.this.startActivityForResult(new Intent(AcAddDevice.this, AcScanCode.class), scanRequestCode);
                                    } else {
                                        Show.toast(getApplicationContext(), R.string.permission_camera_note_2);
                                    }
                                }
                            });
                } else {
                    Show.toast(getApplicationContext(), R.string.permission_camera_note_3);
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 1) {
                SearchDeviceInfo info = (SearchDeviceInfo) data.getSerializableExtra("searchInfo");
                if (info != null) {
                    boolean isIp = data.getBooleanExtra("isIp", false);
                    fillFromSearchInfo(info, isIp);
                }
            } else if (requestCode == scanRequestCode) {
                String serial = data.getStringExtra("resultCode");
                snSerialNumber.setText("" + serial);
                // Scanned serials starting with "um" reset the user name to the default "admin".
                if (!TextUtils.isEmpty(serial) && serial.startsWith("um")) {
                    snUsername.setText("admin");
                }
            }
        }
    }

    void fillFromSearchInfo(SearchDeviceInfo searchInfo, boolean isIp) {
        if (isIp) {
            // The found IP also serves as the default device name. The password is always cleared.
            ipDeviceName.setText(searchInfo.getIp());
            ipAddress.setText(searchInfo.getIp());
            if (searchInfo.getVendorId() == PlayerClient.NPC_D_MON_VENDOR_ID_HZXM) {
                ipPort.setText(String.valueOf(34567));
            } else if (searchInfo.getVendorId() == PlayerClient.NPC_D_MON_VENDOR_ID_UMSP) {
                ipPort.setText(String.valueOf(5800));
            }
            ipUsername.setText(searchInfo.getUserName());
            ipPassword.setText("");
        } else {
            // The found umid serves as both the name and the serial number.
            snDeviceName.setText(searchInfo.getUmid());
            snSerialNumber.setText(searchInfo.getUmid());
            snUsername.setText(searchInfo.getUserName());
            snPassword.setText("");
        }
    }


    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        currentPage = position;
        if (position == 0) {
            ipTabButton.setBackgroundResource(R.drawable.btn_ip_serial_normal);
            snTabButton.setBackgroundResource(R.drawable.btn_ip_serial_selected);
        } else {
            ipTabButton.setBackgroundResource(R.drawable.btn_ip_serial_selected);
            snTabButton.setBackgroundResource(R.drawable.btn_ip_serial_normal);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Any checkbox other than the IP one toggles the serial-number page's hidden inputs.
        if (buttonView.getId() == R.id.iv_device_ip_senior) {
            findViewById(R.id.ll_device_ip_input_hide)
                    .setVisibility(isChecked ? View.VISIBLE : View.GONE);
        } else {
            findViewById(R.id.ll_device_sn_input_hide)
                    .setVisibility(isChecked ? View.VISIBLE : View.GONE);
        }
    }

    class DevicePagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return pageViews.size();
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Views are removed but kept in pageViews, so typed field values survive when a page
            // is rebuilt.
            container.removeView(pageViews.get(position));
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(pageViews.get(position));
            // The page view itself is the key object, which is why isViewFromObject compares by
            // identity.
            return pageViews.get(position);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

    /**
     * Queries the device's channel count off the UI thread before adding it. One constructor is
     * for IP mode and one for serial mode. Fields of the other mode stay null or 0.
     */
    class ChannelCountTask extends AsyncTask<Void, Void, Integer> {

        String deviceName;
        private String username;
        private String password;
        int channelNo;
        private String address;
        private int port;
        private int vendorId;
        private boolean useIpMode;
        private String umid;

        /**
         * In IP mode, vendorId receives the value derived from the port in submitIpDevice.
         */
        public ChannelCountTask(String deviceName, String address, int port, int vendorId,
                                String username, String password, int channelNo) {
            super();
            this.deviceName = deviceName;
            this.username = username;
            this.password = password;
            this.channelNo = channelNo;
            this.address = address;
            this.port = port;
            this.vendorId = vendorId;
            this.useIpMode = true;
        }

        public ChannelCountTask(String deviceName, String umid,
                                String username, String password, int channelNo) {
            super();
            this.deviceName = deviceName;
            this.username = username;
            this.password = password;
            this.channelNo = channelNo;
            this.useIpMode = false;
            this.umid = umid;
        }

        @Override
        protected void onPreExecute() {
            progressDialog = new LoadingDialog(AcAddDevice.this);
            progressDialog.setMessage(R.string.preconnect_monitor);
            progressDialog.show();
            super.onPreExecute();
        }

        /**
         * Called on the UI thread from onPostExecute. The progress dialog is dismissed before any
         * branch runs.
         */
        protected void handleChannelResult(Integer channelCount) {
            progressDialog.dismiss();
            // A positive count is used as the channel number, and channelNo is ignored.
            if (channelCount > 0) {
                if (useIpMode) {
                    new AddDeviceTask(AcAddDevice.this, deviceName, address, port, vendorId, channelCount,
                            username, password, 1).addDevice();
                } else {
                    new AddDeviceTask(AcAddDevice.this, deviceName, umid, channelCount,
                            username, password, 1).addDevice();
                }
            } else {
                // Non-positive counts are error codes: -102 is treated as a wrong password and
                // -101 as a wrong user name. Any other value offers a manual channel count, and
                // picking one adds the device at once.
                if (channelCount == -102) {
                    Show.toast(AcAddDevice.this, R.string.password_error3);
                } else if (channelCount == -101) {
                    Show.toast(AcAddDevice.this, R.string.Invaled_UserName);
                } else {
                    Show.toast(AcAddDevice.this, R.string.alarminfo_equipment);
                    // Choices for the manual count. Index 0 (one channel) is checked first, but
                    // nothing is added until an item is tapped.
                    final String[] items = new String[]{"1", "4", "8", "16", "32"};
                    new AlertDialog.Builder(AcAddDevice.this).setTitle(getString(R.string.device_offline_add))
                            .setSingleChoiceItems(items, 0, new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    if (useIpMode) {
                                        new AddDeviceTask(AcAddDevice.this, deviceName,
                                                address, port, vendorId, Integer.parseInt(items[which]),
                                                username, password, 1).addDevice();
                                    } else {
                                        new AddDeviceTask(AcAddDevice.this,
                                                deviceName, umid,
                                                Integer.parseInt(items[which]), username, password, 1).addDevice();
                                    }
                                    dialog.cancel();
                                }
                            }).setNegativeButton(R.string.Cancel, null).show();
                }
            }
            super.onPostExecute(channelCount);
        }

        @Override
        protected Integer doInBackground(Void... params) {
            int count;
            if (useIpMode) {
                Log.d("CameraGetDevChNum", "vendor:" + vendorId + ",address" +
                        address + ",port" + port + ",username" + username);
                count = app.playerClient.CameraGetDevChNum(
                        vendorId, address, port, username, password);
            } else {
                Log.d("CameraGetDevChNum", "Umid:" + umid + ",username" +
                        username);
                count = app.playerClient.CameraGetDevChNum(umid, username, password);
            }
            Log.d("CameraGetDevChNum", "CameraGetDevChNum:" + count);
            return count;
        }

        @Override
        protected void onPostExecute(Integer result) {
            handleChannelResult(result);
        }
    }


    // Returns 1 when granted, 0 when it may still be requested, -1 when a rationale should be shown
    private Integer checkCameraPermission(Context context, String permissionName) {

        if (ContextCompat.checkSelfPermission(getApplicationContext(),
                Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {

            // This branch also shows a toast before returning -1.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.CAMERA)) {
                Show.toast(getApplicationContext(), "App have no permission to open Camera.");

                return -1;
            } else {
                return 0;
            }

        } else {
            return 1;
        }
    }

}
