// Stand-in for Firebase Crashlytics' internal BreadcrumbSource interface, which is not served here.
package com.google.firebase.crashlytics.internal.breadcrumbs;

/** A source of breadcrumbs that hands them to the registered handler. */
public interface BreadcrumbSource {
    void registerBreadcrumbHandler(BreadcrumbHandler breadcrumbHandler);
}
