package com.obvania.location.Model;

/**
 * A point on the map image, in map units (pixels of the level's background).
 */
public class Point {
	private double X;

	public double getX() {
		return X;
	}

	private double Y;

	public double getY() {
		return Y;
	}

	public Point(double x, double y) {
		X = x;
		Y = y;
	}
}
