/*
 * Checks that AnalyticsKeys' clearCache deletes everything under the app's cache directory, nested
 * folders included, while the directory itself and the files in the files directory stay.
 */
package app.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsKeysTest {

    @Test
    public void clearCacheEmptiesTheAppCacheDirOnly() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File cacheDir = context.getCacheDir();
        File nested = new File(cacheDir, "images/thumbs");
        // mkdirs creates both levels, which gives clearCache a non-empty subfolder to remove.
        assertTrue(nested.mkdirs());
        Files.write(new File(nested, "a.jpg").toPath(), new byte[]{1, 2, 3});
        Files.write(new File(cacheDir, "b.tmp").toPath(), new byte[]{4});
        File kept = new File(context.getFilesDir(), "keep.txt");
        Files.write(kept.toPath(), new byte[]{5});

        AnalyticsKeys.companion.clearCache();

        assertTrue(cacheDir.isDirectory());
        // An empty listing shows that the nested folders were removed along with the files.
        assertEquals(0, cacheDir.listFiles().length);
        assertTrue(kept.isFile());
    }
}
