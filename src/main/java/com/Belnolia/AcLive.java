/*
 * Shows live video for the static playNodes list in a PlayLayout and drives it from a header
 * button row and a four-page swipeable control strip. The pages hold refresh, intercom, stream and
 * playback; the window-count choice; pan, tilt, zoom, focus and aperture; and presets with a
 * cruise dialog. onCreate loads settings if they are absent, picks the device id and reads the
 * record-audio permission state. It then binds the header, sets up the play layout, builds the
 * pages and applies the orientation. PlayLayout reports back through PlayStateListener, which
 * updates icons, the title and dvrId.
 */
package com.Belnolia;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.Belnolia.adapter.ViewPagerAdapter;
import com.Belnolia.entity.Config;
import com.Belnolia.entity.PlayLayout;
import com.Belnolia.entity.PlayNode;
import com.Belnolia.entity.Show;
import com.Belnolia.entity.StateChangeListener;
import com.Belnolia.slidingmenu.lib.CustomViewAbove;
import com.Belnolia.utils.StorageUtil;
import com.Belnolia.utils.SettingsLoader;
import com.Belnolia.view.PageIndicatorView;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.umeye.PVMSPRO.R;

import io.reactivex.functions.Consumer;

import java.util.List;

/**
 * The activity is itself the click listener for the header buttons and the back button; onClick
 * tells them apart by view id.
 */
public class AcLive extends Activity implements View.OnClickListener {

    public static final byte PTZ_PRESET_ZERO = 0x00;

	/**
	 * Cruise operation codes, sent as the first argument of playLayout.setPTZEx by
	 * PresetCruiseListener; unlike the PTZ codes below, they are plain ints.
	 */
	private static final int CRUISE_ADD_PRESET = 30;
	private static final int CRUISE_SET_TIME = 31;
	private static final int CRUISE_SET_SPEED = 32;
	private static final int CRUISE_DEL_PRESET = 33;
	private static final int CRUISE_START = 37;
	private static final int CRUISE_STOP = 38;
	private static final int CRUISE_DELETE = 40;
	
    /**
     * Byte commands sent through playLayout.setPTZ while a PTZ button is held; sendPtzCommand puts
     * the direction and auto codes in one branch and the zoom, focus and aperture codes in the
     * other.
     */
    public static final byte PTZ_LEFT = 0xb;
    public static final byte PTZ_RIGHT = 0xc;
    public static final byte PTZ_UP = 0x9;
    public static final byte PTZ_DOWN = 0xa;
    public static final byte PTZ_AUTO_PAN = 0x23;
    public static final byte PTZ_AUTO_SCAN = 0x24;
    public static final byte PTZ_CRUISE_RUN = 0x25;
    public static final byte PTZ_CRUISE_HALT = 0x26;
    public static final byte PTZ_ZOOM_IN = 0x6;
    public static final byte PTZ_ZOOM_OUT = 0x5;
    public static final byte PTZ_FOCUS_IN = 0x7;
    public static final byte PTZ_FOCUS_OUT = 0x8;
    public static final byte PTZ_APERTURE_IN = 0xd;
    public static final byte PTZ_APERTURE_OUT = 0xe;
	/**
	 * Preset commands for the fourth page; each is sent with the spinner's preset number instead
	 * of a step length.
	 */
	public static final int PTZ_ACTION = 0x27;
    public static final int PTZ_PRESET_ADD = 0xf;
    public static final int PTZ_PRESET_CLEAR = 0x10;
    /**
     * Parallel to ptzButtonIds and ptzButtons: index i of each array belongs to the same button,
     * so index 2 is ptz_left and sends PTZ_LEFT; reordering one array without the others sends the
     * wrong movement.
     */
    private byte[] ptzCodes = {PTZ_UP, PTZ_DOWN, PTZ_LEFT, PTZ_RIGHT, PTZ_ZOOM_IN, PTZ_ZOOM_OUT, PTZ_FOCUS_IN, PTZ_FOCUS_OUT, PTZ_APERTURE_IN, PTZ_APERTURE_OUT};

    /**
     * Must be set before the activity starts: onCreate reads element 0 when the device id is
     * empty, and initViews uses its size; a null list, or an empty one with an empty id, throws
     * there.
     */
    public static List<PlayNode> playNodes;

    // banner
    private ImageView[] pageDots;
    private LinearLayout indicatorContainer;
    ViewPager bannerPager;
    private ViewPagerAdapter pagerAdapter;
    PageIndicatorView pageIndicator;

