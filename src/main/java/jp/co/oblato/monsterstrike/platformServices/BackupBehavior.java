/*
 * Defines the contract for cloud backup of raw byte arrays. Loads and saves report through the two
 * callback interfaces, and each implementation supplies its own default callbacks through the
 * getters.
 */
package jp.co.oblato.monsterstrike.platformServices;

import android.app.Activity;

public interface BackupBehavior {

    LoadCallback getLoadCallback();

    void showAchievements(Activity activity);

    void loadBackup(LoadCallback callback);

    void saveBackup(byte[] data, SaveCallback callback);

    boolean handlesRequest(int requestCode);

    SaveCallback getSaveCallback();

    public interface LoadCallback {
        void onLoaded(byte[] data);

        void onLoadFailed(byte[] data);
    }

    public interface SaveCallback {
        void onSaved();

        void onSaveFailed();
    }
}
