/*
 * Describes a circular area by a center point and radius, and filters base stations down to those
 * inside it.
 */
package com.obvania.location.Model;

import com.obvania.location.Utils.CalculateHelper;

import java.util.ArrayList;
import java.util.List;

public class Area {
	private int ID;

	public int getID() {
		return ID;
	}

	private String Name;

	public String getName() {
		return Name;
	}

	private Point CenterPoint;

	public Point getCenterPoint() {
		return CenterPoint;
	}

	private double Radius;

	public double getRadius() {
		return Radius;
	}

	/**
	 * @param centerPoint
	 *            中心点
	 * @param radius
	 *            半径
	 */
	public Area(int id, String name, Point centerPoint, double radius) {
		ID = id;
		Name = name;
		CenterPoint = centerPoint;
		Radius = radius;
	}

	/**
	 * Returns null for a null or empty input. Otherwise it returns a new list, possibly empty, of
	 * stations whose GetLineDistance from CenterPoint lies between 0 and Radius inclusive. With
	 * Radius 10, a station at 10 is kept, one at 10.5 is dropped, and a negative distance is
	 * always dropped.
	 */
	public List<BTS> GetAreaInBTS(List<BTS> btsList) {
		List<BTS> list = null;
		if (btsList != null && btsList.size() != 0) {
			list = new ArrayList<BTS>();
			for (int i = 0; i < btsList.size(); i++) {
				double c = CalculateHelper.GetLineDistance(CenterPoint,
						btsList.get(i));
				if (c >= 0 && c <= Radius) {
					list.add(btsList.get(i));
				}
			}
		}
		return list;
	}
}
