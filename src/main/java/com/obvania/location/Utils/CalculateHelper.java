/*
 * Plane geometry for locating a point from three anchor points and their measured distances, plus
 * conversions between signal strength and distance and two list statistics. GetLineAngle and
 * GetCircularCoordinate share one angle convention, so each undoes the other. The
 * circle-intersection methods build on both of them. The two six-argument solvers feed the
 * Map-based CalculateCoordinate, which can then filter its result through IsAreaIn. All methods
 * are static and keep no state.
 */
package com.obvania.location.Utils;

import com.obvania.location.Model.Point;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

public class CalculateHelper {
	/**
	 * 计算两点间的距离
	 * @param pointA    A点
	 * @param pointB    B点
	 * @return  A点到B点间的距离
	 */
	public static double GetLineDistance(Point pointA, Point pointB) {
		// Example: (0,0) to (3,4) gives sqrt(9 + 16) = 5.
		return Math.abs(Math.sqrt((Math.pow(pointA.getX() - pointB.getX(), 2)) + (Math.pow(pointA.getY() - pointB.getY(), 2))));
	}
	
	/**
	 * 求直线角度
	 * @param pointA    A点
	 * @param pointB    B点
	 * @return	角度：0-360度，无法计算时为-1
	 */
	public static double GetLineAngle(Point pointA, Point pointB) {
		// Coincident points have no direction, so -1 is returned.
		double line = GetLineDistance(pointA, pointB);
		if (line == 0)
		{
			return (-1);
		}
		Point r = new Point(pointB.getX() - pointA.getX(), pointB.getY() - pointA.getY());
		// asin(|dy| / length) gives 0 to 90 degrees, and the quadrant of the offset picks the
		// final range: (+x,+y) 0-90, (+x,-y) 90-180, (-x,-y) 180-270, (-x,+y) 270-360. Example:
		// offset (3,-4), length 5, asin(0.8) = 53.13, so the result is 180 - 53.13 = 126.87.
		double d = Math.abs(r.getY() / line);
		d = Math.asin(d) / Math.PI * 180;
		if (r.getX() > 0 && r.getY() >= 0)
		{
			return d;
		}
		if( r.getX() >= 0 && r.getY() < 0)
		{
			return (180 - d);
		}
		if(r.getX() < 0 && r.getY() <= 0)
		{
			return (180 + d);
		}
		if(r.getX() <= 0 && r.getY() > 0)
		{
			return (360 - d);
		}
		return (-1);
	
	}

	/**
	 * Returns the point at radius from point, in a direction given in GetLineAngle's convention.
	 * With angle 126.87 and radius 5 from the origin it takes the 90-180 branch and yields (3,-4).
	 * An angle outside 0 to 360, such as the -1 GetLineAngle gives for coincident points, matches
	 * no branch and returns point unchanged.
	 */
	public static Point GetCircularCoordinate(Point point, double radius, double angle) {
		double x = 0, y = 0;
		if (angle >= 0 && angle < 90)
		{
			double temp = angle / 180 * Math.PI;
			x = radius * Math.cos(temp);
			y = radius * Math.sin(temp);
		}
		else if (angle >= 90 && angle < 180)
		{
			double temp = (180 - angle) / 180 * Math.PI;
			x = radius * Math.cos(temp);
			y = (radius * Math.sin(temp)) * -1;
		}
		else if (angle >= 180 && angle < 270)
		{
			double temp = (angle - 180) / 180 * Math.PI;
			x = (radius * Math.cos(temp)) * -1;
			y = (radius * Math.sin(temp)) * -1;
		}
		else if (angle >= 270 && angle < 360)
		{
			double temp = (360 - angle) / 180 * Math.PI;
			x = (radius * Math.cos(temp)) * -1;
			y = (radius * Math.sin(temp));
		}
		x += point.getX();
		y += point.getY();
		return new Point(x, y);
	}
	
