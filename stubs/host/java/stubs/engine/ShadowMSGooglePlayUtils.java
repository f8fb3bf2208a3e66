/* Stand-in for the engine's side of MSGooglePlayUtils' native methods (see stubs.Engine). */
package stubs.engine;

import jp.co.oblato.monsterstrike.googleplay.MSGooglePlayUtils;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import stubs.Engine;

@Implements(MSGooglePlayUtils.class)
public class ShadowMSGooglePlayUtils {

    @Implementation
    protected static String makeSnapshotName() {
        return Engine.snapshotName;
    }

    @Implementation
    protected static void googlePlayGameConnector() {
        Engine.received("MSGooglePlayUtils.googlePlayGameConnector");
    }

    @Implementation
    protected static void finishedWithAuth(boolean enabled, String name) {
        Engine.received("MSGooglePlayUtils.finishedWithAuth", enabled, name);
    }

    @Implementation
    protected static void finishedWithDownload(boolean isSuccess, byte[] data, int errorType, int statusCode, String conflictId) {
        Engine.received("MSGooglePlayUtils.finishedWithDownload", isSuccess, data, errorType, statusCode, conflictId);
    }

    @Implementation
    protected static void finishedWithUpload(boolean isSuccess, int errorType, int statusCode, String conflictId) {
        Engine.received("MSGooglePlayUtils.finishedWithUpload", isSuccess, errorType, statusCode, conflictId);
    }

    @Implementation
    protected static void finishedWithDelete(int status) {
        Engine.received("MSGooglePlayUtils.finishedWithDelete", status);
    }
}
