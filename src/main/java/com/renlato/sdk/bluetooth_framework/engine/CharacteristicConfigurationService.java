/*
 * Wraps one BLE peripheral connection to run batches of characteristic reads and writes, reporting
 * each result and a final success or timeout through an ICharacteristicConfigurationCallBack. The
 * constructor starts connecting at once; the inner peripheryBluetoothCallBack sets IsConnected,
 * and Read or Write only start while it is true. Each batch runs on its own thread, which issues
 * requests at fixed intervals and records each one in a ConfigHandle tracker held in _ReadConfigs
 * or _WriteConfigs. The peripheral callbacks mark responses on that tracker and, once it reports
 * IsComplete, clear the field and report success. The thread reports failure if the same tracker
 * is still set 30 seconds after its last request.
 */
package com.renlato.sdk.bluetooth_framework.engine;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.util.Log;

import com.renlato.sdk.bluetooth_framework.base.BLEGattService;
import com.renlato.sdk.bluetooth_framework.base.ICharacteristicConfigurationCallBack;
import com.renlato.sdk.bluetooth_framework.base.IPeripheryBluetoothCallBack;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * 蓝牙特征与服务配置及读取服务类
 *
 */
public class CharacteristicConfigurationService {
	private ICharacteristicConfigurationCallBack _CharacteristicConfigurationCallBack;   //蓝牙特征与服务配置及读取回调
    private PeripheryBluetoothService _PeripheryBluetoothService;                        //外围蓝牙服务
    /**
     * Set per batch and cleared on success, on timeout or by Complete. While it is null, read
     * responses are ignored.
     */
    private ConfigHandle _ReadConfigs;                                                   //读配置
    private ConfigHandle _WriteConfigs;                                                  //写配置
    /**
     * Written from the Bluetooth callbacks and read by Read and Write.
     */
    public boolean IsConnected =false;		                                             //是否已连接
    public boolean IsRunning =false;                                                     //是否正在运行
    /**
     * Keys are the UUID strings the caller passed. Each value stays null until a matching response
     * arrives.
     */
    public HashMap<String ,byte[]> ReadItems;                                            //读数据结果集

    /**
     * 构造函数
     * @param bluetoothAdapter 本地蓝牙适配器
     * @param context 应用程序上下文
     * @param Address 外围蓝牙MAC
     * @param characteristicConfigurationCallBack 蓝牙特征与服务配置回调
     */
    public CharacteristicConfigurationService(BluetoothAdapter bluetoothAdapter, Context context,String Address,ICharacteristicConfigurationCallBack characteristicConfigurationCallBack)throws Exception{
        ReadItems=new HashMap<>();
        IsRunning=true;
        _CharacteristicConfigurationCallBack=characteristicConfigurationCallBack;
        // peripheryBluetoothCallBack is a field initializer, so it is already set when the
        // constructor body passes it here.
        _PeripheryBluetoothService =new PeripheryBluetoothService(bluetoothAdapter,context,Address,peripheryBluetoothCallBack);
        // Connecting completes asynchronously. Until OnConnected arrives, Read and Write do
        // nothing.
        _PeripheryBluetoothService.Connect();
    }

