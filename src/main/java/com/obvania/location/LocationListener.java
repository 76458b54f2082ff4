package com.obvania.location;

import com.obvania.location.Model.Location;

/**
 * What LocationServer reports. Every call arrives on one of its worker threads.
 */
public interface LocationListener {
	/**
	 * The latest fix, once a second; null until the first fix.
	 */
	void onReceiveLocation(Location location);

	/**
	 * The compass heading: 0 north, clockwise, in steps of 45.
	 */
	void onReceiveSensorDirection(int direction);

	void onReceiveSensorIsMove(boolean isMove);
}