    // 播放窗和控制按钮
    private PlayLayout playLayout;
    private ImageButton menuButton;
    private ImageButton playButton;
    private ImageButton recordButton;
    private ImageButton captureButton;
    private ImageButton voiceButton;
    private TextView wndTitleText;

    // 控制栏
    private ImageView refreshIcon;
    private ImageView intercomIcon;
    private ImageView playbackIcon;
    private ImageView streamIcon;

    /**
     * Buttons for 1, 4, 9 and 16 windows per page, in that order; the camera-count thresholds in
     * initViews enable them by this index.
     */
    private int[] wndSelectIds = new int[]{R.id.btnWndSelect1,
            R.id.btnWndSelect4, R.id.btnWndSelect9, R.id.btnWndSelect16};
    /**
     * Array order fixes the page order: page 0 is layout3 (controls), 1 is layout1 (window
     * choice), 2 is layout2 (PTZ), 3 is layout4 (presets); initViews finds every widget through
     * pageViews by these indexes.
     */
    private int[] pageLayouts = new int[]{R.layout.layout3, R.layout.layout1,
            R.layout.layout2, R.layout.layout4};
    private View[] pageViews = new View[4];

    private Button[] wndSelectButtons = new Button[4];
    private int[] ptzButtonIds = new int[]{R.id.ptz_up, R.id.ptz_down, R.id.ptz_left,
            R.id.ptz_right, R.id.ptz_add_zoom, R.id.ptz_addn_zoom,
            R.id.ptz_add_focus, R.id.ptz_addn_focus, R.id.ptz_add_aperture,
            R.id.ptz_addn_aperture};
    /**
     * Sized from ptzButtonIds so that the three PTZ arrays always have the same length.
     */
    private ImageButton[] ptzButtons = new ImageButton[ptzButtonIds.length];

    // 当前控制的摄像机设备号
    String dvrId = "";

    /**
     * True while push-to-talk is on; the intercom touch handler and the intercom click callback
     * both set it, and it keeps a repeated press from starting talk twice.
     */
    private boolean talking = false;

    /**
     * The listeners treat 1 as granted, 0 as "can be requested" and any other value as "warn
     * only"; -2 holds only until onCreate stores the StorageUtil result. It is static, so a grant
     * recorded in a callback is seen by both listeners.
     */
    private static int recordAudioPermission = -2;

	//云台巡航控制：
	private TextView actionText, addText, clearText, autoText;
	private Spinner presetSpinner;

