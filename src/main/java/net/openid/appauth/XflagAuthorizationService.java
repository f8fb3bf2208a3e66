/*
 * Opens an authorization request in a browser through the caller's Custom Tabs intent. It records
 * the request and its completion intent, sets the request URI as the intent data, and fills in a
 * browser package only when none is set. It then hides the tab title and starts the activity.
 */
package net.openid.appauth;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.customtabs.CustomTabsIntent;
import android.text.TextUtils;

import net.openid.appauth.internal.Logger;

public class XflagAuthorizationService extends AuthorizationService {
    private static final String TAG = XflagAuthorizationService.class.getSimpleName();

    public XflagAuthorizationService(@NonNull Context context) {
        super(context);
    }

    @Override
    public final void performAuthorizationRequest(@NonNull AuthorizationRequest request,
                           @NonNull PendingIntent pendingIntent,
                           @NonNull CustomTabsIntent customTabsIntent) {
        Uri requestUri = request.toUri();
        // Must be stored before the browser opens, since the redirect receiver looks up both the
        // request and this pending intent by the response's state.
        PendingIntentStore.getInstance().addPendingIntent(request, pendingIntent);
        Intent intent = customTabsIntent.intent;
        intent.setData(requestUri);
        // A package the caller already set is kept. Otherwise the helper's cached choice is used;
        // it may be null, which leaves the system to pick the handler.
        if (TextUtils.isEmpty(intent.getPackage())) {
            intent.setPackage(BrowserPackageHelper.getInstance().getPackageNameToUse(mContext));
        }
        Logger.debug("Using %s as browser for auth", intent.getPackage());
        intent.putExtra(CustomTabsIntent.EXTRA_TITLE_VISIBILITY_STATE,
                CustomTabsIntent.NO_TITLE);
        Logger.debug("Initiating authorization request to %s", request.configuration.authorizationEndpoint);
        mContext.startActivity(intent);
    }
}
