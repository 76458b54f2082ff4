package tzone.lbs;

import android.app.Activity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obvania.mapapi.Model.Maps;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists maps by name. A tap on a row reports its position to MyClickListener.
 */
public class ListView_SearchAdapter extends BaseAdapter {

    private Activity _Activity=null;
    private MyClickListener _Listener;
    public List<Maps> items; // 列表数据

    private LayoutInflater _Inflater;

    public ListView_SearchAdapter(Activity context, MyClickListener listener) {
        _Activity = context;
        _Listener=listener;
        items = new ArrayList<Maps>();
        _Inflater = context.getLayoutInflater();
    }

    public int getCount() {
        return items.size();
    }

    public Object getItem(int position) {
        return items.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {

        try {
            Maps map = items.get(position);
            ViewHolder holder = null;

            if (convertView == null) {
                holder = new ViewHolder();
                //影射Layout布局
                convertView = _Inflater.inflate(R.layout.control_search_list, null);

                holder.txtName = (TextView) convertView.findViewById(R.id.txtMapName);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.txtName.setText(map.Name);
            holder.txtName.setOnClickListener(_Listener);
            // MyClickListener.onClick reads this tag back as the row position.
            holder.txtName.setTag(position);

        } catch (Exception ex) {
            Log.e("getView", "异常：" + ex.toString());
        }

        return convertView;
    }

    //设置数据
    public void Set(List<Maps> ls) {
        try {
            // Elements are copied, so later changes to ls do not show here.
            items.clear();
            for (int i = 0; i < ls.size(); i++) {
                items.add(ls.get(i));
            }
            notifyDataSetChanged();
        } catch (Exception ex) {
            Log.e("Set", "异常：" + ex.toString());
        }
    }

    public final class ViewHolder {
        public TextView txtName;
    }

    public static abstract class MyClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            myOnClick((Integer) v.getTag(),v);
        }

        public abstract void myOnClick(int position, View v);
    }
}