	/**
	 * Intersects the circle around pointA with the circle around pointB. It returns null for
	 * coincident centres, for circles too far apart, or for one circle inside the other. It
	 * returns one point when the circles touch from outside with exact floating equality.
	 * Otherwise it returns two points, which coincide when the circles touch from inside, because
	 * acos(1) is 0.
	 */
	public static List<Point> GetTwoCircularPoint(Point pointA, double radiusA, Point pointB, double radiusB)
	{
		// 两点间距离
		double ab = GetLineDistance(pointA, pointB);	
		if (ab == 0)
		{
			return null;
		}
		if (ab == radiusA + radiusB)
		{
			// Touching from outside: the single point lies on segment AB, radiusA from A.
			double angle_bao = GetLineAngle(pointA, pointB);
			List<Point> r = new ArrayList<Point>();
			r.add(GetCircularCoordinate(pointA, radiusA, angle_bao));
			return r;
		}
		// 两园无交点
		if (ab > radiusA + radiusB)
		{
			return null;
		}
		else if(ab < radiusA + radiusB)
		{
			if (ab < Math.abs(radiusA - radiusB))
			{
				return null;
			}
			// Law of cosines in the triangle A, B and a meeting point: the angle at A between AB and AM.
			double angle_bam = Math.acos((radiusA * radiusA + ab * ab - radiusB * radiusB) / (2 * radiusA * ab));
			// Both in radians: the direction A->B holds in every quadrant, and the points lie at +/-angle_bam from it.
			double angle_bao = Math.atan2(pointB.getY() - pointA.getY(), pointB.getX() - pointA.getX());
			// Example: A (0,0) radius 5, B (8,0) radius 5: the cosine is (25 + 64 - 25) / 80 =
			// 0.8, angle_bam is 36.87 degrees and angle_bao is 0, so m1 is (4,3) and m2 is (4,-3).
			Point m1 = new Point(pointA.getX() + radiusA * Math.cos(angle_bao + angle_bam), pointA.getY() + radiusA * Math.sin(angle_bao + angle_bam));
			Point m2 = new Point(pointA.getX() + radiusA * Math.cos(angle_bao - angle_bam), pointA.getY() + radiusA * Math.sin(angle_bao - angle_bam));
			List<Point> r = new ArrayList<Point>();
			r.add(m1);
			r.add(m2);
			return r;
		}
		return null;
	}	// GetTwoCircularPoint
	
	/**
	 * Uses the third anchor to choose between the two intersections of the A and B circles,
	 * keeping the one nearest pointC; returns null when the circles give no point.
	 */
	public static Point GetTwoCircularPoint(Point pointA, double radiusA, Point pointB, double radiusB, Point pointC)
	{
		List<Point> pl = GetTwoCircularPoint(pointA, radiusA, pointB, radiusB);
		Point r = null;
		// 最有希望的点
		if (pl != null && pl.size() > 0)
		{
			if (pl.size() == 1)
			{
				r = pl.get(0);
			}
			else
			{
				// 取到c点距离最短的点                    
				r = pl.get(0);
				double cmr = GetLineDistance(pl.get(0),pointC);
				// The loop revisits pl.get(0), and the strict comparison keeps the earlier point
				// on a tie.
				for (Point p : pl)
				{
					double d = GetLineDistance(p, pointC);
					if (d < cmr)
					{
						cmr = d;
						r = p;
					}
				}
			}
		}
		return r;
	}

	/**
	 * Any negative distance gives null. A pair of anchors whose distances add to more than their
	 * separation has overlapping circles. For each such pair the intersection nearest the
	 * remaining anchor is taken, and the result is the mean of those points, or null if none came
	 * out.
	 */
	public static Point CalculateCoordinate(Point pointA, Point pointB, Point pointC, double am, double bm, double cm)
	{
		Point r = null;
		if (am < 0 || bm < 0 || cm < 0)
		{
			return r;
		}
		// 求两两之间的距离
		double ab = GetLineDistance(pointA, pointB);
		double ac = GetLineDistance(pointA, pointC);
		double bc = GetLineDistance(pointB, pointC);
		boolean ammb = false;
		boolean ammc = false;
		boolean bmmc = false;
		// Strictly greater, so a pair whose circles only touch is not used.
		if (am + bm > ab)
		{
			ammb = true;
		}
		if (am + cm > ac)
		{
			ammc = true;
		}
		if (bm + cm > bc)
		{
			bmmc = true;
		}
		if (ammb || ammc || bmmc)
		{
			List<Point> m = new ArrayList<Point>();
			if (ammb)
			{
				Point m1 = GetTwoCircularPoint(pointA, am, pointB, bm, pointC);
				if (m1 != null)
				{
					m.add(m1);
				}
			}
			if (ammc)
			{
				Point m2 = GetTwoCircularPoint(pointA, am, pointC, cm, pointB);
				if (m2 != null)
				{
					m.add(m2);
				}
			}
			if (bmmc)
			{
				Point m3 = GetTwoCircularPoint(pointB, bm, pointC, cm, pointA);
				if (m3 != null)
				{
					m.add(m3);
				}
			}
			if (m.size() > 0)
			{
				// 求所有点的中心
				double x_temp = 0;
				double y_temp = 0;
				for (int i = 0; i < m.size(); i++)
				{
					Point temp = m.get(i);
					x_temp += temp.getX();
					y_temp += temp.getY();
				}
				double x = x_temp / m.size();
				double y = y_temp / m.size();
				r = new Point(x, y);
			}
		}
		else
		{
			// No circles overlap: anchors are ranked by distance, largest first. The result lies
			// at the largest distance from that anchor, halfway between its angles to the other
			// two anchors. Example: A (0,0) 3, B (10,0) 1, C (0,10) 1 give angles 0 and 270, a
			// mean of 135, and the point (2.12, -2.12).
			Map<Point, Double> d = new Hashtable<Point, Double>();
			d.put(pointA, am);
			d.put(pointB, bm);
			d.put(pointC, cm);
			List<Map.Entry<Point, Double>> dOrder = new ArrayList<Map.Entry<Point, Double>>(d.entrySet());
			Collections.sort(dOrder, new Comparator<Map.Entry<Point, Double>>() {
				@Override
				public int compare(Map.Entry<Point, Double> arg0,
						Map.Entry<Point, Double> arg1) {
					// Arguments are swapped to sort by descending distance; the stable sort keeps
					// equal distances in the Hashtable's iteration order.
					return arg1.getValue().compareTo(arg0.getValue());
				}
			});
			
	        	
			double d1 = CalculateHelper.GetLineAngle(dOrder.get(0).getKey(), dOrder.get(1).getKey());
			double d2 = CalculateHelper.GetLineAngle(dOrder.get(0).getKey(), dOrder.get(2).getKey());
			double angle = (d1+d2)/2;
			Point p = CalculateHelper.GetCircularCoordinate(dOrder.get(0).getKey(), dOrder.get(0).getValue(), angle);
			r = p;
		}
		return r;
	}

