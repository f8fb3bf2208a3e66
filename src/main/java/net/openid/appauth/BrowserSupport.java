package net.openid.appauth;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.VisibleForTesting;
import android.support.customtabs.CustomTabsIntent;

import com.garnevo.skewer.token.XflagTokenException;
import com.garnevo.skewer.util.SignatureVerifier;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * Select the default browser package name.
 */
public class BrowserSupport {
    private static final Intent VIEW_INTENT = new Intent(
            Intent.ACTION_VIEW,
            Uri.parse("http://www.example.com")
    );

    private Context context;
    private SignatureVerifier signatureVerifier;
    /**
     * Set by resolveBrowserPackage and reused afterwards. While it is null, createBrowserIntent
     * leaves the choice of activity to the system.
     */
    private ResolveInfo resolvedBrowser = null;

    /**
     * Constructor.
     * @param context context used to query the installed browsers
     */
    public BrowserSupport(@NonNull Context context) {
        this(context, new SignatureVerifier(context));
    }

    @VisibleForTesting
    private BrowserSupport(@NonNull Context context,
                           @NonNull SignatureVerifier verifier) {
        this.context = context;
        signatureVerifier = verifier;
    }

    /**
     * Browser selection logic:
     * <ol>
     *     <li>If every candidate is SoftBank Parental Controls, return the first one.</li>
     *     <li>Otherwise, skipping SoftBank Parental Controls, return the first trusted
     *         browser (such as Chrome).</li>
     *     <li>If there is none, return the first untrusted browser, else null.</li>
     * </ol>
     */
    @Nullable
    @VisibleForTesting
    private ResolveInfo selectBrowser(@NonNull List<ResolveInfo> browsers) {
        // 1.
        // Check whether the only candidates are SoftBank Parental Controls.
        boolean onlyParentalControls = false;
        // An empty list keeps this false, so the loop below runs zero times and null is returned.
        // The else branch, with browsers.get(0), is reached only with a non-empty list.
        if (!browsers.isEmpty()) {
            onlyParentalControls = true;
            for (ResolveInfo browser : browsers) {
                if (!browser.activityInfo.packageName.equals("jp.softbank.mb.parentalcontrols")) {
                    onlyParentalControls = false;
                    break;
                }
            }
        }

        // 2.
        ResolveInfo fallback = null;
        if (!onlyParentalControls) {
            // Find a trusted browser, remembering the first untrusted one as fallback
            for (ResolveInfo browser : browsers) {
                String packageName = browser.activityInfo.packageName;

                // 3.
                // Ignore SoftBank Parental Controls.
                if ( packageName.equals("jp.softbank.mb.parentalcontrols") ) {
                    continue;
                }

                // Packages failing isTrustedBrowser keep their query order, and only the first one
                // is remembered.
                if (! isTrustedBrowser(packageName) ) {
                    if (fallback == null) {
                        fallback = browser;
                    }
                    continue;
                }

                // The first candidate passing isTrustedBrowser wins over any earlier fallback.
                return browser;
            }
        } else {
            // Get the default browser
            fallback = browsers.get(0);
        }

        return fallback;
    }

    /**
     * Return whether the browser is trusted.
     * @param packageName the package name of the browser
     * @return true if it is trusted, otherwise false.
     */
    private boolean isTrustedBrowser(@NonNull String packageName) {
        // Both checks must pass: the exact package name first, then the signature compared by
        // SignatureVerifier.
        if (! packageName.equals("com.android.chrome")) {
            return false;
        }
        // Chrome
        String googleSignature = "f0fd6c5b410f25cb25c3b53346c8972fae30f8ee7411df910480ad6b2d60db83";
        if (! signatureVerifier.verify("com.android.chrome", googleSignature)) {
            return false;
        }

        return true;
    }

    /**
     * Create a browser intent for authentication.
     *
     * @param uri the uri for authentication
     * @return the browser intent
     */
    public final Intent createBrowserIntent(@NonNull Uri uri) {
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, uri);
        if (resolvedBrowser != null) {
            // Naming both the package and the activity sends the intent straight to the selected
            // browser, with no chooser.
            browserIntent.setClassName(
                    resolvedBrowser.activityInfo.packageName,
                    resolvedBrowser.activityInfo.name
            );
        }
        return browserIntent;
    }

    /**
     * Select a browser from the installed full browsers and hand its package name to
     * {@link BrowserPackageHelper}. Throws if no browser is available.
     */
    public final void resolveBrowserPackage() throws XflagTokenException {
        BrowserPackageHelper helper = BrowserPackageHelper.getInstance();
        String packageName;
        // Only the first call queries the package manager. Later calls reuse the same selection.
        if (resolvedBrowser != null) {
            // A browser has already been selected
            packageName = resolvedBrowser.activityInfo.packageName;
        } else {
            // Select the candidate browsers from all of the browsers.
            PackageManager pm = context.getPackageManager();
            int flag = PackageManager.GET_RESOLVED_FILTER;
            // From API 23, MATCH_ALL asks for every matching activity rather than a filtered
            // subset.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                flag |= PackageManager.MATCH_ALL;
            }
            List<ResolveInfo> resolvedActivityList = pm.queryIntentActivities(VIEW_INTENT, flag);

            List<ResolveInfo> candidates = new ArrayList<>();
            for (ResolveInfo info : resolvedActivityList) {
                if (BrowserPackageHelper.isFullBrowser(info)) {
                    candidates.add(info);
                }
            }
            resolvedBrowser = selectBrowser(candidates);
            if (resolvedBrowser != null) {
                packageName = resolvedBrowser.activityInfo.packageName;
            } else {
                packageName = null;
            }
        }

        // Raise an error if the browser cannot be selected.
        if (packageName == null) {
            // Thrown before the helper's cache is touched, so a failed selection leaves the helper
            // unchanged.
            throw new XflagTokenException(126, "no available browsers");
        }

        try {
            // Writes the selection into the helper's private cache, so getPackageNameToUse returns
            // this browser instead of running its own Custom Tabs preference. If the field is
            // missing or inaccessible, the exception is swallowed and the helper keeps its own
            // result.
            Field field = BrowserPackageHelper.class.getDeclaredField("cachedPackageName");
            field.setAccessible(true);
            field.set(helper, packageName);
        } catch (NoSuchFieldException | IllegalAccessException ignore) {
        }
    }

    /**
     * Remove the Tabs session extra if the browser is untrusted.
     */
    public final void removeSessionIfUntrusted(@NonNull CustomTabsIntent customTabsIntent) {
        Intent i = customTabsIntent.intent;

        // Reads the helper's cache, which resolveBrowserPackage fills when it runs first.
        String packageName = BrowserPackageHelper.getInstance().getPackageNameToUse(context);

        if (!isTrustedBrowser(packageName)) {
            // Without this extra, the launched intent is no longer bound to the app's Custom Tabs
            // session.
            i.removeExtra(CustomTabsIntent.EXTRA_SESSION);
        }
    }
}
