package com.renlato.sdk.beacon;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.renlato.sdk.bluetooth_framework.base.BLE;
import com.renlato.sdk.bluetooth_framework.base.ILocalBluetoothCallBack;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * BLE广播扫描服务. Each StartScan call closes the window since the previous call: devices not heard
 * in it exit, then the scan completes. Every callback runs on the main thread.
 */
public class BroadcastService {
    private static final String TAG = "BroadcastService";

    private BluetoothAdapter _BluetoothAdapter;
    private ILocalBluetoothCallBack _CallBack;
    private final Handler _Handler = new Handler(Looper.getMainLooper());
    private boolean IsScanning = false;

    // 以下仅在主线程读写
    private final Map<String, BLE> Devices = new HashMap<>();//已发现的设备
    private final Set<String> Heard = new HashSet<>();//本周期内收到广播的设备

    /**
     * 初始化
     * @param bluetoothAdapter 蓝牙适配器
     * @param callBack 扫描回调
     * @return 无适配器或蓝牙未开启时为false
     */
    public boolean Init(BluetoothAdapter bluetoothAdapter, ILocalBluetoothCallBack callBack) {
        _BluetoothAdapter = bluetoothAdapter;
        _CallBack = callBack;
        return bluetoothAdapter != null && bluetoothAdapter.isEnabled();
    }

    /**
     * 开始扫描（未在扫描时），并结束上一个扫描周期
     */
    public void StartScan() {
        try {
            synchronized (this) {
                if (!IsScanning) {
                    IsScanning = _BluetoothAdapter.startLeScan(_LeScanCallback);
                }
            }
        } catch (Exception ex) {
            Log.e(TAG, "StartScan:" + ex.toString());
        }
        _Handler.post(new Runnable() {
            @Override
            public void run() {
                ScanComplete();
            }
        });
    }

    /**
     * 停止扫描
     */
    public void StopScan() {
        try {
            synchronized (this) {
                if (IsScanning) {
                    _BluetoothAdapter.stopLeScan(_LeScanCallback);
                }
                IsScanning = false;
            }
        } catch (Exception ex) {
            Log.e(TAG, "StopScan:" + ex.toString());
        }
    }

    private final BluetoothAdapter.LeScanCallback _LeScanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(final BluetoothDevice device, final int rssi, final byte[] scanRecord) {
            _Handler.post(new Runnable() {
                @Override
                public void run() {
                    Received(new BLE(device.getAddress(), rssi, scanRecord));
                }
            });
        }
    };

    private void Received(BLE ble) {
        Heard.add(ble.MacAddress);
        boolean isNew = Devices.put(ble.MacAddress, ble) == null;
        if (_CallBack == null) {
            return;
        }
        if (isNew) {
            _CallBack.OnEntered(ble);
        } else {
            _CallBack.OnUpdate(ble);
        }
    }

    private void ScanComplete() {
        List<BLE> exited = new ArrayList<>();
        for (Map.Entry<String, BLE> item : Devices.entrySet()) {
            if (!Heard.contains(item.getKey())) {
                exited.add(item.getValue());
            }
        }
        Heard.clear();
        for (BLE ble : exited) {
            Devices.remove(ble.MacAddress);
            if (_CallBack != null) {
                _CallBack.OnExited(ble);
            }
        }
        if (_CallBack != null) {
            _CallBack.OnScanComplete();
        }
    }
}
