/*
 * Shows the settings menu for one map: it reads the map ID from the "ID" extra of the launching
 * intent and opens a base-station or area settings screen with an ID derived from it. The two
 * base-station entries pass "<ID>_0" and "<ID>_1" to BSSetttingActivity, and the area entry passes
 * the ID unchanged to AreaSettingActivity. While the ID is empty, a tap does nothing. onCreate
 * hides the area and path entries.
 */
package tzone.lbs;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import tzone.lbs.UIExtensions.ActivityUtil;

//地图设置：基站设置
public class MapSetOptionActivity extends ActivityUtil {

    private ImageView btnBack; //返回按钮
    private TextView txtTitle; //标题

    private LinearLayout btnBS; //基站s1
    private LinearLayout btnBS2; //基站s2
    private LinearLayout btnArea; //区域
    private LinearLayout btnLine; //路径
    /**
     * Starts empty so that taps launch nothing until a map ID has been read from the intent.
     */
    private String StrBundle=""; //获取Bundle

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //最顶部的标示
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.activity_map_set_option);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title_options);

        btnBack=(ImageView) findViewById(R.id.btnBack);        //返回按钮
        txtTitle=(TextView)findViewById(R.id.txtTitle);        //标题

        txtTitle.setText("请选择"); //初始化

        //返回按钮绑定事件
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {

                //结束Activity
                finish();
            }
        });

        //获取Bundle--------------------开始 start---------------------
        //获取编辑的地图ID
        try {
            Bundle bundle = this.getIntent().getExtras();
            // If the intent has no extras, getExtras returns null and the resulting exception is
            // caught, leaving StrBundle empty.
            StrBundle= bundle.getString("ID");
        } catch (Exception ex) {
        }
        //获取Bundle--------------------结束 end---------------------








        //----------------基站设置----------开始 start----------
        btnBS=(LinearLayout) findViewById(R.id.btnBS); //基站s1
        btnBS.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // An empty ID skips the launch, so the tap has no visible effect.
                if(StrBundle.isEmpty()||StrBundle.equals("")){
                }else {
                    //从MapOption选择Bundle参数
                    Intent intent = new Intent(MapSetOptionActivity.this, BSSetttingActivity.class);
                    Bundle bundle = new Bundle();
                    // The suffix selects the first base station, e.g. map ID "12" becomes "12_0".
                    bundle.putString("ID", StrBundle + "_" + "0");
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            }
        });

        btnBS2=(LinearLayout) findViewById(R.id.btnBS2); //基站s2
        btnBS2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if(StrBundle.isEmpty()||StrBundle.equals("")){
                }else {
                    //从MapOption选择Bundle参数
                    Intent intent = new Intent(MapSetOptionActivity.this, BSSetttingActivity.class);
                    Bundle bundle = new Bundle();
                    // Same as the first entry but with suffix "1", e.g. "12" becomes "12_1", which
                    // selects the second base station.
                    bundle.putString("ID", StrBundle + "_" + "1");
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            }
        });
        //----------------基站设置----------结束 end-----------


        //----------------区域设置----------开始 start----------
        btnArea=(LinearLayout) findViewById(R.id.btnArea); //区域
        btnArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if(StrBundle.isEmpty()||StrBundle.equals("")){
                }else {
                    //从MapOption选择Bundle参数
                    Intent intent = new Intent(MapSetOptionActivity.this, AreaSettingActivity.class);
                    Bundle bundle = new Bundle();
                    // The area screen gets the bare map ID with no suffix.
                    bundle.putString("ID", StrBundle);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            }
        });
        //----------------区域设置----------结束 end-----------

        //----------------路径设置----------开始 start----------
        btnLine=(LinearLayout) findViewById(R.id.btnLine); //路径
        // Hiding the area entry makes its listener above unreachable; the path entry gets no
        // listener at all.
        btnArea.setVisibility(View.GONE);
        btnLine.setVisibility(View.GONE);
        //----------------路径设置----------结束 end-----------


    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_map_set_option, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            // Returning true consumes the settings item without any action.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
