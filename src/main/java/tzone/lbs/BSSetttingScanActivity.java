/*
 * Lets the user pick one nearby iBeacon base station and returns its identifier to the calling
 * activity. onCreate initialises BroadcastService with LocalBluetoothCallBack and binds a
 * ListView_BeaconAdapter. onResume starts a Timer that calls StartScan every 5 seconds after a
 * 1-second delay, and onPause cancels it and stops scanning. Scan reports flow through
 * LocalBluetoothCallBack into AddOrUpdate, which appends unlisted beacons with a computed distance
 * below 3. Tapping a row calls CallBack, which sets result code 1000 with the chosen ID under
 * "result" and finishes.
 */
package tzone.lbs;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.renlato.sdk.beacon.BroadcastService;
import com.renlato.sdk.bluetooth_framework.base.BLE;
import com.renlato.sdk.bluetooth_framework.base.ILocalBluetoothCallBack;
import com.obvania.location.AppBase;
import com.obvania.location.Model.Ibeacon;
import com.obvania.location.Utils.CalculateHelper;

import java.util.Timer;
import java.util.TimerTask;

import tzone.lbs.UIExtensions.ListActivityUtil;

//绑定基站 扫描可用iBeacon基站
public class BSSetttingScanActivity extends ListActivityUtil {

    private final static String TAG = "BSSetttingScan";

    private BroadcastService _BroadcastService;
    private ImageView btnBack;
    private TextView txtTitle;
    private Timer _Timer;
    /**
     * Set only when BroadcastService.Init succeeds; the timer task checks it before each
     * StartScan, so a failed init never starts a scan from the timer.
     */
    private boolean _IsInit = false;

    /**
     * Holds the listed beacons; AddOrUpdate reads its items for the duplicate check and the row
     * click reads an entry by position.
     */
    private ListView_BeaconAdapter _ListView_beaconAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must run before setContentView or the framework throws; the custom
        // title layout is applied only after the content view is set.
        this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.activity_bssettting_scan);

        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title_options);
        btnBack = (ImageView) findViewById(R.id.btnBack);
        txtTitle = (TextView) findViewById(R.id.txtTitle);
        txtTitle.setText("请选择");

        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        try {
            //初始化 蓝牙框架
            _BroadcastService = new BroadcastService();
            final BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(BLUETOOTH_SERVICE);
            final BluetoothAdapter bluetooth_Adapter = bluetoothManager.getAdapter();
            // Init receives the adapter and the callback object that later delivers scan reports;
            // on failure a toast is shown and the activity finishes without scanning.
            if (!_BroadcastService.Init(bluetooth_Adapter, LocalBluetoothCallBack)) {
                Toast.makeText(this, R.string.lan_3, Toast.LENGTH_SHORT).show();
                finish();
            } else {
                _IsInit = true;
            }


            if (_ListView_beaconAdapter == null) {
                _ListView_beaconAdapter = new ListView_BeaconAdapter(this, new ListView_BeaconAdapter.MyClickListener() {
                    @Override
                    public void myOnClick(int position, View v) {
                        try {
                            Ibeacon ibeacon = (Ibeacon) _ListView_beaconAdapter.getItem(position);
                            // The returned ID is the MAC address by default, replaced by the SN
                            // when AppBase.Sys_IsMacAddress is false.
                            String deviceID = ibeacon.MacAddress;

                            if (!AppBase.Sys_IsMacAddress)
                                deviceID = ibeacon.SN;

                            CallBack(deviceID);
                        } catch (Exception e) {

                        }
                    }
                }, true);
                setListAdapter(_ListView_beaconAdapter);
            }
        } catch (Exception ex) {
            Log.e(TAG, "onCreate:" + ex.toString());
            finish();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_bssettting_scan, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The settings item is consumed without action; any other item falls through to the
        // default handling.
        return id == R.id.action_settings ? true : super.onOptionsItemSelected(item);
    }

    //页面可见时 开启定时器
    @Override
    protected void onResume() {
        super.onResume();
        try {
            // A fresh Timer is made on every resume because a cancelled Timer cannot be scheduled
            // again; the first scan starts after 1000 ms and repeats every 5000 ms.
            _Timer = new Timer();
            TimerTask timerTask = new TimerTask() {
                @Override
                public void run() {
                    if (_IsInit)
                        _BroadcastService.StartScan();
                }
            };
            // (TimerTask，第一次执行的间隔，执行间隔)
            _Timer.schedule(timerTask, 1000, 5000);

        } catch (Exception ex) {
            Log.e("home", "onResume:" + ex.toString());
        }
    }

    //页面不可见时 取消定时器
    @Override
    protected void onPause() {
        super.onPause();
        try {
            // Cancelling the timer first stops further StartScan calls before StopScan ends the
            // scan in progress.
            _Timer.cancel();
            _BroadcastService.StopScan();
        } catch (Exception ex) {
            Log.e("home", "onPause:" + ex.toString());
        }
    }


    //选择一个基站 返回结果
    public void CallBack(String deviceID) {
        try {
            Intent i = new Intent();
            i.putExtra("result", deviceID);
            // The caller receives result code 1000 with the device ID under the "result" extra;
            // finish hands control back to it.
            this.setResult(1000, i);
            this.finish();
        } catch (Exception ex) {
            Log.e(TAG, "CallBack: " + ex.toString());
        }
    }

    //扫描结果
    public ILocalBluetoothCallBack LocalBluetoothCallBack = new ILocalBluetoothCallBack() {
        @Override
        public void OnEntered(BLE data) {
            // Entered and update reports both go to AddOrUpdate, which skips beacons already
            // listed, so repeated reports for one beacon add it only once.
            AddOrUpdate(data);
        }

        @Override
        public void OnUpdate(BLE data) {
            AddOrUpdate(data);
        }

        // Exit reports are ignored, so a beacon stays listed after it leaves range.
        @Override
        public void OnExited(BLE data) {
        }

        @Override
        public void OnScanComplete() {

        }
    };

    //更新列表数据
    public void AddOrUpdate(BLE tempBle) {
        try {
            Ibeacon ibeacon = new Ibeacon();
            ibeacon.fromScanData(tempBle);

            // A beacon is accepted whenever MAC mode is on; otherwise only when its SN is non-null
            // and exactly 12 characters long.
            if (AppBase.Sys_IsMacAddress || (ibeacon.SN != null && ibeacon.SN.length() == 12)) {

                // Distance is derived from the received signal strength and the beacon's measured
                // power.
                double distance = CalculateHelper.RssiToDistance(ibeacon.RSSI, ibeacon.MeasuredPower);

                if (_ListView_beaconAdapter != null) {

                    boolean flag = false;

                    // Linear search over the listed items by MAC address, so a beacon reported
                    // again with a different RSSI is not added twice.
                    for (int i = 0; i < _ListView_beaconAdapter.items.size(); i++) {
                        Ibeacon addItem = _ListView_beaconAdapter.items.get(i);
                        if (addItem.MacAddress.equals(ibeacon.MacAddress)) {
                            flag = true;
                            break;
                        }
                    }

                    //如果不存在于已选列表 且 在3米以内
                    if (!flag && distance < 3) {

                        _ListView_beaconAdapter.Add(ibeacon);
                        // notifyDataSetChanged is posted through runOnUiThread so the list view
                        // refreshes on the UI thread whichever thread delivered the scan report.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                _ListView_beaconAdapter.notifyDataSetChanged();
                            }
                        });
                    }
                }
            }
        } catch (Exception ex) {
            Log.e(TAG, "AddOrUpdate:" + ex.toString());
        }
    }
}
