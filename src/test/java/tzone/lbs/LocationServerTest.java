/*
 * Runs LocationServer with stations given in plan pixels at 20 px a metre, feeding fake
 * advertisements every 250 ms until a fix whose message holds a given part arrives, or failing
 * after 10 s. The listener keeps the latest fix and heading in volatile fields and counts updates,
 * and the polling loop reads them. The tests cover Hight mode taking the three nearest stations,
 * Default mode placing the fix between the two nearest, stations past the maximum distance being
 * dropped, fixes moved by steps while walking, and no updates after Stop.
 */
package tzone.lbs;

import android.bluetooth.BluetoothAdapter;
import android.hardware.Sensor;

import com.obvania.location.AppBase;
import com.obvania.location.LocationListener;
import com.obvania.location.LocationOptions;
import com.obvania.location.LocationServer;
import com.obvania.location.Model.BTS;
import com.obvania.location.Model.Location;
import com.obvania.location.Model.Point;
import com.obvania.location.Utils.CalculateHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The positioning engine as MainActivity starts it: stations of a level at 20 px a metre. */
@RunWith(RobolectricTestRunner.class)
public class LocationServerTest {

    private BluetoothAdapter adapter;
    private volatile Location fix;
    private volatile int heading = -1;
    private final AtomicInteger updates = new AtomicInteger();
    private final LocationListener listener = new LocationListener() {
        @Override
        public void onReceiveLocation(Location location) {
            fix = location;
            updates.incrementAndGet();
        }

        @Override
        public void onReceiveSensorDirection(int direction) {
            heading = direction;
        }

        @Override
        public void onReceiveSensorIsMove(boolean isMove) {
        }
    };

    @Before
    public void setUp() throws Exception {
        TestData.storage();
        AppBase.Sys_LocationBufferTime = 0;
        adapter = TestData.bluetooth();
    }

    /**
     * The serial and, in hear, the MAC are built from one digit, so n runs from 1 to 9.
     */
    private static BTS station(int n, double x, double y) {
        return new BTS("TZ000000000" + n, new Point(x, y));
    }

    /**
     * Asserts that Start succeeds, then waits for the LE scan callback before returning, so the
     * first advertisements are heard.
     */
    private LocationServer start(LocationOptions.LocationMode mode, long interval, BTS... stations) throws Exception {
        List<BTS> list = new ArrayList<>(List.of(stations));
        LocationServer server = new LocationServer(new LocationOptions(RuntimeEnvironment.getApplication(), mode, null, list, 0.05, interval), listener);
        assertTrue(server.Start());
        TestData.await(5000, () -> !shadowOf(adapter).getLeScanCallbacks().isEmpty());
        return server;
    }

    /** Hears the stations (rssi by station number) until a fix with this message part arrives. */
    private Location hear(String message, int[] rssi, Runnable alsoEachRound) throws InterruptedException {
        // The fix counts only once its message is non-null and contains the part.
        return hear(message, () -> fix != null && fix.getMsg() != null && fix.getMsg().contains(message), rssi, alsoEachRound);
    }

