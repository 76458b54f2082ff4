/*
 * Turns a list of distance readings into one proximity by majority: each reading falls into a
 * band, and a band wins only with strictly more readings than each of the other two.
 */
package com.obvania.location.Utils;

import com.obvania.location.Model.Proximity;

import java.util.List;

public class ProximityUtil {
	/**
	 * 根据距离判断远近类型
	 * @param dList  距离列表
	 * @return	标签距离
	 */
	public static Proximity GetProximity(List<Double> dList) {
		Proximity r = Proximity.Unknown;
		if (dList == null || dList.size() == 0) {
			return r;
		}
		int immediate_i = 0;
		int near_i = 0;
		int far_i = 0;
		int unknow_i = 0;
		for (int i = 0; i < dList.size(); i ++) {
			double d = dList.get(i);
			// D <= 1 Immediate
			if (d <= 1) {
				immediate_i ++;
			}
			// 1 < D <= 3 Near
			else if (d <= 3) { 
				near_i ++;	
			}
			// 3 < D <= 10 Far
			else if (d <= 10) {
				far_i ++;	
			}
			// D > 10 Unknown
			else {
				unknow_i ++;
			}
		}
		// Readings over 10 are counted but never win; ties, and lists made only of such readings,
		// give Unknown. Example: [0.5, 2, 2.5] gives Near, [0.5, 2] gives Unknown.
		if (immediate_i > near_i && immediate_i > far_i) {
			return r = Proximity.Immediate;
		}
		if (near_i > immediate_i && near_i > far_i) {
			return r = Proximity.Near;
		}
		if (far_i > immediate_i && far_i > near_i) {
			return r = Proximity.Far;
		}
		return r;
	}
}
