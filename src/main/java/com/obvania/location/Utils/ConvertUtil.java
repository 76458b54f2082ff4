package com.obvania.location.Utils;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class ConvertUtil {

	/**
	 * 四舍五入
	 * @param value	数值
	 * @param digits	小数位数
	 * @return	保留digits位小数后的数值；NaN与无穷大原样返回
	 */
	public static double Round(double value, int digits) {
		if (Double.isNaN(value) || Double.isInfinite(value)) {
			return value;
		}
		return new BigDecimal(Double.toString(value)).setScale(digits, RoundingMode.HALF_UP).doubleValue();
	}

	/**
	 * HEX字符串转为字节数组，如"4A0B"为{0x4A,0x0B}
	 * @param hex	HEX字符串（长度为偶数）
	 * @return	字节数组，空字符串时为null
	 */
	public static byte[] hexStringToBytes(String hex) {
		if (hex == null || hex.isEmpty()) {
			return null;
		}
		byte[] r = new byte[hex.length() / 2];
		for (int i = 0; i < r.length; i++) {
			r[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
		}
		return r;
	}

	/**
	 * 字节数组转为HEX字符串（大写）
	 * @param bytes	字节数组
	 * @return	HEX字符串
	 */
	public static String bytesToHexString(byte[] bytes) {
		StringBuilder r = new StringBuilder();
		for (byte b : bytes) {
			r.append(String.format("%02X", b & 0xFF));
		}
		return r.toString();
	}

	/**
	 * 字节数组按ASCII转为字符串
	 * @param bytes	字节数组
	 * @return	字符串
	 */
	public static String byteToAsciiString(byte[] bytes) {
		StringBuilder r = new StringBuilder();
		for (byte b : bytes) {
			r.append((char) (b & 0xFF));
		}
		return r.toString();
	}

	/**
	 * 合并两个字节数组
	 * @param first	前段
	 * @param second	后段
	 * @return	first后接second
	 */
	public static byte[] byteMerger(byte[] first, byte[] second) {
		byte[] r = new byte[first.length + second.length];
		System.arraycopy(first, 0, r, 0, first.length);
		System.arraycopy(second, 0, r, first.length, second.length);
		return r;
	}
}