    /**
     * 读取所选UUID的数据，结果通过回调返回
     * @param uuids 需要读取的UUID列表
     * @return 始终为false
     */
    public boolean Read(final List<String> uuids) {
        try {
            // The lock only covers swapping in the tracker and clearing ReadItems. The thread
            // itself runs outside it.
            synchronized (this) {
                if (IsConnected && _PeripheryBluetoothService!=null) {
                    // A new tracker replaces any read still pending. The thread keeps its own, so an
                    // earlier read's timeout cannot end this one.
                    final ConfigHandle readConfigs = new ConfigHandle();
                    _ReadConfigs = readConfigs;
                    ReadItems.clear();
                    Thread readThread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                for(int i=0;i<uuids.size();i++) {
                                    String uuid = uuids.get(i);
                                    // Characteristics the peripheral lacks are skipped and never
                                    // registered, so they are not requested on the tracker.
                                    if (_PeripheryBluetoothService.IsExistCharacteristic(uuid)){
                                        Log.i("Read","\u6d7c\u6220\u6e62300");
                                        Thread.sleep(300);
                                        // The key is registered first because OnReadCallBack only
                                        // stores values for keys already present.
                                        ReadItems.put(uuid,null);
                                        // The request is recorded before the read is issued, so a
                                        // fast response finds it on the tracker.
                                        _ReadConfigs.ConfigRequest(uuid);
                                        _PeripheryBluetoothService.ReadCharacteristic(uuid);
                                    }
                                }
                                Log.i("Read","\u7487\u8bf2\u5f47\u7039\u5c7e\u762f");
                                _ReadConfigs.ConfigRequestComplete();
                                // 超时后仍未完成则视为读取失败
                                Thread.sleep(30000);
                                // Success, Complete or a newer Read all change the field, so only
                                // a batch still outstanding reports failure. With three readable
                                // UUIDs, the check runs about 30.9 s after start (3 × 300 ms plus
                                // 30 s).
                                if (_ReadConfigs==readConfigs){
                                    _ReadConfigs=null;
                                    if(_CharacteristicConfigurationCallBack !=null)
                                        _CharacteristicConfigurationCallBack.OnReadConfigCallBack(false,null);
                                }
                            } catch (Exception e1) {
                                Log.e("Read", e1.toString());
                            }
                        }
                    });
                    readThread.start();
                }
            }
        } catch (Exception e) {
            Log.e("Read", e.toString());
        }
        return false;
    }

    /**
     * 写入UUID列表的配置，结果通过回调返回
     * @param uuids 需要配置的UUID及写入数据
     * @return 始终为false
     */
    public boolean Write(final LinkedHashMap<String,byte[]> uuids) {
        try {
            synchronized (this) {
                if (IsConnected && _PeripheryBluetoothService!=null) {
                    // As in Read, only this write's own tracker times out here.
                    final ConfigHandle writeConfigs = new ConfigHandle();
                    _WriteConfigs = writeConfigs;
                    Thread writeThread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // A LinkedHashMap iterates in insertion order, so writes reach the
                                // device in the order the caller built the map.
                                for (Iterator iter = uuids.entrySet().iterator(); iter.hasNext();) {
                                    Map.Entry entry=(Map.Entry) iter.next();
                                    String uuid =(String) entry.getKey();
                                    byte[] buffer =(byte[]) entry.getValue();
                                    // The _WriteConfigs check stops issuing further writes once
                                    // Complete has cleared the tracker. Null buffers are skipped
                                    // like missing characteristics.
                                    if (_PeripheryBluetoothService.IsExistCharacteristic(uuid) && buffer!=null && _WriteConfigs!=null) {
                                        Log.i("Write","\u6d7c\u6220\u6e62500");
                                        // With four entries, the last write goes out about 2 s
                                        // after start, and a failure would be reported about 32 s
                                        // after start.
                                        Thread.sleep(500);
                                        _WriteConfigs.ConfigRequest(uuid);
                                        _PeripheryBluetoothService.WriteCharacteristic(uuid, buffer);
                                    }
                                }
                                Log.i("Write","\u9350\u6b0f\u53c6\u7039\u5c7e\u762f");
                                _WriteConfigs.ConfigRequestComplete();
                                // 超时后仍未完成则视为写入失败
                                Thread.sleep(30000);
                                if (_WriteConfigs==writeConfigs){
                                    _WriteConfigs=null;
                                    if(_CharacteristicConfigurationCallBack !=null)
                                        _CharacteristicConfigurationCallBack.OnWriteConfigCallBack(false);
                                }
                            } catch (Exception e1) {
                                Log.e("Write", e1.toString());
                            }
                        }
                    });
                    writeThread.start();
                }
            }
        } catch (Exception e) {
            Log.e("Write", e.toString());
        }
        return false;
    }

    /**
     * 结束读写并断开蓝牙连接
     */
    public void Complete(){
        try {
            // Clearing both trackers stops pending threads from reporting a timeout and makes any
            // late responses be ignored.
            IsRunning= false;
            _ReadConfigs=null;
            _WriteConfigs=null;
            if(_PeripheryBluetoothService!=null){
                _PeripheryBluetoothService.DisConnect();
            }
        } catch (Exception e) {
            Log.e("Complete", e.toString());
        }

    }

    public IPeripheryBluetoothCallBack peripheryBluetoothCallBack =new IPeripheryBluetoothCallBack() {

        @Override
        public void OnConnected() {
            if(_CharacteristicConfigurationCallBack!=null){
                // IsConnected only changes when a callback object was supplied, so with a null
                // callback Read and Write never start.
                IsConnected=true;
                _CharacteristicConfigurationCallBack.OnConnected();
            }
        }

        @Override
        public void OnDisConnected() {
            if(_CharacteristicConfigurationCallBack!=null){
                IsConnected=false;
                _CharacteristicConfigurationCallBack.OnDisConnected();
            }
        }

        @Override
        public void OnServicesed(List<BLEGattService> serviceDict) {
            if(_CharacteristicConfigurationCallBack!=null){
                _CharacteristicConfigurationCallBack.OnServicesed(serviceDict);
            }
        }

        @Override
        public void OnReadCallBack(UUID cUUID, byte[] data) {
            if (_ReadConfigs!=null) {
                // Responses are matched by UUID.toString(), so ReadItems is filled only when the
                // caller's string equals that form.
                _ReadConfigs.ConfigRespond(cUUID.toString());
                if(ReadItems.containsKey(cUUID.toString()))ReadItems.put(cUUID.toString(),data);
                if(_CharacteristicConfigurationCallBack!=null) {
                    _CharacteristicConfigurationCallBack.OnReadCallBack(cUUID, data);
                    if (_ReadConfigs.IsComplete()){
                        // Clearing the field before reporting makes the waiting thread see a
                        // changed tracker and skip its failure callback.
                        _ReadConfigs=null;
                        _CharacteristicConfigurationCallBack.OnReadConfigCallBack(true,ReadItems);
                    }
                }

            }
        }

        @Override
        public void OnWriteCallBack(UUID cUUID) {
            if (_WriteConfigs!=null) {
                _WriteConfigs.ConfigRespond(cUUID.toString());
                if(_CharacteristicConfigurationCallBack!=null) {
                    _CharacteristicConfigurationCallBack.OnWriteCallBack(cUUID);
                    if (_WriteConfigs.IsComplete()){
                        // As with reads, the write thread then finds its tracker replaced and
                        // reports no timeout.
                        _WriteConfigs=null;
                        _CharacteristicConfigurationCallBack.OnWriteConfigCallBack(true);
                    }
                }
            }
        }
    };
}
