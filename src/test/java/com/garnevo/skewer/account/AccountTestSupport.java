package com.garnevo.skewer.account;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.net.Uri;

import com.garnevo.skewer.account.internal.LoginActivity;

import net.openid.appauth.XflagRedirectUriReceiverActivity;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import stubs.Engine;
import stubs.XflagServer;

/** Test helpers: the local server, a browser on the device, and the login flow driven as a browser would. */
public final class AccountTestSupport {
    public static final String CLIENT_ID = Engine.clientId;
    public static final byte[] SECRET = Engine.clientSecret;

    private AccountTestSupport() {
    }

    /** Starts the server stand-in, points the SDK at it and forgets the provider of an earlier test. */
    public static XflagServer startServer() throws Exception {
        XflagServer server = new XflagServer(CLIENT_ID, SECRET);
        // The SDK takes its server address from this property, so it must be set before init.
        System.setProperty("skewer.server", server.url());
        // Clearing the provider's static instance makes the next init build a new provider instead
        // of reusing one from an earlier test.
        Field instance = XflagAccountProvider.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        return server;
    }

    public static void registerBrowser(Application app) {
        // Without a browser in the package manager, login fails, as LoginTest's 126 case shows.
        ComponentName browser = new ComponentName("org.example.browser", "org.example.browser.Main");
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_BROWSABLE);
        // Both schemes, so the login page URL resolves to this activity whichever one it uses.
        filter.addDataScheme("http");
        filter.addDataScheme("https");
        PackageInfo info = new PackageInfo();
        info.packageName = browser.getPackageName();
        info.signatures = new Signature[] {new Signature(new byte[] {1, 2, 3})};
        shadowOf(app.getPackageManager()).installPackage(info);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(browser);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(browser, filter);
    }

    /** Logs in through the whole browser flow, as login2 and onActivityResult do in the app. */
    public static XflagAccount login(Application app) throws Exception {
        registerBrowser(app);
        XflagAccountProvider.init(app, new XflagAccountProvider.ClientInfo(CLIENT_ID, SECRET));
        Activity caller = Robolectric.setupActivity(Activity.class);
        XflagAccountProvider provider = XflagAccountProvider.getInstance();
        // No callback: the outcome is read from getAccount afterwards.
        provider.login2(caller, null);
        Activity login = completeLogin(caller);
        // 7000 is the request code the provider handles, as LoginTest asserts.
        provider.onActivityResult(7000, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
        return provider.getAccount();
    }

    /**
     * Drives the LoginActivity that login2 started from caller: the browser opens the login page,
     * the server redirects to the app, and LoginActivity exchanges the code. Returns the finished
     * LoginActivity, whose result the caller gets.
     */
    public static Activity completeLogin(Activity caller) throws Exception {
        Intent loginIntent = shadowOf(caller).getNextStartedActivityForResult().intent;
        // setup runs LoginActivity through create, start and resume, where it starts the browser.
        ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class, loginIntent).setup();
        Intent browserIntent = shadowOf(login.get()).getNextStartedActivity();
        String location;
        // Redirects are not followed, so the server's redirect to the app stays readable in the
        // Location header.
        OkHttpClient browser = new OkHttpClient.Builder().followRedirects(false).build();
        try (Response page = browser.newCall(new Request.Builder().url(browserIntent.getData().toString()).build()).execute()) {
            location = page.header("Location");
        }
        // LoginActivity goes to the background as when a browser comes in front; the restart below
        // brings it back.
        login.pause().stop();
        ActivityController<XflagRedirectUriReceiverActivity> redirect = Robolectric.buildActivity(
                XflagRedirectUriReceiverActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(location))).create();
        // The redirect receiver hands the result on as a new activity start, which is delivered to
        // LoginActivity as a new intent.
        Intent completion = shadowOf(redirect.get()).getNextStartedActivity();
        login.newIntent(completion).restart();
        // The code exchange completes asynchronously; this waits up to 500 × 10 ms = 5 s, idling
        // the main looper so its posted work runs.
        for (int i = 0; i < 500 && !login.get().isFinishing(); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        // Returned even if not finished by then, so callers see whatever result it has set.
        return login.get();
    }
}
