package com.obvania.location.Utils;

public class StringUtil {

	/**
	 * 截取字符串
	 * @param str	原字符串
	 * @param length	保留长度
	 * @param suffix	超长时追加的后缀，如"..."
	 * @return	不超长时为原字符串，否则为前length个字符加后缀
	 */
	public static String SubString(String str, int length, String suffix) {
		if (str == null || str.length() <= length) {
			return str;
		}
		return str.substring(0, length) + suffix;
	}
}
