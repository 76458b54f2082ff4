/*
 * Converts serial numbers between a 24-character hex form and a 12-character text form. The
 * leading part passes through ConvertUtil, and the rest is handled two digits at a time
 * (GetString) or one digit at a time (GetBytes). A wrong length or a parse error gives an empty
 * string or null instead of an exception.
 */
package com.renlato.sdk.bluetooth_framework.common;

import com.obvania.location.Utils.ConvertUtil;

/**
 * 序列号工具类
 *
 */
public class SNUtil {
    /**
     * 由十六进制字符串获得序列号
     * @param sn 十六进制字符串
     * @return 序列号，格式不符时为空字符串
     */
    public static String GetSN(String sn) {
        try {
            // A null sn throws here and is caught, so it also yields an empty string.
            if (!sn.isEmpty() && sn.length() == 24) {
                String comp = sn.substring(0, 4);
                String comp_temp=ConvertUtil.byteToAsciiString(ConvertUtil.hexStringToBytes(comp));
                // The remaining 20 characters form ten two-digit groups for GetString.
                String sn_temp=sn.substring(4,24);

                return comp_temp+GetString(sn_temp);
            }
        } catch (Exception e) {
        }
        return "";
    }

    /**
     * 获得序列号字节串
     * @param sn 序列号
     * @return 序列号字节串，格式不符时为null
     */
    public static byte[] GetSNBytes(String sn) {
        try {
            if (!sn.isEmpty() && sn.length() == 12) {
                byte[] comp_temp = sn.substring(0, 2).getBytes();
                String sn_temp=sn.substring(2,12);
                return ConvertUtil.byteMerger(comp_temp,GetBytes(sn_temp));
            }
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * 将每两位数字解析为整数并拼接
     * @param sn 编码数字串
     * @return 拼接后的字符串，出错时为空字符串
     */
    public static String GetString(String sn){
        String info = "";
        try {
            for(int i=0;i<sn.length()/2;i++) {
                String temp = sn.substring(2 * i,2 * i + 2);
                // Each pair is parsed as decimal, so leading zeros drop: "0512" gives 5 then 12,
                // so the result is "512".
                info += Integer.parseInt(temp);
            }
        } catch (Exception e) {
            info="";
        }
        return info;
    }
    /**
     * 在每个字符前补0后转换为字节数据
     * @param str 字符串
     * @return 字节数据，出错时为null
     */
    public static byte[] GetBytes(String str){
        byte[] info = null;
        try {
            String info_temp="";
            for(int i=0;i<str.length();i++) {
                // Each character is prefixed with "0", so "12" becomes "0102" before conversion.
                info_temp += "0"+str.substring(i,i+1);
            }
            return ConvertUtil.hexStringToBytes(info_temp);
        } catch (Exception e) {
        }
        return info;
    }


}
