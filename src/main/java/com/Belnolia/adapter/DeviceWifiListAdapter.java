/*
 * Shows a list of Wi-Fi access points, each row with the SSID text and one of three signal icons
 * chosen from iRSSI. setWifiList replaces the list and refreshes, and getView reuses rows through
 * WifiViewHolder.
 */
package com.Belnolia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.Player.Source.TWifiApInfor;
import com.umeye.PVMSPRO.R;

import java.util.ArrayList;
import java.util.List;

/**
 * wifi信息适配器
 */
public class DeviceWifiListAdapter  extends BaseAdapter {
    private LayoutInflater inflater;
    private List<TWifiApInfor> wifiList;
    Context context;

    public DeviceWifiListAdapter(Context context) {
        inflater = LayoutInflater.from(context);
        this.context = context;
        wifiList = new ArrayList<TWifiApInfor>();
    }

    public List<TWifiApInfor> getWifiList() {
        return wifiList;
    }

    /**
     * Keeps the given list object and redraws. The list must not be null, because getCount calls
     * size on it.
     */
    public void setWifiList(List<TWifiApInfor> wifiList) {
        this.wifiList = wifiList;
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return wifiList.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position, not the TWifiApInfor, so entries must be read through getWifiList.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        WifiViewHolder holder;
        if (convertView == null) {
            holder = new WifiViewHolder();
            convertView = inflater.inflate(R.layout.layout_wifi_item, null);
            holder.nameView = convertView.findViewById(R.id.show_name);
            holder.rssiView = convertView.findViewById(R.id.wifi_rssi);
            convertView.setTag(holder);
        } else {
            holder = (WifiViewHolder) convertView.getTag();
        }
        TWifiApInfor wifiInfo = wifiList.get(position);
        holder.nameView.setText("" + wifiInfo.sSSID);
        // iRSSI is split into three bands: 33 or less uses wifi_rssi_2, above 33 up to 66 uses
        // wifi_rssi_1, and above 66 uses wifi_rssi_0. For example, 50 falls in the middle band.
        int rssiRes;
        if (wifiInfo.iRSSI <= 33) {
            rssiRes = R.drawable.wifi_rssi_2;
        } else if (wifiInfo.iRSSI > 33 && wifiInfo.iRSSI <= 66) {
            rssiRes = R.drawable.wifi_rssi_1;
        } else {
            rssiRes = R.drawable.wifi_rssi_0;
        }
        holder.rssiView.setImageResource(rssiRes);
        return convertView;
    }

    class WifiViewHolder {
        TextView nameView;
        ImageView rssiView;
    }

}
