/*
 * Collects four nearby iBeacons to serve as base stations for indoor positioning and returns their
 * IDs joined by "|". onCreate initialises BroadcastService with LocalBluetoothCallBack and binds a
 * ListView_BeaconAdapter whose row click removes a beacon and remembers its MAC in Deletes.
 * onResume starts a Timer that calls StartScan every 5 seconds, and onPause cancels it and stops
 * scanning. Scan reports go through AddOrUpdate, which lists beacons with a computed distance
 * below 0.3 that are neither listed nor deleted. The submit button calls CallBack, which returns
 * the list only when it holds exactly four entries.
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
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renlato.sdk.beacon.BroadcastService;
import com.renlato.sdk.bluetooth_framework.base.BLE;
import com.renlato.sdk.bluetooth_framework.base.ILocalBluetoothCallBack;
import com.obvania.location.AppBase;
import com.obvania.location.Model.Ibeacon;
import com.obvania.location.Utils.CalculateHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import tzone.lbs.UIExtensions.ListActivityUtil;

//管理基站 添加基站
public class IndoorLoactionAddActivity extends ListActivityUtil {

    private final static String TAG = "IndoorLoactionAdd";

    private BroadcastService _BroadcastService;
    private ImageView btnBack;
    private TextView txtTitle;
    private LinearLayout btnSubmit;
    private Timer _Timer;
    /**
     * Set only on a successful Init and checked by the timer task before each StartScan.
     */
    private boolean _IsInit = false;

    /**
     * MAC addresses of beacons the user removed; AddOrUpdate checks this list first, so a removed
     * beacon is not re-added while it stays in range for the life of this activity.
     */
    private List<String> Deletes = new ArrayList<String>();
    private ListView_BeaconAdapter _ListView_beaconAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.activity_indoor_loaction_add);


        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title_options);
        btnBack = (ImageView) findViewById(R.id.btnBack);
        txtTitle = (TextView) findViewById(R.id.txtTitle);
        txtTitle.setText("添加Ibeacon基站");

        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        btnSubmit = (LinearLayout) findViewById(R.id.btnSubmit);
        // Submit only validates and returns the list; the entries themselves are added by the scan
        // callbacks.
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CallBack();
            }
        });

        try {
            //初始化 蓝牙框架
            _BroadcastService = new BroadcastService();
            final BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(BLUETOOTH_SERVICE);
            final BluetoothAdapter bluetooth_Adapter = bluetoothManager.getAdapter();
            // On init failure a toast is shown and finish is requested; an exception in this block
            // is only logged and the activity stays open.
            if (!_BroadcastService.Init(bluetooth_Adapter, LocalBluetoothCallBack)) {
                Toast.makeText(this, R.string.lan_3, Toast.LENGTH_SHORT).show();
                finish();
            } else {
                _IsInit = true;
            }

            if (_ListView_beaconAdapter == null) {
                // Row clicks here delete rather than select: the work is posted to the UI thread,
                // and the MAC is recorded in Deletes before Delete(position) removes the row.
                _ListView_beaconAdapter = new ListView_BeaconAdapter(this, new ListView_BeaconAdapter.MyClickListener() {
                    @Override
                    public void myOnClick(final int position, View v) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The item is read before Delete so its MAC is still available to
                                // record.
                                Ibeacon ibeacon = (Ibeacon) _ListView_beaconAdapter.getItem(position);
                                Deletes.add(ibeacon.MacAddress);
                                _ListView_beaconAdapter.Delete(position);
                            }
                        });
                    }
                }, false);
                setListAdapter(_ListView_beaconAdapter);
            }

        } catch (Exception ex) {
            Log.e(TAG, "onCreate:" + ex.toString());
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_indoor_loaction_add, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The settings item is consumed without action; any other item goes to the default
        // handling.
        return id == R.id.action_settings ? true : super.onOptionsItemSelected(item);
    }

    //页面可见时 开启定时器
    @Override
    protected void onResume() {
        super.onResume();
        try {
            // A fresh Timer is made on each resume because a cancelled Timer cannot be
            // rescheduled; scanning starts after 1000 ms and repeats every 5000 ms.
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
            // Cancelling first stops further StartScan calls from the timer before StopScan ends
            // the current scan.
            _Timer.cancel();
            _BroadcastService.StopScan();
        } catch (Exception ex) {
            Log.e("home", "onPause:" + ex.toString());
        }
    }


    //提交
    public void CallBack() {
        try {
            // With fewer than four entries the user is told four beacons are needed, and with more
            // than four asked to delete extras, so only a count of exactly four reaches the
            // result.
            if (_ListView_beaconAdapter != null && _ListView_beaconAdapter.items.size() >= 4) {

                if (_ListView_beaconAdapter.items.size() > 4) {
                    alertDialogShow("请删除过多的ibeacon.");
                } else {
                    String result = "";
                    // IDs are joined in list order; for IDs A, B, C, D the loop builds A, then
                    // A|B, A|B|C and finally A|B|C|D. Each ID is the MAC address, or the SN when
                    // AppBase.Sys_IsMacAddress is false.
                    for (int i = 0; i < _ListView_beaconAdapter.items.size(); i++) {
                        String deviceID = _ListView_beaconAdapter.items.get(i).MacAddress;
                        if (!AppBase.Sys_IsMacAddress)
                            deviceID = _ListView_beaconAdapter.items.get(i).SN;

                        if (i == 0) {
                            result = deviceID;
                        } else {
                            result = result + "|" + deviceID;
                        }
                    }

                    Intent i = new Intent();
                    i.putExtra("result", result);
                    // Result code 1000 and the "result" extra carry the joined string back to the
                    // caller.
                    this.setResult(1000, i);
                    this.finish();
                }
            } else {
                alertDialogShow("室内定位需要4个ibeacon 作为基站。");
            }
        } catch (Exception ex) {
            Log.e(TAG, "CallBack: " + ex.toString());
        }

    }

    //扫描回调
    public ILocalBluetoothCallBack LocalBluetoothCallBack = new ILocalBluetoothCallBack() {
        @Override
        public void OnEntered(BLE data) {
            // Entered and update reports both go to AddOrUpdate, whose duplicate check keeps one
            // row per MAC address.
            AddOrUpdate(data);
        }

        @Override
        public void OnUpdate(BLE data) {
            AddOrUpdate(data);
        }

        // Exit reports are ignored; a listed beacon stays until the user taps it away.
        @Override
        public void OnExited(BLE data) {
        }

        @Override
        public void OnScanComplete() {
        }
    };


    //更新列表
    public void AddOrUpdate(BLE tempBle) {
        try {
            Ibeacon ibeacon = new Ibeacon();
            ibeacon.fromScanData(tempBle);

            // A beacon is accepted whenever MAC mode is on; otherwise only when its SN is non-null
            // and exactly 12 characters long.
            if (AppBase.Sys_IsMacAddress || (ibeacon.SN != null && ibeacon.SN.length() == 12)) {

                //判断是否存在于删除列表
                for (int i = 0; i < Deletes.size(); i++) {
                    // The match uses the BLE record's MacAddress; returning here skips the
                    // distance and duplicate checks for removed beacons.
                    if (Deletes.get(i).equals(tempBle.MacAddress)) {
                        return;
                    }
                }

                // Distance comes from the received signal strength and the measured power, and is
                // compared below against 0.3, so only a beacon with that small a computed distance
                // is listed.
                double distance = CalculateHelper.RssiToDistance(ibeacon.RSSI, ibeacon.MeasuredPower);

                if (_ListView_beaconAdapter != null) {

                    boolean flag = false;

                    // Linear search by MAC address, so a beacon reported again is not added twice.
                    for (int i = 0; i < _ListView_beaconAdapter.items.size(); i++) {
                        Ibeacon addItem = _ListView_beaconAdapter.items.get(i);
                        if (addItem.MacAddress.equals(ibeacon.MacAddress)) {
                            flag = true;
                            break;
                        }
                    }

                    //如果不存在于已选列表 且 在0.3米以内
                    if (!flag && distance < 0.3) {
                        _ListView_beaconAdapter.Add(ibeacon);
                        // The refresh is posted through runOnUiThread so the list view updates on
                        // the UI thread whatever thread delivered the scan report.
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
