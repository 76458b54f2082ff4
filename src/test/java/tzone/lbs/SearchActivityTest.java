/*
 * Checks that the search screen filters the drawn map list by the typed text and returns the
 * tapped row's map ID. It also checks that the title bar is tall enough for the search field.
 */
package tzone.lbs;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {

    @Test
    public void typingFiltersTheDrawnRowsAndATapReturnsTheRowsMap() throws Exception {
        // Map IDs 12, 13, 15 and 16 leave a gap, so the returned value shows the map ID and not
        // the row position: Harbor Station is row 2 but ID 15.
        TestData.storage();
        TestData.map(12, "Harbor Mall", "L1");
        TestData.map(13, "City Library", "L1");
        TestData.map(15, "Harbor Station", "L1");
        TestData.map(16, "Airport T2", "L1");
        SearchActivity screen = Robolectric.buildActivity(SearchActivity.class).setup().get();
        ListView list = screen.getListView();
        EditText query = screen.findViewById(R.id.txtTitle);
        // The title bar is as tall as the search field wants, so its hint and the typed text show whole.
        TestData.layOut(screen.getWindow().getDecorView());
        // The height after laying out at 480x800 is compared with the height the field measures
        // with no limit; it must not be smaller.
        int drawn = query.getHeight();
        query.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        assertTrue(drawn + " < " + query.getMeasuredHeight(), drawn >= query.getMeasuredHeight());
        assertEquals(Arrays.asList("Harbor Mall", "City Library", "Harbor Station", "Airport T2"),
                TestData.texts(TestData.rows(list, R.id.txtMapName)));

        // Filtering keeps rows whose name contains the text: "Harbor" matches two maps, "Station"
        // only one.
        query.setText("Harbor");
        assertEquals(Arrays.asList("Harbor Mall", "Harbor Station"), TestData.texts(TestData.rows(list, R.id.txtMapName)));

        query.setText("Station");
        List<TextView> rows = TestData.rows(list, R.id.txtMapName);
        assertEquals(Arrays.asList("Harbor Station"), TestData.texts(rows));
        rows.get(0).performClick();
        // The result code is 1000 and the "result" extra holds the map ID as a string.
        assertEquals(1000, shadowOf(screen).getResultCode());
        assertEquals("15", shadowOf(screen).getResultIntent().getStringExtra("result"));

        // An empty query shows all four maps again.
        query.setText("");
        assertEquals(4, TestData.rows(list, R.id.txtMapName).size());
    }
}
