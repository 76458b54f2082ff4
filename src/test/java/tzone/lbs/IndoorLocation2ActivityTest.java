/*
 * Runs the grid deployment screen for map 1, level 0. A scan collects beacons held close, and Save
 * writes them to bs.txt in the order first heard, skipping the one at 1 m and giving a repeated
 * beacon no second slot, then stores 16 areas. The deployment-method button switches to a second
 * layout with wider areas and other beacon positions, which take effect from the next scan.
 */
package tzone.lbs;

import android.bluetooth.BluetoothAdapter;

import com.obvania.location.Model.Area;
import com.obvania.mapapi.MapManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class IndoorLocation2ActivityTest {

    /**
     * Clicks Scan, then waits up to 5 s for an LE scan callback so the advertisements reach the
     * screen.
     */
    private static void startScan(IndoorLocation2Activity screen, BluetoothAdapter adapter) throws InterruptedException {
        screen.findViewById(R.id.btnScan).performClick();
        TestData.await(5000, () -> !shadowOf(adapter).getLeScanCallbacks().isEmpty());
    }

    @Test
    public void deploysBeaconsOnTheGrid() throws Exception {
        TestData.storage();
        TestData.map(1, "Grid", "L1");
        new MapManager().Init();
        BluetoothAdapter adapter = TestData.bluetooth();
        IndoorLocation2Activity screen = Robolectric.buildActivity(IndoorLocation2Activity.class).setup().get();

        startScan(screen, adapter);
        TestData.advertise(adapter, "AA:BB:CC:DD:EE:01", -45, TestData.record("TZ0000000001", -59));
        TestData.advertise(adapter, "AA:BB:CC:DD:EE:02", -59, TestData.record("TZ0000000002", -59)); // 1 m: not placed
        TestData.advertise(adapter, "AA:BB:CC:DD:EE:03", -45, TestData.record("TZ0000000003", -59));
        // Beacon 01 heard again takes no second grid slot.
        TestData.advertise(adapter, "AA:BB:CC:DD:EE:01", -45, TestData.record("TZ0000000001", -59));
        screen.findViewById(R.id.btnSave).performClick();

        // Slots 1 and 2 of the 4x4 grid on the 800x600 px plan, in the level's 400x300 size.
        assertEquals("\r\nTZ0000000001|50.0,37.5\r\nTZ0000000003|150.0,37.5", TestData.read(TestData.level(1, 0) + "bs.txt"));
        List<Area> areas = new MapManager().GetMapAearList(1, 0);
        // One area per cell: 400/4 = 100 px wide, so the first centre is at x 50; the last row's
        // centre is at y 3 × 75 + 37.5 = 262.5.
        assertEquals(16, areas.size());
        assertEquals(100, areas.get(0).getRadius(), 0);
        assertEquals(50, areas.get(0).getCenterPoint().getX(), 0);
        assertEquals(262.5, areas.get(15).getCenterPoint().getY(), 0);

        // The other method: wider areas from the next scan on, and beacons five a row a quarter of
        // the plan apart, the second a quarter of its width from the first.
        screen.findViewById(R.id.btnDeploymentMethod).performClick();
        startScan(screen, adapter);
        TestData.advertise(adapter, "AA:BB:CC:DD:EE:01", -45, TestData.record("TZ0000000001", -59));
        TestData.advertise(adapter, "AA:BB:CC:DD:EE:03", -45, TestData.record("TZ0000000003", -59));
        screen.findViewById(R.id.btnSave).performClick();
        // After the switch every area's radius, as seen in the first, grows from 100 to 150.
        assertEquals(150, new MapManager().GetMapAearList(1, 0).get(0).getRadius(), 0);
        // A quarter of the 400 px width is 100, so the second beacon sits at x 100 on the first
        // row.
        assertEquals("\r\nTZ0000000001|0.0,0.0\r\nTZ0000000003|100.0,0.0", TestData.read(TestData.level(1, 0) + "bs.txt"));
    }
}
