/*
 * Feeds fake accelerometer and magnetometer readings to DeviceSensorsService and checks the step
 * count, moving flag, speed and heading it exposes as fields. The test waits for IsRuning before
 * sending events, and its sleeps space the readings so the service's timing rules come into play.
 * At the end it finds the one new "Timer-" thread the service started and checks that Destroy ends
 * it.
 */
package tzone.lbs;

import android.hardware.Sensor;

import com.obvania.location.Sensor.DeviceSensorsListener;
import com.obvania.location.Sensor.DeviceSensorsService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DeviceSensorsServiceTest {

    @Test
    public void stepsMovingAndHeadingFromSensorEvents() throws Exception {
        Sensor accelerometer = TestData.addSensor(Sensor.TYPE_ACCELEROMETER);
        Sensor magnetic = TestData.addSensor(Sensor.TYPE_MAGNETIC_FIELD);
        // A snapshot of live threads, so the thread the service starts can be told apart later.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        DeviceSensorsService service = new DeviceSensorsService(RuntimeEnvironment.getApplication(), new DeviceSensorsListener() {
            @Override
            public void onDirections(double directions) {
            }

            @Override
            public void onIsMove(boolean isMove, int totalStep, double speed) {
            }
        });
        // Waits up to 2 s for the service to report that it is running.
        TestData.await(2000, () -> service.IsRuning);
        Thread.sleep(250);
        // A dip of the acceleration is a step; two within 200 ms count once.
        TestData.sensor(accelerometer, 0, 0, 7);
        TestData.sensor(accelerometer, 0, 0, 7);
        assertEquals(1, service.TotalStep);
        // One step alone does not mark the phone as moving.
        assertFalse(service.IsMoving);
        // The heading is taken from the readings of each second.
        for (int i = 0; i < 3; i++) {
            Thread.sleep(300);
            TestData.sensor(accelerometer, 0, 0, 7);
            TestData.sensor(magnetic, -30, 0, -40); // the phone's top toward east
        }
        // 1 step at first plus one for each of the three rounds gives 4.
        assertEquals(4, service.TotalStep);
        assertTrue(service.IsMoving);
        // Steps 0.3 s apart make about 3.3 a second; the wide tolerance allows for uneven sleeps.
        assertEquals("a step each 0.3 s", 3.3, service.Speed, 1.3);
        // A heading of 90 is east, matching the readings above.
        assertEquals(90, service.Angle);

        // No step for over two seconds: standing.
        Thread.sleep(2100);
        // 9.8 is gravity at rest, so this reading is no dip and no step.
        TestData.sensor(accelerometer, 0, 0, 9.8f);
        assertFalse(service.IsMoving);
        assertEquals(0, service.Speed, 0);
        // Its timer's thread ends with it.
        List<Thread> timers = new ArrayList<>();
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (!before.contains(thread) && thread.getName().startsWith("Timer-")) timers.add(thread);
        }
        assertEquals(1, timers.size());
        service.Destroy();
        // Waits up to 2 s for the timer thread to end after Destroy.
        timers.get(0).join(2000);
        assertFalse(timers.get(0).isAlive());
    }
}
