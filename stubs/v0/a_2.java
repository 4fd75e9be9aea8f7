// Stand-in for the cache store `v0.a_2` that AnalyticsKeys.CacheCleaner builds and clears; no registry
// serves that class. It wraps the app's cache directory, and a() deletes everything in it.
package v0;

import android.content.Context;

import java.io.File;

public final class a_2 {
    private final File cacheDir;

    public a_2(Context context) {
        this.cacheDir = context.getCacheDir();
    }

    /** Clears the cache: deletes every file and folder inside the cache directory, keeping the directory. */
    public void a() {
        deleteChildren(cacheDir);
    }

    private static void deleteChildren(File dir) {
        File[] children = dir != null ? dir.listFiles() : null;
        if (children == null) {
            return;
        }
        for (File child : children) {
            if (child.isDirectory()) {
                deleteChildren(child);
            }
            child.delete();
        }
    }
}
