/*
 * Signs each outgoing OkHttp request with the current account: it hashes the request's method and
 * URL, has the account sign a short-lived token over that hash and adds it as an Authorization
 * Bearer header. With no account, before the provider is initialised, or when signing fails, the
 * original request is sent unchanged.
 */
package com.garnevo.skewer.account;

import android.support.annotation.Keep;
import android.support.annotation.VisibleForTesting;

import com.garnevo.skewer.net.RequestHashGenerator;
import com.garnevo.skewer.token.XflagTokenException;
import com.garnevo.skewer.util.Liblog;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Authorization Header interceptor for http request
 */
@Keep
public class XflagAuthHeaderInterceptor implements Interceptor {

    private static final String TAG = XflagAuthHeaderInterceptor.class.getSimpleName();

    private final RequestHashGenerator hashGenerator;

    public XflagAuthHeaderInterceptor() {
        this(new RequestHashGenerator());
    }

    @VisibleForTesting
    private XflagAuthHeaderInterceptor(RequestHashGenerator hashGenerator) {
        this.hashGenerator = hashGenerator;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request originalRequest = chain.request();
        try {
            XflagAccount account = XflagAccountProvider.getInstance().getAccount();
            // With no signed-in account the request proceeds unsigned.
            if (account == null) {
                return chain.proceed(originalRequest);
            }
            Request.Builder b = originalRequest.newBuilder();
            HttpUrl url = chain.request().url();
            // Only the method and URL feed the hash, so the token is tied to this request line.
            String requestHash =
                    RequestHashGenerator.generate(chain.request().method(), url);
            String signedToken = account.signToken(requestHash);

            // addHeader appends rather than replaces any Authorization header already on the
            // request.
            b.addHeader("Authorization", "Bearer " + signedToken);
            Request authenticatedRequest = b.build();
            return chain.proceed(authenticatedRequest);
        } catch (IllegalStateException | XflagTokenException e) {
            Liblog.w(TAG, "fail:get xflag account", e);
            return chain.proceed(originalRequest);
        }
    }

}
