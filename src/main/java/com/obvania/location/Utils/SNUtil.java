/*
 * Converts device serials between a 24-character hex form and a 12-character text form, each with
 * a two-part prefix followed by a digit part. GetSN and GetString read the hex form; GetSNBytes
 * and GetBytes build bytes from the text. A wrong length or any error gives an empty string or
 * null.
 */
package com.obvania.location.Utils;

public class SNUtil {
	
	/**
	 * 获取SN值		(12 + 12)
	 * @param hexResult	HEX值字符串
	 * @return	SN值(HEX转字符串)
	 */
	public static String GetSN(String hexResult) {
		try {
			if (!hexResult.isEmpty() && hexResult.length() == 24) {
				String comp = hexResult.substring(0, 4);			// 厂商转码
				String comp_temp = ConvertUtil.byteToAsciiString(ConvertUtil.hexStringToBytes(comp));
				return (comp_temp + GetString(hexResult.substring(4, 24)));
			} else {
				return "";
			}
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * 获取SN值转为字节数组
	 * @param devId	SN值
	 * @return	SN值字节数组
	 */
	public static byte[] GetSNBytes(String devId) {
		try {
			if (!devId.isEmpty() && devId.length() == 12) {
				byte[] comp = devId.substring(0, 2).getBytes();	      // 厂商转码
				byte[] id = GetBytes(devId.substring(2, 12));			      // 标签ID数字值转换
				return ConvertUtil.byteMerger(comp, id);
			}
			else {
				return null;
			}
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * 将HEX值按每两位转为数字字符串
	 * @param hexResult	HEX值字符串
	 * @return	数字字符串
	 */
	public static String GetString(String hexResult) {
		String r = "";
		try {
			for (int i = 0; i < hexResult.length() / 2; i++)
			{
				String temp = hexResult.substring(i * 2, i * 2 + 2);
				// Each pair is parsed as decimal, not hex, so "07" adds "7" and "12" adds "12". A
				// pair with a letter throws, and the whole result becomes empty.
				r += Integer.parseInt(temp);
			}
		} catch (Exception e) {
			r = "";
		}
		return r;
	}

	/**
	 * 将数字字符串转为字节数组（每位一个字节）
	 * @param devId	SN值
	 * @return	SN值字节数组
	 */
	public static byte[] GetBytes(String devId) {
		byte[] r = null;
		try {
			String newHex = "";
			for (int i = 0; i < devId.length(); i++)
			{
				// Each digit becomes a hex pair with a leading 0: "123" becomes "010203", one byte
				// per digit.
				newHex += "0" + devId.substring(i, i+1);
			}
			r = ConvertUtil.hexStringToBytes(newHex);
		} catch (Exception e) {
			r = null;
		}
		return r;
	}
	
}
