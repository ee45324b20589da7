/*
 * Main screen that hosts seven fragment pages behind a left sliding menu and swaps the visible
 * page when a menu entry is tapped. onCreate builds the menu and its buttons first, then the
 * fragment list, whose creation opens page 0. titleButtons and fragments share one index, so
 * button i shows fragment i. A broadcast receiver, onResume and onRestoreInstanceState all post
 * MSG_REFRESH to one handler, which reloads the device list only while page 0 is current, visible
 * and the activity is not paused. The back key and the menu's logout button both go through one
 * confirmation dialog that runs LogoutTask.
 */
package com.Belnolia;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RadioButton;

import com.Belnolia.fragment.AlertListFragment;
import com.Belnolia.fragment.DeviceListFragment;
import com.Belnolia.fragment.FindSupPwdFragment;
import com.Belnolia.fragment.LocalPhotoFragment;
import com.Belnolia.fragment.LocalVideoFragment;
import com.Belnolia.fragment.SettingsFragment;
import com.Belnolia.fragment.VersionFragment;
import com.Belnolia.entity.Config;
import com.Belnolia.entity.OnClickItemToAddListener;
import com.Belnolia.entity.PlayNode;
import com.Belnolia.entity.Show;
import com.Belnolia.slidingmenu.lib.SlidingMenu;
import com.Belnolia.slidingmenu.lib.app.SlidingFragmentActivity;
import com.Belnolia.task.LogoutTask;
import com.Belnolia.utils.LoadingDialog;
import com.Belnolia.utils.PlayerManager;
import com.Belnolia.utils.SettingsLoader;
import com.Belnolia.view.CustomDialog;
import com.Player.Core.PlayerClient;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.umeye.PVMSPRO.R;

import java.util.ArrayList;
import java.util.List;

public class AcMain extends SlidingFragmentActivity implements ViewPager.OnPageChangeListener {
    private SlidingMenu slidingMenu;
    /**
     * Raw display width in pixels, read in initLayout and used for both the menu width and the
     * touch margin.
     */
    private float screenWidth;

    /**
     * Public static reference to the most recently created instance, set in onCreate.
     */
    public static Context instance;
    public static boolean isAppRunning;
    protected static final int MSG_REFRESH = 0x0;

    LoadingDialog loadingDialog;
    /**
     * Menu button ids in display order; position i here must match position i in fragments,
     * because both lists are indexed by the same tab number (seven ids, seven fragments).
     */
    private int[] titleIds = {R.id.title1, R.id.title2, R.id.title3, R.id.title6, R.id.title8, R.id.title5, R.id.title4};
    /**
     * Filled once by initFragments; index 4 must stay the FindSupPwdFragment because
     * onActivityResult casts that entry.
     */
    public ArrayList<Fragment> fragments = new ArrayList<Fragment>();
    private ArrayList<RadioButton> titleButtons = new ArrayList<RadioButton>();
    private UpdateReceiver updateReceiver;
    private AppMain appMain;
    private CustomDialog dialog;

