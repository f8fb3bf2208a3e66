package jp.co.oblato.monsterstrike.platformServices;

import android.app.Activity;

/**
 * Platform-specific save-data backup and achievements, driven through PlatformService.
 */
public interface BackupBehavior {

    BackupBehavior$LoadCallback getLoadCallback();

    void showAchievements(Activity activity);

    void loadBackup(BackupBehavior$LoadCallback callback);

    void saveBackup(byte[] data, BackupBehavior$SaveCallback callback);

    /**
     * True when an activity result code belongs to this behavior.
     */
    boolean handlesRequest(int requestCode);

    BackupBehavior$SaveCallback getSaveCallback();
}
