/*
 * Runs the placement step: it takes the beacon IDs from the intent, scans for them over Bluetooth
 * while an install video plays, and returns each beacon's ID with its measured distance. onResume
 * starts a timer that calls StartScan repeatedly, and onPause cancels it and stops scanning. Scan
 * callbacks feed AddOrUpdate, which adds each reading to the matching BSList entry, and each scan
 * completion runs IsComplete. CallBack turns BSList into the result string that the parent screen
 * reads under request code 1001.
 */
package tzone.lbs;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.renlato.sdk.beacon.BroadcastService;
import com.renlato.sdk.bluetooth_framework.base.BLE;
import com.renlato.sdk.bluetooth_framework.base.ILocalBluetoothCallBack;
import com.obvania.location.AppBase;
import com.obvania.location.Model.BTSExtensions;
import com.obvania.location.Model.Ibeacon;
import com.obvania.location.Model.Point;
import com.obvania.mapapi.Model.Plan;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import tzone.lbs.UIExtensions.ActivityUtil;

public class IndoorLocationCalibratedActivity extends ActivityUtil {
    private static final String TAG = "ILCalibrated";
    private VideoView videoView;
    private ImageView btnBack;
    private TextView txtTitle;
    private TextView txtBackTxt;

    private BroadcastService _BroadcastService;
    private Timer _Timer;
    /**
     * Entries keep the order of the incoming ID string, which the parent reads as top, right,
     * bottom, left. Each entry gathers the scan readings for its beacon.
     */
    public List<BTSExtensions> BSList = new ArrayList<>();
    private Plan _Plan = new Plan();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_indoor_location_calibrated);

        btnBack = (ImageView) findViewById(R.id.btnBack);
        txtTitle = (TextView) findViewById(R.id.txtTitle);
        txtTitle.setText("安装beacon 基站");

        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CallBack();
            }
        });

        videoView = (VideoView) findViewById(R.id.videoView1);
        txtBackTxt = (TextView) findViewById(R.id.txtBackTxt);
        txtBackTxt.setText("正在分析安装设备所在位置...");

        try{
            Bundle bundle_receive = getIntent().getExtras();
            String result_value = bundle_receive.getString("beacons");
            String[] beacons = result_value.split("\\|");
            // With any count other than four, BSList stays empty. AddOrUpdate then matches
            // nothing, and CallBack returns an empty string, which splits into one part and is
            // ignored by the parent.
            if (beacons.length == 4) {
                BSList.clear();
                for (int i = 0; i < beacons.length; i++) {
                    BTSExtensions device = new BTSExtensions(beacons[i], new Point(0, 0));
                    this.BSList.add(device);
                }
            }
        }catch (Exception ex){

        }
        try {
            _BroadcastService = new BroadcastService();
            /**
             * 得到蓝牙适配器
             *
             */
            final BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(BLUETOOTH_SERVICE);
            final BluetoothAdapter bluetooth_Adapter = bluetoothManager.getAdapter();
            /**
             * 蓝牙服务初始化失败时关闭当前界面
             */
            if (!_BroadcastService.Init(bluetooth_Adapter, LocalBluetoothCallBack)) {
                Toast.makeText(this, R.string.lan_3, Toast.LENGTH_SHORT).show();
                finish();
            }
        } catch (Exception ex) {
            Log.e(TAG, "onCreate:" + ex.toString());
        }
        Play();
    }

    //页面可见时 开启扫描定时器. A screen that finished in onCreate never resumes, so it starts no scan.
    @Override
    protected void onResume() {
        super.onResume();
        try {
            // The TimerTask runs on the Timer's own background thread, so StartScan is not called
            // from the UI thread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    //扫描定时器
                    _Timer = new Timer();
                    TimerTask timerTask = new TimerTask() {
                        @Override
                        public void run() {
                            _BroadcastService.StartScan();
                        }
                    };
                    // The first scan comes after 1000 ms, then one every 500 ms at a fixed delay
                    // until onPause cancels the timer.
                    _Timer.schedule(timerTask, 1000, 500);
                }
            }).start();
        } catch (Exception ex) {
            Log.e(TAG, "onResume:" + ex.toString());
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_indoor_location_calibrated, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        try {
            // A cancelled Timer cannot be scheduled again, so onResume makes a new one.
            _Timer.cancel();
            _BroadcastService.StopScan();
        } catch (Exception ex) {
            Log.e("home", "onPause:" + ex.toString());
        }
    }

    /**
     * 蓝牙回调
     */
    public ILocalBluetoothCallBack LocalBluetoothCallBack = new ILocalBluetoothCallBack() {
        @Override
        public void OnEntered(BLE ble) {
            // First sightings and later updates both go through AddOrUpdate, so a beacon's
            // readings keep building up while it stays in range.
            AddOrUpdate(ble);
        }

        @Override
        public void OnExited(BLE lbeacon) {

        }

        @Override
        public void OnUpdate(BLE ble) {
            AddOrUpdate(ble);
        }

        @Override
        public void OnScanComplete() {
            IsComplete();
        }
    };

    /**
     * 播放安装背景视频
     */
    public void Play() {
        try {
            videoView.setVideoURI(Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.install));
            videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                }
            });
            videoView.start();
        } catch (Exception ex) {
            Log.e(TAG, "Play:" + ex.toString());
        }
    }


    public void CallBack() {
        try {
            // Builds the string "ID_distance|ID_distance|..." in BSList order, with no separator
            // before the first entry.
            String result = "";
            for (int i = 0; i < BSList.size(); i++) {
                BTSExtensions device = BSList.get(i);
                if (i == 0) result = device.getID() + "_" + device.getDistance();
                else
                    result += "|" + device.getID() + "_" + device.getDistance();
            }
            Intent intent = new Intent();
            intent.putExtra("result", result);
            // The parent tells this result apart by its request code only.
            setResult(1001, intent);
        } catch (Exception ex) {
            Log.e(TAG, "CallBack:" + ex.toString());
        }

        //返回前一个activity
        this.finish();
    }

    public void AddOrUpdate(BLE ble) {
        try {
            Ibeacon ibeacon = new Ibeacon();
            ibeacon.fromScanData(ble);

            // A reading is accepted when beacons are matched by MAC address, or when it carries a
            // 12-character SN, which is then used as the ID.
            if (AppBase.Sys_IsMacAddress || ((ibeacon.SN != null && ibeacon.SN.length() == 12))) {
                for (int i = 0; i < BSList.size(); i++) {
                    String deviceID = ibeacon.MacAddress;
                    if (!AppBase.Sys_IsMacAddress) {
                        deviceID = ibeacon.SN;
                    }
                    // An empty or missing ID ends the whole method, not just this pass of the
                    // loop.
                    if (deviceID == null || deviceID.equals(""))
                        return;
                    // Only the first entry with a matching ID receives the reading.
                    if (deviceID.equals(BSList.get(i).getID())) {
                        BTSExtensions device = BSList.get(i);
                        device.ScanAdd(ibeacon);
                        break;
                    }
                }
            }
        } catch (Exception ex) {
            Log.e(TAG, "AddOrUpdate:" + ex.toString());
        }
    }

    public void IsComplete() {
        try {
            for (int i = 0; i < BSList.size(); i++) {
                BTSExtensions device = BSList.get(i);
                // Any beacon still below a distance of 1 keeps the screen waiting. With an empty
                // BSList the loop is skipped and the completion text shows at once.
                if (device.getDistance() < 1)
                    return;
            }
            txtBackTxt.setText("正在分析安装设备所在位置...\n完装完毕后，请返回确认！");
            // Makes the hint visible in case it has been hidden.
            if (txtBackTxt.getVisibility() == View.GONE) {
                txtBackTxt.setVisibility(View.VISIBLE);
            }

        } catch (Exception ex) {
            Log.e(TAG, "IsComplete:" + ex.toString());
        }
    }

}
