/*
 * A base station: a point with an ID, plus a measured distance and proximity range that start as
 * -1 and Unknown until a measurement sets them.
 */
package com.obvania.location.Model;

public class BTS extends Point implements Cloneable {
	private String ID;

	public String getID() {
		return ID;
	}

	private double Distance;

	public double getDistance() {
		return Distance;
	}

	public void setDistance(double distance) {
		Distance = distance;
	}

	private Proximity ProximityRange;

	public Proximity getProximityRange() {
		return ProximityRange;
	}

	public void setProximityRange(Proximity proximityRange) {
		ProximityRange = proximityRange;
	}

	public BTS(String id, Point point) {
		super(point.getX(), point.getY());
		ID = id;
		Distance = -1;
		ProximityRange = Proximity.Unknown;
	}

	/**
	 * Returns a new Point, so changing the result does not move the station.
	 */
	public Point getPoint() {
		return new Point(this.getX(), this.getY());
	}

	@Override
	public BTS clone() {
		BTS bts = null;
		try {
			bts = (BTS) super.clone();
		} catch (Exception e) {
		}
		return bts;
	}
	
}
