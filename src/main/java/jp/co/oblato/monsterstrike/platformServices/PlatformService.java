/*
 * Puts a sign-in behaviour and a backup behaviour behind one facade. Connection, sign-in and
 * activity results go to the sign-in side. Backup loads and saves go to the backup side, using
 * that behaviour's own default callbacks. Subclasses supply player identity, achievements and
 * signed-in state, and a nested builder collects the two behaviours. The no-op subclass overrides
 * every method that delegates, so it can be built with null behaviours.
 */
package jp.co.oblato.monsterstrike.platformServices;

import android.app.Activity;
import android.content.Context;

import java.io.Closeable;

public abstract class PlatformService implements Closeable {

    private static final String TAG = PlatformService.class.getSimpleName();
    protected BackupBehavior backup;
    protected SignInBehavior signIn;

    protected PlatformService(SignInBehavior signIn, BackupBehavior backup) {
        this.signIn = signIn;
        this.backup = backup;
    }

    public static void deleteAllSaveData() {
    }

    @Override
    public void close() {
        signIn.close();
    }

    public void connect() {
        signIn.connect();
    }

    public boolean isConnected() {
        return signIn.isSignedIn();
    }

    public void loadBackup() {
        // Passes the backup's own load callback, so results go wherever that behaviour routes
        // them, not back to the caller.
        backup.loadBackup(backup.getLoadCallback());
    }

    public void startSignIn(Activity activity) {
        signIn.startSignIn(activity);
    }

    public void saveBackup(byte[] data) {
        backup.saveBackup(data, backup.getSaveCallback());
    }

    public abstract boolean isSignedIn();

    public boolean handleActivityResult(int requestCode, int resultCode) {
        // The sign-in side gets the first claim. The backup is asked only when sign-in did not
        // consume the request, and it sees the request code only.
        return signIn.handleActivityResult(requestCode, resultCode) || backup.handlesRequest(requestCode);
    }

    public abstract String getPlayerId();

    public abstract void showAchievements(Activity activity);

    public abstract String getPlayerName();

    /**
     * Holds the behaviours until a subclass builds the service. The Google builder fills both
     * through these setters and then passes them to the service constructor.
     */
    public static abstract class Builder
    {
        protected final Context context;
        protected BackupBehavior backup;
        protected SignInBehavior signIn;

        public Builder(Context context)
        {
            this.context = context;
        }

        public final Builder setBackup(BackupBehavior backup)
        {
            this.backup = backup;
            return this;
        }

        public final Builder setSignIn(SignInBehavior signIn)
        {
            this.signIn = signIn;
            return this;
        }
    }

    /**
     * Used when no platform is chosen: every call does nothing, or returns false or an empty
     * string. Its constructor is package-private, so instances are created inside this package, as
     * the factory does.
     */
    public static class NullPlatformService extends PlatformService
    {
        NullPlatformService()
        {
            super(null, null);
        }

        @Override
        public final void startSignIn(Activity activity) {}

        @Override
        public final void saveBackup(byte[] data) {}

        @Override
        public final boolean isSignedIn()
        {
            return false;
        }

        @Override
        public final boolean handleActivityResult(int requestCode, int resultCode)
        {
            return false;
        }

        @Override
        public final String getPlayerId()
        {
            return "";
        }

        @Override
        public final void showAchievements(Activity activity) {}

        @Override
        public final String getPlayerName()
        {
            return "";
        }

        @Override
        public void close() {}

        @Override
        public final void connect() {}

        @Override
        public final boolean isConnected()
        {
            return false;
        }

        @Override
        public final void loadBackup() {}
    }
}
