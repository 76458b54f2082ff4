/*
 * Checks that Ibeacon.fromScanData takes the MAC and RSSI from a BLE scan result, and reads the
 * measured power and serial number from the advertising record that TestData.record builds; a
 * record built with a null serial leaves SN as an empty string.
 */
package tzone.lbs;

import com.obvania.location.Model.Ibeacon;
import com.renlato.sdk.bluetooth_framework.base.BLE;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class IbeaconTest {

    @Test
    public void readsMacRssiMeasuredPowerAndSn() {
        Ibeacon beacon = new Ibeacon();
        beacon.fromScanData(new BLE("AA:BB:CC:DD:EE:01", -70, TestData.record("TZ1234567890", -59)));
        assertEquals("AA:BB:CC:DD:EE:01", beacon.MacAddress);
        assertEquals(-70, beacon.RSSI);
        assertEquals(-59, beacon.MeasuredPower);
        assertEquals("TZ1234567890", beacon.SN);
    }

    @Test
    public void recordWithoutSnLeavesItEmpty() {
        Ibeacon beacon = new Ibeacon();
        beacon.fromScanData(new BLE("AA:BB:CC:DD:EE:02", -60, TestData.record(null, -65)));
        assertEquals("", beacon.SN);
        assertEquals(-65, beacon.MeasuredPower);
    }
}
