package com.renlato.sdk.bluetooth_framework.base;

/**
 *         蓝牙扫描回调接口类（均在主线程回调）
 */
public abstract class ILocalBluetoothCallBack {

    /**
     * 首次扫描到设备时的回调函数
     * @param ble 广播
     */
    public abstract void OnEntered(BLE ble);
    /**
     * 再次扫描到设备时的回调函数
     * @param ble 广播
     */
    public abstract void OnUpdate(BLE ble);
    /**
     * 设备在一个扫描周期内未出现时的回调函数
     * @param ble 最后一次广播
     */
    public abstract void OnExited(BLE ble);
    /**
     * 一个扫描周期结束时的回调函数
     */
    public abstract void OnScanComplete();
}