	/**
	 * Any negative distance gives null. One point is placed on each side of the anchor triangle,
	 * splitting that side in proportion to the two anchors' distances, and the mean of the three
	 * points is returned. Example: A (0,0), B (10,0), am 2, bm 3 put m1 at 10 * 2 / 5 = 4 from A,
	 * at (4,0).
	 */
	public static Point CalculateCoordinateByScale(Point pointA, Point pointB, Point pointC, double am, double bm, double cm)
	{
		Point r = null;
		if (am < 0 || bm < 0 || cm < 0)
		{
			return r;
		}
		// 求两两之间的距离
		double ab = GetLineDistance(pointA, pointB);
		double ac = GetLineDistance(pointA, pointC);
		double bc = GetLineDistance(pointB, pointC);
		Point m1 = GetCircularCoordinate(pointA, (ab / (am + bm)) * am, GetLineAngle(pointA, pointB));	// 根据距离比例算出在AB上的点
		Point m2 = GetCircularCoordinate(pointA, (ac / (am + cm)) * am, GetLineAngle(pointA, pointC));	// 根据距离比例算出在AC上的点
		Point m3 = GetCircularCoordinate(pointB, (bc / (bm + cm)) * bm, GetLineAngle(pointB, pointC));	// 根据距离比例算出在BC上的点
		List<Point> l = new ArrayList<Point>();
		if (m1 != null)
		{
			l.add(m1);
		}
		if (m2 != null)
		{
			l.add(m2);
		}
		if (m3 != null)
		{
			l.add(m3);
		}
		if (l.size() > 0)
		{
			// 求所有点的中心
			double x_temp = 0;
			double y_temp = 0;
			for (int i = 0; i < l.size(); i++)
			{
				Point temp = l.get(i);
				x_temp += temp.getX();
				y_temp += temp.getY();
			}
			double x = x_temp / l.size();
			double y = y_temp / l.size();
			r = new Point(x, y);
		}
		return r;
	}

	/**
	 * 求混合点坐标
	 * @param distanceRssi	点与距离
	 * @param Calculation	false:算术中心 true:比例中心
	 * @param areaLimit	限定区内的点 false:不限定 true:限定
	 * @return 中心点
	 */
	public static Point CalculateCoordinate(Map<Point, Double> distanceRssi, boolean Calculation, boolean areaLimit)
	{
		Point r = null;
		// Only the first three entries in the map's iteration order are used; further entries are
		// ignored.
		if (distanceRssi.size() < 3)
		{
			return r;
		}
		List<Map.Entry<Point, Double>> dl = new ArrayList<Map.Entry<Point,Double>>(distanceRssi.entrySet());
		Point pointA = dl.get(0).getKey();
		double am = dl.get(0).getValue();
		Point pointB = dl.get(1).getKey();
		double bm = dl.get(1).getValue();
		Point pointC = dl.get(2).getKey();
		double cm = dl.get(2).getValue();
		if (Calculation)
		{
			r = CalculateCoordinateByScale(pointA, pointB, pointC, am, bm, cm);
		}
		else
		{
			r = CalculateCoordinate(pointA, pointB, pointC, am, bm, cm);
		}
		if (r != null)
		{
			if (areaLimit)
			{
				// With areaLimit set, a result outside the anchors' bounding box is dropped and
				// null is returned.
				if (!IsAreaIn(pointA, pointB, pointC, r))
				{
					r = null;
				}
			}
		}
		return r;
	}
	
