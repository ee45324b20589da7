/*
 * Hosts two alarm pages, a device list and an event list, in one container and switches between
 * them from a header button. The root view is built once and reused across onCreateView calls. The
 * edit, delete and select-all controls act only while the event page is current: they toggle its
 * edit mode, delete its checked events or check all of them. When the event page reports a
 * refresh, edit mode is left by clicking the cancel button.
 */
package com.Belnolia.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.Belnolia.slidingmenu.lib.SlidingMenu;
import com.umeye.PVMSPRO.R;

/**
 * 通知提醒类
 */
public class AlertListFragment extends Fragment implements View.OnClickListener {
    /**
     * Built once by initViews and kept, so the same view tree comes back whenever the fragment's
     * view is recreated.
     */
    private View rootView;
    private SlidingMenu slidingMenu;
    private FragmentActivity activity;
    /**
     * The page now shown in alert_container; the buttons compare it with eventFragment to decide
     * whether to act.
     */
    private Fragment currentFragment;
    AlertDeviceListFragment deviceListFragment;
    AlertEventFragment eventFragment;


    private ListView listView;

    //菜单按键
    private Button cancelBtn;
    private Button deleteBtn;
    private Button selectAllBtn;
    LinearLayout menuLayout;
    private TextView switchText;
    private ImageButton menuBtn;
    private ImageButton editBtn;

    //是否编辑
    private boolean isEdit = false;
    /**
     * isEdit and isNotEdit are always set as opposites; the edit button reads isNotEdit to pick
     * the next mode.
     */
    private boolean isNotEdit = true;

    public SlidingMenu getSlidingMenu() {
        return slidingMenu;
    }

    public void setSlidingMenu(SlidingMenu slidingMenu) {
        this.slidingMenu = slidingMenu;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // activity must be set before initViews, because the first switchFragment call uses its
        // fragment manager.
        activity = getActivity();
        if (rootView == null) {
            initViews(inflater, container);
        }
        // A view can have only one parent, so the cached root is detached from its previous
        // container before it is returned; otherwise adding it again would throw.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }

        return rootView;
    }

    public void initViews(LayoutInflater inflater, ViewGroup container) {
        rootView = inflater.inflate(R.layout.fragment_alert_devlist, container, false);
        menuBtn = rootView.findViewById(R.id.menu_btn);//返回菜单按键
        menuBtn.setOnClickListener(this);
        switchText = rootView.findViewById(R.id.btnSwitch);
        switchText.setOnClickListener(this);
        editBtn =rootView.findViewById(R.id.edit_btn);
        // This listener is replaced by the one set further down, which is why onClick has no
        // edit_btn case.
        editBtn.setOnClickListener(this);
        editBtn.setVisibility(View.GONE);
        menuLayout = rootView.findViewById(R.id.ll_menu);

        deviceListFragment = AlertDeviceListFragment.newInstance();
        eventFragment = AlertEventFragment.newInstance();
        eventFragment.setListener(new AlertRefreshListener()
        {
            @Override
            public void onRefreshed()
            {
                // cancelBtn is assigned only after this listener is registered; the null check
                // covers a refresh in that gap.
                if(cancelBtn != null)
                    cancelBtn.performClick();
            }
        });
        // The device list page is shown first, and the edit button stays hidden until the event
        // page is selected.
        switchFragment(deviceListFragment);

        cancelBtn = rootView.findViewById(R.id.cancelbtn);
        cancelBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                isEdit = false;
                eventFragment.setEditMode(isEdit);
                editBtn.setImageResource(R.drawable.edit_sel2);
                menuLayout.setVisibility(View.GONE);
                isNotEdit =true;
            }
        });
        deleteBtn = rootView.findViewById(R.id.deletebtn);
        deleteBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Delete acts only on the event page. When there are no checked ids (null),
                // confirmDelete is still called, with a one-element array holding an empty string;
                // an empty array does nothing.
                if(!currentFragment.equals(eventFragment))
                    return;

                String[] ids = eventFragment.getCheckedIds();
                if(ids == null){
                    ids = new String[]{""};
                }
                else
                if (ids.length <= 0)
                    return;

                eventFragment.confirmDelete(ids);
            }
        });

        editBtn.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                if(!currentFragment.equals(eventFragment))
                    return;
                if(isNotEdit){//编辑状态
                    isEdit = true;
                    eventFragment.setEditMode(isEdit);
                    editBtn.setImageResource(R.drawable.clear_sel);
                    menuLayout.setVisibility(View.VISIBLE);
                    isNotEdit=false;
                }else{
                    isEdit = false;
                    eventFragment.setEditMode(isEdit);
                    editBtn.setImageResource(R.drawable.edit_sel2);
                    menuLayout.setVisibility(View.GONE);
                    isNotEdit=true;
                }
            }
        });
        selectAllBtn = rootView.findViewById(R.id.selectallbtn);
        selectAllBtn.setOnClickListener(new View.OnClickListener() {

            // allChecked belongs to this listener and starts false. Each click passes its current
            // value to setAllChecked and then flips it, so the label alternates between Select_All
            // and Cancel_All.
            boolean allChecked = false;

            @Override
            public void onClick(View view) {

                //报警事件
                if(!currentFragment.equals(eventFragment))
                    return;


                //设置所有
                if (allChecked) {
                    eventFragment.setAllChecked(allChecked);
                    allChecked = false;
                    selectAllBtn.setText(getString(R.string.Select_All));
                }
                else{
                    eventFragment.setAllChecked(allChecked);
                    allChecked = true;
                    selectAllBtn.setText(getString(R.string.Cancel_All));
                }
            }
        });

    }


    /***
     * 切换显示的fragment页
     *
     * @param fragment
     */
    public void switchFragment(Fragment fragment) {
        this.currentFragment = fragment;
        // replace drops whichever page was in the container. The transaction is pushed on the back
        // stack and committed even after state has been saved, so a late switch is not rejected,
        // but it can be lost on restore.
        FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.alert_container, fragment);
        transaction.addToBackStack("");
        transaction.commitAllowingStateLoss();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.menu_btn:
                /**
                 * 左滑出菜单展示
                 */
                if (slidingMenu != null) {
                    slidingMenu.toggle();
                }
                break;
            case R.id.btnSwitch://切换fragment
                // Fragment.equals is identity, so this tests whether the device page instance is
                // the one shown.
                if (currentFragment.equals(deviceListFragment)) {
                    switchFragment(eventFragment);
                    editBtn.setVisibility(View.VISIBLE);
                    switchText.setText(activity.getString(R.string.Configure_Alarm));

                } else {
                    switchFragment(deviceListFragment);
                    editBtn.setVisibility(View.GONE);
                    switchText.setText(activity.getString(R.string.alarm_notify));
                }
                break;
        }
    }

    /**
     * Told when an alarm query has ended, with the number of unread alarms.
     */
    public interface OnAlarmsQueriedListener{
        void onAlarmsQueried(int msgCount, int unreadCount);
    }
}
