/*
 * A computed position: a point with the area it falls in, an accuracy, a speed, a message and the
 * time it was created. Only the speed and the message can change after construction.
 */
package com.obvania.location.Model;

import java.util.Date;

public class Location extends Point implements Cloneable {
	private long ID;

	public long getID() {
		return ID;
	}

	private int Z;

	public int getZ() {
		return Z;
	}

	private int AreaID;

	public int getAreaID() {
		return AreaID;
	}

	private double Accuracy;

	public double getAccuracy() {
		return Accuracy;
	}

	private double Speed;

	public double getSpeed() {
		return Speed;
	}

	public void setSpeed(double speed) {
		Speed = speed;
	}

	private Date LocationTime = new Date();

	public Date getLocationTime() {
		return LocationTime;
	}

	private String Msg;

	public String getMsg() {
		return Msg;
	}

	public void setMsg(String msg) {
		Msg = msg;
	}

	/**
	 * Speed starts at 0 and LocationTime at the moment of construction. The int accuracy is stored
	 * as a double.
	 */
	public Location(double x, double y, int areaID, int accuracy) {
		super(x, y);
		AreaID = areaID;
		Accuracy = accuracy;
		Speed = 0;
		LocationTime = new Date();
	}

	@Override
	public Location clone() {
		Location location = null;
		try {
			location = (Location) super.clone();
		} catch (Exception e) {
		}
		return location;
	}
}
