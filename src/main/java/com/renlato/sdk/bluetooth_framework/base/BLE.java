package com.renlato.sdk.bluetooth_framework.base;

/**
 * 一次广播：扫描所见的设备地址、信号强度与原始广播数据
 */
public class BLE {
    /**
     * 设备Mac地址，如"AA:BB:CC:DD:EE:01"
     */
    public String MacAddress;
    /**
     * 信号强度
     */
    public int RSSI;
    /**
     * 原始广播数据（AD结构序列）
     */
    public byte[] ScanRecord;

    public BLE(String macAddress, int rssi, byte[] scanRecord) {
        MacAddress = macAddress;
        RSSI = rssi;
        ScanRecord = scanRecord;
    }
}
