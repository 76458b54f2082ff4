/*
 * Drives the area-setting screen under Robolectric with native graphics so the drawn map bitmap
 * can be sampled. Each test opens the screen for map 1, level 0 through the "ID" extra "1|0" and
 * idles the looper so the map is laid out. The first test locks the map, taps the image to raise
 * an add dialog, and checks the saved areas through MapManager and a red circle on the bitmap. The
 * second checks that the zoom buttons keep the map in place and that two fingers put down close
 * together drag the map rather than zoom it.
 */
package tzone.lbs;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvania.location.Model.Area;
import com.obvania.mapapi.MapManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AreaSettingActivityTest {

    /** A tap on the map image at this image point, then the dialog filled and saved. */
    private static String addArea(AreaSettingActivity screen, float x, float y, String name, String radius) {
        // The touch is placed at the image's on-screen offset plus x and y, so the arguments are
        // points on the map picture, not on the view.
        TestData.touch(screen.findViewById(R.id.img_map_background), screen.MapBackgroundLeft + x, screen.MapBackgroundTop + y);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The dialog's custom view holds the name field as child 0 and the radius field as child
        // 1.
        ViewGroup fields = (ViewGroup) shadowOf(dialog).getView();
        ((EditText) fields.getChildAt(0)).setText(name);
        ((EditText) fields.getChildAt(1)).setText(radius);
        // The positive button saves the area, and idling lets posted work finish before the result
        // dialog is read.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestData.idle();
        // The save opens a second dialog that becomes the latest one, and its message, such as
        // "保存成功", is returned.
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void tapOnLockedMapAddsArea() throws Exception {
        TestData.storage();
        TestData.map(1, "Office", "L1");
        Intent intent = new Intent().putExtra("ID", "1|0");
        AreaSettingActivity screen = Robolectric.buildActivity(AreaSettingActivity.class, intent).setup().get();
        TestData.idle();
        // 100 dp (100 px) cover 5 m of the plan at 20 px a metre.
        assertEquals(" 5.0米", ((TextView) screen.findViewById(R.id.txtScale)).getText().toString());
        screen.findViewById(R.id.img_map_Control_Lock).performClick();

        assertEquals("保存成功", addArea(screen, 100, 50, "Hall", "30"));
        assertEquals("保存成功", addArea(screen, 300, 200, "Desk", "20"));
        // A radius that is not a number yields the failure message, and the count below shows no
        // third area was stored.
        assertEquals("保存失败", addArea(screen, 200, 100, "Bad", "abc"));

        // At the starting zoom the stored centre equals the tapped image point: Hall at (100,50)
        // with radius 30, and IDs that follow the order of saving.
        List<Area> areas = new MapManager().GetMapAearList(1, 0);
        assertEquals(2, areas.size());
        assertEquals(1, areas.get(0).getID());
        assertEquals("Hall", areas.get(0).getName());
        assertEquals(100, areas.get(0).getCenterPoint().getX(), 0);
        assertEquals(50, areas.get(0).getCenterPoint().getY(), 0);
        assertEquals(30, areas.get(0).getRadius(), 0);
        assertEquals(2, areas.get(1).getID());
        assertEquals("Desk", areas.get(1).getName());

        // The map shows a translucent red circle there.
        ImageView image = screen.findViewById(R.id.img_map_background);
        // This pixel lies 10 px below Hall's centre.
        int pixel = ((BitmapDrawable) image.getDrawable()).getBitmap().getPixel(100, 60);
        // Bits 16 to 23 hold red and bits 8 to 15 hold green, so red must beat green by over 20
        // for the pixel to count as reddish.
        assertTrue(((pixel >> 16) & 0xFF) > ((pixel >> 8) & 0xFF) + 20);
    }

    /** Fingers on the view at these x,y pairs, the first being pointer 0. */
    private static void fingers(View view, int action, float... xy) {
        // One pointer per x,y pair; integer division drops a trailing odd value.
        MotionEvent.PointerProperties[] ids = new MotionEvent.PointerProperties[xy.length / 2];
        MotionEvent.PointerCoords[] at = new MotionEvent.PointerCoords[xy.length / 2];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = new MotionEvent.PointerProperties();
            ids[i].id = i;
            at[i] = new MotionEvent.PointerCoords();
            at[i].x = xy[2 * i];
            at[i].y = xy[2 * i + 1];
        }
        long now = SystemClock.uptimeMillis();
        // Down time and event time are both now, and the event goes straight to the view rather
        // than through the window.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, ids.length, ids, at, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    @Test
    public void zoomButtonsAndFingersMoveTheMapFromWhereItIs() throws Exception {
        TestData.storage();
        TestData.map(1, "Office", "L1");
        AreaSettingActivity screen = Robolectric.buildActivity(AreaSettingActivity.class, new Intent().putExtra("ID", "1|0")).setup().get();
        TestData.idle();
        View image = screen.findViewById(R.id.img_map_background);
        float left = screen.MapBackgroundLeft;
        float top = screen.MapBackgroundTop;

        // Zooming in keeps the centred map in place, and a finger put down leaves the zoom.
        screen.findViewById(R.id.img_map_Control_Zoom_1).performClick();
        // Zoom_1 takes the zoom to 1.5, yet the image's left and top stay where they were.
        assertEquals(1.5, screen.MapBackgroundZoom, 1e-6);
        assertEquals(left, screen.MapBackgroundLeft, 1e-3);
        assertEquals(top, screen.MapBackgroundTop, 1e-3);
        TestData.touch(image, 200, 200);
        assertEquals(1.5, screen.MapBackgroundZoom, 1e-6);

        // A second finger within 10 px of the first, then spread: the map is dragged, not zoomed.
        fingers(image, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 200, 200, 205, 200);
        // The first finger moves 10 px and the second 95 px; only the 10 px shift shows in
        // MapBackgroundLeft, and the zoom stays 1.5.
        fingers(image, MotionEvent.ACTION_MOVE, 210, 200, 300, 200);
        assertEquals(1.5, screen.MapBackgroundZoom, 1e-6);
        assertEquals(left + 10, screen.MapBackgroundLeft, 1e-3);
    }
}