    private Location hear(String what, BooleanSupplier until, int[] rssi, Runnable alsoEachRound) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!until.getAsBoolean()) {
            // Fails with the awaited part named once the 10 s deadline passes.
            assertTrue("no fix with " + what, System.currentTimeMillis() < end);
            // Index 0 is unused; an RSSI of 0 means that station is silent for the round.
            for (int n = 1; n < rssi.length; n++) {
                if (rssi[n] != 0) {
                    TestData.advertise(adapter, "AA:BB:CC:DD:EE:0" + n, rssi[n], TestData.record("TZ000000000" + n, -59));
                }
            }
            // Runs extra work each round, such as sensor readings while walking.
            alsoEachRound.run();
            Thread.sleep(250);
        }
        return fix;
    }

    @Test
    public void hightModeUsesTheThreeNearestStations() throws Exception {
        AppBase.Sys_AlgorithmScale = true;
        LocationServer server = start(LocationOptions.LocationMode.Hight, 1000,
                station(1, 100, 100), station(2, 260, 100), station(3, 100, 260), station(4, 260, 260));
        // Three stations 2 m away, the fourth 8 m.
        Location lo = hear("使用三点定位", new int[]{0, -65, -65, -65, -79}, () -> { });
        server.Stop();
        // 153.33 is the mean of 100, 260 and 100, so three stations at equal distance put the fix
        // at the mean of their points.
        assertEquals(153.33, lo.getX(), 0.01);
        assertEquals(153.33, lo.getY(), 0.01);
    }

    @Test
    public void hightModeMeetsTheCirclesOfUnequalDistances() throws Exception {
        AppBase.Sys_AlgorithmScale = false;
        // Heard at 5.27, 6.45 and 4.29 m (RSSI -74, -76, -72): circles of 5, 6 and 4 m meet at (200,160).
        LocationServer server = start(LocationOptions.LocationMode.Hight, 1000,
                station(1, 120, 100), station(2, 296, 88), station(3, 152, 224));
        Location lo = hear("使用三点定位", new int[]{0, -74, -76, -72}, () -> { });
        server.Stop();
        // (200,160) is 100 px from (120,100), 120 px from (296,88) and 80 px from (152,224), which
        // at 20 px a metre are 5, 6 and 4 m.
        assertTrue(lo.getX() + "," + lo.getY(), CalculateHelper.GetLineDistance(lo, new Point(200, 160)) < 7);
    }

    @Test
    public void stationBetweenTheTwoNearestTakesTheSecondPlace() throws Exception {
        LocationServer server = start(LocationOptions.LocationMode.Default, 1000,
                station(1, 100, 100), station(2, 260, 100), station(3, 180, 100));
        // Only stations 1 and 2 are heard, at about 1.01 and 2.01 m, yet station 3 at (180,100)
        // lies between them and is named second.
        Location lo = hear("分别为", new int[]{0, -59, -65, 0}, () -> { });
        server.Stop();
        assertTrue(lo.getMsg(), lo.getMsg().contains("TZ0000000001,TZ0000000003”"));
        // 100 + 1.01 m × 20 px = 120.2.
        assertEquals(120.2, lo.getX(), 0.001);
    }

    @Test
    public void stationsTooFarAreDropped() throws Exception {
        LocationServer server = start(LocationOptions.LocationMode.Default, 1000, station(1, 100, 100), station(2, 260, 100));
        // The second station 15 m away: past Sys_MaxDistance, so the fix stays on the first.
        Location lo = hear("为", new int[]{0, -59, -85}, () -> { });
        server.Stop();
        assertEquals("距离邻近基站“TZ0000000001”为1.01米", lo.getMsg());
        // The fix stays on station 1's x, 100.
        assertEquals(100, lo.getX(), 0.001);
    }

    @Test
    public void stepsFromTheFixWhileMovingAndStops() throws Exception {
        Sensor accelerometer = TestData.addSensor(Sensor.TYPE_ACCELEROMETER);
        Sensor magnetic = TestData.addSensor(Sensor.TYPE_MAGNETIC_FIELD);
        LocationServer server = start(LocationOptions.LocationMode.Default, 3000, station(1, 100, 100), station(2, 260, 100));
        // Walking east: a step every 250 ms with the phone's top toward east.
        Runnable walk = () -> {
            TestData.sensor(magnetic, -30, 0, -40);
            TestData.sensor(accelerometer, 0, 0, 7);
        };
        Location lo = hear("分别为", new int[]{0, -59, -65}, walk);
        assertEquals(120.2, lo.getX(), 0.001);
        assertEquals(100, lo.getY(), 0.001);
        // With all stations silent, the next fix comes from steps alone.
        lo = hear("惯性", new int[]{0, 0, 0}, walk);
        assertTrue("east of the fix: " + lo.getX(), lo.getX() >= 140);
        // The offset from 120.2 is a whole multiple of 20 px, that is whole steps of 1 m.
        assertEquals(0, Math.IEEEremainder(lo.getX() - 120.2, 20), 0.001); // steps of 1 m
        assertEquals(100, lo.getY(), 0.001);

        // Turning north: heading 0 reaches the listener, and the steps from the fix go north (up).
        Runnable north = () -> {
            TestData.sensor(magnetic, 0, 30, -40);
            TestData.sensor(accelerometer, 0, 0, 7);
        };
        // Stations are heard again while walking north; waits until the heading is 0 and the fix
        // has moved above y 100.
        lo = hear("a step north", () -> heading == 0 && fix.getY() < 100, new int[]{0, -59, -65}, north);
        assertEquals(0, Math.IEEEremainder(lo.getX() - 120.2, 20), 0.001);
        assertEquals(0, Math.IEEEremainder(100 - lo.getY(), 20), 0.001);

        server.Stop();
        // Waits 1.5 s after Stop, then checks that no further fix arrives in the next 2 s.
        Thread.sleep(1500);
        int stopped = updates.get();
        Thread.sleep(2000);
        assertEquals(stopped, updates.get());
    }
}