	/**
	 * Values picked in the cruise dialog: route 1 to 8, preset 0 to 255, dwell time 1 to 255
	 * seconds, speed 1 to 7; the dialog's spinner listeners write them and PresetCruiseListener
	 * reads them.
	 */
	int cruiseRoute = 1;
	int cruisePreset = 0;
	int cruiseTime = 1;
	int cruiseSpeed = 3;
	/**
	 * presetCounts[r-1] counts the presets added to route r since this activity was created; it
	 * starts at zero and serves as the position number for the next add or the last delete.
	 */
	int[] presetCounts = new int[8];

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_live);

        // The settings are loaded once into a static field; sendPtzCommand reads ptzLength from it
        // on every press.
        if (Config.optionInfos == null) {
            Config.optionInfos = SettingsLoader.load("/sdcard/PVMS PRO/setting.dat");
        }

        // Uses the "dvrID" extra; an empty string falls back to the parent node id of the first
        // play node.
        dvrId = getIntent().getStringExtra("dvrID");
        if ("".equals(dvrId)) {
            dvrId = playNodes.get(0).node.dwParentNodeId;
        }

        recordAudioPermission = StorageUtil.getPermissionState(this,

                Manifest.permission.RECORD_AUDIO);

        // Order matters: bindButtons finds pageIndicator, which initPlayLayout hands to
        // playLayout, and applyOrientation and the page listeners use playLayout, so it must exist
        // before them.
        bindButtons();
        initPlayLayout(playNodes);
        initViews();
        applyOrientation(getResources().getConfiguration());
    }

    /***
     * 绑定控制按钮
     */

    void bindButtons() {
        // All header buttons share the activity's onClick, so adding one here also needs a case
        // there.
        menuButton = findViewById(R.id.btn_menu);
        playButton = findViewById(R.id.btn_play);
        voiceButton = findViewById(R.id.btn_voice);
        recordButton = findViewById(R.id.btn_record);
        captureButton = findViewById(R.id.btn_capture);
        findViewById(R.id.back_btn).setOnClickListener(this);
        pageIndicator = findViewById(R.id.pageindicator);

        menuButton.setOnClickListener(this);
        playButton.setOnClickListener(this);
        voiceButton.setOnClickListener(this);
        recordButton.setOnClickListener(this);
        captureButton.setOnClickListener(this);
    }

    /***
     * 初始化界面
     */
    @SuppressLint("ClickableViewAccessibility")
    void initViews() {
        // Builds the four control pages and one dot per page, then wires each page's widgets; the
        // widgets are looked up in the inflated page views, not in the activity layout.
        bannerPager = findViewById(R.id.banner);
        indicatorContainer = findViewById(R.id.banner_ll);
        LayoutInflater inflater = LayoutInflater.from(this);

        wndTitleText = findViewById(R.id.wndno_title);

        // 初始化圆点指示器
        pageDots = new ImageView[pageViews.length];
        // Each page is inflated with no parent, and the ViewPager adds it later; each dot is 10 by
        // 10 pixels with 10-pixel margins, so four dots take 4 × 30 = 120 pixels of width.
        for (int i = 0; i < pageViews.length; i++) {
            pageViews[i] = inflater.inflate(pageLayouts[i], null);

            ImageView imageView = new ImageView(this);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(10, 10);
            params.leftMargin = 10;
            params.rightMargin = 10;
            params.topMargin = 10;
            params.bottomMargin = 10;
            imageView.setLayoutParams(params);
            imageView.setImageResource(R.drawable.page_dian_3);
            indicatorContainer.addView(imageView);

            pageDots[i] = imageView;
        }
        pagerAdapter = new ViewPagerAdapter(pageViews);
        bannerPager.setAdapter(pagerAdapter);
        bannerPager.setOnPageChangeListener(new PageChangeListener());
        // 设置第一个页圆点选中状态
        pageDots[0].setImageResource(R.drawable.page_dian_1);


        // The number of nodes decides how many window-count buttons respond, below.
        final int camNum = playNodes.size();

        // 窗口控制设置
        // R.layout.layout3
        refreshIcon = pageViews[0].findViewById(R.id.refresh);
        intercomIcon = pageViews[0].findViewById(R.id.intercom);
        streamIcon = pageViews[0].findViewById(R.id.stream);
        playbackIcon = pageViews[0].findViewById(R.id.playback);
        ControlClickListener controlListener = new ControlClickListener();
        refreshIcon.setOnClickListener(controlListener);
        // The intercom is push-to-talk, so it uses a touch listener rather than a click listener:
        // with permission 1, a press starts talk and a release or cancel stops it.
        intercomIcon.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();
                Log.d("TEST", "Current Permission of phone RECORD_AUDIO state is " + recordAudioPermission);
                if (recordAudioPermission == 1) {
                    // 已有录音权限
                    try {
                        if (action == MotionEvent.ACTION_DOWN) {
                            // A second DOWN while talk is on is ignored, so setPPT(true) is not
                            // sent again.
                            if (!talking) {
                                talking = true;
                                // 开启对讲录音，切换为对讲开启的背景
                                intercomIcon.setImageResource(R.drawable.btn_talk_normal);
                                playLayout.setPPT(true);
                            }
                        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                            // A cancel, sent when the pager takes a sideways drag, ends the talk
                            // as a release does.
                            talking = false;
                            // 关闭对讲录音，切换为对讲关闭的背景
                            intercomIcon.setImageResource(R.drawable.btn_talk_disabled);
                            playLayout.setPPT(false);
                        }
                    } catch (Exception e) {
                        // "开启对讲录音失败"
                        talking = false;
                        // If setPPT throws, the flag and icon are reset so that the next press
                        // tries again from the off state.
                        intercomIcon.setImageResource(R.drawable.btn_talk_disabled);
                    }
                } else if (action == MotionEvent.ACTION_DOWN && recordAudioPermission == 0) {
                    // Without the permission only the press asks or warns, not its moves and
                    // release.
                    // 没有录音权限，请求，加入回调
                    new RxPermissions(AcLive.this)
                            .request(Manifest.permission.RECORD_AUDIO)
                            .subscribe(new Consumer<Boolean>() {
                                @Override
                                public void accept(Boolean granted) throws Exception {
                                    if (granted) {
                                        Show.toast(AcLive.this,
                                                getResources().getString(R.string.permission_record_note_2));
                                        // The grant is only recorded here; talk starts on the
                                        // user's next press.
                                        recordAudioPermission = 1;
                                    } else {
                                        Show.toast(AcLive.this,
                                                getResources().getString(R.string.permission_record_note_3));
                                    }
                                }
                            });
                } else if (action == MotionEvent.ACTION_DOWN) {
                    // 弹出未开启录音权限
                    Show.toast(AcLive.this, R.string.permission_record_note_1);
                }
                // The listener always consumes the event, so the rest of the gesture comes back to
                // this icon.
                return true;
            }
        });
        streamIcon.setOnClickListener(controlListener);
        playbackIcon.setOnClickListener(controlListener);

        // R.layout.layout2
        PtzTouchListener ptzTouchListener = new PtzTouchListener();
        // Binds the buttons by index and shares one listener, which finds the index again from the
        // touched view's id.
        for (int i = 0; i < ptzButtons.length; i++) {
            ptzButtons[i] = pageViews[2].findViewById(ptzButtonIds[i]);
            ptzButtons[i].setOnTouchListener(ptzTouchListener);
        }

        // R.layout.layout1
        for (int i = 0; i < wndSelectButtons.length; i++) {
            wndSelectButtons[i] = pageViews[1].findViewById(wndSelectIds[i]);
        }
        WndSelectListener wndSelectListener = new WndSelectListener();
        // Worked examples: 0 or 1 node enables only the 1-window button; 2 to 4 nodes add the
        // 4-window button; 5 to 9 add the 9-window button; 10 or more enable all four. With 6
        // nodes, the 16-window button has no listener.
        if (camNum == 0 || camNum == 1) {
            wndSelectButtons[0].setOnClickListener(wndSelectListener);
        } else if (camNum > 1 && camNum <= 4) {
            wndSelectButtons[0].setOnClickListener(wndSelectListener);
            wndSelectButtons[1].setOnClickListener(wndSelectListener);
        } else if (camNum > 4 && camNum <= 9) {
            wndSelectButtons[0].setOnClickListener(wndSelectListener);
            wndSelectButtons[1].setOnClickListener(wndSelectListener);
            wndSelectButtons[2].setOnClickListener(wndSelectListener);
        } else {
            wndSelectButtons[0].setOnClickListener(wndSelectListener);
            wndSelectButtons[1].setOnClickListener(wndSelectListener);
            wndSelectButtons[2].setOnClickListener(wndSelectListener);
            wndSelectButtons[3].setOnClickListener(wndSelectListener);
        }

        //初始化云台巡航相关
		actionText = pageViews[3].findViewById(R.id.action);
		addText = pageViews[3].findViewById(R.id.add);
		clearText = pageViews[3].findViewById(R.id.clear);
		autoText = pageViews[3].findViewById(R.id.auto);
		presetSpinner = pageViews[3].findViewById(R.id.Sppreset);

		// Labels "0" to "255", so the spinner position equals the preset number that
		// ControlClickListener reads.
		String[] presetString = new String[256];
		for(int p=0;p<presetString.length;p++){
			presetString[p]=String.valueOf(p);
		}

		ArrayAdapter<String> preadapter = new ArrayAdapter<>(this,
				R.layout.style_spinner_item,
				presetString);
		// 设置下拉菜单样式
		preadapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		// Apply the adapter to the spinner
		presetSpinner.setAdapter(preadapter);
		presetSpinner.setSelection(0);

		actionText.setOnClickListener(controlListener);
		addText.setOnClickListener(controlListener);
		clearText.setOnClickListener(controlListener);
		autoText.setOnClickListener(controlListener);
		}
    /***
     * 初始化播放控件
     */

    public void initPlayLayout(List<PlayNode> nodes) {
        // dvrId must already be set, since it is passed to initeData; the state listener is
        // attached first, then the data, then the page indicator.
        playLayout = findViewById(R.id.play_layout);
        playLayout.setStateChangeListener(new PlayStateListener());
        playLayout.initeData(this, nodes, false, dvrId);
        playLayout.setPageIndicatorView(pageIndicator);
    }

    @Override
    public void onConfigurationChanged(Configuration config) {
        // Applied before calling super, so the layout flags and visibility change as soon as the
        // rotation is reported.
        applyOrientation(config);
        super.onConfigurationChanged(config);
    }

    public void applyOrientation(Configuration config) {
        // Landscape goes full screen and hides the title bar and the bottom row; portrait leaves
        // full screen and shows them again. onCreate also calls this, so the starting orientation
        // is applied.
        if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            playLayout.setScreenScale(false);
            setFullScreen(true);
            playLayout.setLand(true);
            findViewById(R.id.title).setVisibility(View.GONE);
            findViewById(R.id.ll_bottom).setVisibility(View.GONE);
            Log.i("configuration", "configuration: ORIENTATION_LANDSCAPE-->");
        } else {
            setFullScreen(false);
            playLayout.setLand(false);
            Log.i("configuration", "configuration: ORIENTATION_PORTRAIT-->");
            findViewById(R.id.title).setVisibility(View.VISIBLE);
            findViewById(R.id.ll_bottom).setVisibility(View.VISIBLE);

        }
    }

    /***
     * 云台控制
     * @param action
     * @param code
     */
    private void sendPtzCommand(int action, byte code) {
        // DOWN sends the code with the step length from the loaded settings. UP, or CANCEL when
        // the pager takes the drag, sends code 0 with step 0. Other actions, such as ACTION_MOVE,
        // send nothing. Config.optionInfos must be loaded before the first touch.
        if (action == MotionEvent.ACTION_DOWN) {
            if (code == PTZ_DOWN || code == PTZ_UP || code == PTZ_LEFT || code == PTZ_RIGHT || code == PTZ_AUTO_PAN || code == PTZ_AUTO_SCAN || code == PTZ_CRUISE_RUN || code == PTZ_CRUISE_HALT) {
                playLayout.setPTZ(code, Config.optionInfos.ptzLength);
            } else {
                playLayout.setPTZ(code, Config.optionInfos.ptzLength);
                System.out.println("发送云台命令：" + code + ",云台步长：" + 0);
            }
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            // Code 0 with step 0 stops whatever movement the DOWN started, whichever PTZ button
            // sent it.
            playLayout.setPTZ(0, 0);
        }
    }

	/***
	 * 云台巡航控制
	 */
	void showCruiseDialog(){
        // Builds a new dialog view on each call. Its four spinners write into the activity's
        // cruise fields, and its five buttons share one PresetCruiseListener, which reads those
        // fields at click time and sends each command at once.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View cruise = LayoutInflater.from(this).inflate(R.layout.layout_cruise, null);
        Spinner sp_route = cruise.findViewById(R.id.sp_cruise_route);
        Spinner sp_preset = cruise.findViewById(R.id.sp_cruise_preset);
        Spinner sp_time = cruise.findViewById(R.id.sp_cruise_time);
        Spinner sp_speed = cruise.findViewById(R.id.sp_cruise_speed);

        Button btn_cruise_start = cruise.findViewById(R.id.Preset_cruise_start);
        Button btn_cruise_stop = cruise.findViewById(R.id.Preset_cruise_stop);
        Button btn_cruise_add_preset = cruise.findViewById(R.id.Preset_cruise_add_preset);
        Button btn_cruise_del_preset = cruise.findViewById(R.id.Preset_cruise_del_preset);
        Button btn_cruise_delete = cruise.findViewById(R.id.Preset_cruise_delete);

        PresetCruiseListener cruiseListener = new PresetCruiseListener();
		btn_cruise_start.setOnClickListener(cruiseListener);
		btn_cruise_stop.setOnClickListener(cruiseListener);
		btn_cruise_add_preset.setOnClickListener(cruiseListener);
		btn_cruise_del_preset.setOnClickListener(cruiseListener);
		btn_cruise_delete.setOnClickListener(cruiseListener);

        // Routes are labelled 1 to 8, and position p becomes route p+1; that is why presetCounts
        // has eight slots.
        String[] routeString = new String[8];
        for(int r=0;r<routeString.length;r++){
            routeString[r]=String.valueOf(r+1);
        }

        ArrayAdapter<String> routeadapter = new ArrayAdapter<>(this,
                R.layout.style_spinner_item,
                routeString);
        // 设置下拉菜单样式
        routeadapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // Apply the adapter to the spinner
        sp_route.setAdapter(routeadapter);

        // Each opening starts the route spinner at its first entry, even if another route was
        // picked last time.
        sp_route.setSelection(0);

        sp_route.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                cruiseRoute = position+1;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // Preset labels 0 to 255; the position is the preset number itself, with no offset.
        String[] presetString = new String[256];
        for(int p=0;p<presetString.length;p++){
            presetString[p]=String.valueOf(p);
        }

        ArrayAdapter<String> preadapter = new ArrayAdapter<>(this,
                R.layout.style_spinner_item,
                presetString);
        // 设置下拉菜单样式
        preadapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // Apply the adapter to the spinner
        sp_preset.setAdapter(preadapter);

        sp_preset.setSelection(0);

        sp_preset.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                cruisePreset = position;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // 255 entries labelled "1 s" to "255 s"; position p becomes cruiseTime p+1, so position 9
        // gives 10 seconds.
        String[] timeString = new String[255];
        for(int t=0;t<timeString.length;t++){
            timeString[t]=String.valueOf(t+1)+" s";
        }

        ArrayAdapter<String> timeadapter = new ArrayAdapter<>(this,
                R.layout.style_spinner_item,
                timeString);
        // 设置下拉菜单样式
        timeadapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // Apply the adapter to the spinner
        sp_time.setAdapter(timeadapter);

        sp_time.setSelection(0);

        sp_time.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                cruiseTime = position+1;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // Speeds are labelled 1 to 7; position p becomes cruiseSpeed p+1.
        String[] speedString = new String[7];
        for(int spe=0;spe<speedString.length;spe++){
            speedString[spe]= String.valueOf(spe+1);
        }

        ArrayAdapter<String> speadapter = new ArrayAdapter<>(this,
                R.layout.style_spinner_item,
                speedString);
        // 设置下拉菜单样式
        speadapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // Apply the adapter to the spinner
        sp_speed.setAdapter(speadapter);

        // Position 3 shows the label "4", which is the speed selected when the dialog opens.
        sp_speed.setSelection(3);

        sp_speed.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                cruiseSpeed = position+1;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        builder.setView(cruise);
        // The negative button only closes the dialog; the cruise buttons have already sent their
        // commands.
        builder.setNegativeButton(R.string.negative, null);
        builder.show();
    }

    @Override
    protected void onResume() {
        // State polling is started and playback resumed each time the activity returns to the
        // foreground; onPause and onDestroy undo this with stopDelayed(true).
        playLayout.startGetState();
        playLayout.resume();
        Log.e("asdadads", "222222");
        super.onResume();
    }

    @Override
    protected void onPause() {
        playLayout.stopDelayed(true);
        Log.e("asdadads", "00000");
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        playLayout.stopDelayed(true);
        super.onDestroy();
    }

    /**
     * FLAG_FULLSCREEN is changed through the window attributes and FLAG_LAYOUT_NO_LIMITS through
     * addFlags or clearFlags; false clears both flags, true sets both.
     */
    public void setFullScreen(boolean enable) {
        Window win = getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        if (!enable) {
            winParams.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
            win.setAttributes(winParams);
            win.clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        } else {
            winParams.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
            win.setAttributes(winParams);
            win.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The menu and remote playback are both started with request code 1, so returning from
        // either refreshes all windows, whatever the result code.
        if (requestCode == 1) {
            Log.d("onActivityResult", "onActivityResult---------->refresh");
            playLayout.RefreshAll();
            Log.e("asdadads", "11111");
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_menu:
                // AcMenu gets the current device id; coming back from it refreshes the windows
                // through onActivityResult.
                startActivityForResult(
                        new Intent(this, AcMenu.class).putExtra("currentId", dvrId), 1);
                break;
            case R.id.back_btn:
                finish();
                break;
            case R.id.btn_play:
                playLayout.playAndStop();
                break;
            case R.id.btn_voice:
                playLayout.setAudio();
                break;
            case R.id.btn_record:
                try {
                    // Only the recording icon is set here; PlayStateListener.isRecord sets the
                    // icon in either direction when the layout reports a change.
                    if (playLayout.record()) {
                        recordButton.setImageResource(R.drawable.btn_recording);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.btn_capture:
                try {
                    playLayout.snap();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

        }
    }

    @Override
    public void onWindowAttributesChanged(WindowManager.LayoutParams params) {
        // Only passes the change on to the superclass.
        super.onWindowAttributesChanged(params);
    }

    /***
     * 窗口页面切换监听
     */
    class PageChangeListener implements ViewPager.OnPageChangeListener,
            CustomViewAbove.OnPageChangeListener {
        /**
         * The selected page gets page_dian_1 and every other page gets page_dian_3, the same pair
         * that initViews uses for page 0.
         */
        private void updateDots(int selected) {
            for (int i = 0; i < pageDots.length; i++) {
                if (i == selected) {
                    pageDots[i].setImageResource(R.drawable.page_dian_1);
                } else {
                    pageDots[i].setImageResource(R.drawable.page_dian_3);
                }
            }
        }

        @Override
        public void onPageSelected(int position) {
            updateDots(position);
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    }

    /***
     * 窗口监听
     */
    class PlayStateListener implements StateChangeListener {
        public boolean[] channelFlags = new boolean[4];

        @Override
        public void selectChannle(int whichInPage, String title) {
            // The size check keeps an index beyond the node list from throwing; only camera nodes
            // update dvrId, so the menu opens for the parent of the last selected camera.
            if (playNodes.size() > whichInPage) {
                if (playNodes.get(whichInPage).isCamera())
                    dvrId = playNodes.get(whichInPage).node.dwParentNodeId;
            }
            // An empty or null title shows the help text instead.
            if (TextUtils.isEmpty(title))
                wndTitleText.setText(getString(R.string.help_monitor));
            else
                wndTitleText.setText(title);
        }

        @Override
        public void isPlaying(int which, boolean playing) {
            // The play button shows pause while playing and play otherwise.
            if (playing)
                playButton.setImageResource(R.drawable.pause_sel);
            else
                playButton.setImageResource(R.drawable.play_sel);
        }

        @Override
        public void isRecord(int which, boolean recording) {
            recordButton.setImageResource(recording ? R.drawable.btn_recording
                    : R.drawable.record_selector);
        }

        @Override
        public void isAudio(int which, boolean audio) {
            if (audio)
                voiceButton.setImageResource(R.drawable.btn_voice_selected);
            else
                voiceButton.setImageResource(R.drawable.voice_selector);

        }

        @Override
        public void stateChange(int which, int state, String message) {

        }

        @Override
        public void isTalk(int which, boolean talk) {
            // Only the icon follows the layout's talk state; the talking field keeps whatever the
            // intercom handlers last set.
            if (talk) {
                intercomIcon.setImageResource(R.drawable.btn_talk_normal);
            } else {
                intercomIcon.setImageResource(R.drawable.btn_talk_disabled);
            }
        }

        @Override
        public void showControlBtn(int which, boolean show) {
            playLayout.isPrepared();
        }

        @Override
        public void isMainStream(int which, int substream) {
            // A value of 1 shows the HD icon; any other value shows the SD icon.
            if (substream == 1) {
                streamIcon.setImageResource(R.drawable.btn_hd);
            } else {
                streamIcon.setImageResource(R.drawable.btn_sd);
            }
        }
    }

    /***
     * 分屏选择监听
     */
    class WndSelectListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Each choice resets any zoom before setting the windows per page to 1, 4, 9 or 16.
            switch (v.getId()) {
                case R.id.btnWndSelect1:
                    playLayout.resetScaleEffect();
                    playLayout.setOnePageNum(1);
                    break;
                case R.id.btnWndSelect4:
                    playLayout.resetScaleEffect();
                    playLayout.setOnePageNum(4);
                    break;
                case R.id.btnWndSelect9:
                    playLayout.resetScaleEffect();
                    playLayout.setOnePageNum(9);
                    break;
                case R.id.btnWndSelect16:
                    playLayout.resetScaleEffect();
                    playLayout.setOnePageNum(16);
                    break;
            }
        }
    }

    /***
     * 控制监听
     */
    class ControlClickListener implements View.OnClickListener {
        @SuppressLint("CheckResult")
        @Override
        public void onClick(View v) {
            // The preset number is read once per click from the preset page's spinner and is used
            // only by the action, add and clear cases.
            int presetNum = 1;
            try {
                presetNum = presetSpinner.getSelectedItemPosition();
            } catch (NumberFormatException e) {
            }
            switch (v.getId()) {
                case R.id.playback:
                    // Live playback is stopped before remote playback opens for the selected
                    // window's id; on return, request code 1 refreshes everything.
                    playLayout.stopDelayed(true);
                    startActivityForResult(
                            new Intent(AcLive.this, AcRemotePlay2.class).putExtra("currentId", playLayout.getCurrentSelectId()), 1);
                    break;
                case R.id.refresh:
                    playLayout.RefreshAll();
                    break;
                case R.id.intercom:
                    Log.d("TEST", "Current Permission of phone RECORD_AUDIO state is " + recordAudioPermission);
                    // Here talk toggles only inside the grant callback; with permission 1 a click
                    // does nothing, because talk is handled by the touch listener.
                    if (recordAudioPermission == 1) {
                        // 已有录音权限，不做处理
                    } else if (recordAudioPermission == 0) {
                        // 没有录音权限，请求，加入回调
                        new RxPermissions(AcLive.this)
                                .request(Manifest.permission.RECORD_AUDIO)
                                .subscribe(new Consumer<Boolean>() {
                                    @Override
                                    public void accept(Boolean granted) throws Exception {
                                        if (granted) {
                                            Show.toast(AcLive.this,
                                                    getResources().getString(R.string.permission_record_note_2));
                                            recordAudioPermission = 1;
                                            if (!talking) {
                                                talking = true;
                                                // 开启对讲录音，切换为对讲开启的背景
                                                intercomIcon.setImageResource(R.drawable.btn_talk_normal);
                                                playLayout.setPPT(true);
                                            } else {
                                                talking = false;
                                                // 关闭对讲录音，切换为对讲关闭的背景
                                                intercomIcon.setImageResource(R.drawable.btn_talk_disabled);
                                                playLayout.setPPT(false);
                                            }
                                        } else {
                                            Show.toast(AcLive.this,
                                                    getResources().getString(R.string.permission_record_note_3));
                                        }
                                    }
                                });
                    } else {
                        // 弹出未开启录音权限
                        Show.toast(AcLive.this, R.string.permission_record_note_1);
                    }

                    break;
                case R.id.stream:
                    // Zoom is reset before the stream type changes.
                    playLayout.resetScaleEffect();
                    playLayout.setMediaStreamType();
                    break;
				case R.id.action:
					// As in the add and clear cases below, the second argument is the preset number
					// rather than a step length.
					playLayout.setPTZ(PTZ_ACTION,presetNum);
					break;
				case R.id.add:
					playLayout.setPTZ(PTZ_PRESET_ADD, presetNum);
					break;
				case R.id.clear:
					playLayout.setPTZ(PTZ_PRESET_CLEAR,presetNum);
					break;
				case R.id.auto:
					// Opens the cruise dialog; the preset spinner on this page has no effect on
					// it.
					showCruiseDialog();
					break;
			}
        }
    }

    /***
     * 云台监听
     */
    class PtzTouchListener implements View.OnTouchListener {
        @SuppressLint("ClickableViewAccessibility")
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            int action = event.getAction();
            // The matched index picks the code from ptzCodes; a view that is not among the PTZ
            // buttons sends nothing.
            for (int i = 0; i < ptzButtons.length; i++) {
                if (v.getId() == ptzButtons[i].getId()) {
                    sendPtzCommand(action, ptzCodes[i]);
                }
            }
            // Returning false leaves the event to the ImageButton itself. Because the button
            // consumes the down gesture, ACTION_UP (or ACTION_CANCEL) still reaches this listener
            // and stops the movement.
            return false;
        }
    }

	/**
	 * Handles the cruise dialog's buttons, using the route, preset, time and speed picked in its
	 * spinners together with the per-route counts in presetCounts.
	 */
	class PresetCruiseListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			switch (v.getId())
			{
				case R.id.Preset_cruise_start:
					// Start, stop and route delete send only the route number.
					playLayout.setPTZEx(CRUISE_START,cruiseRoute);
					break;
				case R.id.Preset_cruise_stop:
					playLayout.setPTZEx(CRUISE_STOP,cruiseRoute);
					break;
				case R.id.Preset_cruise_add_preset:
					// The route's count is raised first and then used as the position for three
					// commands: preset, dwell time and speed. Example: the first add on route 2
					// sets presetCounts[1] to 1 and sends (30,2,1,preset), (31,2,1,time) and
					// (32,2,1,speed).
					presetCounts[cruiseRoute-1]+=1;
					playLayout.setPTZEx(CRUISE_ADD_PRESET,cruiseRoute,presetCounts[cruiseRoute-1],cruisePreset);
					playLayout.setPTZEx(CRUISE_SET_TIME,cruiseRoute,presetCounts[cruiseRoute-1],cruiseTime);
					playLayout.setPTZEx(CRUISE_SET_SPEED,cruiseRoute,presetCounts[cruiseRoute-1],cruiseSpeed);
					break;
				case R.id.Preset_cruise_del_preset:
					// Only the last position is removed, and only if the route has one; the
					// command goes out before the decrement, so a count of 3 deletes position 3
					// and leaves 2.
					if(presetCounts[cruiseRoute-1]>0)
					{
						playLayout.setPTZEx(CRUISE_DEL_PRESET,cruiseRoute,presetCounts[cruiseRoute-1],0);
						presetCounts[cruiseRoute-1]-=1;
					}
					break;
				case R.id.Preset_cruise_delete:
					// Clearing the route also resets its count, so the next add uses position 1.
					playLayout.setPTZEx(CRUISE_DELETE,cruiseRoute);
					presetCounts[cruiseRoute-1]=0;
					break;
			}
		}
	}
}
