// Stand-in for the cache store that AnalyticsKeys.CacheCleaner builds and clears; no registry serves
// that class. It wraps the app's cache directory, and clear() deletes everything in it.
package cache;

import android.content.Context;

import java.io.File;

public final class CacheStore {
    private final File cacheDir;

    public CacheStore(Context context) {
        this.cacheDir = context.getCacheDir();
    }

    /** Clears the cache: deletes every file and folder inside the cache directory, keeping the directory. */
    public void clear() {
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
