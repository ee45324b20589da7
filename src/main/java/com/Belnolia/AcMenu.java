/*
 * Lists configuration screens by title and opens the chosen one, passing on the currentId it was
 * started with. Each entry pairs a title with the activity class to launch. The adapter shows the
 * titles, and the click handler looks up the same entry by position to build the intent.
 */
package com.Belnolia;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.umeye.PVMSPRO.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 菜单页
 */
public class AcMenu extends Activity implements AdapterView.OnItemClickListener {
    ListView listView;
    List<MenuEntry> menuItems = new ArrayList<MenuEntry>();
    MenuAdapter adapter;
    private String currentId;
    LayoutInflater inflater;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_menu);
        menuItems.add(new MenuEntry(getString(R.string.Configure_Alarm), AcAlertSettings.class));
        menuItems.add(new MenuEntry(getString(R.string.Configure_Wifi), AcWifiList.class));

        // May be null when the launching intent has no such extra; it is passed on unchanged to
        // whichever screen is opened.
        currentId = getIntent().getStringExtra("currentId");
        listView = findViewById(R.id.lvLive);

        adapter = new MenuAdapter(menuItems);
        listView.setAdapter(adapter);
        inflater = LayoutInflater.from(this);

        listView.setOnItemClickListener(this);
        findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    class MenuEntry {
        public MenuEntry(String title, Class<?> targetActivity) {
            this.title = title;
            this.targetActivity = targetActivity;
        }

        String title;
        Class<?> targetActivity;
    }

    class MenuAdapter extends BaseAdapter {
        List<MenuEntry> items;

        public MenuAdapter(List<MenuEntry> items) {
            this.items = items;
        }

        @Override
        public int getCount() {
            // Counts the activity's menuItems rather than the adapter's own list; both are the
            // same list here because the adapter is built from it.
            return menuItems.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row is inflated for every position; convertView is not reused.
            convertView = inflater.inflate(R.layout.item_setting, null);
            TextView title = convertView.findViewById(R.id.tv_ttitle);
            // Concatenating with "" means a null title would show as the text null.
            title.setText("" + items.get(position).title);
            return convertView;
        }

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position indexes menuItems in the same order the adapter shows it, so row 0 opens
        // AcAlertSettings and row 1 opens AcWifiList.
        Class<?> targetActivity = menuItems.get(position).targetActivity;
        startActivity(new Intent(this, targetActivity).putExtra("currentId", currentId));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
