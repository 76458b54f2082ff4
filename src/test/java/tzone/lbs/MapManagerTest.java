/*
 * Checks how MapManager parses the files in its map folder. It skips station and area lines that
 * fail to parse, and returns null for a level whose files are empty or absent. Init keeps only
 * folders with numeric names, and levels are indexed in numeric order.
 */
package tzone.lbs;

import com.obvania.location.Model.Area;
import com.obvania.location.Model.BTS;
import com.obvania.mapapi.MapManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class MapManagerTest {

    @Before
    public void setUp() throws Exception {
        TestData.storage();
    }

    @Test
    public void badLinesAreSkipped() throws Exception {
        // Lines: blank, valid, no separator, non-numeric x, valid with a decimal x; only the two
        // valid ones survive, in file order.
        TestData.write(TestData.level(1, 0) + "bs.txt", "\r\nTZ0000000001|10,20\r\nno station\r\nTZ0000000002|x,5\r\nTZ0000000003|30.5,40");
        // Areas are "id|name|x,y|n"; Bad has one coordinate and Desk a non-numeric last field, so
        // only Hall remains.
        TestData.write(TestData.level(1, 0) + "aear.txt", "\r\n1|Hall|10,20|5\r\n2|Bad|10|5\r\n3|Desk|1,2|x");
        TestData.write(TestData.level(1, 1) + "bs.txt", "");
        MapManager manager = new MapManager();

        List<BTS> stations = manager.GetMapBSInfoList(1, 0);
        assertEquals(2, stations.size());
        assertEquals("TZ0000000003", stations.get(1).getID());
        assertEquals(30.5, stations.get(1).getX(), 0);
        List<Area> areas = manager.GetMapAearList(1, 0);
        assertEquals(1, areas.size());
        assertEquals("Hall", areas.get(0).getName());
        // An empty station file and an absent area file both give null rather than an empty list.
        assertNull(manager.GetMapBSInfoList(1, 1));
        assertNull(manager.GetMapAearList(1, 1));
    }

    @Test
    public void mapsByNumberAndLevelsByPosition() throws Exception {
        TestData.write(TestData.mapFolder() + "7/info.txt", "Office");
        // A folder whose name is not a number is not counted as a map, so MAPS holds only map 7.
        TestData.write(TestData.mapFolder() + "old/info.txt", "Not a map");
        // Eleven levels, 0 to 10, so that text ordering ("10" before "2") would show: position 2
        // would then be L10.
        for (int level = 0; level <= 10; level++) {
            TestData.write(TestData.level(7, level) + "info.txt", "L" + level + "\r\nbg.png\r\n400\r\n300\r\n20");
        }
        MapManager manager = new MapManager();
        manager.Init();
        assertEquals(1, manager.MAPS.size());
        assertEquals("Office", manager.GetMapByPosition(0).Name);

        manager.InitMapInfoList(7);
        assertEquals(11, manager.GetMapByID(7).MapInfoList.size());
        assertEquals("L2", manager.GetMapInfoByPosition(7, 2).Name);
        assertEquals("L10", manager.GetMapInfoByPosition(7, 10).Name);
    }
}
