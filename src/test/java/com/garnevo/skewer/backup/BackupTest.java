/*
 * Robolectric tests of saving and loading a backup, using an account logged in through the full
 * browser flow against a local server. Callbacks arrive asynchronously, so upload and download
 * block for up to 20 seconds on a future that is completed with "ok", the bytes, or the exception.
 * Server flags then force storage and API failures. The tests check the resulting error codes, how
 * many storage requests each failure makes, and that an account error clears the saved account.
 */
package com.garnevo.skewer.backup;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.garnevo.skewer.account.AccountTestSupport;
import com.garnevo.skewer.account.XflagAccountProvider;
import com.garnevo.skewer.account.internal.jwt.TokenUtil;
import com.garnevo.skewer.exception.XflagException;
import com.garnevo.skewer.json.XflagGson;
import com.garnevo.skewer.net.RequestHashGenerator;
import com.garnevo.skewer.token.TokenSigner;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import stubs.XflagServer;

@RunWith(RobolectricTestRunner.class)
public class BackupTest {
    private static final byte[] DATA = "saved game".getBytes(StandardCharsets.UTF_8);
    private XflagServer server;

    @Before
    public void setUp() throws Exception {
        server = AccountTestSupport.startServer();
        assertNotNull(AccountTestSupport.login(RuntimeEnvironment.getApplication()));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private Object upload() throws Exception {
        CompletableFuture<Object> done = new CompletableFuture<>();
        new Backup().upload(DATA, "42", new UploadCallback() {
            @Override public void onSuccess() { done.complete("ok"); }
            @Override public void onFail(XflagException e) { done.complete(e); }
        });
        // If a callback never fires, the test ends with a TimeoutException after 20 seconds
        // instead of hanging.
        return done.get(20, TimeUnit.SECONDS);
    }

    private Object download() throws Exception {
        CompletableFuture<Object> done = new CompletableFuture<>();
        new Backup().download(new DownloadCallback() {
            @Override public void onSuccess(byte[] bytes) { done.complete(bytes); }
            @Override public void onFail(XflagException e) { done.complete(e); }
        });
        return done.get(20, TimeUnit.SECONDS);
    }

    /**
     * This is a plain cast, so passing a success outcome fails with ClassCastException rather than
     * an assertion.
     */
    private static int code(Object outcome) {
        return ((XflagException) outcome).getErrorCode();
    }

    @Test
    public void uploadThenDownloadGivesSameBytes() throws Exception {
        assertEquals("ok", upload());
        assertArrayEquals(DATA, (byte[]) download());
    }

    @Test
    public void apiRequestCarriesTokenSignedForThatRequest() throws Exception {
        // The download's outcome is ignored; only the Authorization header that the server
        // recorded is checked.
        download();
        String jwt = server.lastAuthorization.substring("Bearer ".length());
        JsonObject claim = XflagGson.GSON.fromJson(TokenUtil.getPayload(jwt), JsonObject.class);
        String tokenId = claim.get("token_id").getAsString();
        assertTrue(TokenUtil.verifySignature(jwt, new TokenSigner(server.tokenSecret(tokenId))));
        // The token's request_hash must equal the hash of this exact method and URL, which binds
        // the token to a GET of the backup's address.
        assertEquals(RequestHashGenerator.generate("GET", HttpUrl.get(server.url() + "/backups/main")),
                claim.get("request_hash").getAsString());
    }

    @Test
    public void storageErrorsMapToCodesAndOnlyRetryableOnesRetry() throws Exception {
        // Nothing has been uploaded yet, so download fails with 201 after exactly one storage
        // request, meaning this error is not retried.
        assertEquals(201, code(download()));
        assertEquals(1, server.storageRequests.getAndSet(0));

        assertEquals("ok", upload());
        server.wrongEtag = true;
        server.storageRequests.set(0);
        // With a mismatched ETag the download fails with 203 after three storage requests: a
        // retryable error and its retries.
        assertEquals(203, code(download()));
        assertEquals(3, server.storageRequests.get());

        server.storageStatus = 403;
        assertEquals(205, code(upload()));
        server.storageStatus = 500;
        assertEquals(206, code(download()));
    }

    @Test
    public void apiErrorStatusGives202AndAccountErrorClearsAccount() throws Exception {
        server.apiStatus = 500;
        assertEquals(202, code(download()));

        server.apiStatus = 0;
        // Once the tokens are revoked, the upload fails with 104, and the provider afterwards
        // holds no account.
        server.revokeTokens();
        assertEquals(104, code(upload()));
        assertNull(XflagAccountProvider.getInstance().getAccount());
    }
}
