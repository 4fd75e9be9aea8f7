// Stand-in for Firebase Crashlytics' internal DisabledBreadcrumbSource, which is not served here: the
// source used while analytics is unavailable; it keeps no handler and never sends breadcrumbs.
package com.google.firebase.crashlytics.internal.breadcrumbs;

import com.google.firebase.crashlytics.internal.Logger;

public class DisabledBreadcrumbSource implements BreadcrumbSource {
    @Override
    public void registerBreadcrumbHandler(BreadcrumbHandler breadcrumbHandler) {
        Logger.getLogger().d("Could not register handler for breadcrumbs events.");
    }
}
