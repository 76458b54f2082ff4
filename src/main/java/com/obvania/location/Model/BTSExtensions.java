/*
 * Collects Ibeacon readings for one base station and periodically turns them into a distance and a
 * proximity range.
 */
package com.obvania.location.Model;

import com.obvania.location.AppBase;
import com.obvania.location.Utils.CalculateHelper;
import com.obvania.location.Utils.ProximityUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

//基站扩展
public class BTSExtensions extends BTS {

	public BTSExtensions(String id, Point point) {
		super(id, point);		
	}

	private List<Ibeacon> Devices = new ArrayList<Ibeacon>();
	private Date LastUpdateTime = new Date();

	public Date getLastUpdateTime() {
		return LastUpdateTime;
	}

	/**
	 * Adds the reading under this object's lock. Once more than AppBase.Sys_LocationBufferTime has
	 * passed since LastUpdateTime (for example, 3001 ms with the default 3000), it recomputes from
	 * all buffered readings. It clears the buffer and restarts the window only on success, so a
	 * failed computation keeps the readings for the next call.
	 */
	public void ScanAdd(Ibeacon d) {
		try {
			synchronized (this) {
				Devices.add(d);

				Date date = new Date();
				
				if (date.getTime() - LastUpdateTime.getTime() > AppBase.Sys_LocationBufferTime) {
					if (CalculateDistance()) {
						Devices.clear();
						LastUpdateTime = date;
					}
				}
			}

		} catch (Exception e) {
		}
	}

	/**
	 * Converts each reading's RSSI and MeasuredPower to a distance, then stores
	 * CalculateHelper.Medium of those distances and the ProximityUtil range. Returns false for an
	 * empty buffer or on any exception. It has no lock of its own; ScanAdd calls it while holding
	 * the lock.
	 */
	public boolean CalculateDistance() {
		try {
			List<Double> ds = new ArrayList<Double>();
			for (int i = 0; i < Devices.size(); i++) {
				Ibeacon item = Devices.get(i);
				double d = CalculateHelper.RssiToDistance(item.RSSI,item.MeasuredPower);
				ds.add(d);
			}

			if (ds.size() > 0) {				
				setDistance(CalculateHelper.Medium(ds));
				setProximityRange(ProximityUtil.GetProximity(ds));
				return true;
			}
		} catch (Exception e) {
		}
		return false;
	}
}