	/**
	 * True only when r lies strictly inside the axis-aligned box spanning the three anchors. A
	 * point on an edge counts as outside. When all anchors share one x or one y value the box has
	 * no interior, so the result is false.
	 */
	public static boolean IsAreaIn(Point pointA, Point pointB, Point pointC, Point r)
	{
		boolean isIN = false;
		double minX = pointA.getX(), minY = pointA.getY();
		if (minX > pointB.getX())
		{
			minX = pointB.getX();
		}
		if (minX > pointC.getX())
		{
			minX = pointC.getX();
		}
		if (minY > pointB.getY())
		{
			minY = pointB.getY();
		}
		if (minY > pointC.getY())
		{
			minY = pointC.getY();
		}
		double maxX = pointA.getX(), maxY = pointA.getY();
		if (maxX < pointB.getX())
		{
			maxX = pointB.getX();
		}
		if (maxX < pointC.getX())
		{
			maxX = pointC.getX();
		}
		if (maxY < pointB.getY())
		{
			maxY = pointB.getY();
		}
		if (maxY < pointC.getY())
		{
			maxY = pointC.getY();
		}
		if (r.getX() > minX && r.getX() < maxX)
		{
			if (r.getY() > minY && r.getY() < maxY)
			{
				isIN = true;
			}
		}
		return isIN;
	}

	/**
	 *	根据信号强度计算距离
	 * @param rssi	RSSI信号强度
	 * @param rssi1	一米处的RSSI
	 * @return 距离
	 */
	public static double RssiToDistance(double rssi, double rssi1)
	{
		double r = -1;
		// A reading of 0 is treated as missing and gives -1.
		if (rssi != 0)
		{
			// The ratio of the reading to the one-metre reading picks the formula: below 1 the
			// ratio is raised to the 10th power, otherwise the fitted curve below is used.
			// Example: rssi equal to rssi1 gives ratio 1 and 0.89976 + 0.111 = 1.01076, rounded to
			// 1.01.
			double calx = rssi * 1d / rssi1;
			try
			{
				if (calx < 1)
				{
					r = Math.pow(calx, 10);
				}
				else
				{
					double x = 0.89976;
					double y = 7.7095;
					double z = 0.111;
					r = x * Math.pow(calx, y) + z;
				}
				// Rounds to two decimals through text, so values under 0.005 format as .00 and
				// become 0.0. If the text does not parse back, the exception is swallowed and the
				// unrounded value is kept.
				DecimalFormat df = new DecimalFormat( "#.00");
				r = Double.valueOf(df.format(r));
			}
			catch (Exception ex)
			{
			}
		}
		return r;
	}

	/**
	 *	根据距离计算信号强度
	 * @param distance	距离
	 * @param rssi1	一米处的RSSI
	 * @return RSSI
	 */
	public static double DistanceToRssi(double distance, double rssi1)
	{
		double n = 2d;
		// The path loss is subtracted: distance 10, rssi1 -59 gives -|-20*1 - 59| = -79. A distance
		// of 0 gives log10 = -Infinity.
		return -1 * Math.abs(((-10d * n * Math.log10(distance) + rssi1)));
	}

	/**
	 * 求平均距离
	 * @param list	距离列表
	 * @return 平均距离
	 */
	public static double Average(List<Double> list)
	{
		// An empty list divides 0 by 0 and returns NaN.
		double r = 0;
		double sum = 0;
		for(int i=0;i<list.size();i++)
		{
			sum += list.get(i);
		}
		r = sum/list.size();
		return r;
	}

	/**
	 * 求中间值
	 * @param list	距离列表
	 * @return 距离
	 */
	public static double Medium(List<Double> list)
	{
		double r = 0;
		// Sorts the caller's list in place, so the caller sees it reordered.
		Collections.sort(list, new Comparator<Double>() {
			@Override
			public int compare(Double arg0,
					Double arg1) {
				return arg0.compareTo(arg1);
			}
		});
		// Takes the upper middle element for an even size: [1.2, 2.5, 3.7, 4.9] gives 3.7. An
		// empty list throws IndexOutOfBoundsException.
		r = list.get(list.size() / 2);
		return r;
	}
}
