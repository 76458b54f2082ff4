/*
 * Adapts a list of beacons for an Android ListView, showing each beacon as a numbered row with its
 * SN or its MAC address and a distance estimated from RSSI and measured power. Callers fill the
 * list through Add, which skips a beacon whose MacAddress is already present, and empty it through
 * Delete or Clear. Rows are recycled through a ViewHolder kept in each view's tag. Each row's
 * options button carries its position as its tag, so the shared MyClickListener can map a click
 * back to a list index.
 */
package tzone.lbs;

import android.app.Activity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvania.location.AppBase;
import com.obvania.location.Model.Ibeacon;
import com.obvania.location.Utils.CalculateHelper;

import java.util.ArrayList;
import java.util.List;

public class ListView_BeaconAdapter extends BaseAdapter {

    private Activity _Activity;
    public MyClickListener _Listener;
    /**
     * Chooses the row layout in getView: true inflates control_beacon_select, false inflates
     * control_beacon_list; it is fixed at construction, so recycled rows always share one layout.
     */
    public boolean _IsSelect;
    public List<Ibeacon> items; // 列表数据

    private LayoutInflater _Inflater;

    public ListView_BeaconAdapter(Activity context, MyClickListener listener,boolean isSelect) {
        _Activity = context;
        _Listener =listener;
        _IsSelect=isSelect;
        items = new ArrayList<Ibeacon>();
        _Inflater = context.getLayoutInflater();
    }

    public int getCount() {
        return items.size();
    }

    public Object getItem(int position) {
        return items.get(position);
    }

    public long getItemId(int position) {
        // The position doubles as the ID, so IDs of later rows shift down by one after Delete
        // removes an earlier row.
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {

        try {
            Ibeacon device = items.get(position);
            ViewHolder holder = null;

            if (convertView == null) {
                holder = new ViewHolder();
                if(_IsSelect){//影射Layout布局，模式

                    convertView = _Inflater.inflate(
                            R.layout.control_beacon_select, null);
                }else{
                    convertView = _Inflater.inflate(
                            R.layout.control_beacon_list, null);
                }

                holder.txtMacAddress = (TextView) convertView
                        .findViewById(R.id.txtMacAddress);
                holder.btnOptions = (ImageView) convertView
                        .findViewById(R.id.btnOptions);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // The distance is recomputed on every bind from the beacon's current RSSI and
            // MeasuredPower, so a refresh shows updated readings without new rows.
            double distance = CalculateHelper.RssiToDistance(device.RSSI,device.MeasuredPower);

            if(!AppBase.Sys_IsMacAddress){//SN
                // Position is shown 1-based, e.g. position 0 with SN "A1" gives "1、A1 (≈" followed
                // by the distance and "m)".
                holder.txtMacAddress.setText((position + 1) + "、" + device.SN+" (≈" + distance + "m)");
            }else{//Mac
                holder.txtMacAddress.setText((position + 1) + "、" + device.MacAddress+" (≈" + distance + "m)");
            }
            holder.btnOptions.setOnClickListener(_Listener);
            // The tag is reset on every bind because a recycled row may still carry the position
            // of the row it showed before.
            holder.btnOptions.setTag(position);

        } catch (Exception ex) {
            // On failure the view is returned as it stands, which is null if inflation itself
            // failed.
            Log.e("getView", "异常：" + ex.toString());
        }

        return convertView;
    }
    // 增加数据
    public void Add(Ibeacon device) {
        try {
            boolean isExisted = false;
            // Linear scan comparing MacAddress, so each Add costs one pass over the list. The list
            // is not refreshed here; a caller that wants the new row shown calls
            // notifyDataSetChanged.
            for (int i = 0; i < items.size(); i++) {
                Ibeacon de=items.get(i);
                if(de.MacAddress.equals(device.MacAddress)){
                    isExisted=true;
                    break;
                }
            }
            if(!isExisted){
                items.add(device);
            }
        } catch (Exception ex) {

        }
    }
    //删除数据
    public void Delete(int position) {
        try {
            // An out-of-range position throws and is swallowed, leaving the list and the display
            // unchanged.
            items.remove(position);
            notifyDataSetChanged();
        } catch (Exception ex) {

        }
    }
    //清空
    public void Clear(){
        // Unlike Delete, this does not refresh the list, so the caller must call
        // notifyDataSetChanged afterwards.
        items.clear();
    }

    public final class ViewHolder {
        public TextView txtMacAddress;
        public ImageView btnOptions;
    }

    public static abstract class MyClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Works only for views whose tag getView set to an Integer position; any other tag
            // makes the cast throw.
            myOnClick((Integer) v.getTag(),v);
        }

        public abstract void myOnClick(int position, View v);
    }
}
