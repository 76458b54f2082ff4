/*
 * Shows the "About" screen: the installed version name, links to the settings and indoor-location
 * screens, and a check for a newer release. CheckVersion opens a wait dialog and starts
 * VersionUtil with mHandler. VersionUtil answers with a Message: 8192 shows a connection-failure
 * toast, and 8193 delivers a version list that isNewVersion checks. The dialog is closed for every
 * message. If the first server version differs from the local versionName, the APK download URL is
 * opened in a browser.
 */
package tzone.lbs;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obvania.location.AppBase;

import java.util.List;
import java.util.Locale;

import tzone.lbs.UIExtensions.ActivityUtil;
import tzone.lbs.UIExtensions.VersionUtil;

//系统设置
public class OptionsActivity extends ActivityUtil {

    //UI界面-----------------------开始 start-----------------
    private ImageView btnBack; //返回按钮
    private TextView txtTitle; //标题
    private TextView txtVersion;
    private LinearLayout btnSetting; //系统设置
    private LinearLayout btnOfflineMap;
    private LinearLayout btnIndoorLocation;
    private LinearLayout btnIndoorLocation2;
    private LinearLayout btnUpdate; //更新
    //UI界面-----------------------结束 end-----------------

    //其他属性-----------------------开始 start---------------------
    Handler mHandler = new Handler() {
        // The handler is created during field initialization on the thread that constructs the
        // activity, so messages from VersionUtil are handled on that thread, where toasts and
        // starting activities are allowed.
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 8192:
                    //异常
                    Toast.makeText(OptionsActivity.this, "无法连接服务器！", Toast.LENGTH_SHORT).show();
                    break;
                case 8193:
                    //正常返回值，需要校验
                    listVersion=(List<VersionUtil.NetVersion>)msg.obj;
                    isNewVersion();
                    break;
        }
            // The dialog is closed for any message code, including ones not handled above.
            DialogShutdown();
            super.handleMessage(msg);
        }
    };

    /**
     * Holds the most recent server answer; isNewVersion reads it right after the handler stores
     * it.
     */
    private List<VersionUtil.NetVersion> listVersion;
    //其他属性-----------------------结束 end-----------------

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //最顶部的标示
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.activity_options);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title_options);


        txtVersion=(TextView) findViewById(R.id.txtVersion);//版本
        btnSetting=(LinearLayout) findViewById(R.id.btnSetting); //系统设置
        btnOfflineMap=(LinearLayout) findViewById(R.id.btnOfflineMap);
        btnIndoorLocation=(LinearLayout) findViewById(R.id.btnIndoorLocation);
        btnIndoorLocation2=(LinearLayout) findViewById(R.id.btnIndoorLocation2);
        btnUpdate=(LinearLayout) findViewById(R.id.btnUpdate);         //更新按钮

        // Prefixes the version name, e.g. "1.0" is shown as "v1.0".
        String Version="v"+getVersion();
        txtVersion.setText(Version); //系统版本

        btnBack=(ImageView) findViewById(R.id.btnBack);        //返回按钮
        txtTitle=(TextView)findViewById(R.id.txtTitle);        //标题

        txtTitle.setText("关于"); //初始化

        //返回按钮绑定事件
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                //结束Activity
                finish();
            }
        });
        btnSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(OptionsActivity.this, SysSettingActivity.class);
                startActivity(intent);
            }
        });
        btnOfflineMap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
            }
        });
        btnIndoorLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(OptionsActivity.this, IndoorLocationActivity.class);
                startActivity(intent);
            }
        });
        btnIndoorLocation2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(OptionsActivity.this, IndoorLocation2Activity.class);
                startActivity(intent);
            }
        });
        btnUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // The result arrives later through mHandler, not from this call.
                CheckVersion();//检测软件更新
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_options, menu);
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

    //检测版本更新
    public void CheckVersion(){
        try{
            // The dialog is shown before the request so it covers the wait; only mHandler's
            // message closes it.
            DialogShow("正在从服务器获取版本信息,请稍等...");
            VersionUtil getXmlAndParse = new VersionUtil(mHandler);
            getXmlAndParse.getXml();
        }catch(Exception ex){
        }
    }
    //获得版本
    public String getVersion() {
        // Fallback returned when the package lookup throws.
        String name="1.0";
        try {
            //获取packagemanager的实例
            PackageManager packageManager = getPackageManager();
            //获取当前应用包的信息
            PackageInfo packInfo = packageManager.getPackageInfo(getPackageName(),0);
            name = packInfo.versionName;
        } catch (Exception e) {
        }
        return name;
    }
    //判断是否是中文版本，出错时默认为中文
    public boolean isZh() {
        boolean isZh = true;
        try {
            Locale locale = getResources().getConfiguration().locale;
            // The language code is matched by suffix, e.g. "zh" keeps true and "en" gives false.
            if (!locale.getLanguage().endsWith("zh")) {
                isZh = false;
            }
        } catch (Exception ex) {
        }
        return isZh;
    }
    //是否是新版本
    public void isNewVersion(){
        try{
            String ServerVersion="";
            String LocalVersion="";

            // A null or empty server list produces no toast and no download.
            if(listVersion!=null&&listVersion.size()>0){
                // Only the first entry is compared, as an exact string, so "1.2" against a local
                // "1.2.0" counts as different and starts the download.
                ServerVersion=listVersion.get(0).ID;//版本ID
                LocalVersion=getVersion();

                if(!ServerVersion.equals(LocalVersion)){
                    //需要下载最新的版本
                    Toast.makeText(this, R.string.lan_3, Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent(Intent.ACTION_VIEW,
                            Uri.parse(AppBase.Sys_ServerUrl+"ips_android.apk"));
                    // The stock browser is asked for by name; a phone without it opens the link in
                    // whichever app views it.
                    intent.setClassName("com.android.browser",
                            "com.android.browser.BrowserActivity");
                    // resolveActivity returns null when no activity matches the named browser
                    // component.
                    if (getPackageManager().resolveActivity(intent, 0) == null) {
                        intent.setComponent(null);
                    }
                    startActivity(intent);
                }else{
                    Toast.makeText(this, "已经是最新版本", Toast.LENGTH_SHORT).show();

                }
            }
        }catch(Exception ex){
        }
    }

}
