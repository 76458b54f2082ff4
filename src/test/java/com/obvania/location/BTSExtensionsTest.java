package com.obvania.location;

import com.obvania.location.Model.BTSExtensions;
import com.obvania.location.Model.Ibeacon;
import com.obvania.location.Model.Point;
import com.obvania.location.Model.Proximity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class BTSExtensionsTest {

    private static Ibeacon reading(int rssi) {
        Ibeacon beacon = new Ibeacon();
        beacon.RSSI = rssi;
        beacon.MeasuredPower = -59;
        return beacon;
    }

    @Test
    public void distanceIsTheMedianOnceTheBufferTimePasses() throws Exception {
        AppBase.Sys_LocationBufferTime = 200;
        BTSExtensions station = new BTSExtensions("TZ0000000001", new Point(0, 0));
        station.ScanAdd(reading(-79)); // 8.66 m
        station.ScanAdd(reading(-59)); // 1.01 m
        assertEquals(-1, station.getDistance(), 0);
        Thread.sleep(250);
        station.ScanAdd(reading(-65)); // 2.01 m
        // The upper middle of the buffered readings, to the centimetre; most of them are near.
        assertEquals(2.01, station.getDistance(), 0);
        assertEquals(Proximity.Near, station.getProximityRange());

        Thread.sleep(250);
        station.ScanAdd(reading(-79));
        assertEquals(Proximity.Far, station.getProximityRange());
    }
}
