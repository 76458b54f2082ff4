/*
 * Drives the main screen end to end from files that setUp writes through TestData: a settings
 * file, two map packages, and two stations on map 1's first level. The first location click starts
 * a Bluetooth LE scan. The test then feeds advertisements until a fix is drawn, and the second
 * click stops scanning. The same activity then switches level from the list, loads another map
 * through the search screen's result, and opens map settings with the current map and level.
 */
package tzone.lbs;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.obvania.location.AppBase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityTest {

    @Before
    public void setUp() throws Exception {
        // Runs first: it resets storage and settings and empties the map folder, so the files
        // written below are the only maps present.
        TestData.storage();
        // Settings as a user saves them: interval 1 s, no buffer time.
        TestData.write(AppBase.Sys_CacheFolder + "sys.txt", "http://127.0.0.1:1/\r\n10\r\nDefault\r\n1000\r\n0\r\n0\r\n0");
        // Map 1 gets two levels and map 2 one, each 400x300 px at 20 px a metre; the sys.txt above
        // follows the line order that SysSettingActivityTest saves (URL, max distance, mode,
        // interval, buffer, scale, accuracy).
        TestData.map(1, "Office", "L1", "L2");
        TestData.map(2, "Lab", "F1");
        // Each line is "ID|x,y" in pixels; the two stations sit 160 px apart on row 100 of map 1,
        // level 0.
        TestData.write(TestData.level(1, 0) + "bs.txt", "TZ0000000001|100,100\r\nTZ0000000002|260,100");
    }

    private static Bitmap shown(ImageView view) {
        return ((BitmapDrawable) view.getDrawable()).getBitmap();
    }

    @Test
    public void showsMapsAndRunsPositioning() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TextView title = main.findViewById(R.id.txtTitle);
        TextView status = main.findViewById(R.id.txtStatus);
        ImageView image = main.findViewById(R.id.img_map_background);
        assertEquals("Office L1", title.getText().toString());
        // The overlay keeps the level background colour that TestData.map paints, 0xFFEEEEEE,
        // wherever no marker is drawn.
        assertEquals(0xFFD62828, main.MapOverlay.getPixel(100, 100)); // a station marker
        assertEquals(0xFFEEEEEE, main.MapOverlay.getPixel(200, 200));

        // Positioning: two stations of the level heard, 1 m and 2 m away.
        BluetoothAdapter adapter = TestData.bluetooth();
        main.findViewById(R.id.btnLocation).performClick();
        // The scan is registered through the main looper, so the test waits for the callback
        // before advertising to it.
        TestData.await(5000, () -> !shadowOf(adapter).getLeScanCallbacks().isEmpty());
        long end = System.currentTimeMillis() + 8000;
        // Re-sends both advertisements every 200 ms for up to 8 s, because the fix is only
        // computed on the 1000 ms interval set in sys.txt; the loop ends once the status contains
        // the phrase that precedes the distances.
        while (!status.getText().toString().contains("分别为") && System.currentTimeMillis() < end) {
            // The first station is heard at its measured power of -59, the second 6 dB weaker; the
            // scan records carry the IDs that match bs.txt.
            TestData.advertise(adapter, "AA:BB:CC:DD:EE:01", -59, TestData.record("TZ0000000001", -59));
            TestData.advertise(adapter, "AA:BB:CC:DD:EE:02", -65, TestData.record("TZ0000000002", -59));
            Thread.sleep(200);
        }
        // The status text is the failure message, so a mismatch shows what was actually displayed.
        assertTrue(status.getText().toString(), status.getText().toString().contains("TZ0000000001,TZ0000000002”分别为1.01,2.01米"));
        // The fix lies 1 m (20 px) from the nearest station toward the other.
        assertEquals(0xFF0000FF, shown(image).getPixel(120, 100));

        // A second click stops positioning: the server field is cleared, the scan callback
        // removed, and the image is back to the plain overlay without the fix.
        main.findViewById(R.id.btnLocation).performClick();
        assertNull(main._LocationServer);
        assertTrue(shadowOf(adapter).getLeScanCallbacks().isEmpty());
        assertEquals(main.MapOverlay, shown(image));

        // A tap on the drawn row of level 2 shows it, and the highlight moves to that row.
        ListView levels = main.getListView();
        // Row 1 is L2; rows lays out the list first, so its children exist to be clicked.
        TestData.rows(levels, R.id.txtLevel2Name).get(1).performClick();
        assertEquals("Office L2", title.getText().toString());
        // LevelID is the zero-based position in the level list, so L2 gives 1.
        assertEquals(1, main.MapObj.LevelID);
        List<TextView> rows = TestData.rows(levels, R.id.txtLevel2Name);
        assertEquals(Arrays.asList("L1", "L2"), TestData.texts(rows));
        assertEquals(Color.TRANSPARENT, ((ColorDrawable) rows.get(0).getBackground()).getColor());
        assertEquals(Color.parseColor("#ee949497"), ((ColorDrawable) rows.get(1).getBackground()).getColor());

        // Search returns another map and it loads.
        ShadowActivity shadow = shadowOf(main);
        main.findViewById(R.id.btnSearch).performClick();
        // Robolectric only records the request; the test builds SearchActivity from that intent
        // and hands its result back by hand.
        ShadowActivity.IntentForResult request = shadow.getNextStartedActivityForResult();
        assertEquals(SearchActivity.class.getName(), request.intent.getComponent().getClassName());
        ActivityController<SearchActivity> search = Robolectric.buildActivity(SearchActivity.class, request.intent).setup();
        // Row 1 is Lab because the search list lists map 1 then map 2.
        TextView lab = TestData.rows(search.get().getListView(), R.id.txtMapName).get(1);
        assertEquals("Lab", lab.getText().toString());
        lab.performClick();
        shadow.receiveResult(request.intent, shadowOf(search.get()).getResultCode(), shadowOf(search.get()).getResultIntent());
        assertEquals("Lab F1", title.getText().toString());
        assertEquals(Arrays.asList("F1"), TestData.texts(TestData.rows(levels, R.id.txtLevel2Name)));

        // Map settings get "<mapId>|<levelId>".
        main.findViewById(R.id.btnMapSetting).performClick();
        Intent settings = shadow.getNextStartedActivity();
        assertEquals(MapSetOptionActivity.class.getName(), settings.getComponent().getClassName());
        // Map 2, level position 0.
        assertEquals("2|0", settings.getStringExtra("ID"));
    }
}
