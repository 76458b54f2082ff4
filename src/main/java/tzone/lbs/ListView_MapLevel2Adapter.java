/*
 * Shows a list of level-2 names in a ListView and highlights the row whose position equals
 * Level2ID. Set replaces the contents by copying a given list, SetLevel2 moves the highlight, and
 * Clear empties the list, each followed by a refresh. Row clicks reach the shared MyClickListener
 * with the position carried in the text view's tag.
 */
package tzone.lbs;

import android.app.Activity;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class ListView_MapLevel2Adapter extends BaseAdapter {

    private Activity _Activity=null;
    private MyClickListener _Listener;
    public List<String> items; // 列表数据

    /**
     * Holds a row position, not a data ID; the default 0 highlights the first row, and a value
     * outside 0..count-1 highlights none.
     */
    public int Level2ID=0;

    private LayoutInflater _Inflater;

    public ListView_MapLevel2Adapter(Activity context, MyClickListener listener) {
        _Activity = context;
        _Listener=listener;
        items = new ArrayList<String>();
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
            String level2 = items.get(position);
            ViewHolder holder = null;

            if (convertView == null) {
                holder = new ViewHolder();
                //影射Layout布局
                convertView = _Inflater.inflate(R.layout.control_maplevel2_list, null);

                holder.txtName = (TextView) convertView.findViewById(R.id.txtLevel2Name);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.txtName.setText(level2);
            // Reset to transparent before the check so a recycled view that was highlighted does
            // not keep its color on a different row.
            holder.txtName.setBackgroundColor(Color.TRANSPARENT);
            if(Level2ID==position){
                // The string is read as ARGB, so "ee" is the alpha of the highlight.
                holder.txtName.setBackgroundColor(Color.parseColor("#ee949497"));
            }
            holder.txtName.setOnClickListener(_Listener);
            // Set on every bind because a recycled view may still carry an old position.
            holder.txtName.setTag(position);


        } catch (Exception ex) {
            Log.e("getView", "异常：" + ex.toString());
        }

        return convertView;
    }

    public void SetLevel2(int id){
        try{
            Level2ID=id;
            notifyDataSetChanged();
        }catch(Exception ex){
            Log.e("Set", "异常：" + ex.toString());
        }
    }

    //设置数据
    public void Set(List<String> ls) {
        try {
            // Items are copied one by one, so later changes to ls do not reach the adapter. A null
            // ls throws after the clear, leaving items empty with no refresh requested.
            items.clear();
            for (int i = 0; i < ls.size(); i++) {
                items.add(ls.get(i));
            }
            notifyDataSetChanged();
        } catch (Exception ex) {
            Log.e("Set", "异常：" + ex.toString());
        }
    }
    //清空
    public void Clear(){
        try{
            items.clear();
            notifyDataSetChanged();
        }catch(Exception ex) {
            Log.e("Clear", "异常：" + ex.toString());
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
