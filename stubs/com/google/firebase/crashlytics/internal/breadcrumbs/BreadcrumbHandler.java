// Stand-in for Firebase Crashlytics' internal BreadcrumbHandler interface, which is not served here.
package com.google.firebase.crashlytics.internal.breadcrumbs;

/** Takes a breadcrumb (a short text noting what happened before a crash). */
public interface BreadcrumbHandler {
    void handleBreadcrumb(String breadcrumb);
}
