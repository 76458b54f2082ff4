/*
 * Lets the user filter the maps by name and returns the chosen map's ID to the calling screen.
 * onCreate builds the search adapter and loads every map through MapManager.Init into it. Each
 * later change to the title edit box reruns Search, which shows the maps whose Name contains the
 * typed text, or reloads the full set when the text is empty. Tapping a row finishes the activity
 * with result code 1000 and the map ID as the String extra "result".
 */
package tzone.lbs;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;

import com.obvania.mapapi.MapManager;
import com.obvania.mapapi.Model.Maps;

import java.util.ArrayList;
import java.util.List;

import tzone.lbs.UIExtensions.ListActivityUtil;

public class SearchActivity extends ListActivityUtil {

    private EditText txtTitle;
    private ImageView btnBack; //返回按钮
    /**
     * Created lazily in Init; Search returns early until it exists and holds at least one map.
     */
    public MapManager _MapManager;
    private ListView_SearchAdapter _ListView_SearchAdapter;//列表适配器

    public final String TAG = "SearchActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //最顶部的标示
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.activity_search);
        // setFeatureInt must follow setContentView, and requestWindowFeature must precede it, for
        // title_search to become the custom title bar.
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title_search);
        btnBack=(ImageView) findViewById(R.id.btnBack);        //返回按钮
        txtTitle=(EditText)findViewById(R.id.txtTitle);        //查询输入框

        //返回按钮绑定事件
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {

                //结束Activity
                finish();
            }
        });

        //查询输入
        txtTitle.addTextChangedListener(textWatcher);// 设置监听
        //绑定Adapter
        try {
            if (_ListView_SearchAdapter == null) {
                // The click listener reads the map from the adapter by the row position that the
                // adapter attaches to the clicked view.
                _ListView_SearchAdapter = new ListView_SearchAdapter(SearchActivity.this, new ListView_SearchAdapter.MyClickListener() {
                    @Override
                    public void myOnClick(int position, View v) {
                        try{
                            Maps map = (Maps) _ListView_SearchAdapter.getItem(position);
                            CallBack(map.ID);
                        }catch(Exception ex){
                        }
                    }
                });
                this.setListAdapter(_ListView_SearchAdapter);
            }
        } catch (Exception ex) {
            // If the adapter cannot be built, the screen is closed instead of showing an empty
            // list.
            finish();
        }

        //初始化
        Init();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_search, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    public void Init() {
        try {
            // MapManager.Init runs on every call, so clearing the search text reloads the map set
            // rather than reusing the loaded one.
            if (_MapManager == null) _MapManager = new MapManager();

            //加载地图集合
            _MapManager.Init();

            //绑定列表数据
            _ListView_SearchAdapter.Set(_MapManager.MAPS);

        } catch (Exception ex) {
            Log.e(TAG, "Init:" + ex.toString());
        }
    }
    public void Search(String key){
        try{
            // Guards keep text changes that arrive before Init has loaded maps from filtering
            // anything.
            if(_ListView_SearchAdapter==null||_MapManager==null||_MapManager.MAPS.size()==0){return;}
            if(key.isEmpty()){
                //加载地图集合
                Init();
                return;
            }

            List<Maps> temp=new ArrayList<>();
            for (int i=0;i<_MapManager.MAPS.size();i++){
                // contains is a case-sensitive substring test, e.g. key "A" matches "Area 1" but
                // not "area".
                if(_MapManager.MAPS.get(i).Name.contains(key)){
                    temp.add(_MapManager.MAPS.get(i));
                }
            }
            // Passes the filtered list to the adapter. An empty result shows an empty list rather
            // than falling back to all maps.
            _ListView_SearchAdapter.Set(temp);

        }catch(Exception ex){
            Log.e(TAG, "Search: key=" + key + " "+ex.toString());
        }
    }

    public void CallBack(int mapid){
        try{
            Intent intent = new Intent();
            // The ID is sent as a String, e.g. 5 becomes "5", so the caller must read it with a
            // String getter.
            intent.putExtra("result", mapid + "");
            // Uses the custom code 1000 rather than RESULT_OK, so the caller must test for 1000.
            setResult(1000, intent);
            finish();
        }catch(Exception ex){
            Log.e(TAG,"CallBack: "+ex.toString());
        }
    }

    //查询文本框条件变动的事件
    private TextWatcher textWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            //输入内容变化时重新查询并刷新列表
            Search(txtTitle.getText().toString());

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };
}
