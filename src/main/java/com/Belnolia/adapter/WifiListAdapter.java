/*
 * Shows Wi-Fi scan results as rows with the SSID and one of three signal icons chosen from the
 * level. setResults replaces the list and redraws.
 */
package com.Belnolia.adapter;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.umeye.PVMSPRO.R;

import java.util.ArrayList;
import java.util.List;

public class WifiListAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    Context context;
    private List<ScanResult> results;

    class WifiItemHolder{
        TextView ssidView;
        ImageView rssiIcon;
    }

    public WifiListAdapter(Context context) {
        super();
        inflater = LayoutInflater.from(context);
        this.context = context;
        results = new ArrayList<ScanResult>();
    }

    public List<ScanResult> getResults() {
        return results;
    }

    public void setResults(List<ScanResult> results) {
        this.results = results;
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return results.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, not the ScanResult.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        WifiItemHolder holder = null;
        if (convertView == null) {
            holder = new WifiItemHolder();
            convertView = inflater.inflate(R.layout.layout_wifi_item, null);
            holder.ssidView = convertView.findViewById(R.id.show_name);
            holder.rssiIcon = convertView.findViewById(R.id.wifi_rssi);
            convertView.setTag(holder);
        } else {
            holder = (WifiItemHolder) convertView.getTag();
        }

        ScanResult result = results.get(position);
        // Appending an empty string shows a null SSID as the text "null".
        holder.ssidView.setText(result.SSID + "");

        // Level is in dBm. -80 and weaker gives wifi_rssi_2, above -80 up to -45 gives
        // wifi_rssi_1, and above -45 gives wifi_rssi_0. For example, -60 picks wifi_rssi_1. The
        // three branches cover every int, so the starting 0 is always replaced.
        int rssiResId = 0;
        if(result.level <= -80){
            rssiResId = R.drawable.wifi_rssi_2;
        }else if(result.level > -80 && result.level <= -45){
            rssiResId = R.drawable.wifi_rssi_1;
        }else if(result.level > -45){
            rssiResId = R.drawable.wifi_rssi_0;
        }
        holder.rssiIcon.setImageResource(rssiResId);
        return convertView;
    }

}
