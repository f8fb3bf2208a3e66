/*
 * Robolectric tests of account login: a full browser round trip against a local server, the
 * account surviving into a fresh provider and being removed on logout, rejection of a badly signed
 * ID token, and the error codes for a second concurrent login and for a device with no browser.
 * setUp restarts the server, which also clears the provider singleton, and then initialises a new
 * provider before each test.
 */
package com.garnevo.skewer.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;

import com.garnevo.skewer.account.internal.ObfuscatedSigner;
import com.garnevo.skewer.account.internal.jwt.TokenUtil;
import com.garnevo.skewer.token.XflagTokenException;
import com.garnevo.skewer.token.XflagTokenHeader;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import stubs.XflagServer;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    private XflagServer server;
    private Application app;
    /**
     * Each callback appends one entry: "cancel", the integer error code, or the account. Tests
     * read outcomes.get(0) and cast it to the kind they expect.
     */
    private final List<Object> outcomes = new ArrayList<>();
    private final XflagAccountProvider.AuthenticatorCallback callback = new XflagAccountProvider.AuthenticatorCallback() {
        @Override public void onCancel() { outcomes.add("cancel"); }
        @Override public void onFail(XflagTokenException e) { outcomes.add(e.getErrorCode()); }
        @Override public void onSuccess(XflagAccount account) { outcomes.add(account); }
    };

    @Before
    public void setUp() throws Exception {
        server = AccountTestSupport.startServer();
        app = RuntimeEnvironment.getApplication();
        XflagAccountProvider.init(app, new XflagAccountProvider.ClientInfo(AccountTestSupport.CLIENT_ID, AccountTestSupport.SECRET));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void loginThroughBrowserSavesAccountUntilLogout() throws Exception {
        AccountTestSupport.registerBrowser(app);
        Activity caller = Robolectric.setupActivity(Activity.class);
        XflagAccountProvider provider = XflagAccountProvider.getInstance();

        provider.login2(caller, callback);
        Activity login = AccountTestSupport.completeLogin(caller);
        // The provider must claim request code 7000 and the finished LoginActivity's result;
        // outcomes is read only after this hand-back.
        assertTrue(provider.onActivityResult(7000, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent()));

        XflagAccount account = (XflagAccount) outcomes.get(0);
        assertEquals("player@example.com", account.getLoginEmail());
        assertEquals(account, provider.getAccount());

        // Starting the server again clears the provider singleton, so restored must get the
        // account from stored state rather than from the provider that logged in.
        AccountTestSupport.startServer();
        XflagAccountProvider.init(app, new XflagAccountProvider.ClientInfo(AccountTestSupport.CLIENT_ID, AccountTestSupport.SECRET));
        XflagAccountProvider restored = XflagAccountProvider.getInstance();
        assertEquals("player@example.com", restored.getAccount().getLoginEmail());

        restored.logout();
        assertNull(restored.getAccount());
        // A third fresh provider confirms that logout removed the saved account, not only the
        // in-memory one.
        AccountTestSupport.startServer();
        XflagAccountProvider.init(app, new XflagAccountProvider.ClientInfo(AccountTestSupport.CLIENT_ID, AccountTestSupport.SECRET));
        assertNull(XflagAccountProvider.getInstance().getAccount());
    }

    @Test
    public void idTokenWithBadSignatureFailsWith101() throws Exception {
        String token = TokenUtil.sign(XflagTokenHeader.getDefault(), "{\"login_email\":\"x@example.com\"}", new byte[32]);
        try {
            XflagAccount.fromToken(token, new ObfuscatedSigner(AccountTestSupport.SECRET));
            fail();
        } catch (XflagTokenException e) {
            assertEquals(101, e.getErrorCode());
        }
    }

    @Test
    public void secondConcurrentLoginFailsWith124() {
        Activity caller = Robolectric.setupActivity(Activity.class);
        XflagAccountProvider.getInstance().login2(caller, callback);
        // No browser flow runs, so the first login is still pending when the second starts, and
        // the second must report 124 as the first outcome.
        XflagAccountProvider.getInstance().login2(caller, callback);
        assertEquals(124, outcomes.get(0));
    }

    @Test
    public void noBrowserFailsWith126() {
        Activity caller = Robolectric.setupActivity(Activity.class);
        XflagAccountProvider provider = XflagAccountProvider.getInstance();
        provider.login2(caller, callback);
        // registerBrowser is never called here. LoginActivity is only created and its result is
        // handed back unchanged; the callback must then report 126.
        Activity login = Robolectric.buildActivity(com.garnevo.skewer.account.internal.LoginActivity.class,
                shadowOf(caller).getNextStartedActivityForResult().intent).create().get();
        provider.onActivityResult(7000, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
        assertEquals(126, outcomes.get(0));
        assertNotNull(login);
    }
}
