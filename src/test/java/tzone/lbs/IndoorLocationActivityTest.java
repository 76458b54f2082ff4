/*
 * Walks the four-beacon indoor deployment for map 0, level 0. The add screen lists beacons held
 * close to the phone and returns four serials, the calibration screen returns a measured distance
 * for each, and Save turns these into station positions around the map's centre in bs.txt. Each
 * child screen runs in its own controller, and its result intent is handed back through
 * receiveResult with code 1000 or 1001. The second test checks that calibration scans only while
 * it is shown and closes at once with Bluetooth off.
 */
package tzone.lbs;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.view.View;

import com.obvania.location.AppBase;
import com.obvania.mapapi.MapManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class IndoorLocationActivityTest {

    /**
     * Serial i goes with the MAC from mac(i), for i from 0 to 4.
     */
    private static final String[] SN = {"TZ0000000001", "TZ0000000002", "TZ0000000003", "TZ0000000004", "TZ0000000005"};

    /**
     * Builds the address from a single digit, so only i from 0 to 9 gives a well-formed MAC.
     */
    private static String mac(int i) {
        return "AA:BB:CC:DD:EE:0" + i;
    }

    @Test
    public void deploysFourBeacons() throws Exception {
        TestData.storage();
        TestData.map(0, "Hall", "L1");
        new MapManager().Init();
        AppBase.Sys_LocationBufferTime = 0;
        BluetoothAdapter adapter = TestData.bluetooth();
        IndoorLocationActivity screen = Robolectric.buildActivity(IndoorLocationActivity.class).setup().get();
        ShadowActivity shadow = shadowOf(screen);

        // Add: beacons held to the phone (under 0.3 m) are listed, the one at 1 m is not.
        screen.btnAdd.performClick();
        ShadowActivity.IntentForResult add = shadow.getNextStartedActivityForResult();
        ActivityController<IndoorLoactionAddActivity> addScreen = Robolectric.buildActivity(IndoorLoactionAddActivity.class, add.intent).setup();
        TestData.await(5000, () -> !shadowOf(adapter).getLeScanCallbacks().isEmpty());
        for (int i = 0; i < 3; i++) {
            TestData.advertise(adapter, mac(i), -45, TestData.record(SN[i], -59));
        }
        TestData.advertise(adapter, mac(4), -59, TestData.record(SN[4], -59));
        assertEquals(3, addScreen.get().getListView().getAdapter().getCount());
        addScreen.get().findViewById(R.id.btnSubmit).performClick();
        // With three beacons listed, submitting shows the alert that four are needed.
        assertEquals("室内定位需要4个ibeacon 作为基站。", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        TestData.advertise(adapter, mac(3), -45, TestData.record(SN[3], -59));
        addScreen.get().findViewById(R.id.btnSubmit).performClick();
        assertEquals(1000, shadowOf(addScreen.get()).getResultCode());
        Intent beacons = shadowOf(addScreen.get()).getResultIntent();
        // The result extra joins the four serials with "|" in the order they were heard.
        assertEquals(String.join("|", SN[0], SN[1], SN[2], SN[3]), beacons.getStringExtra("result"));
        addScreen.pause();
        shadow.receiveResult(add.intent, 1000, beacons);
        // The calibration button appears once the add result is received.
        assertEquals(View.VISIBLE, screen.btnCalibration.getVisibility());

        // Calibrate: the distances the scans give, in the order top, right, bottom, left.
        screen.btnCalibration.performClick();
        ShadowActivity.IntentForResult calibrate = shadow.getNextStartedActivityForResult();
        ActivityController<IndoorLocationCalibratedActivity> calibrateScreen = Robolectric.buildActivity(IndoorLocationCalibratedActivity.class, calibrate.intent).setup();
        // Waits until exactly one LE scan callback is registered, the calibration screen's own.
        TestData.await(5000, () -> shadowOf(adapter).getLeScanCallbacks().size() == 1);
        int[] rssi = {-65, -59, -65, -59}; // 2.01 m, 1.01 m, 2.01 m, 1.01 m
        for (int round = 0; round < 2; round++) {
            for (int i = 0; i < 4; i++) {
                TestData.advertise(adapter, mac(i), rssi[i], TestData.record(SN[i], -59));
            }
            Thread.sleep(5);
        }
        calibrateScreen.get().findViewById(R.id.btnBack).performClick();
        Intent distances = shadowOf(calibrateScreen.get()).getResultIntent();
        // Each entry is serial_distance, with the distance in metres to two decimals, in the order
        // the beacons were added.
        assertEquals(SN[0] + "_2.01|" + SN[1] + "_1.01|" + SN[2] + "_2.01|" + SN[3] + "_1.01", distances.getStringExtra("result"));
        calibrateScreen.pause();
        shadow.receiveResult(calibrate.intent, 1001, distances);
        assertEquals(View.VISIBLE, screen.btnSave.getVisibility());

        // Save writes the four stations to map 0, level 0, in the map's own size (400 of 800 px):
        // 2.01 m and 1.01 m from the centre (200,150) at the plan's 20 px a metre, as the picture spans 20 m.
        screen.btnSave.performClick();
        // With 20 px a metre, 2.01 m is 40.2 px and 1.01 m is 20.2 px: top 150 − 40.2 = 109.8,
        // right 200 + 20.2 = 220.2, bottom 190.2, left 179.8.
        assertEquals("\r\n" + SN[0] + "|200.0,109.8\r\n" + SN[1] + "|220.2,150.0\r\n" + SN[2] + "|200.0,190.2\r\n"
                + SN[3] + "|179.8,150.0", TestData.read(TestData.level(0, 0) + "bs.txt"));
    }

    @Test
    public void calibrationScansWhileShown() throws Exception {
        TestData.storage();
        BluetoothAdapter adapter = TestData.bluetooth();
        Intent beacons = new Intent().putExtra("beacons", String.join("|", SN[0], SN[1], SN[2], SN[3]));
        ActivityController<IndoorLocationCalibratedActivity> calibrate = Robolectric.buildActivity(IndoorLocationCalibratedActivity.class, beacons).setup();
        TestData.await(5000, () -> shadowOf(adapter).getLeScanCallbacks().size() == 1);
        // Left for a moment and shown again, it scans again.
        calibrate.pause();
        // Pausing the screen removes its scan callback.
        assertTrue(shadowOf(adapter).getLeScanCallbacks().isEmpty());
        calibrate.resume();
        TestData.await(5000, () -> shadowOf(adapter).getLeScanCallbacks().size() == 1);
        calibrate.pause();

        // With Bluetooth off it closes at once (a closed screen is never resumed), and scans no more.
        shadowOf(adapter).setEnabled(false);
        // Only create is run, and the screen is already finishing.
        assertTrue(Robolectric.buildActivity(IndoorLocationCalibratedActivity.class, beacons).create().get().isFinishing());
        shadowOf(adapter).setEnabled(true);
        // After 1.6 s, still no scan callback has been registered.
        Thread.sleep(1600);
        assertTrue(shadowOf(adapter).getLeScanCallbacks().isEmpty());
    }
}
