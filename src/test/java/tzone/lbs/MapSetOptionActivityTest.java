/*
 * Checks that both station buttons of the map settings screen open BSSetttingActivity and pass on
 * the map and level from the incoming "ID" extra. Each button adds its own suffix to that value.
 * Without the extra, neither button starts anything.
 */
package tzone.lbs;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MapSetOptionActivityTest {

    @Test
    public void stationEntriesOpenStationSettings() {
        MapSetOptionActivity screen = Robolectric.buildActivity(MapSetOptionActivity.class,
                new Intent().putExtra("ID", "1|0")).setup().get();
        ShadowActivity shadow = shadowOf(screen);
        screen.findViewById(R.id.btnBS).performClick();
        Intent byHand = shadow.getNextStartedActivity();
        assertEquals(BSSetttingActivity.class.getName(), byHand.getComponent().getClassName());
        // btnBS appends "_0" to the incoming "1|0", and btnBS2 appends "_1".
        assertEquals("1|0_0", byHand.getStringExtra("ID"));
        screen.findViewById(R.id.btnBS2).performClick();
        assertEquals("1|0_1", shadow.getNextStartedActivity().getStringExtra("ID"));
    }

    @Test
    public void withoutMapIdNothingOpens() {
        // No "ID" extra at all, so both clicks must leave no started activity.
        MapSetOptionActivity screen = Robolectric.buildActivity(MapSetOptionActivity.class).setup().get();
        screen.findViewById(R.id.btnBS).performClick();
        screen.findViewById(R.id.btnBS2).performClick();
        assertNull(shadowOf(screen).getNextStartedActivity());
    }
}
