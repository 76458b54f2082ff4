/*
 * Checks the order of callbacks that BroadcastService makes across scan rounds, recorded as
 * strings in a list the test instance owns. Calling StartScan again ends the running round with
 * OnScanComplete, a device heard for the first time is reported as entered, one heard again as an
 * update, and one not heard in a round as exited when that round ends. Init must fail when
 * Bluetooth is off or the adapter is null.
 */
package tzone.lbs;

import android.bluetooth.BluetoothAdapter;

import com.renlato.sdk.beacon.BroadcastService;
import com.renlato.sdk.bluetooth_framework.base.BLE;
import com.renlato.sdk.bluetooth_framework.base.ILocalBluetoothCallBack;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BroadcastServiceTest {

    /**
     * Filled by the callback in the order calls arrive, then compared as a whole.
     */
    private final List<String> events = new ArrayList<>();
    private final ILocalBluetoothCallBack callBack = new ILocalBluetoothCallBack() {
        @Override
        public void OnEntered(BLE ble) {
            events.add("entered " + ble.MacAddress);
        }

        @Override
        public void OnUpdate(BLE ble) {
            events.add("update " + ble.MacAddress);
        }

        @Override
        public void OnExited(BLE ble) {
            events.add("exited " + ble.MacAddress);
        }

        @Override
        public void OnScanComplete() {
            events.add("complete");
        }
    };

    @Test
    public void reportsEnteredUpdateExitedAndComplete() {
        BluetoothAdapter adapter = TestData.bluetooth();
        BroadcastService service = new BroadcastService();
        assertTrue(service.Init(adapter, callBack));
        // The first StartScan reports "complete" before any device is heard, which is why the
        // expected list begins with it.
        service.StartScan();
        TestData.idle();
        byte[] record = TestData.record("TZ0000000001", -59);
        TestData.advertise(adapter, "AA:BB:CC:DD:EE:01", -60, record);
        TestData.advertise(adapter, "AA:BB:CC:DD:EE:02", -60, record);
        // Closes round one: "complete" follows the two entered events.
        service.StartScan();
        TestData.advertise(adapter, "AA:BB:CC:DD:EE:01", -61, record);
        // Ends round two; device 02 was not heard, so its exit is reported just before "complete".
        service.StartScan();
        TestData.idle();
        assertEquals(List.of("complete", "entered AA:BB:CC:DD:EE:01", "entered AA:BB:CC:DD:EE:02", "complete",
                "update AA:BB:CC:DD:EE:01", "exited AA:BB:CC:DD:EE:02", "complete"), events);

        service.StopScan();
        // StopScan leaves no LE scan callback registered on the adapter.
        assertTrue(shadowOf(adapter).getLeScanCallbacks().isEmpty());
    }

    @Test
    public void initFailsWithBluetoothOff() {
        BluetoothAdapter adapter = TestData.bluetooth();
        shadowOf(adapter).setEnabled(false);
        assertFalse(new BroadcastService().Init(adapter, callBack));
        assertFalse(new BroadcastService().Init(null, callBack));
    }
}
