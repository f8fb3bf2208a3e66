/* Stand-in for the engine's side of xflagBackup's native methods (see stubs.Engine). */
package stubs.engine;

import jp.co.oblato.monsterstrike.xflag.xflagBackup;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import stubs.Engine;

@Implements(xflagBackup.class)
public class ShadowXflagBackup {

    @Implementation
    protected static int getXFPEnvironment() {
        return Engine.xfpEnvironment;
    }

    @Implementation
    protected static String getClientId() {
        return Engine.clientId;
    }

    @Implementation
    protected static byte[] getXFPSecret() {
        return Engine.clientSecret;
    }

    @Implementation
    protected static String getinvitationId() {
        return String.valueOf(Engine.invitationId);
    }

    @Implementation
    protected static void finishedWithAuth(boolean result, String email, int errorCode) {
        Engine.received("xflagBackup.finishedWithAuth", result, email, errorCode);
    }

    @Implementation
    protected static void finishedWithUpload(boolean result, int errorCode, int openState, String errorMessage) {
        Engine.received("xflagBackup.finishedWithUpload", result, errorCode, openState, errorMessage);
    }

    @Implementation
    protected static void finishedWithDownload(boolean result, byte[] data, int size, int openState, String errorMessage) {
        Engine.received("xflagBackup.finishedWithDownload", result, data, size, openState, errorMessage);
    }
}
