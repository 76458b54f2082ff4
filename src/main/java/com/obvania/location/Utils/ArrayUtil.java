package com.obvania.location.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ArrayUtil {

	/**
	 * 按值排序
	 * @param map	待排序的集合
	 * @param isDesc	true:从大到小 false:从小到大
	 * @return	按值排序后的集合（迭代顺序即排序顺序）
	 */
	public static Map<String, Double> sortMapByValue(Map<String, Double> map, final boolean isDesc) {
		List<Map.Entry<String, Double>> list = new ArrayList<Map.Entry<String, Double>>(map.entrySet());
		Collections.sort(list, new Comparator<Map.Entry<String, Double>>() {
			@Override
			public int compare(Map.Entry<String, Double> left, Map.Entry<String, Double> right) {
				int r = left.getValue().compareTo(right.getValue());
				return isDesc ? -r : r;
			}
		});
		Map<String, Double> r = new LinkedHashMap<String, Double>();
		for (Map.Entry<String, Double> item : list) {
			r.put(item.getKey(), item.getValue());
		}
		return r;
	}
}
