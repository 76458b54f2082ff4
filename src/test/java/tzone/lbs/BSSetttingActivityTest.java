/*
 * Tests the base-station setting screen in its two modes, chosen by the suffix of the "ID" extra:
 * "1|0_0" places stations by hand through a serial-number dialog, while "1|0_1" launches
 * BSSetttingScanActivity and takes its result. Each test starts from fresh storage with map 1 and
 * opens the screen locked, so taps place stations. Results are read from the level's bs.txt, the
 * drawn bitmap, toasts, the backup copy that delete leaves, and the scale label as the zoom
 * buttons are clicked.
 */
package tzone.lbs;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BSSetttingActivityTest {

    @Before
    public void setUp() throws Exception {
        TestData.storage();
        TestData.map(1, "Office", "L1");
    }

    /**
     * Builds the screen, idles so the map is drawn, then clicks the lock control before any tap is
     * made.
     */
    private static BSSetttingActivity open(String id) {
        BSSetttingActivity screen = Robolectric.buildActivity(BSSetttingActivity.class,
                new Intent().putExtra("ID", id)).setup().get();
        TestData.idle();
        screen.findViewById(R.id.img_map_Control_Lock).performClick();
        return screen;
    }

    /**
     * Adds the image's on-screen offset, so x and y are points on the map picture.
     */
    private static void tap(BSSetttingActivity screen, float x, float y) {
        TestData.touch(screen.findViewById(R.id.img_map_background), screen.MapBackgroundLeft + x, screen.MapBackgroundTop + y);
    }

    @Test
    public void stationsByHand() throws Exception {
        BSSetttingActivity screen = open("1|0_0");
        tap(screen, 100, 50);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText("TZ0000000001");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestData.idle();
        String bs = TestData.level(1, 0) + "bs.txt";
        // Each station is written as "\r\n" followed by serial|x,y, with the tapped image point as
        // floats.
        assertEquals("\r\nTZ0000000001|100.0,50.0", TestData.read(bs));
        ImageView image = screen.findViewById(R.id.img_map_background);
        // The station is drawn opaque in 0xFFD62828 at exactly its point.
        assertEquals(0xFFD62828, ((BitmapDrawable) image.getDrawable()).getBitmap().getPixel(100, 50));

        tap(screen, 500, 50);
        // A tap at x 500 is rejected with an out-of-range toast.
        assertEquals("坐标超出地图范围!", ShadowToast.getTextOfLatestToast());

        // Delete empties bs.txt and leaves exactly one "bs_" file in the level folder holding the
        // old content.
        screen.findViewById(R.id.btnDelete).performClick();
        TestData.idle();
        assertEquals("", TestData.read(bs));
        File[] copies = new File(TestData.level(1, 0)).listFiles((dir, name) -> name.startsWith("bs_"));
        assertEquals(1, copies.length);
        assertEquals("\r\nTZ0000000001|100.0,50.0", TestData.read(copies[0].getPath()));

        // Zoom works on the unlocked map; the scale shows the metres that 100 dp (100 px) cover
        // on the plan at 20 px a metre.
        screen.findViewById(R.id.img_map_Control_Lock).performClick();
        TextView scale = screen.findViewById(R.id.txtScale);
        assertEquals(" 5.0米", scale.getText().toString());
        float left = screen.MapBackgroundLeft;
        float top = screen.MapBackgroundTop;
        screen.findViewById(R.id.img_map_Control_Zoom_1).performClick();
        // Zoom_1 sets the zoom to 1.5: 100 px / (20 px a metre × 1.5) = 3.333 m.
        assertEquals(" 3.333米", scale.getText().toString());
        // The map stays in place, and a finger put down on it leaves the zoom as it is.
        assertEquals(left, screen.MapBackgroundLeft, 1e-3);
        assertEquals(top, screen.MapBackgroundTop, 1e-3);
        TestData.touch(screen.findViewById(R.id.img_map_background), 200, 200);
        assertEquals(" 3.333米", scale.getText().toString());
        screen.findViewById(R.id.img_map_Control_Zoom_2).performClick();
        // From 1.5, Zoom_2 gives 6.667 m, which is 100 / (20 × 0.75), so the zoom is halved;
        // Zoom_0 then returns to 5.0 m at zoom 1.
        assertEquals(" 6.667米", scale.getText().toString());
        screen.findViewById(R.id.img_map_Control_Zoom_0).performClick();
        assertEquals(" 5.0米", scale.getText().toString());
    }

    @Test
    public void stationsByScan() throws Exception {
        BluetoothAdapter adapter = TestData.bluetooth();
        BSSetttingActivity screen = open("1|0_1");
        // In scan mode the tap starts the scan screen for a result instead of opening a dialog.
        tap(screen, 120, 80);
        ShadowActivity.IntentForResult request = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(BSSetttingScanActivity.class.getName(), request.intent.getComponent().getClassName());

        ActivityController<BSSetttingScanActivity> scan = Robolectric.buildActivity(BSSetttingScanActivity.class, request.intent).setup();
        // Waits up to 5 s until the scan screen has registered an LE scan callback, so the
        // advertisements below reach it.
        TestData.await(5000, () -> !shadowOf(adapter).getLeScanCallbacks().isEmpty());
        TestData.advertise(adapter, "AA:BB:CC:DD:EE:01", -55, TestData.record("TZ0000000001", -59)); // 0.5 m
        TestData.advertise(adapter, "AA:BB:CC:DD:EE:02", -75, TestData.record("TZ0000000002", -59)); // 6 m
        ListAdapter list = scan.get().getListView().getAdapter();
        // Only the beacon at 0.5 m is listed; the one at 6 m is left out.
        assertEquals(1, list.getCount());
        list.getView(0, null, scan.get().getListView()).findViewById(R.id.btnOptions).performClick();
        // The row's options button ends the scan screen with result code 1000.
        assertEquals(1000, shadowOf(scan.get()).getResultCode());
        scan.pause();

        // The result goes back with the original request intent, and the station is saved at the
        // tapped point (120,80).
        shadowOf(screen).receiveResult(request.intent, 1000, shadowOf(scan.get()).getResultIntent());
        TestData.idle();
        assertEquals("\r\nTZ0000000001|120.0,80.0", TestData.read(TestData.level(1, 0) + "bs.txt"));
    }
}
