package tzone.lbs;

import android.graphics.Bitmap;

import com.obvania.location.AppBase;
import com.obvania.location.Utils.FileUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FileUtilTest {

    private static int openFiles() {
        return new File("/proc/self/fd").list().length;
    }

    @Test
    public void foldersPicturesAndAddresses() throws Exception {
        TestData.storage();
        // A folder whose parent is missing too is made; a file in its place is no folder.
        String folder = AppBase.Sys_CacheFolder + "log" + File.separator + "plans" + File.separator;
        assertTrue(FileUtil.IsExistOrCreateFolder(folder));
        assertTrue(new File(folder).isDirectory());

        // A plan read again and again lets go of its file each time.
        Bitmap plan = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(folder + "bg.png")) {
            plan.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        assertFalse(FileUtil.IsExistOrCreateFolder(folder + "bg.png"));
        int open = openFiles();
        for (int i = 0; i < 50; i++) {
            assertNotNull(FileUtil.GetLoacalBitmap(folder + "bg.png"));
        }
        assertTrue(openFiles() < open + 10);

        // Text that is no address gives no picture.
        assertNull(FileUtil.getHttpBitmap("no address"));
    }
}
