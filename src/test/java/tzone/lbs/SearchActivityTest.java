package tzone.lbs;

import android.widget.EditText;
import android.widget.ListAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {

    @Test
    public void typingFiltersMapsByName() throws Exception {
        TestData.storage();
        TestData.map(1, "Office 1", "L1");
        TestData.map(2, "Lab", "L1");
        TestData.map(3, "Office 2", "L1");
        SearchActivity screen = Robolectric.buildActivity(SearchActivity.class).setup().get();
        ListAdapter list = screen.getListView().getAdapter();
        EditText query = screen.findViewById(R.id.txtTitle);
        assertEquals(3, list.getCount());

        query.setText("Office");
        assertEquals(2, list.getCount());
        assertEquals(3, ((com.obvania.mapapi.Model.Maps) list.getItem(1)).ID);

        query.setText("");
        assertEquals(3, list.getCount());
    }
}
