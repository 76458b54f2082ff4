package com.renlato.sdk.bluetooth_framework.base;

import java.util.List;
import java.util.UUID;

/**
 *         蓝牙连接回调接口类
 */
public abstract class IPeripheryBluetoothCallBack {

    /**
     * 接口成功连接时的回调函数
     */
    public abstract void OnConnected();
    /**
     * 接口断开连接时的回调函数
     */
    public abstract void OnDisConnected();
    /**
     * 接口服务发现完成后的回调函数
     * @param services BLE服务列表
     */
    public abstract void OnServicesed(List<BLEGattService> services);
    /**
     * 特征读取时的回调函数
     * @param uuid 蓝牙UUID
     * @param data 读到的数据
     */
    public abstract void OnReadCallBack(UUID uuid, byte[] data);
    /**
     * 特征写入时的回调函数
     * @param uuid 蓝牙UUID
     */
    public abstract void OnWriteCallBack(UUID uuid);
}
