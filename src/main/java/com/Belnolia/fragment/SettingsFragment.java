/*
 * Shows the settings screen for screen count, fluency, talk mode and step, held in the shared
 * Config.optionInfos and written back to storage after every change. onCreate asks for external
 * storage write permission, and onCreateView inflates the layout once and reuses it. initViews
 * loads the options and checks the radio buttons to match before attaching listeners, so the
 * initial checks are not saved back. After that, each radio change or step pick updates one field
 * of Config.optionInfos and writes the whole object through SettingsLoader.
 */
package com.Belnolia.fragment;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.Belnolia.entity.Config;
import com.Belnolia.entity.Show;
import com.Belnolia.slidingmenu.lib.SlidingMenu;
import com.Belnolia.utils.SettingsLoader;
import com.jakewharton.rxbinding2.view.RxView;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.umeye.PVMSPRO.R;

/**
 * 设置界面
 */
@SuppressLint("SdCardPath")
public class SettingsFragment extends Fragment implements View.OnClickListener,
        RadioGroup.OnCheckedChangeListener {
    public static final String SETTINGS_PATH = "/sdcard/Belnolia/setting.dat";
    /**
     * Shows ptzLength plus one, because the stored value is the dialog's zero-based row.
     */
    public TextView stepText;
    RadioGroup screenGroup;
    RadioGroup fluencyGroup;
    RadioGroup talkGroup;
    Context context;
    private SlidingMenu slidingMenu;
    private ImageButton menuButton;
    private View rootView;
    private RadioButton multiScreenOneButton;
    private RadioButton multiScreenFourButton;
    private RadioButton realFluencyButton;
    private RadioButton smoothFluencyButton;
    private RadioButton talk1Button;
    private RadioButton talk2Button;

    public SlidingMenu getSlidingMenu() {
        return slidingMenu;
    }

    public void setSlidingMenu(SlidingMenu slidingMenu) {
        this.slidingMenu = slidingMenu;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The activity is kept as the context for dialogs, toasts and RxPermissions. The
        // permission check runs once each time the fragment is created.
        context = getActivity();
        requestStoragePermission(true, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated and filled only on the first call. Later calls reuse rootView
        // after detaching it from any parent.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fg_setting, container, false);
            initViews();
        }
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        return rootView;
    }

    private void initViews() {
        // Options are loaded before any control is set, because every check below reads
        // Config.optionInfos.
        Config.optionInfos = SettingsLoader.load("/sdcard/PVMS PRO/setting.dat");
        stepText = rootView.findViewById(R.id.tv_step);
        multiScreenOneButton = rootView.findViewById(R.id.rg_1);
        multiScreenFourButton = rootView.findViewById(R.id.rg_2);
        realFluencyButton = rootView.findViewById(R.id.rg_real);
        smoothFluencyButton = rootView.findViewById(R.id.rg_smooth);
        talk1Button = rootView.findViewById(R.id.rg_talk1);
        talk2Button = rootView.findViewById(R.id.rg_talk2);
        rootView.findViewById(R.id.ll_ptzStep).setOnClickListener(this);
        // fluency 0 checks the real button and any other value checks smooth. Below, muti_screen 1
        // checks one screen and anything else checks four, and isDoubletalk 1 checks talk2 and
        // anything else checks talk1.
        if (Config.optionInfos.fluency == 0) {
            realFluencyButton.setChecked(true);
        } else {
            smoothFluencyButton.setChecked(true);
        }
        stepText.setText(String.valueOf(Config.optionInfos.ptzLength + 1));

        if (Config.optionInfos.muti_screen == 1) {
            multiScreenOneButton.setChecked(true);
        } else {
            multiScreenFourButton.setChecked(true);
        }
        if (Config.optionInfos.isDoubletalk == 1) {
            talk2Button.setChecked(true);
        } else {
            talk1Button.setChecked(true);
        }
        // Listeners are attached only after the initial checks, so loading does not fire
        // onCheckedChanged and rewrite the file.
        screenGroup = rootView.findViewById(R.id.rg_screen);
        fluencyGroup = rootView.findViewById(R.id.rg_fluency);
        talkGroup = rootView.findViewById(R.id.rg_talk);
        screenGroup.setOnCheckedChangeListener(this);
        fluencyGroup.setOnCheckedChangeListener(this);
        talkGroup.setOnCheckedChangeListener(this);

        menuButton = rootView.findViewById(R.id.menu_btn);
        menuButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (slidingMenu != null) {
                    slidingMenu.toggle();
                }
            }
        });
    }

    /**
     * Returns "v" followed by the package version name, or just "v" when the package lookup fails.
     */
    String getVersionName(Context context) {     
        PackageManager packageManager = context.getPackageManager();  
        String versionName = "";      
        try {       
           versionName = packageManager.getPackageInfo(context.getPackageName(), 0).versionName;       
        } catch (PackageManager.NameNotFoundException e) {       
           e.printStackTrace();       
        }      
        return "v"+versionName;
    }
    
    /**
     * Maps the checked id to one value: one screen 1, four 4, real 0, smooth 1, talk1 0 and talk2
     * 1. It then saves the whole options object whichever group changed, and the write result is
     * only logged.
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        if (checkedId == R.id.rg_1) {
            Config.optionInfos.muti_screen = 1;
        } else if (checkedId == R.id.rg_2) {
            Config.optionInfos.muti_screen = 4;
        } else if (checkedId == R.id.rg_real) {
            Config.optionInfos.fluency = 0;
        } else if (checkedId == R.id.rg_smooth) {
            Config.optionInfos.fluency = 1;
        } else if (checkedId == R.id.rg_talk1) {
            Config.optionInfos.isDoubletalk = 0;
        } else if (checkedId == R.id.rg_talk2) {
            Config.optionInfos.isDoubletalk = 1;
        }

        boolean result = SettingsLoader.writeOption(Config.optionInfos, "/sdcard/PVMS PRO/setting.dat");
        Log.d("FgSettings", "Utils.writeOption result = " + result);
    }

    /**
     * Only the step row uses this listener. It offers steps "1" to "10" with the current ptzLength
     * preselected, so stored values run from 0 to 9.
     */
    @Override
    public void onClick(View v) {
        String[] items = new String[10];
        for (int i = 0; i < items.length; i++) {
            items[i] = String.valueOf(i + 1);
        }
        new AlertDialog.Builder(context).setSingleChoiceItems(items,
                Config.optionInfos.ptzLength,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // which is the zero-based row, so picking "3" stores 2 and shows 3. The
                        // file is written before the dialog closes.
                        Config.optionInfos.ptzLength = which;
                        stepText.setText(String.valueOf(Config.optionInfos.ptzLength + 1));

                        SettingsLoader.writeOption(Config.optionInfos, "/sdcard/PVMS PRO/setting.dat");
                        dialog.dismiss();
                    }
                }).setNegativeButton(R.string.negative, null).show();
    }

    /**
     * 请求读写权限
     *
     * @param shouldRequest
     */
    @SuppressLint("CheckResult")
    private void requestStoragePermission(final boolean shouldRequest, String permission) {
        // Does nothing when the permission is already granted. If the system says a rationale
        // should be shown, it only shows a toast. Otherwise, when shouldRequest is true, it asks
        // through RxPermissions and shows a toast with a note on refusal.
        int permissionState = ContextCompat.checkSelfPermission(getContext(), permission);

        if (permissionState != PackageManager.PERMISSION_GRANTED) {
            Log.d("PermissionResult", "App have no permission to write files.");

            if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), permission)) {
                Show.toast(getContext(), "App have no permission to write files.");
            } else {
                if (shouldRequest) {
                    RxPermissions requester = new RxPermissions((Activity) context);
                    requester.request(permission)
                            .subscribe(new io.reactivex.functions.Consumer<Boolean>() {
                                @Override
                                public void accept(Boolean granted) throws Exception {
                                    if (granted) {
                                        Log.d("PermissionResult", "2131231035");
                                    } else {
                                        Show.toast(context, R.string.permission_storage_note_2);
                                        Log.d("PermissionResult", "2131231036");
                                    }
                                }
                            });
                }
            }
        }
    }

    /**
     * Ties the permission to clicks on the view. Each click asks through RxPermissions.ensure and
     * gets one Boolean back, which is logged, with a toast when the permission is refused.
     */
    private void requestPermissionForView(View view, String permissionString) {
        RxPermissions requester = new RxPermissions((Activity) context);
        RxView.clicks(view)
                .compose(requester.ensure(new String[]{permissionString}))
                .subscribe(new io.reactivex.functions.Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean granted) {
                        Log.e("PermissionResult", "{accept}granted=" + granted);
                        if (granted) {
                            Log.d("PermissionResult", "已经获取STORAGE权限");
                        } else {
                            Show.toast(getContext(), R.string.permission_storage_note_2);
                            Log.d("PermissionResult", "2131231036");
                        }
                    }
                });
    }
}
