/*
 * Fills every field of the settings screen and saves. It then checks the success dialog, the exact
 * seven-line content of sys.txt, and that AppBase.InitSys reads each value back into its static
 * fields. A non-numeric max distance must give the failure dialog instead.
 */
package tzone.lbs;

import android.widget.EditText;
import android.widget.Spinner;

import com.obvania.location.AppBase;
import com.obvania.location.LocationOptions;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SysSettingActivityTest {

    /**
     * The save outcome is reported only as the message of the latest alert dialog.
     */
    private static String saved() {
        return org.robolectric.Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void savesSettingsThatStartupReadsBack() throws Exception {
        TestData.storage();
        // Spinner positions chosen below map to stored values: mode 1 gives Hight, interval 1
        // gives 1000, buffer 3 gives 5000, scale 0 and accuracy 1 both give 1.
        SysSettingActivity screen = Robolectric.buildActivity(SysSettingActivity.class).setup().get();
        ((EditText) screen.findViewById(R.id.txtServerUrl)).setText("http://127.0.0.1:8000/");
        ((EditText) screen.findViewById(R.id.txtBSMaxDistance)).setText("8");
        ((Spinner) screen.findViewById(R.id.txtLocationMode)).setSelection(1);
        ((Spinner) screen.findViewById(R.id.txtLocationInterval)).setSelection(1);
        ((Spinner) screen.findViewById(R.id.txtLocationBufferTime)).setSelection(3);
        ((Spinner) screen.findViewById(R.id.txtAlgorithmScale)).setSelection(0);
        ((Spinner) screen.findViewById(R.id.txtAlgorithmAccuracy)).setSelection(1);
        screen.findViewById(R.id.btnSubmit).performClick();
        assertEquals("保存成功", saved());
        // Lines joined with CRLF in the order URL, max distance, mode, interval, buffer, scale,
        // accuracy.
        assertEquals("http://127.0.0.1:8000/\r\n8\r\nHight\r\n1000\r\n5000\r\n1\r\n1", TestData.read(AppBase.Sys_CacheFolder + "sys.txt"));

        // InitSys re-reads sys.txt, so the stored 1 values become true in Sys_AlgorithmScale and
        // Sys_AlgorithmProximity.
        new AppBase().InitSys();
        assertEquals("http://127.0.0.1:8000/", AppBase.Sys_ServerUrl);
        assertEquals(8, AppBase.Sys_MaxDistance);
        assertEquals(LocationOptions.LocationMode.Hight, AppBase.Sys_LocationMode);
        assertEquals(1000, AppBase.Sys_LocationInterval);
        assertEquals(5000, AppBase.Sys_LocationBufferTime);
        assertTrue(AppBase.Sys_AlgorithmScale);
        assertTrue(AppBase.Sys_AlgorithmProximity);

        ((EditText) screen.findViewById(R.id.txtBSMaxDistance)).setText("abc");
        // Saving again with "abc" as max distance must be refused.
        screen.findViewById(R.id.btnSubmit).performClick();
        assertEquals("保存失败", saved());
    }
}