    /**
     * 刷新监听
     */
    public class UpdateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only posts a message instead of reloading directly, so a broadcast refresh goes
            // through the same page-0, visible and not-paused checks as the other triggers.
            handler.sendEmptyMessage(MSG_REFRESH);
            Log.w("AcMain_live_updata", "列表刷新~~~~~~~~~~~~·~~~~~");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }

        Log.i("onCreate", "onCreate------->");
        instance = AcMain.this;
        // initLayout must run before initFragments: it sets slidingMenu, which every fragment
        // receives, and fills titleButtons, which selectTab(0) indexes.
        initLayout();
        initFragments();
        updateReceiver = new UpdateReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.intent.action.MY_RECEIVER");
        // Registered here and unregistered in onDestroy; every broadcast with this action triggers
        // a list refresh.
        registerReceiver(updateReceiver, filter);
        // Adds the legacy menu-key flag when the platform still defines it
        try {
            // getInt(null) reads the static field by reflection; when the field does not exist the
            // NoSuchFieldException is swallowed and no flag is added.
            int menuKeyFlag = WindowManager.LayoutParams.class.getField("FLAG_NEEDS_MENU_KEY").getInt(null);
            getWindow().addFlags(menuKeyFlag);
        } catch (NoSuchFieldException e) {
        } catch (IllegalAccessException e) {
            Log.w("addFlags", "Could not access FLAG_NEEDS_MENU_KEY in addLegacyOverflowButton()", e);
        }
        appMain = (AppMain) getApplication();

        // Config.optionInfos is static, so the settings file is read only when it is still null;
        // later instances reuse the loaded value.
        if (Config.optionInfos== null) {
            Config.optionInfos = SettingsLoader.load("/sdcard/PVMS PRO/setting.dat");
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Queues a refresh before the state is restored; the handler runs it later on the main
        // thread, where it still needs page 0 to be current.
        handler.sendEmptyMessage(MSG_REFRESH);
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onResume() {
        // isPaused is cleared before posting so the queued refresh is not blocked; onPause sets it
        // again so broadcasts that arrive while paused are ignored.
        isPaused = false;
        handler.sendEmptyMessage(MSG_REFRESH);
        super.onResume();
    }

    @Override
    protected void onPause() {
        isPaused = true;
        super.onPause();
    }

    private void initFragments() {
        // When the list already holds one fragment per menu button, nothing is recreated and no
        // tab is selected.
        if (fragments.size() == titleIds.length)
            return;
        fragments.clear();

        // Fragments are added in menu order: 0 device list, 1 local video, 2 photos, 3 alerts, 4
        // super password, 5 settings, 6 version.
        DeviceListFragment deviceListFragment = new DeviceListFragment();// 监控
        deviceListFragment.setSlidingMenu(slidingMenu);
        fragments.add(deviceListFragment);

        LocalVideoFragment localVideoFragment = new LocalVideoFragment();// 录像回放
        localVideoFragment.setSlidingMenu(slidingMenu);
        fragments.add(localVideoFragment);

        LocalPhotoFragment localPhotoFragment = new LocalPhotoFragment();// 相册
        localPhotoFragment.setSlidingMenu(slidingMenu);
        fragments.add(localPhotoFragment);
        AlertListFragment alertListFragment = new AlertListFragment();// 事件查询
        alertListFragment.setSlidingMenu(slidingMenu);
        fragments.add(alertListFragment);

        FindSupPwdFragment findSupPwdFragment = new FindSupPwdFragment();// 找回超级密碼
        findSupPwdFragment.setSlidingMenu(slidingMenu);
        fragments.add(findSupPwdFragment);
        SettingsFragment settingsFragment = new SettingsFragment();// 设置
        settingsFragment.setSlidingMenu(slidingMenu);
        fragments.add(settingsFragment);

        VersionFragment versionFragment = new VersionFragment();// 版本
        versionFragment.setSlidingMenu(slidingMenu);
        fragments.add(versionFragment);

        // Opens the first page once all seven fragments exist.
        selectTab(0);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Stays -1 until the first selectTab call, so the handler ignores refreshes that arrive before
     * any page is shown.
     */
    int currentPage = -1;

    /**
     * Switches to page i: closes the sliding menu with showContent, records the page, checks only
     * button i and puts fragments.get(i) in the content area; i must be 0 to 6 or the list lookups
     * throw.
     */
    public void selectTab(int i) {
        showContent();
        currentPage = i;
        titleButtons.get(i).setChecked(true);
        // Unchecks every other button so exactly one menu entry appears selected.
        for (int j = 0; j < titleButtons.size(); j++) {
            if (i == j)
                continue;
            else {
                titleButtons.get(j).setChecked(false);
            }
        }

        // Page 0 adds the keep-screen-on flag; every other page clears it.
        if (i != 0) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        FragmentManager fm = this.getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // replace swaps whatever fragment sits in main_layout for the new one; commit schedules
        // the change, so the fragment is not yet shown when this method returns.
        ft.replace(R.id.main_layout, fragments.get(i));
        ft.commit();
    }

    /**
     * Binds one menu button to the fixed tab index captured at construction.
     */
    public class TabClickListener implements View.OnClickListener {
        private int index;
        public TabClickListener(int i) {
            index = i;
        }
        @Override
        public void onClick(View v) {
            selectTab(index);
        }
    }

    /**
     * Looks up each button in titleIds order, so titleButtons index i matches titleIds[i] and
     * TabClickListener(i).
     */
    private void bindMenuButtons(View menu) {
        for (int i = 0; i < titleIds.length; i++) {
            titleButtons.add(menu.findViewById(titleIds[i]));
            titleButtons.get(i).setOnClickListener(new TabClickListener(i));
        }

        Button btnLogout = menu.findViewById(R.id.btn_logout);
        btnLogout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // false tells LogoutTask not to exit the app, unlike the back-key path.
                showConfirmDialog(getString(R.string.Logout), false);
            }
        });

    }

    private void initLayout() {

        slidingMenu = getSlidingMenu();
        this.setContentView(R.layout.ac_main);
        // The menu view is inflated and its buttons bound before it is handed to
        // setBehindContentView.
        View menuView = getLayoutInflater().inflate(R.layout.menu_left, null);
        bindMenuButtons(menuView);
        this.setBehindContentView(menuView);

        slidingMenu.setMode(SlidingMenu.LEFT);
        // 设置渐入渐出效果的值
        slidingMenu.setFadeDegree(0.35f);
        slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
        /** 获得屏幕宽度 **/
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        screenWidth = wm.getDefaultDisplay().getWidth();

        float screenHeight = wm.getDefaultDisplay().getHeight();
        // The menu is 70 percent of the shorter screen side: a 1920 by 1080 display gives 1080 ×
        // 0.7 = 756 px in both landscape and portrait.
        if (screenHeight < screenWidth) {
            // 设置slidingmenu的宽度，一般是为屏幕宽度的0.7
            slidingMenu.setBehindWidth((int) (screenHeight * 0.7));
        } else {
            slidingMenu.setBehindWidth((int) (screenWidth * 0.7));
        }
        // The drag-open margin is 30 percent of the width as read here, for example 1080 × 0.3 =
        // 324 px in portrait or 1920 × 0.3 = 576 px in landscape.
        slidingMenu.setTouchmodeMarginThreshold((int) (screenWidth * 0.3));
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        Log.i("slide", "onPageSelected+agr0=" + position);
        // position indexes titleButtons directly. On page 0 the menu can be dragged from anywhere; on
        // other pages, only from the margin.
        titleButtons.get(position).setChecked(true);
        if (position == 0) {
            slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
        } else {
            slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
        }
    }

    @Override
    protected void onDestroy() {
        // Pairs with the registerReceiver call in onCreate.
        unregisterReceiver(updateReceiver);
        super.onDestroy();
    }

    /**
     * Created on the main thread, so its messages run there and loadList touches fragment views
     * from the UI thread.
     */
    @SuppressLint("HandlerLeak")
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == MSG_REFRESH) {
                // Only page 0 holds a DeviceListFragment, so the currentPage test guards the cast;
                // refreshes on any other page are dropped.
                if (currentPage == 0) {// 更新实时监控页面
                    DeviceListFragment f = (DeviceListFragment) fragments.get(currentPage);
                    if (f.isVisible() && ! isPaused) {
                        f.loadList();
                    }
                }
            }
        }
    };
    boolean isPaused = false;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // For menu item id 17, a background thread clears the play nodes, releases the player
            // client, clears PlayerManager.isRunning and then kills the whole process, while
            // finish() runs at once on the UI thread.
            case 17:
                new Thread() {
                    @Override
                    public void run() {
                        appMain = (AppMain) getApplicationContext();
                        PlayerClient playerClient = appMain.getPlayerClient();
                        appMain.getPlayNodes().clear();
                        playerClient.RealseClient();
                        PlayerManager.isRunning = false;
                        android.os.Process.killProcess(android.os.Process.myPid());
                    }
                }.start();
                finish();
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consumes the back key so the activity is not finished directly; the dialog asks first
        // and, on confirm, logs out with exitApp set to true.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            showConfirmDialog(getString(R.string.exit_monitor), true);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Shared by the logout button (exitApp false) and the back key (exitApp true); each call
     * builds a new dialog and stores it in the dialog field.
     */
    public void showConfirmDialog(String text, final boolean exitApp) {
        dialog = new CustomDialog.ConfirmDialogBuilder(this).setMessage(text)
                .setPositiveButton(R.string.positive, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Logout is started before the play nodes are cleared in the same click.
                        new LogoutTask(AcMain.this, exitApp).logout();
                        appMain.getPlayNodes().clear();
                    }
                }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create();

        dialog.show();
    }

    /**
     * Time of the first back press in the current two-second window, or 0 when no window is open.
     */
    long backPressStartTime = 0;
    long backPressTimeTemp = 0;

    /**
     * Call when back key press pressed. The first press shows a hint; a second press
     * within 2s finishes the activity.
     *
     * @return Always true.
     */
    boolean handleBackPress() {
        if (backPressStartTime == 0) {
            backPressStartTime = System.currentTimeMillis();
            // Closes the window after 2000 ms whether or not a second press arrives, so the next
            // press shows the hint again.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    backPressStartTime = 0;
                }
            }, 2000);
            Show.toast(this, R.string.press_again_exit);
            return true;
        } else {
            // Covers a press that comes after the window but before the reset runnable has run: it
            // only closes the window, without a hint. Presses at 0 ms and 1500 ms finish the
            // activity; presses at 0 ms and 2100 ms do not.
            if (System.currentTimeMillis() - backPressStartTime > 2000) {
                backPressStartTime = 0;
                return true;
            } else {
                backPressStartTime = 0;
                finish();
                return true;
            }
        }
    }

    /**
     * Play-list callback; a single selected node only switches the screen to the device-list page.
     */
    class PlayNodeClickListener implements OnClickItemToAddListener {

        @Override
        public void playItemNode(PlayNode item) {
            Log.i("nodelist", "单选播放节点名称是： " + item.getName());
            onPlayNodeSelected(item);
        }

        @Override
        public void playAllItemNode(List<PlayNode> items) {
        }
    }

    public void onPlayNodeSelected(PlayNode item) {
        selectTab(0);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, @Nullable final Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        Log.d("AcMain", "back result " + requestCode + "--" + resultCode);
        switch (requestCode) {
            // A barcode scan result with RESULT_OK and non-null contents goes to the fragment at
            // index 4, which must be FindSupPwdFragment or the cast fails.
            case IntentIntegrator.REQUEST_CODE:
                if (resultCode == RESULT_OK) {
                    final IntentResult scanResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
                    if (scanResult != null) {
                        final String result = scanResult.getContents();
                        if (result != null) {
                            FindSupPwdFragment fragment = (FindSupPwdFragment) fragments.get(4);
                            fragment.handleScanResult(result);
                        }
                    }
                }
                break;
        }
    }

}
