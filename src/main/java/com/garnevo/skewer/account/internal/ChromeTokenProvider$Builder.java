package com.garnevo.skewer.account.internal;

import android.content.Context;
import android.support.annotation.ColorRes;
import android.support.annotation.NonNull;

import com.garnevo.skewer.account.R;
import com.garnevo.skewer.account.XflagAccountProvider$ClientInfo;
import com.garnevo.skewer.token.XflagTokenException;

import net.openid.appauth.BrowserSupport;
import net.openid.appauth.XflagAuthorizationService;

import okhttp3.OkHttpClient;

/**
 * Collects what ChromeTokenProvider needs; clientInfo, redirectScheme and httpClient have no
 * defaults and must be set before building.
 */
public class ChromeTokenProvider$Builder {
    int toolbarColor;
    XflagAuthorizationService authService;
    BrowserSupport browserSupport;
    String redirectScheme;
    OkHttpClient httpClient;
    XflagAccountProvider$ClientInfo clientInfo;

    public ChromeTokenProvider$Builder(@NonNull Context context) throws XflagTokenException {
        super();
        // The default is resolved from its colour resource, as LoginActivity resolves the value it
        // passes through setToolbarColor.
        this.toolbarColor = context.getResources().getColor(R.color.a);
        this.browserSupport = new BrowserSupport(context);
        // Runs during construction, so the declared XflagTokenException can come out of the
        // constructor.
        this.browserSupport.resolveBrowserPackage();
        this.authService = new XflagAuthorizationService(context);
    }

    public final ChromeTokenProvider$Builder setToolbarColor(@ColorRes int colorResId) {
        this.toolbarColor = colorResId;
        return this;
    }

    public final ChromeTokenProvider$Builder setClientInfo(@NonNull XflagAccountProvider$ClientInfo clientInfo) {
        this.clientInfo = clientInfo;
        return this;
    }

    public final ChromeTokenProvider$Builder setRedirectScheme(String redirectScheme) {
        this.redirectScheme = redirectScheme;
        return this;
    }

    public final ChromeTokenProvider$Builder setHttpClient(OkHttpClient httpClient) {
        this.httpClient = httpClient;
        return this;
    }
}
