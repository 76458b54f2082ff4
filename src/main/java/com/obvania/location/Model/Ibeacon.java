package com.obvania.location.Model;

import com.obvania.location.Utils.ConvertUtil;
import com.obvania.location.Utils.SNUtil;
import com.renlato.sdk.bluetooth_framework.base.BLE;

/**
 * One iBeacon reading, read from a scan record made of AD structures (length, type, data):
 * - the iBeacon frame: manufacturer-specific data (type 0xFF), company 0x004C (little-endian),
 *   0x02 0x15, 16-byte UUID, 2-byte major, 2-byte minor, then the measured power as one signed
 *   byte (the RSSI at one metre);
 * - the SN: a service data structure (type 0x16) of 14 bytes, a 16-bit service UUID and then the
 *   12 SN bytes that SNUtil.GetSN decodes (2 ASCII letters, then 10 digits of one byte each).
 * A record without the SN structure leaves SN empty.
 */
public class Ibeacon {
	public String MacAddress = "";
	public String SN = "";
	public int RSSI = 0;
	public int MeasuredPower = 0;

	private static final int TYPE_MANUFACTURER = 0xFF;
	private static final int TYPE_SERVICE_DATA = 0x16;

	public void fromScanData(BLE ble) {
		MacAddress = ble.MacAddress;
		RSSI = ble.RSSI;
		byte[] record = ble.ScanRecord;
		if (record == null) {
			return;
		}
		int i = 0;
		while (i < record.length) {
			int length = record[i] & 0xFF;
			if (length == 0 || i + length >= record.length) {
				break;
			}
			int type = record[i + 1] & 0xFF;
			int data = i + 2;//数据起始
			int dataLength = length - 1;
			if (type == TYPE_MANUFACTURER && dataLength >= 25
					&& (record[data] & 0xFF) == 0x4C && record[data + 1] == 0x00
					&& record[data + 2] == 0x02 && record[data + 3] == 0x15) {
				MeasuredPower = record[data + 24];
			} else if (type == TYPE_SERVICE_DATA && dataLength == 14) {
				byte[] sn = new byte[12];
				System.arraycopy(record, data + 2, sn, 0, 12);
				SN = SNUtil.GetSN(ConvertUtil.bytesToHexString(sn));
			}
			i += length + 1;
		}
	}
}
