package net.openid.appauth;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.support.annotation.VisibleForTesting;
import android.support.customtabs.CustomTabsService;

import java.util.Iterator;
import java.util.List;

/**
 * Helper for obtaining the browser package name to use, preferring one
 * that also provides a Custom Tabs service.
 */
class BrowserPackageHelper {
    @VisibleForTesting
    final static Intent VIEW_INTENT = new Intent(
            Intent.ACTION_VIEW,
            Uri.parse("http://www.example.com"));

    /**
     * Process-wide singleton. Every caller shares the cache below, and BrowserSupport writes into
     * it directly.
     */
    private static BrowserPackageHelper sInstance;
    /**
     * A null value means either not yet resolved or nothing found, and both cases trigger a fresh
     * query.
     */
    private String cachedPackageName;

    private BrowserPackageHelper() {
    }

    public static synchronized BrowserPackageHelper getInstance() {
        if (sInstance == null) {
            sInstance = new BrowserPackageHelper();
        }
        return sInstance;
    }

    /**
     * Returns whether the resolved activity is a full browser: it handles VIEW intents
     * for both http and https, without being limited to particular hosts.
     */
    public static boolean isFullBrowser(ResolveInfo resolveInfo) {
        // The filter must match ACTION_VIEW, CATEGORY_BROWSEABLE, at least one scheme,
        // and no authority.
        if (!resolveInfo.filter.hasAction(Intent.ACTION_VIEW)
                || !resolveInfo.filter.hasCategory(Intent.CATEGORY_BROWSABLE)
                || resolveInfo.filter.schemesIterator() == null
                || resolveInfo.filter.authoritiesIterator() != null) {
            // A filter with an authority only handles certain hosts, so it is not treated as a
            // general browser.
            return false;
        }

        // The filter must support both HTTP and HTTPS.
        boolean supportsHttp = false;
        boolean supportsHttps = false;
        // This iterator was checked as non-null above, so the loop always gets a real iterator.
        Iterator<String> schemeIter = resolveInfo.filter.schemesIterator();
        while (schemeIter.hasNext()) {
            String scheme = schemeIter.next();
            supportsHttp |= "http".equals(scheme);
            supportsHttps |= "https".equals(scheme);

            // Returns as soon as both schemes are seen. A filter listing only one of them ends in
            // false.
            if (supportsHttp && supportsHttps) {
                return true;
            }
        }

        return false;
    }

    public final String getPackageNameToUse(Context context) {
        if (cachedPackageName != null) {
            return cachedPackageName;
        }

        // GET_RESOLVED_FILTER makes each ResolveInfo carry the filter that isFullBrowser inspects.
        PackageManager pm = context.getPackageManager();

        // Get all VIEW intent handlers.
        List<ResolveInfo> resolvedActivityList =
                pm.queryIntentActivities(VIEW_INTENT, PackageManager.GET_RESOLVED_FILTER);

        // The first full browser in query order is kept as the fallback for when none offers
        // Custom Tabs.
        ResolveInfo defaultViewHandlerInfo = null;
        for (ResolveInfo info : resolvedActivityList) {
            if (isFullBrowser(info)) {
                if (defaultViewHandlerInfo == null) {
                    defaultViewHandlerInfo = info;
                }

                String packageName = info.activityInfo.packageName;

                // Check if this package also resolves the Custom Tabs service.
                Intent serviceIntent = new Intent();
                serviceIntent.setAction(CustomTabsService.ACTION_CUSTOM_TABS_CONNECTION);
                serviceIntent.setPackage(packageName);
                // resolveService returns null when this package exports no Custom Tabs connection
                // service.
                boolean resolveServiceAvailable = (pm.resolveService(serviceIntent, 0) != null);
                if (resolveServiceAvailable) {
                    cachedPackageName = info.activityInfo.packageName;
                    return cachedPackageName;
                }
            }
        }

        // No browser resolves Custom Tabs, pick the first full browser.
        if (defaultViewHandlerInfo != null) {
            cachedPackageName = defaultViewHandlerInfo.activityInfo.packageName;
            return cachedPackageName;
        }

        // No browser found, so return null to use system default.
        cachedPackageName = null;
        return cachedPackageName;
    }
}
